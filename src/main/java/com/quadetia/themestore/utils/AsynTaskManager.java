package com.quadetia.themestore.utils;

import android.graphics.Bitmap;

/**
 * Holds the callback of the asynchronous image loads that BitmapUtil runs.
 */
public class AsynTaskManager {

    public interface ImageLoadCallBack {
        /** Called on the main looper once the image is decoded. */
        void onImageLoadSuccess(String imageUrl, Bitmap bitmap);

        /** Asked on the main looper after the download: false skips decoding for this callback. */
        boolean isNeedToDecode(String imageUrl);

        void onImageLoadFailed(String imageUrl, String reason);

        /** The key under which BitmapUtil.clearCallerCallback drops pending callbacks. */
        String getCaller();
    }
}
