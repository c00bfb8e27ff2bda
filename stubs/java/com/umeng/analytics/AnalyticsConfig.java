package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics SDK's settings (no analytics service is rebuilt): it only logs.
 */
public class AnalyticsConfig {
    private static final String TAG = "umeng";

    public static void setAppkey(Context context, String appkey) {
        Log.d(TAG, "appkey " + appkey);
    }

    public static void setChannel(String channel) {
        Log.d(TAG, "channel " + channel);
    }
}
