/*
 * Opens a pager over one DataPool wallpaper list, chosen by the "from" extra: 1100 for "local",
 * 1300 for anything else. The pager starts at the entry whose uid equals the "uid" extra, or at
 * the first entry when none matches. Deletes go to WallpaperManager and page flips are only
 * logged. onDestroy notifies the content view before the activity leaves ActivityManager.
 */
package com.quadetia.themestore.view.wallpaper;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.quadetia.themestore.R;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.manager.ActivityManager;
import com.quadetia.themestore.manager.WallpaperManager;
import com.quadetia.themestore.utils.LogEx;

import java.util.ArrayList;

/**
 * Pages through the online wallpapers (from "new") or the local ones, opened on the one named by
 * the uid extra.
 */
public class WallpaperDetailActivity extends Activity {
    private static final String TAG = "WallpaperDetailActivity";
    private WallpaperContentView mContentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        // The delete dialog restores these flags when it closes.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        mContentView = (WallpaperContentView) getLayoutInflater().inflate(R.layout.ts_wallpaper_detail, null);
        setContentView(mContentView);

        String uid = getIntent().getStringExtra("uid");
        // Calling equals on the "local" literal makes a missing extra give false instead of a
        // NullPointerException.
        boolean isLocal = "local".equals(getIntent().getStringExtra("from"));
        ArrayList<WallpaperInfo> list = DataPool.getInstance().getWallpaperInfos(isLocal ? 1100 : 1300);

        int index = 0;
        for (int i = 0; i < list.size(); i++) {
            // The first match wins; with no match index stays 0.
            if (list.get(i).uid.equals(uid)) {
                index = i;
                break;
            }
        }

        mContentView.setWallpaperCallBack(new WallpaperContentView.WallpaperCallBack() {
            @Override
            public boolean onDelete(int index, WallpaperInfo info) {
                // The delete's boolean result is handed back to the content view.
                return WallpaperManager.getInstance().deleteWallpaper(info);
            }

            @Override
            public void onFlip(int index, WallpaperInfo info) {
                LogEx.d(TAG, "onFlip(), index = " + index + ", uid = " + info.uid);
            }
        });
        // Data is set before setCurrentItem so the index refers to pages that already exist.
        mContentView.setWallpaperData(list, isLocal);
        mContentView.setCurrentItem(index);
    }

    @Override
    protected void onDestroy() {
        mContentView.onActivityFinished();
        ActivityManager.removeActivity(this);
        super.onDestroy();
    }
}
