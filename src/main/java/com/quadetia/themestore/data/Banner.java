/*
 * One entry of a banner or album list, parsed from the server's JSON with missing keys left as 0,
 * empty or false.
 */
package com.quadetia.themestore.data;

import org.json.JSONObject;

public class Banner {
    public String id;
    public String title;
    public String url;
    public int bannerType;
    public int place;
    public int mtype;
    public int h5;
    public String H5Url;
    public boolean is_ads;
    /** The ad view of an ad banner. */
    public Object adsAd;

    /**
     * fromJson never sets adsAd, so it stays null here; only the JSON fields are filled.
     */
    public static Banner fromJson(JSONObject o) {
        Banner b = new Banner();
        b.id = o.optString("id");
        b.title = o.optString("title");
        b.url = o.optString("url");
        b.bannerType = o.optInt("bannerType");
        b.place = o.optInt("place");
        b.mtype = o.optInt("mtype");
        b.h5 = o.optInt("h5");
        b.H5Url = o.optString("H5Url");
        b.is_ads = o.optBoolean("is_ads");
        return b;
    }
}
