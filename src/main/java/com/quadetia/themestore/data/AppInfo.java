/*
 * Parses a newer app version's code, name and apk address from the server's JSON; missing keys
 * give 0 or empty strings.
 */
package com.quadetia.themestore.data;

import org.json.JSONObject;

/** A newer version of the app. */
public class AppInfo {
    public int versionCode;
    public String versionName;
    public String apk_url;

    public static AppInfo fromJson(JSONObject o) {
        AppInfo info = new AppInfo();
        info.versionCode = o.optInt("versionCode");
        info.versionName = o.optString("versionName");
        info.apk_url = o.optString("apk_url");
        return info;
    }
}
