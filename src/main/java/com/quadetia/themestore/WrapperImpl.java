/*
 * Keeps the application context for the rest of the app and answers questions about the build
 * channel, edition and device. Every channel check goes through getChannel, which reads the
 * meta-data on each call instead of caching it. The device answers come from the inner DeviceInfo,
 * which reads the outer mContext, so setContext must have run before any of its methods are used;
 * ThemeStoreApp.onCreate does this first.
 */
package com.quadetia.themestore;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.quadetia.themestore.utils.Utils;

import java.util.Locale;

/**
 * Holds the application context and answers what the app asks about its channel, edition and
 * device. Channel and edition come from the manifest meta-data.
 */
public class WrapperImpl {
    private static WrapperImpl sInstance = null;
    private Context mContext;
    private DeviceInfo mDeviceInfo;

    public static WrapperImpl getInstance() {
        if (sInstance == null) {
            synchronized (WrapperImpl.class) {
                if (sInstance == null) {
                    sInstance = new WrapperImpl();
                }
            }
        }
        return sInstance;
    }

    /**
     * Keeps the application context rather than the one passed in, so a screen passed here is not
     * held past its life.
     */
    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public Context getContext() {
        return mContext;
    }

    public String getChannel() {
        return Utils.getMetaData().getString("CHANNEL", "default");
    }

    public String get3rdChannel() {
        return Utils.getMetaData().getString("THIRD_CHANNEL", "");
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * Created on first use and reused after; it holds no state of its own and only reaches back to
     * mContext.
     */
    public DeviceInfo getDeviceInfo() {
        if (mDeviceInfo == null) {
            mDeviceInfo = new DeviceInfo();
        }
        return mDeviceInfo;
    }

    /**
     * Matches any channel that starts with this prefix, while the checks below need an exact
     * match.
     */
    public boolean isSharp() {
        return getChannel().startsWith("sharp");
    }

    public boolean isDingkai() {
        return "dingkai".equals(getChannel());
    }

    public boolean isIVVI() {
        return "ivvi".equals(getChannel());
    }

    public boolean isAlphaGoE() {
        return "alphagoe".equals(getChannel());
    }

    public boolean isAlphaGoUni() {
        return "alphagouni".equals(getChannel());
    }

    public boolean isAlphaGoLockscreen() {
        return "alphagolockscreen".equals(getChannel());
    }

    public boolean isWallpaper() {
        return Utils.getMetaData().getBoolean("WALLPAPER_EDITION");
    }

    public class DeviceInfo {

        /**
         * Tries the telephony id first, then the secure setting's id, and returns a fixed fallback
         * string only when both are null, so callers never get null.
         */
        public String getIMEI() {
            String id = null;
            try {
                TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
                id = tm.getDeviceId();
            } catch (Exception e) {
                // the phone id needs a permission that newer systems no longer grant to apps
            }
            if (id == null) {
                id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
            return id == null ? "000000000000000" : id;
        }

        public String getAndroidVersion() {
            return Build.VERSION.RELEASE;
        }

        public String getProductModel() {
            return Build.MODEL;
        }

        public String getNetworkOperatorName() {
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? "" : tm.getNetworkOperatorName();
        }

        public String getNetworkType() {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected type other than Wi-Fi is reported as mobile.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        }
    }
}
