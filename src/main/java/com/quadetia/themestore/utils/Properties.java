package com.quadetia.themestore.utils;

import android.os.Environment;

public class Properties {
    // the H5 pages are off: wallpapers and fonts open the app's own screens
    public static final boolean IS_WALLPAPER_H5 = false;
    public static final String WALLPAPER_H5_URL = "";
    public static final boolean IS_FONT_H5 = false;
    public static final String FONT_H5_URL = "";
    public static final boolean IS_RINGTONE_H5 = false;
    public static final String RINGTONE_H5_URL = "https://iring.diyring.cc/friend/YOUR_PARTNER_ID";

    /** Downloaded wallpapers; local themes, fonts and ringtones sit in folders beside it. */
    public static String WALLPAPERS_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/ThemeStore/wallpapers";
}
