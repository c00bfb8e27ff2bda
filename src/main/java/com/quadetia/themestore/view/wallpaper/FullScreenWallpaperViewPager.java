/*
 * A ViewPager subclass that adds only the two standard constructors; the AttributeSet one is what
 * layout inflation calls.
 */
package com.quadetia.themestore.view.wallpaper;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The full-screen pager of the wallpaper detail.
 */
public class FullScreenWallpaperViewPager extends ViewPager {

    public FullScreenWallpaperViewPager(Context context) {
        super(context);
    }

    public FullScreenWallpaperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
