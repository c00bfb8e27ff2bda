/*
 * Starts the main activity against a local StubServer and waits for the first behaviour upload,
 * then checks its JSON body. It also checks that a later upload round does not resend the start
 * entries. setUp clears the static instances and the init flag so that start-up runs again in this
 * test, and it registers the binder the activity binds to. tearDown stops the server and clears
 * UpdateCenter's instance, so the next test builds its own.
 */
package com.quadetia.themestore.conn.behavior;

import android.os.Looper;

import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.manager.UpdateCenter;
import com.zenlalio.android.coolshow.app.CoolShowActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main screen: the start-up behaviours reach the server with the device info, once. */
@RunWith(RobolectricTestRunner.class)
public class BehaviorUploadTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        // A static manager left over from an earlier test would keep its queue and timers; setting
        // it to null forces a new one.
        TestEnv.setStatic(BehaviorLogManager.class, "mThis", null);
        TestEnv.setStatic(CoolShowActivity.class, "mIsInited", false);
        mServer = TestEnv.startServer();
        TestEnv.registerKillBinder();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        TestEnv.setStatic(UpdateCenter.class, "mThis", null);
    }

    @Test
    public void startBehavioursAreUploadedWithDeviceInfoAndNotResent() throws Exception {
        Robolectric.buildActivity(CoolShowActivity.class).setup();
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Advances the looper clock by 500 ms per poll so that delayed upload tasks become
                // due; waitFor alone runs only tasks that are already due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return !mServer.getPosted().isEmpty();
            }
        });
        // The first POST must carry the channel both at top level and inside the device object,
        // plus a non-empty imei.
        JSONObject body = new JSONObject(mServer.getPosted().get(0));
        assertEquals("themestore_default", body.getString("channel"));
        assertEquals("themestore_default", body.getJSONObject("device").getString("channel"));
        assertFalse(body.getJSONObject("device").getString("imei").isEmpty());
        JSONArray list = body.getJSONArray("list");
        String types = "";
        for (int i = 0; i < list.length(); i++) {
            // Builds a string such as "0 1 5 " from the entry types. The first three types must be
            // 0, 1 and 5 in that order, and more entries may follow.
            types += list.getJSONObject(i).getInt("type") + " ";
        }
        assertTrue(types, types.startsWith("0 1 5 "));

        // The next round, 30 s on, sends only what was queued since.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // A real-time pause lets an upload started on a background thread reach the server before
        // the posts are read.
        Thread.sleep(500);
        // Skips the first post. Every later post must lack a type-0 entry, which shows that sent
        // entries left the queue.
        for (String posted : mServer.getPosted().subList(1, mServer.getPosted().size())) {
            assertFalse(posted.contains("\"type\":0,"));
        }
    }
}
