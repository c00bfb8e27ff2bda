/*
 * Runs the app's launch path in Robolectric and saves screenshots. @BeforeClass starts a
 * StubServer on port 8123 serving stubs/server/data, and @AfterClass stops it. The single test
 * builds the launcher activity and presses Skip, then builds the activity that Skip started. It
 * advances the main looper, waits until a ListView holds more than five items, and writes four
 * shots through shot.
 */
package com.quadetia.themestore;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quadetia.themestore.view.PermissionExplainActivity;
import com.zenlalio.android.coolshow.app.CoolShowActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as Android would: the stand-in server comes up, the launcher
 * activity starts, Skip leads on to the main screen. Each screen it shows is written as a PNG under
 * target/screens/. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

    private static StubServer sServer;

    /** Up on the manifest's own address before the app starts, as it would be beside a device. */
    @BeforeClass
    public static void startServer() throws Exception {
        // The data directory is a relative path, so the test must run with the project directory
        // as its working directory.
        sServer = StubServer.start(8123, new File("stubs/server/data"));
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        TestEnv.registerKillBinder();
        // setup() runs create, start, resume and visible, so the views are laid out before the
        // first shot.
        PermissionExplainActivity explain = Robolectric.buildActivity(PermissionExplainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        shot(explain, "1-launcher");
        explain.findViewById(R.id.skip_button).performClick();

        // Under Robolectric the intent started by Skip is only recorded by the shadow, so it is
        // taken from there to build the main activity.
        final CoolShowActivity main = Robolectric.buildActivity(CoolShowActivity.class,
                shadowOf(explain).getNextStartedActivity()).setup().get();
        // Advances the main looper's clock by 300 ms and runs what becomes due, so the welcome
        // frame is drawn before its shot.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        shot(main, "2-welcome");
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        // The home list's row count is checked through TestEnv.waitFor until more than five rows
        // are present.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = findList(main.getWindow().getDecorView());
                return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 5;
            }
        });
        shot(main, "3-home");
        // A real sleep lets work on other threads, such as image loads, finish; the short idle
        // then runs what they posted before the last shot.
        Thread.sleep(1500);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        shot(main, "4-home-images");
    }

    /**
     * Depth-first search of the view tree; returns the first ListView in child order, or null when
     * there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void shot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The root must already be laid out, because createBitmap throws for a zero width or
        // height.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        // The mkdirs result is ignored, so a directory that already exists is fine.
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"));
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: target/screens/" + name + ".png");
    }
}
