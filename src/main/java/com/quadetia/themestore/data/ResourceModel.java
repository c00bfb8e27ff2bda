package com.quadetia.themestore.data;

import org.json.JSONObject;

/** A shortcut of the home list: themes, wallpapers, fonts, a web page... */
public class ResourceModel {
    public String type;
    public String title;
    public String img_url;
    public String url;
    public String weight;

    public static ResourceModel fromJson(JSONObject o) {
        ResourceModel m = new ResourceModel();
        m.type = o.optString("type");
        m.title = o.optString("title");
        m.img_url = o.optString("img_url");
        m.url = o.optString("url");
        m.weight = o.optString("weight");
        return m;
    }
}
