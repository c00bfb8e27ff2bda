/*
 * Reads ad placement settings once from the app's manifest meta-data, inside a lazily created
 * singleton, and uses them to request banner ads from the ad SDK. The constructor fills the id
 * fields and sets isInit only if every read succeeds. Each load method returns at once while
 * isInit is false. A successful load wraps the SDK banner in the app's own Banner data object.
 * That object is either handed to a callback or stored in DataPool under key 3500 before a
 * Runnable runs.
 */
package com.quadetia.themestore.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.xlad.sdk.Banner;
import com.xlad.sdk.BannerListener;
import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.utils.Utils;

public class AdsManager extends BaseManager {
    private static AdsManager mThis = null;
    private String mPlacementId = null;     //广告位ID
    /**
     * Guards every load method; it stays false when the meta-data could not be read, and then ads
     * are skipped without any callback.
     */
    private boolean isInit = false;

    private String mZKPlaceId = null;       // 展示banner单个广告
    private String mZKWelcomePlaceId = null;    // 启动页广告
    private String mZKDetailPlaceId = null; // 详情页广告

    public String mZKAppId = null;
    /**
     * These static fields can be read without the instance, but they are only filled once
     * getInstance has run the constructor.
     */
    public static String mZKVideoADId = null;

    public static boolean mZKVideoADFlag = false;

    public static String mInformationFlowBanner_id = "";
    public static String mInformationFlowModuleChannel = ""; //咨询模块频道


    /**
     * Integer meta-data values are turned into strings, so a missing integer key reads as 0 and
     * becomes "0". A missing string key leaves null, and a missing boolean reads as false. If the
     * application has no meta-data bundle at all, the first getString throws and isInit stays
     * false.
     */
    private AdsManager() {
        try {
            Context context = WrapperImpl.getInstance()
                    .getContext();
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            mPlacementId = appInfo.metaData.getString("ADS_PLACEMENTID");
            int zkplaceid = appInfo.metaData.getInt("ZK_PLACEMENTID");
            int welzkplaceid = appInfo.metaData.getInt("ZK_WELCOME_PLACEMENTID");
            int dzkplaceid = appInfo.metaData.getInt("ZK_DETAIL_BANNER_PLACEMENTID");
            int appid = appInfo.metaData.getInt("ZK_APPID");
            int videoAdID = appInfo.metaData.getInt("ZK_VIDEO_ADID");
            boolean videoAdFlag = appInfo.metaData.getBoolean("ZK_VIDEO_FLAG");
            String informationProid = appInfo.metaData.getString("INFORMATION_FLOW_BANNER_ID");
            String informationChannel = appInfo.metaData.getString("INFORMATION_FLOW_MODULE_CHANNEL");

            mZKPlaceId = zkplaceid + "";
            mZKWelcomePlaceId = welzkplaceid + "";
            mZKDetailPlaceId = dzkplaceid + "";
            mZKAppId = appid + "";
            mZKVideoADId = videoAdID + "";
            mZKVideoADFlag = videoAdFlag;
            mInformationFlowBanner_id = informationProid;
            mInformationFlowModuleChannel = informationChannel;

            // Set last, so an exception from any earlier read leaves it false, even though some
            // fields may already be assigned.
            isInit = true;
        } catch (Exception e) {
            isInit = false;
        } catch (Throwable e) {
            isInit = false;
        }

    }

    /**
     * Created on the first call under the class lock; the second null check keeps two threads that
     * both saw null from each building an instance.
     */
    public static AdsManager getInstance() {
        if (null == mThis) {
            synchronized (AdsManager.class) {
                if (null == mThis) {
                    mThis = new AdsManager();
                }
            }
        }
        return mThis;
    }

    public String getZKWelcomePlaceId() {
        return mZKWelcomePlaceId;
    }

    public interface LoadCallBack {
        void onSuccess(com.quadetia.themestore.data.Banner banner);

        void onFailure(String code, String msg);
    }

