/*
 * Fields shared by themes, wallpapers, fonts and ringtones, filled from JSON by readJson.
 */
package com.quadetia.themestore.data;

import org.json.JSONObject;

public class BaseInfo {
    public String uid;
    public String title;
    public String cover_url;
    /** 8 downloaded, 16 in use, 32 hot. */
    public int flag;
    public String waresname = "";
    /** In cents. */
    public int price;
    public int original_price;
    public boolean isCharge;
    public int usage;

    /**
     * Subclasses call this from their own fromJson before reading extra keys; an absent key gives
     * an empty string, 0 or false.
     */
    protected void readJson(JSONObject o) {
        uid = o.optString("uid");
        title = o.optString("title");
        cover_url = o.optString("cover_url");
        flag = o.optInt("flag");
        waresname = o.optString("waresname");
        price = o.optInt("price");
        original_price = o.optInt("original_price");
        isCharge = o.optBoolean("isCharge");
        usage = o.optInt("usage");
    }
}
