/*
 * Shows one theme's title, price and cover, and a single ad on the detail page. onCreate looks the
 * uid up in DataPool's type 200 theme list, then in type 100. Only when both miss does it ask the
 * "theme" endpoint, and either way showTheme fills the views from mInfo. The cover comes from
 * BitmapUtil and is set at once when a bitmap is returned, otherwise later by mImageCallback. The
 * ad is loaded separately and drawn from DataPool's banner list 3500. onDestroy removes the
 * activity from ActivityManager and drops image callbacks registered under this class's name.
 */
package com.quadetia.themestore.view.theme;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.data.Banner;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.ThemeInfo;
import com.quadetia.themestore.manager.ActivityManager;
import com.quadetia.themestore.manager.AdsManager;
import com.quadetia.themestore.manager.HttpManager;
import com.quadetia.themestore.utils.AsynTaskManager;
import com.quadetia.themestore.utils.BitmapUtil;
import com.quadetia.themestore.utils.Utils;
import com.quadetia.themestore.view.NewSingleBannerView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The theme named by the "uid" extra, from the online or the local list, with the detail-page ad.
 */
public class ThemeDetailActivity extends Activity {
    private ImageView mCover;
    private NewSingleBannerView mAdView;
    private ThemeInfo mInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityManager.addActivity(this);
        setContentView(R.layout.ts_activity_theme_detail);
        mCover = (ImageView) findViewById(R.id.detail_cover);
        mAdView = (NewSingleBannerView) findViewById(R.id.detail_ad);

        String uid = getIntent().getStringExtra("uid");
        // Type 200 is searched before 100, so a uid present in both lists resolves to the 200
        // entry.
        mInfo = findTheme(uid, 200);
        if (mInfo == null) {
            mInfo = findTheme(uid, 100);
        }
        if (mInfo != null) {
            showTheme();
        } else {
            // Opened from a notice before any list was loaded: the server names the theme.
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("uid", uid);
            HttpManager.getInstance().get("theme", params, new HttpManager.HttpCallback() {
                @Override
                public void onSuccess(String content) {
                    try {
                        // On unparsable JSON the method returns with mInfo still null and
                        // showTheme is not called; onFailure below also leaves the page unfilled.
                        mInfo = ThemeInfo.fromJson(new JSONObject(content));
                    } catch (JSONException e) {
                        return;
                    }
                    // The reply can come after the user has left the page, so a finishing activity
                    // skips filling its views.
                    if (!isFinishing()) {
                        showTheme();
                    }
                }

                @Override
                public void onFailure(Throwable t, int statusCode, String content) {
                }
            });
        }

        AdsManager.getInstance().loadDetailSingleAd(this, new Runnable() {
            @Override
            public void run() {
                // Only the first banner of list 3500 is used; with an empty list or a finishing
                // activity the ad view keeps the visibility the layout gave it.
                ArrayList<Banner> banners = DataPool.getInstance().getBanners(3500);
                if (!isFinishing() && banners.size() > 0) {
                    mAdView.setVisibility(View.VISIBLE);
                    mAdView.loadData(banners.get(0));
                }
            }
        });
    }

    private void showTheme() {
        ((TextView) findViewById(R.id.title_text)).setText(mInfo.title);
        // A price of zero or less leaves the price view as the layout set it; a positive one is
        // formatted by Utils.centToYuan.
        if (mInfo.price > 0) {
            ((TextView) findViewById(R.id.detail_price)).setText(Utils.centToYuan(mInfo.price));
        }
        // A non-null result is shown at once; with null the cover stays empty until mImageCallback
        // delivers one.
        Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(mInfo.cover_url, mImageCallback);
        if (bmp != null) {
            mCover.setImageBitmap(bmp);
        }
    }

    /**
     * Linear scan of one DataPool list. Entries with a null uid are skipped, and a null uid
     * argument matches nothing because equals(null) is false.
     */
    private ThemeInfo findTheme(String uid, int type) {
        for (ThemeInfo info : DataPool.getInstance().getThemeInfos(type)) {
            if (info.uid != null && info.uid.equals(uid)) {
                return info;
            }
        }
        return null;
    }

    /**
     * One instance serves every load; its fixed getCaller value is the key onDestroy passes to
     * clearCallerCallback.
     */
    private AsynTaskManager.ImageLoadCallBack mImageCallback = new AsynTaskManager.ImageLoadCallBack() {
        @Override
        public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
            // The URL check drops an image for a cover other than the current mInfo's, and the
            // finishing check keeps a late load off a closing page.
            if (!isFinishing() && imageUrl.equals(mInfo.cover_url)) {
                mCover.setImageBitmap(bitmap);
            }
        }

        @Override
        public boolean isNeedToDecode(String imageUrl) {
            // Returns false once the activity is finishing, so no decode is asked for a page that
            // will not show it.
            return !isFinishing();
        }

        @Override
        public void onImageLoadFailed(String imageUrl, String reason) {
        }

        @Override
        public String getCaller() {
            return ThemeDetailActivity.class.getName();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityManager.removeActivity(this);
        // Passes the same name that getCaller returns, which is the key this activity's image
        // callback was registered under.
        BitmapUtil.getInstance().clearCallerCallback(mImageCallback.getCaller());
    }
}
