/*
 * Holds static settings shared across the process for the calendar module; CalendarAC reads
 * mBannerAdId from here.
 */
package com.zz.calendar;

import android.content.Context;

import com.zz.calendar.net.Net;

public class LlibCalendar {
    public static Context mContext;
    public static String mBannerAdId = "";
    public static String mServiceChannel = "zooking";
    public static String mModuleFlagChannel = "guanmei";

    public static boolean mModuleFlag = false;

    public static void init(Context context,String ad_id,String moduleFlagChannel){
        // Only the first context is kept, but every call replaces the ad id and channel and calls
        // Net.getModuleFlag again.
        if(mContext == null){
            mContext = context;
        }
        mBannerAdId = ad_id;
        mModuleFlagChannel = moduleFlagChannel;
        new Net().getModuleFlag();
    }

}
