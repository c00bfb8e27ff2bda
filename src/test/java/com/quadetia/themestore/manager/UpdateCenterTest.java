/*
 * Checks UpdateCenter through the main activity and by direct calls, against the local StubServer.
 * The first test starts the activity with the prompt accepted and collects every started VIEW
 * intent. It requires exactly one installer, started after the welcome view is detached, for a
 * file as long as the server's update.apk. The second test sets the installed versionCode to 2 and
 * expects no callback, then stops the server and expects one failure.
 */
package com.quadetia.themestore.manager;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.data.AppInfo;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.zenlalio.android.coolshow.app.CoolShowActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen, the update check: a newer version is downloaded and installed once, none else. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCenterTest {
    private Application mApp;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Lets the activity run its one-time start-up again in this test.
        TestEnv.setStatic(CoolShowActivity.class, "mIsInited", false);
        // Its receiver is registered on this test's Application, which the next test does not share.
        TestEnv.setStatic(UpdateCenter.class, "mThis", null);
        mServer = TestEnv.startServer();
        TestEnv.registerKillBinder();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        TestEnv.setStatic(UpdateCenter.class, "mThis", null);
    }

    @Test
    public void newerVersionOpensOneInstallerAfterWelcome() throws Exception {
        // the prompt was accepted once, so the start's broadcast runs the silent check too
        SharedPreferencesCenter.getInstance().getSharedPreferences().edit().putBoolean("prompt", true).commit();
        CoolShowActivity activity = Robolectric.buildActivity(CoolShowActivity.class).setup().get();
        // Read by reflection so the collector can check that the welcome view has left the
        // hierarchy before any installer starts.
        final View welcome = (View) TestEnv.field(CoolShowActivity.class, "mWelcomeView").get(activity);
        final List<Intent> installers = new ArrayList<Intent>();
        Callable<Boolean> collect = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Moves the looper clock by 500 ms per poll so that delayed start-up steps become
                // due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                Intent next;
                // Drains every activity started since the last poll; starts other than VIEW are
                // ignored.
                while ((next = shadowOf(mApp).getNextStartedActivity()) != null) {
                    if (Intent.ACTION_VIEW.equals(next.getAction())) {
                        // the silent check at start installs nothing: the installer comes after the welcome
                        assertNull(welcome.getParent());
                        installers.add(next);
                    }
                }
                return !installers.isEmpty();
            }
        };
        TestEnv.waitFor(collect);
        // Keeps polling for about 20 more rounds after the first installer, so a second installer
        // would be counted.
        for (int i = 0; i < 20; i++) {
            collect.call();
            Thread.sleep(20);
        }
        assertEquals(1, installers.size());
        Intent installer = installers.get(0);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        // The downloaded file must match the server's file in length, which shows it was written
        // in full.
        assertEquals(new File("stubs/server/data/files/update.apk").length(), apk.length());
        assertTrue((installer.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void equalVersionGivesNothingAndServerFailureIsReported() throws Exception {
        final List<String> calls = new ArrayList<String>();
        UpdateCenter.UpdateCallback cb = new UpdateCenter.UpdateCallback() {
            @Override
            public void onSuccess(AppInfo appInfo) {
                calls.add("success " + appInfo.versionCode);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                calls.add("failure");
            }
        };
        // With the installed version at 2, checkUpdate is expected to call neither onSuccess nor
        // onFailure.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionCode = 2;
        UpdateCenter.getInstance().checkUpdate(cb);
        // Nothing happens that could be waited for, so the test idles and sleeps for about one
        // second before checking.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(calls.isEmpty());

        // With the server stopped the request fails, and exactly one failure must be reported.
        mServer.stop();
        UpdateCenter.getInstance().checkUpdate(cb);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !calls.isEmpty();
            }
        });
        assertEquals("[failure]", calls.toString());
    }
}
