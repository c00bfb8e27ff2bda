/*
 * A theme entry, holding only the shared fields that BaseInfo.readJson fills.
 */
package com.quadetia.themestore.data;

import org.json.JSONObject;

public class ThemeInfo extends BaseInfo {

    public static ThemeInfo fromJson(JSONObject o) {
        ThemeInfo info = new ThemeInfo();
        info.readJson(o);
        return info;
    }
}
