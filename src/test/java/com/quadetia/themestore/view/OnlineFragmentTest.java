/*
 * Robolectric tests host the OnlineFragment singleton in a bare FragmentActivity and check its
 * home list: the order of the fixed rows, paging at the end of the list, clicks on banners and
 * theme rows, rows shifting when single banners are present, and the retry after a failed first
 * load. Loaded data lands in DataPool, where themes() reads list 200 and banner() searches list
 * 3000, and the fragment's adapter builds its rows from those lists. row() lays the list out at
 * 480 by 800 so its children exist before they are read. adapter() unwraps the header wrapper to
 * reach the fragment's own BaseAdapter. Private fields are read or set through TestEnv.field to
 * reach states the UI cannot produce directly.
 */
package com.quadetia.themestore.view;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.data.Banner;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.ThemeInfo;
import com.quadetia.themestore.manager.BaseManager;
import com.quadetia.themestore.manager.BusinessManager;
import com.quadetia.themestore.manager.ManagerCallback;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;
import com.zz.calendar.LlibCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home list: OnlineFragment on BaseListLoadingFragment, fed by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OnlineFragmentTest {
    private StubServer mServer;
    private FragmentActivity mActivity;
    private OnlineFragment mFragment;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons(OnlineFragment.class, DataPool.class, ThemeManager.class, BaseManager.class,
                BusinessManager.class);
        // isFirst is static, so it would keep whatever an earlier test left. Each test starts with
        // it set to true.
        TestEnv.setStatic(OnlineFragment.class, "isFirst", true);
        mServer = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        // The first test turns this static flag on, so it is cleared after every test.
        LlibCalendar.mModuleFlag = false;
        mServer.stop();
    }

    private void show() {
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        mFragment = OnlineFragment.getInstance();
        mActivity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, mFragment).commitNow();
    }

    private ArrayList<ThemeInfo> themes() {
        return DataPool.getInstance().getThemeInfos(200);
    }

    private void waitForThemes(final int n) throws Exception {
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for at least n themes and for the wait view to be hidden, so a page that
                // is still loading is never read.
                return themes().size() >= n && !mFragment.isWaitViewShowing();
            }
        });
    }

    private View row(int i) {
        ListView list = mFragment.mListView;
        // The layout is fixed at 480 by 800. Rows that do not fit in 800 pixels are not created as
        // children.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.getChildAt(i);
    }

    private BaseAdapter adapter() {
        ListAdapter a = mFragment.mListView.getAdapter();
        // Once headers or footers are added, ListView wraps its adapter in a
        // HeaderViewListAdapter. Unwrapping reaches the fragment's BaseAdapter in either case.
        return (BaseAdapter) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
    }

    private Banner banner(String id) {
        // Throws an AssertionError carrying the id when no banner in list 3000 has it, so a
        // missing banner fails the test by name.
        for (Banner b : DataPool.getInstance().getBanners(3000)) {
            if (id.equals(b.id)) {
                return b;
            }
        }
        throw new AssertionError(id);
    }

    private Intent next() {
        return shadowOf(mActivity).getNextStartedActivity();
    }

    @Test
    public void homeListShowsItsRowsAndLoadsTheNextPageAtTheEnd() throws Exception {
        show();
        waitForThemes(12);
        // Models and banners arrive apart from the themes, so the fixed rows are checked only
        // after both are in.
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !DataPool.getInstance().getModels().isEmpty()
                        && DataPool.getInstance().getBanners(3000) != null;
            }
        });
        // The expected classes of the first six rows: top banner, shortcuts, centre banner, an
        // image, the prompt title, then the first theme row.
        Class<?>[] rows = {ListTopBannerView.class, ListShortcutView.class, ListCenterBannerView.class,
                ImageView.class, ListPromptView.class, MainListItemView.class};
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], row(i).getClass());
        }
        assertTrue(((ListTopBannerView) row(0)).checkUrl(banner("b04").url));
        assertTrue(((ListCenterBannerView) row(2)).checkUrl(banner("b06").url));
        assertEquals(mActivity.getString(R.string.title_commend_theme), ((TextView) row(4)).getText());
        // Row 5, the first theme row, shows themes 0, 1 and 2, so it holds the cover of theme 2.
        assertTrue(((MainListItemView) row(5)).checkUrl(themes().get(2).cover_url));
        // rebinding the shortcut row keeps one entry per model, and adds no news entry to the models
        LlibCalendar.mModuleFlag = true;
        int models = DataPool.getInstance().getModels().size();
        adapter().notifyDataSetChanged();
        // Laying out between the two notifies binds the shortcut row once with the flag on, and
        // the second notify binds it again.
        row(1);
        adapter().notifyDataSetChanged();
        assertEquals(models, DataPool.getInstance().getModels().size());
        ArrayList<View> found = new ArrayList<View>();
        row(1).findViewsWithText(found, "主题", View.FIND_VIEWS_WITH_TEXT);
        // After the second bind, only one view in the shortcut row carries this label.
        assertEquals(1, found.size());

        // reaching the last row asks for the next page, until the server has no more
        for (int n : new int[] {24, 36, 40}) {
            // Each pass selects the last row and lays out, so the list reaches its end. The theme
            // count then grows 12, 24, 36 and finally 40, a short last page of 4.
            mFragment.mListView.setSelection(mFragment.mListView.getCount() - 1);
            row(0);
            waitForThemes(n);
        }
        // then the recommendations stand under the last row, two to a row
        assertEquals(1, mFragment.mListView.getFooterViewsCount());
        assertEquals(2, ((ViewGroup) mFragment.getRecommedFooterView().findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void clicksOpenTheirScreens() throws Exception {
        show();
        waitForThemes(12);
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DataPool.getInstance().getBanners(3000) != null;
            }
        });
        // the carousel shows its first banner: b01, a plain one, opens search results
        row(0).performClick();
        Intent i = next();
        assertEquals(SearchResultActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(3, i.getIntExtra("mode", -1));
        assertEquals(3200, i.getIntExtra("type", -1));
        assertEquals("b01", i.getStringExtra("code"));

        ListTopBannerView.BannerClickListener l = (ListTopBannerView.BannerClickListener)
                TestEnv.field(OnlineFragment.class, "mBannerClickListener").get(mFragment);
        // b04 opens H5Activity with the banner's H5Url, and t05 opens ThemeDetailActivity with uid
        // t05.
        l.onBannerClicked(banner("b04"));
        i = next();
        assertEquals(H5Activity.class.getName(), i.getComponent().getClassName());
        assertEquals(banner("b04").H5Url, i.getStringExtra("url"));
        l.onBannerClicked(banner("t05"));
        i = next();
        assertEquals(ThemeDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("t05", i.getStringExtra("uid"));
        // the carousel's pages: the top banners, then the bundled ad entry, which opens a VIEW intent
        List<Banner> pages = (List<Banner>) TestEnv.field(ListTopBannerView.class, "mBanners").get(row(0));
        assertEquals(5, pages.size());
        assertEquals(123, pages.get(4).bannerType);
        // Setting the private mCurrent to 4 selects that entry without swiping, and the click then
        // starts an ACTION_VIEW intent.
        TestEnv.field(ListTopBannerView.class, "mCurrent").set(row(0), 4);
        row(0).performClick();
        assertEquals(Intent.ACTION_VIEW, next().getAction());

        View themeRow = row(5);
        long t = SystemClock.uptimeMillis();
        // A tap at (30, 30) lands on the leftmost cover of the 480-pixel row, so it opens theme 0.
        themeRow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 30, 30, 0));
        themeRow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 30, 30, 0));
        i = next();
        assertEquals(ThemeDetailActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(themes().get(0).uid, i.getStringExtra("uid"));
    }

    @Test
    public void rowsShiftForSingleBannersAndTheLastThemeRowGetsTheEndPadding() throws Exception {
        // cached themes: the list shows them without a request
        for (int n = 0; n < 20; n++) {
            // Twenty themes, u0 to u19 with covers c0 to c19, go into the pool before show().
            ThemeInfo info = new ThemeInfo();
            info.uid = "u" + n;
            info.cover_url = "c" + n;
            themes().add(info);
        }
        show();
        BaseAdapter a = adapter();
        ListView list = mFragment.mListView;
        // five fixed rows, then 7 rows of three themes
        assertEquals(12, a.getCount());
        // 20 themes at three per row make 7 rows, and 5 + 7 = 12. Position 10 is the sixth theme
        // row, themes 15 to 17. Position 11 holds only c18 and c19.
        assertEquals(2, a.getItemViewType(10));
        assertTrue(((MainListItemView) a.getView(10, null, list)).checkUrl("c15"));
        assertTrue(((MainListItemView) a.getView(11, null, list)).checkUrl("c18"));
        // an ad entry takes its slot in a row that is bound again
        themes().get(3).waresname = "广告";
        // The view built for position 5 (themes 0 to 2) is passed back as convertView for position
        // 6, whose themes start at 3. The reused view must no longer hold c0.
        MainListItemView reused = (MainListItemView) a.getView(5, null, list);
        a.getView(6, reused, list);
        assertFalse(reused.checkUrl("c0"));

        List<Banner> singles = (List<Banner>) TestEnv.field(OnlineFragment.class, "singleBannerList").get(mFragment);
        // One single banner adds a row. The count goes from 12 to 13 and position 10 becomes type
        // 4, so the theme rows move down one: 11 holds themes 15 to 17 and 12 holds 18 and 19.
        singles.add(new Banner());
        assertEquals(13, a.getCount());
        assertEquals(4, a.getItemViewType(10));
        assertEquals(2, a.getItemViewType(16));
        MainListItemView row5 = (MainListItemView) a.getView(11, null, list);
        MainListItemView row6 = (MainListItemView) a.getView(12, null, list);
        assertTrue(row5.checkUrl("c15"));
        assertFalse(row5.checkUrl("c18"));
        assertTrue(row6.checkUrl("c19"));
        // Only the last theme row gets mTopBottomPadding at the bottom. The rows before it keep
        // mNormalPadding.
        assertEquals(mFragment.mNormalPadding, row5.getPaddingBottom());
        assertEquals(mFragment.mTopBottomPadding, row6.getPaddingBottom());
    }

    @Test
    public void aBannerResultAgainKeepsTheRowsAndTheFooterFillsOnceBannersArrive() throws Exception {
        show();
        // an image result builds the footer before the banners are in
        ViewGroup footer = (ViewGroup) mFragment.getRecommedFooterView().findViewById(R.id.container);
        waitForThemes(12);
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return DataPool.getInstance().getBanners(3000) != null;
            }
        });
        // Running posted work lets the footer fill once the banners are in. It then holds two
        // children and is still the captured view.
        ShadowLooper.idleMainLooper();
        assertEquals(2, ((ViewGroup) mFragment.getRecommedFooterView().findViewById(R.id.container)).getChildCount());
        assertTrue(footer == mFragment.getRecommedFooterView().findViewById(R.id.container));

        // The private callback is called directly to repeat a result for 3000. The three lists
        // must keep their sizes, so a repeated result adds no entries.
        ManagerCallback callback = (ManagerCallback) TestEnv.field(OnlineFragment.class, "mTaskCallback").get(mFragment);
        String[] lists = {"singleBannerList", "footerRecommedList", "smallBanners"};
        int[] sizes = new int[lists.length];
        // The sizes are recorded before the repeated result and compared after it. Each assert
        // message names its list.
        for (int i = 0; i < lists.length; i++) {
            sizes[i] = ((List<?>) TestEnv.field(OnlineFragment.class, lists[i]).get(mFragment)).size();
        }
        callback.onSuccess(3000, 0, 0, true);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < lists.length; i++) {
            assertEquals(lists[i], sizes[i], ((List<?>) TestEnv.field(OnlineFragment.class, lists[i]).get(mFragment)).size());
        }
        // the ad answers after the fragment has gone
        callback.onSuccess(3000, 0, 0, true);
        // The fragment is removed before the posted work runs. The test passes as long as idling
        // the looper afterwards throws nothing.
        mActivity.getSupportFragmentManager().beginTransaction().remove(mFragment).commitNow();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void failedFirstLoadOffersRetryThatLoadsOnceTheServerIsUp() throws Exception {
        // With the server down before show(), the first load fails and the waiting view gains a
        // visible Button.
        mServer.stop();
        show();
        final ViewGroup wait = (ViewGroup) mFragment.getView().findViewById(R.id.waiting_view);
        final Button[] retry = new Button[1];
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The scan keeps the last shown Button child, and waitFor repeats it until one
                // appears.
                for (int i = 0; i < wait.getChildCount(); i++) {
                    if (wait.getChildAt(i) instanceof Button && wait.getChildAt(i).isShown()) {
                        retry[0] = (Button) wait.getChildAt(i);
                    }
                }
                return retry[0] != null;
            }
        });
        assertEquals(mActivity.getString(R.string.refush_btn_again), retry[0].getText().toString());
        // The failed load stored no themes.
        assertTrue(themes().isEmpty());

        // The new server goes into mServer so that tearDown stops it. The retry click then loads
        // 12 themes and the list becomes visible.
        mServer = TestEnv.startServer();
        retry[0].performClick();
        waitForThemes(12);
        assertEquals(View.VISIBLE, mFragment.mListView.getVisibility());
    }
}
