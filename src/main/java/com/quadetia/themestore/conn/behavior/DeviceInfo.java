package com.quadetia.themestore.conn.behavior;

/**
 * The device the behaviour log is sent from; set once the app has started.
 */
public class DeviceInfo {
    static String sImei = "";
    static String sChannelTag = "";
    static String sAndroidVersion = "";
    static String sModel = "";

    public static void setDeviceInfo(String imei, String channelTag, String androidVersion, String model) {
        sImei = imei;
        sChannelTag = channelTag;
        sAndroidVersion = androidVersion;
        sModel = model;
    }
}