    /**
     * Nothing happens, and no callback fires, when the callback is null or setup failed. The SDK
     * listener reports success or failure to the callback; show, click and close events are only
     * logged.
     */
    public void loadSingleBannerAd(final Context context, final LoadCallBack callBack) {
        if (callBack == null || !isInit)
            return;
        // The ad width is the screen width less 30dp, and the height keeps a 1280:720 ratio. For a
        // 1080px display where dp2px returns 90, width is 990 and height is 990/1280*720 =
        // 556.875, truncated to 556.
        final int width = (int) (Utils.getDisplayWidth(context) - Utils.dp2px(context, 30)); // 宽
        final int height = (int) ((width * 1.0 / 1280 * 720)); // 固定高宽比
        final Banner banner = new Banner(context);
        banner.setAdLoadListener(new BannerListener() {
            @Override
            public void onReceive(String s) { // 广告加载成功回调
                Log.d("req_ad", "onReceive:" + s);
                com.quadetia.themestore.data.Banner b = new com.quadetia.themestore.data.Banner();
                b.mtype = 0;
                b.bannerType = 0;
                b.place = 0;
                b.is_ads = true;
                // The loaded SDK banner is kept in adsAd, and is_ads marks the entry as an ad;
                // every ad entry built here gets the same fixed id.
                b.adsAd = banner;
                b.id = "3250";
                callBack.onSuccess(b);
            }

            @Override
            public void onShow(String s) { // 广告曝光回调
                Log.d("req_ad", "onShow:" + s);
            }

            @Override
            public void onClick(String s) { // 点击广告回调
                Log.d("req_ad", "onClick:" + s);
            }

            @Override
            public void onClose(String s) { // 广告关闭回调
                Log.d("req_ad", "onClose:" + s);
            }

            @Override
            public void onError(String code, String msg) { // 广告加载失败回调
                Log.d("req_ad", "onError:" + code + "  s1:" + msg);
                callBack.onFailure(code, msg);
            }
        });
        banner.loadAd(mZKPlaceId, width, height); // 加载广告/banner方式
    }

    /**
     * Unlike loadSingleBannerAd, the result goes into DataPool. On success, key 3500 is cleared
     * and the new ad banner is added before the runnable runs. On error, only a log line is
     * written and the runnable is not run.
     */
    public void loadDetailSingleAd(final Context context, final Runnable runnable) {
        if (!isInit) return;
        final int width = (int) (Utils.getDisplayWidth(context) - Utils.dp2px(context, 30)); // 宽
        final int height = (int) ((width * 1.0 / 1280 * 720)); // 固定高宽比
        final Banner banner = new Banner(context);
        banner.setAdLoadListener(new BannerListener() {
            @Override
            public void onReceive(String s) { // 广告加载成功回调
                Log.d("req_ad", "onReceive:" + s);
                DataPool.getInstance().getBanners(3500);
                DataPool.getInstance().clearBanners(3500);
                com.quadetia.themestore.data.Banner b = new com.quadetia.themestore.data.Banner();
                b.mtype = 0;
                b.bannerType = 0;
                b.place = 0;
                b.is_ads = true;
                b.adsAd = banner;
                b.id = "3250";
                DataPool.getInstance().addBanner(3500, b);
                runnable.run();
            }

            @Override
            public void onShow(String s) { // 广告曝光回调
                Log.d("req_ad", "onShow:" + s);
            }

            @Override
            public void onClick(String s) { // 点击广告回调
                Log.d("req_ad", "onClick:" + s);
            }

            @Override
            public void onClose(String s) { // 广告关闭回调
                Log.d("req_ad", "onClose:" + s);
            }

            @Override
            public void onError(String code, String msg) { // 广告加载失败回调
                Log.d("req_ad", "onError:" + code + "  s1:" + msg);
            }
        });
        // Uses the detail placement id, which is "0" if its meta-data key was absent.
        banner.loadAd(mZKDetailPlaceId, width, height); // 加载广告/banner方式
    }

    public void loadMultiAds() {
        if (!isInit) return;
    }
}
