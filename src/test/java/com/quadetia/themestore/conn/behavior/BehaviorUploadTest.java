package com.quadetia.themestore.conn.behavior;

import android.app.Application;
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
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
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
        Field log = BehaviorLogManager.class.getDeclaredField("mThis");
        log.setAccessible(true);
        log.set(null, null);
        Field inited = CoolShowActivity.class.getDeclaredField("mIsInited");
        inited.setAccessible(true);
        inited.set(null, false);
        mServer = StubServer.start(0, new File("stubs/server/data"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("SERVER_URL", "http://localhost:" + mServer.getPort() + "/store/");
        TestEnv.registerKillBinder();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
        Field update = UpdateCenter.class.getDeclaredField("mThis");
        update.setAccessible(true);
        update.set(null, null);
    }

    @Test
    public void startBehavioursAreUploadedWithDeviceInfoAndNotResent() throws Exception {
        Robolectric.buildActivity(CoolShowActivity.class).setup();
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                return !mServer.getPosted().isEmpty();
            }
        });
        JSONObject body = new JSONObject(mServer.getPosted().get(0));
        assertEquals("themestore_default", body.getString("channel"));
        assertEquals("themestore_default", body.getJSONObject("device").getString("channel"));
        assertFalse(body.getJSONObject("device").getString("imei").isEmpty());
        JSONArray list = body.getJSONArray("list");
        String types = "";
        for (int i = 0; i < list.length(); i++) {
            types += list.getJSONObject(i).getInt("type") + " ";
        }
        assertTrue(types, types.startsWith("0 1 5 "));

        // The next round, 30 s on, sends only what was queued since.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        Thread.sleep(500);
        for (String posted : mServer.getPosted().subList(1, mServer.getPosted().size())) {
            assertFalse(posted.contains("\"type\":0,"));
        }
    }
}
