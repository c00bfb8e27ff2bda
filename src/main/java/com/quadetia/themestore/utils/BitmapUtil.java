/*
 * Loads images by url in three tiers: a memory LruCache, then a file from ImageFileCache or a
 * given file, then a download through HttpManager into that cache file. Concurrent requests for
 * one url share a single load, because mPending keeps the waiting callbacks per url until onLoaded
 * removes the entry. The file route posts to the main handler and HttpManager posts its callbacks
 * there too, so onLoaded always runs on the main looper, after load has returned null. The cache
 * and mPending assume that callers also stay on that looper.
 */
package com.quadetia.themestore.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.quadetia.themestore.manager.HttpManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Loads images by url: a memory cache, the disk cache of ImageFileCache and HttpManager's downloads.
 * The caches and the pending callbacks are only touched on the main looper.
 */
public class BitmapUtil {
    private static final String TAG = "BitmapUtil";
    private static BitmapUtil sInstance = null;

    private final LruCache<String, Bitmap> mCache;
    /** The callbacks waiting for each url that is being loaded. */
    private final HashMap<String, ArrayList<AsynTaskManager.ImageLoadCallBack>> mPending =
            new HashMap<String, ArrayList<AsynTaskManager.ImageLoadCallBack>>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private BitmapUtil() {
        // The cache is sized in bytes at one eighth of the heap limit, e.g. 32 MB for a 256 MB
        // heap, with each bitmap counted by getByteCount.
        mCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Synchronized on the class, so two threads cannot create two instances.
     */
    public static synchronized BitmapUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapUtil();
        }
        return sInstance;
    }

    /** Returns the cached bitmap, or null and loads it from the url's download. */
    public Bitmap getBitmapAsync(String url, AsynTaskManager.ImageLoadCallBack cb) {
        return load(url, cb, null);
    }

    /** Returns the cached bitmap, or null and decodes it from the given file. */
    public Bitmap getBitmapAsyncFromFile(String url, AsynTaskManager.ImageLoadCallBack cb, File file) {
        return load(url, cb, file);
    }

    public void recycleBitmap(String url) {
        if (url == null) {
            return;
        }
        // Removed before recycling so the cache cannot hand out a recycled bitmap; a holder of
        // this bitmap must not draw it afterwards.
        Bitmap bmp = mCache.remove(url);
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    public void clearCallerCallback(String caller) {
        // Drops only the callbacks, leaving the url entry in place, so the load still finishes and
        // new requests for that url keep joining it.
        for (ArrayList<AsynTaskManager.ImageLoadCallBack> cbs : mPending.values()) {
            Iterator<AsynTaskManager.ImageLoadCallBack> it = cbs.iterator();
            while (it.hasNext()) {
                if (caller.equals(it.next().getCaller())) {
                    it.remove();
                }
            }
        }
    }

    private Bitmap load(final String url, AsynTaskManager.ImageLoadCallBack cb, final File file) {
        // A null or empty url returns null and never calls the callback.
        if (url == null || url.length() == 0) {
            return null;
        }
        Bitmap bmp = mCache.get(url);
        if (bmp != null) {
            // A caller may have recycled it (the wallpaper save does): load it again.
            if (!bmp.isRecycled()) {
                return bmp;
            }
            mCache.remove(url);
        }
        ArrayList<AsynTaskManager.ImageLoadCallBack> cbs = mPending.get(url);
        if (cbs != null) {
            // Already loading: the result reaches this callback too.
            if (!cbs.contains(cb)) {
                cbs.add(cb);
            }
            return null;
        }
        cbs = new ArrayList<AsynTaskManager.ImageLoadCallBack>();
        cbs.add(cb);
        mPending.put(url, cbs);
        // A given file takes precedence; otherwise the url's disk-cache file is used and is also
        // the download target.
        final File src = file != null ? file : ImageFileCache.getCacheFile(url);
        // With a given file no download is tried even if it is missing; decoding then fails and
        // the callbacks get "decode failed".
        if (file != null || src.exists()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Posted rather than called directly, so the callback never fires before load
                    // has returned null.
                    onLoaded(url, src, null);
                }
            });
        } else {
            HttpManager.getInstance().download(url, src, new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(String content) {
                    onLoaded(url, src, null);
                }

                @Override
                public void onFailure(Throwable t, int statusCode, String content) {
                    onLoaded(url, src, String.valueOf(t));
                }
            });
        }
        return null;
    }

    private void onLoaded(String url, File src, String reason) {
        // Removing the entry first means a request that comes in during the callbacks starts a
        // fresh load.
        ArrayList<AsynTaskManager.ImageLoadCallBack> cbs = mPending.remove(url);
        ArrayList<AsynTaskManager.ImageLoadCallBack> wanted = new ArrayList<AsynTaskManager.ImageLoadCallBack>();
        if (reason == null) {
            for (AsynTaskManager.ImageLoadCallBack cb : cbs) {
                // Each waiting callback is asked once; those that answer false get neither success
                // nor failure.
                if (cb.isNeedToDecode(url)) {
                    wanted.add(cb);
                }
            }
            if (wanted.isEmpty()) {
                // If no callback wants the image it is not decoded or cached, though a downloaded
                // file stays on disk.
                return;
            }
            // Decoded at full size from the file; null means the data is not an image
            // BitmapFactory can read.
            Bitmap bmp = BitmapFactory.decodeFile(src.getPath());
            if (bmp != null) {
                mCache.put(url, bmp);
                for (AsynTaskManager.ImageLoadCallBack cb : wanted) {
                    cb.onImageLoadSuccess(url, bmp);
                }
                return;
            }
            reason = "decode failed: " + src;
        } else {
            // A download failure goes to every waiting callback without asking isNeedToDecode.
            wanted = cbs;
        }
        LogEx.e(TAG, "load " + url + " failed: " + reason);
        for (AsynTaskManager.ImageLoadCallBack cb : wanted) {
            cb.onImageLoadFailed(url, reason);
        }
    }
}
