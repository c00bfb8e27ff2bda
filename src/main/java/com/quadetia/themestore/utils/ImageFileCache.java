package com.quadetia.themestore.utils;

import android.graphics.Bitmap;

import com.quadetia.themestore.WrapperImpl;

import java.io.File;

/**
 * The disk side of the image cache: downloaded images are kept under the app's cache dir, one
 * file per url, so an image is fetched only once.
 */
public class ImageFileCache {

    public static Bitmap.CompressFormat getPictureType(String url) {
        if (url != null && url.toLowerCase().endsWith(".png")) {
            return Bitmap.CompressFormat.PNG;
        }
        return Bitmap.CompressFormat.JPEG;
    }

    public static File getCacheFile(String url) {
        File dir = new File(WrapperImpl.getInstance().getContext().getCacheDir(), "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }
}
