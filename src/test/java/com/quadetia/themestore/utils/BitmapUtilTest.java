/*
 * Loads images from the local server through BitmapUtil with recording callbacks and checks when
 * they are decoded and where they come from. Cb records whether isNeedToDecode was asked and which
 * bitmap arrived. done() waits either for a bitmap or only for that question. The last step stops
 * the server, so the bitmap can come only from what the earlier load stored.
 */
package com.quadetia.themestore.utils;

import android.graphics.Bitmap;

import com.quadetia.themestore.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {

    /**
     * The caller name groups callbacks, so clearCallerCallback can drop one caller's callbacks.
     */
    static class Cb implements AsynTaskManager.ImageLoadCallBack {
        final String mCaller;
        final boolean mWanted;
        boolean mAsked;
        Bitmap mBitmap;

        Cb(String caller, boolean wanted) {
            mCaller = caller;
            mWanted = wanted;
        }

        public void onImageLoadSuccess(String url, Bitmap bmp) { mBitmap = bmp; }
        public boolean isNeedToDecode(String url) { mAsked = true; return mWanted; }
        public void onImageLoadFailed(String url, String reason) { }
        public String getCaller() { return mCaller; }
    }

    private static Callable<Boolean> done(final Cb cb, final boolean decoded) {
        return new Callable<Boolean>() {
            public Boolean call() { return decoded ? cb.mBitmap != null : cb.mAsked; }
        };
    }

    @Test
    public void decodesOnlyForWantedLiveCallbacksAndCachesOnDisk() throws Exception {
        StubServer server = TestEnv.startServer();
        String base = "http://localhost:" + server.getPort() + "/files/";
        BitmapUtil util = BitmapUtil.getInstance();

        // A cleared caller hears nothing of a load that another caller still waits for.
        Cb gone = new Cb("gone", true);
        Cb live = new Cb("live", true);
        // Both calls return null because nothing is cached yet; the two callbacks wait on loads of
        // the same url.
        assertNull(util.getBitmapAsync(base + "cover_2.png", gone));
        assertNull(util.getBitmapAsync(base + "cover_2.png", live));
        util.clearCallerCallback("gone");
        TestEnv.waitFor(done(live, true));
        // The cleared callback was never even asked whether to decode.
        assertFalse(gone.mAsked);
        assertNull(gone.mBitmap);

        // Not wanted any more: downloaded but neither decoded nor cached in memory.
        Cb unwanted = new Cb("list", false);
        assertNull(util.getBitmapAsync(base + "cover_1.png", unwanted));
        // Waits for the decode question rather than a bitmap, since this callback answers false.
        TestEnv.waitFor(done(unwanted, false));
        assertNull(unwanted.mBitmap);

        // With the server gone the image still comes, from the disk cache, then from memory.
        server.stop();
        Cb wanted = new Cb("list", true);
        // With the server stopped, the copy stored on disk by the earlier download supplies the
        // bitmap. The next call then returns that same object straight from memory.
        assertNull(util.getBitmapAsync(base + "cover_1.png", wanted));
        TestEnv.waitFor(done(wanted, true));
        assertSame(wanted.mBitmap, util.getBitmapAsync(base + "cover_1.png", wanted));
    }
}
