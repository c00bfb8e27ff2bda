/*
 * Robolectric tests drive CoolShowActivity through its permission dialog, welcome splash, pager
 * setup and back key. Each test builds the screen with start(), which records the controller in
 * mStarted so tearDown can pause, stop and destroy it before stopping the server that setUp
 * started. Timed behaviour is stepped with advance(), which moves the main looper's clock by a
 * given number of milliseconds. startWithPager polls until the pager has an adapter, and page()
 * then returns the single fragment that adapter holds. Meta-data flags set through TestEnv before
 * start() choose which edition, tabs and dialog the screen shows.
 */
package com.quadetia.themestore.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.exquisite.theme.R;
import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.quadetia.themestore.view.widget.CountDownProgressBar;
import com.zenlalio.android.coolshow.app.CoolShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: the permission prompt, the welcome splash, the tabs and the back key. */
@RunWith(RobolectricTestRunner.class)
public class CoolShowActivityTest {
    /**
     * A new server is started in every setUp and stopped in tearDown, so each test runs against
     * its own server.
     */
    private StubServer mServer;
    /**
     * Holds every controller made by start(), in creation order. A test that starts two screens,
     * as the permission test does, leaves both here for tearDown.
     */
    private List<ActivityController<CoolShowActivity>> mStarted = new ArrayList<ActivityController<CoolShowActivity>>();

    @Before
    public void setUp() throws Exception {
        // The lazy inits run once per process and are not what these tests look at.
        TestEnv.setStatic(CoolShowActivity.class, "mIsInited", true);
        // Gives the three fragment classes and DataPool fresh singletons, so pages and data left
        // by an earlier test do not carry into this one.
        TestEnv.resetSingletons(OnlineFragment.class, OnlineFragment2.class, LocalFragment.class, DataPool.class);
        mServer = TestEnv.startServer();
        // PermissionExplainActivityTest also calls this just before it builds this screen.
        TestEnv.registerKillBinder();
    }

    @After
    public void tearDown() {
        // The fragments are singletons: a screen left alive would keep binding them.
        for (ActivityController<CoolShowActivity> c : mStarted) {
            // The screens go down in lifecycle order: pause, then stop, then destroy.
            c.pause().stop().destroy();
        }
        // The server is stopped last, after every started screen has been destroyed.
        mServer.stop();
    }

    private CoolShowActivity start() {
        // setup() runs create, start, post-create, resume and visible, so the returned activity
        // has passed onResume and its layout is attached.
        ActivityController<CoolShowActivity> c = Robolectric.buildActivity(CoolShowActivity.class).setup();
        mStarted.add(c);
        return c.get();
    }

    private static void advance(long ms) {
        // Moves the main looper's clock forward by ms and runs the tasks due by then. advance(0)
        // runs only what is already due, such as runnables that were just posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static ViewGroup root(CoolShowActivity a) {
        // The first child of the content frame is the root of the inflated layout, and welcome()
        // looks for the splash among that root's children.
        return (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WelcomeView welcome(CoolShowActivity a) {
        ViewGroup root = root(a);
        // Scans only the root's direct children and returns the first WelcomeView. Null means the
        // splash was never attached or has already been removed.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof WelcomeView) {
                return (WelcomeView) root.getChildAt(i);
            }
        }
        return null;
    }

