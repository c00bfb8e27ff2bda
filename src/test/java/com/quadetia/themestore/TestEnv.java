package com.quadetia.themestore;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.quadetia.themestore.service.KillNotificationsService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared test set-up: the stand-in server, the manifest settings and waiting on the main looper. */
public class TestEnv {

    /** The settings that every getApplicationInfo(GET_META_DATA) call copies from. */
    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    /** Starts the stand-in server on a free localhost port and points both base addresses at it. */
    public static StubServer startServer() throws Exception {
        StubServer server = StubServer.start(0, new File("stubs/server/data"));
        pointAt(server.getPort());
        return server;
    }

    public static void pointAt(int port) {
        metaData().putString("SERVER_URL", "http://localhost:" + port + "/store/");
        metaData().putString("NEWS_SERVER_URL", "http://localhost:" + port + "/news/");
    }

    /** A private field, made accessible: to reset statics or read a private member. */
    public static Field field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    public static void setStatic(Class<?> c, String name, Object value) throws Exception {
        field(c, name).set(null, value);
    }

    /** Singletons outlive a test: the next getInstance() makes a fresh one. */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            setStatic(c, "sInstance", null);
        }
    }

    /** Hands in KillNotificationsService's binder, as Android would when CoolShowActivity binds it. */
    public static void registerKillBinder() {
        Application app = RuntimeEnvironment.getApplication();
        KillNotificationsService service = Robolectric.setupService(KillNotificationsService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, KillNotificationsService.class),
                service.onBind(new Intent(app, KillNotificationsService.class)));
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }
}
