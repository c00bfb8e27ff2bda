/*
 * A SimpleTitleActivity whose title depends on the "islocal" extra. It uses the local-wallpaper
 * string when that extra is true, and the wallpaper string when it is false or missing.
 */
package com.quadetia.themestore.view.wallpaper;

import com.quadetia.themestore.R;
import com.quadetia.themestore.view.SimpleTitleActivity;

public class WallpaperActivity extends SimpleTitleActivity {

    @Override
    protected CharSequence getTitleText() {
        return getText(getIntent().getBooleanExtra("islocal", false)
                ? R.string.title_local_wallpaper : R.string.title_wallpaper);
    }
}
