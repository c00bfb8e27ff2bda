/*
 * Carries the device fields plus the network operator and network type. setDeviceInfo stores them
 * in static fields, putting the first four into DeviceInfo, and current() reads both classes back
 * into one immutable instance whose toJson is sent with each upload.
 */
package com.quadetia.themestore.conn.behavior;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * DeviceInfo with the network operator and network type. The static values head every upload;
 * an instance is logged as a behaviour of its own.
 */
public class DeviceInfo2 {
    static String sOperator = "";
    static String sNetworkType = "";

    private final String mImei;
    private final String mChannelTag;
    private final String mAndroidVersion;
    private final String mModel;
    private final String mOperator;
    private final String mNetworkType;

    public DeviceInfo2(String imei, String channelTag, String androidVersion, String model,
            String operator, String networkType) {
        mImei = imei;
        mChannelTag = channelTag;
        mAndroidVersion = androidVersion;
        mModel = model;
        mOperator = operator;
        mNetworkType = networkType;
    }

    /**
     * Writes the shared values that every later current() call sees; before it runs, current()
     * yields empty strings.
     */
    public static void setDeviceInfo(String imei, String channelTag, String androidVersion, String model,
            String operator, String networkType) {
        DeviceInfo.setDeviceInfo(imei, channelTag, androidVersion, model);
        sOperator = operator;
        sNetworkType = networkType;
    }

    /**
     * Builds a fresh snapshot on each call, so an upload carries the values set most recently.
     */
    static DeviceInfo2 current() {
        return new DeviceInfo2(DeviceInfo.sImei, DeviceInfo.sChannelTag, DeviceInfo.sAndroidVersion,
                DeviceInfo.sModel, sOperator, sNetworkType);
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("imei", mImei);
        json.put("channel", mChannelTag);
        json.put("androidVersion", mAndroidVersion);
        json.put("model", mModel);
        json.put("operator", mOperator);
        json.put("networkType", mNetworkType);
        return json;
    }
}
