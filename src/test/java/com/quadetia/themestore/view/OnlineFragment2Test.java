/*
 * Robolectric tests host the OnlineFragment2 singleton in a bare FragmentActivity and check its
 * home list: the category shortcut row, the wallpaper rows and the retry offered after a failed
 * first load. show() adds the fragment to the content frame with commitNow, and waitForWallpapers
 * polls until the fragment's wait view is hidden. row() forces a 2000 by 2000 pixel measure and
 * layout so the list has created its child views before one is read. LlibCalendar.mModuleFlag is a
 * static that one test turns on, so both setUp and tearDown clear it.
 */
package com.quadetia.themestore.view;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.manager.BaseManager;
import com.quadetia.themestore.manager.BusinessManager;
import com.quadetia.themestore.manager.WallpaperManager;
import com.quadetia.themestore.view.wallpaper.WallpaperDetailActivity;
import com.zz.calendar.CalendarAC;
import com.zz.calendar.LlibCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** OnlineFragment2's home list: the wallpaper edition. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFragment2Test {
    private StubServer mServer;
    private FragmentActivity mActivity;
    private OnlineFragment2 mFragment;

    @Before
    public void setUp() throws Exception {
        // The fragment, the data pool and the three managers get fresh singletons, so each test
        // starts with no wallpapers loaded.
        TestEnv.resetSingletons(OnlineFragment2.class, DataPool.class, WallpaperManager.class, BaseManager.class,
                BusinessManager.class);
        LlibCalendar.mModuleFlag = false;
        mServer = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        LlibCalendar.mModuleFlag = false;
        mServer.stop();
    }

    private void show() {
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFragment = OnlineFragment2.getInstance();
        // commitNow runs the transaction at once, so the fragment's view exists when show()
        // returns.
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mFragment).commitNow();
    }

    private void waitForWallpapers() throws Exception {
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // only a loaded first page hides the wait view
                return !mFragment.isWaitViewShowing();
            }
        });
    }

    private View row(int i) {
        ListView list = mFragment.mListView;
        // EXACTLY fixes the list at 2000 pixels each way. At that width, x = 1600 falls in the
        // right half of a row.
        int spec = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY);
        list.measure(spec, spec);
        list.layout(0, 0, 2000, 2000);
        // getChildAt sees only the rows that were laid out, so i must be a row that fits within
        // the 2000-pixel height.
        return list.getChildAt(i);
    }

    private static View find(View root, String text) {
        ArrayList<View> found = new ArrayList<View>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // Returns the first view whose text matches. It returns null when nothing matches or when
        // that first match is not shown, so a hidden entry counts as absent.
        return found.isEmpty() || !found.get(0).isShown() ? null : found.get(0);
    }

    private Intent next() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void categoryShortcutsOpenTheirResultsAndNewsOnlyWithTheModuleFlag() throws Exception {
        show();
        waitForWallpapers();
        // Each entry holds a shortcut's label and the type and code extras its click must carry.
        // Every one of these clicks opens SearchResultActivity with mode 2.
        Object[][] cats = {{"动物", 1608, "903102485"}, {"风景", 1604, "903535199"},
                {"美女", 1602, "1107485455"}, {"美食", 1603, "912525450"}};
        for (Object[] c : cats) {
            find(row(0), (String) c[0]).performClick();
            Intent i = next();
            assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
            assertEquals(c[0], i.getStringExtra("title"));
            assertEquals(2, i.getIntExtra("mode", -1));
            assertEquals(c[1], i.getIntExtra("type", -1));
            assertEquals(c[2], i.getStringExtra("code"));
        }
        // With the module flag off, the shortcut row has no entry with this label.
        assertNull(find(row(0), "资讯"));

        // The flag is set and the adapter notified so that row 0 is bound again. The entry then
        // appears, and clicking it opens CalendarAC.
        LlibCalendar.mModuleFlag = true;
        ((BaseAdapter) mFragment.mListView.getAdapter()).notifyDataSetChanged();
        find(row(0), "资讯").performClick();
        assertEquals(CalendarAC.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void wallpaperRowsHoldTwoWithoutTitlesAndATapOpensTheDetail() throws Exception {
        show();
        waitForWallpapers();
        // The pool's list 1300 holds the wallpapers the fragment loaded, and the tapped entry is
        // compared against it.
        ArrayList<WallpaperInfo> w = DataPool.getInstance().getWallpaperInfos(1300);
        MainListItemView second = (MainListItemView) row(5);
        // The private mNeedShowTitle is read by reflection, and it is false for these rows.
        assertFalse((Boolean) TestEnv.field(MainListItemView.class, "mNeedShowTitle").get(second));

        // row 5 holds w[2], w[3]; tap its right half
        long t = SystemClock.uptimeMillis();
        // Both events share one timestamp and the point (1600, 30), so the row receives a tap at
        // one spot rather than a move.
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1600, 30, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1600, 30, 0));
        Intent i = next();
        assertEquals(WallpaperDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(w.get(3).uid, i.getStringExtra("uid"));
        // The detail screen receives the wallpaper's uid and "new" as its from extra.
        assertEquals("new", i.getStringExtra("from"));
    }

    @Test
    public void failedFirstLoadOffersRetryThatLoadsOnceTheServerIsUp() throws Exception {
        // The server is stopped before show(), so the first load fails and the waiting view shows
        // a refush_btn_again button.
        mServer.stop();
        show();
        final View wait = mFragment.getView().findViewById(R.id.waiting_view);
        final String again = mActivity.getString(R.string.refush_btn_again);
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(wait, again) != null;
            }
        });

        // The new server is stored in mServer so that tearDown stops it. The test passes once the
        // retried load hides the wait view.
        mServer = TestEnv.startServer();
        find(wait, again).performClick();
        waitForWallpapers();
    }
}