    /** Starts the main screen and waits for initUI to set up the pager. */
    private CoolShowActivity startWithPager() throws Exception {
        CoolShowActivity a = start();
        final ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Each poll first advances the looper 50 ms, so posted setup work can run between checks.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                advance(50);
                return pager.getAdapter() != null;
            }
        });
        return a;
    }

    private static Object page(CoolShowActivity a) {
        ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
        // Asserts that the pager has exactly one page before reading item 0, so an edition that
        // adds a second page fails here.
        assertEquals(1, pager.getAdapter().getCount());
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
    }

    @Test
    public void permissionPromptAcceptRunsInitAndQuitCloses() {
        // The flag is set before start(), so it is already in the meta-data when the screen is
        // created.
        TestEnv.metaData().putBoolean("SHOW_PERMISSION_DIALOG", true);
        CoolShowActivity a = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog cannot be cancelled, so only its buttons close it. While it is up, starview
        // is visible and no splash is attached.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.VISIBLE, a.findViewById(R.id.starview).getVisibility());
        assertNull(welcome(a));

        // Accepting stores true under "prompt", hides starview and attaches the splash. advance(0)
        // lets the posted part of that work run first.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
        assertTrue(SharedPreferencesCenter.getInstance().getSharedPreferences().getBoolean("prompt", false));
        assertEquals(View.GONE, a.findViewById(R.id.starview).getVisibility());
        assertTrue(welcome(a) != null);

        // A second screen, started while the flag is still set, shows the dialog again, and its
        // negative button finishes that screen.
        CoolShowActivity b = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        advance(0);
        assertTrue(b.isFinishing());
    }

    @Test
    public void welcomeCoversScreenCountsDownAndIsRemovedWhenTheAdTimeIsUp() {
        CoolShowActivity a = start();
        advance(0);
        WelcomeView w = welcome(a);
        ViewGroup root = root(a);
        // The splash is the root's last child, so it draws above every sibling.
        assertSame(w, root.getChildAt(root.getChildCount() - 1));
        CountDownProgressBar countDown = (CountDownProgressBar) w.findViewById(R.id.welcome_countdown);
        assertEquals(View.VISIBLE, countDown.getVisibility());

        // The ad moved the dismissal from 3 s to 5 s: nothing is left at 3 s.
        advance(3500);
        // At 3500 ms the same splash is still attached and its progress is above zero. After 1500
        // ms more, 5000 ms in all, it has been removed.
        assertSame(w, welcome(a));
        assertTrue(countDown.getProgress() > 0);
        advance(1500);
        assertNull(welcome(a));
    }

    @Test
    public void tapOnCountdownSkipsWelcome() {
        CoolShowActivity a = start();
        advance(0);
        // The click removes the splash without waiting for the timer. advance(0) runs only tasks
        // that are already due, not the timed dismissal.
        welcome(a).findViewById(R.id.welcome_countdown).performClick();
        advance(0);
        assertNull(welcome(a));
    }

    @Test
    public void onlineTabSearchAndPersonal() throws Exception {
        CoolShowActivity a = startWithPager();
        // With no edition flags set, the only page is OnlineFragment, the local tab is gone and
        // search is shown.
        assertTrue(page(a) instanceof OnlineFragment);
        assertEquals(View.GONE, a.findViewById(R.id.ts_main_tab_local).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.search).getVisibility());

        // getNextStartedActivity returns the intent that the click started.
        a.findViewById(R.id.personal).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wallpaperEditionAndDingkaiChannel() throws Exception {
        // With both values set, the page is OnlineFragment2 and search becomes INVISIBLE, not
        // GONE, so it still takes up its layout space.
        TestEnv.metaData().putBoolean("WALLPAPER_EDITION", true);
        TestEnv.metaData().putString("CHANNEL", "dingkai");
        CoolShowActivity a = startWithPager();
        assertTrue(page(a) instanceof OnlineFragment2);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.search).getVisibility());
    }

    @Test
    public void offlineEditionShowsLocalPage() throws Exception {
        // With ONLINE_EDITION off, the page is LocalFragment, the online tab is gone and the page
        // is titled with title_local.
        TestEnv.metaData().putBoolean("ONLINE_EDITION", false);
        CoolShowActivity a = startWithPager();
        assertTrue(page(a) instanceof LocalFragment);
        assertEquals(View.GONE, a.findViewById(R.id.ts_main_tab_online).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ts_main_tab_local).getVisibility());
        assertEquals(a.getString(R.string.title_local),
                ((ViewPager) a.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void singleBackToastsDoubleBackFinishes() throws Exception {
        CoolShowActivity a = startWithPager();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first press is consumed and shows back_toast without finishing. The second press,
        // sent with no clock advance in between, finishes the screen.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.back_toast), ShadowToast.getTextOfLatestToast());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(a.isFinishing());
    }
}
