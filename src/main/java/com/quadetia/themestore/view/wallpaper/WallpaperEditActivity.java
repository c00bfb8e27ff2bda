/*
 * Has no layout. It decodes the file of the WallpaperInfo that WallpaperManager returns for the
 * uid extra and hands it to the system WallpaperManager. It then shows a success or failure toast
 * and finishes at once.
 */
package com.quadetia.themestore.view.wallpaper;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.quadetia.themestore.R;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.manager.WallpaperManager;

/**
 * Sets the downloaded wallpaper named by the uid extra as the system wallpaper, then closes.
 */
public class WallpaperEditActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WallpaperInfo info = WallpaperManager.getInstance().getWallpaperInfo(getIntent().getStringExtra("uid"));
        // Any exception in the try shows the failure toast instead of ending the activity, whether
        // it is an IOException from setBitmap or a NullPointerException from a null info.
        try {
            android.app.WallpaperManager.getInstance(this).setBitmap(BitmapFactory.decodeFile(info.file.getPath()));
            Toast.makeText(this, R.string.wp_set_success, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(this, R.string.wp_set_failed, Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
