package com.quadetia.themestore.data;

import org.json.JSONObject;

import java.io.Serializable;

/** A notice from the server; it travels in the notification's intent. */
public class NotificationInfo implements Serializable {
    public String title;
    /** 0 open the app, 1 a web page, 2 an app, 3 an album or a theme. */
    public int event;
    /** 0 the browser, else the app's own web view. */
    public int h5type;
    public EventData event_data = new EventData();

    public static class EventData implements Serializable {
        public String url;
        public String packagename;
        public int versionCode;
        public String intent;
        public String apk_url;
        public String mode;
        public int mtype;
        public String code;
    }

    public static NotificationInfo fromJson(JSONObject o) {
        NotificationInfo info = new NotificationInfo();
        info.title = o.optString("title");
        info.event = o.optInt("event");
        info.h5type = o.optInt("h5type");
        JSONObject d = o.optJSONObject("event_data");
        if (d != null) {
            info.event_data.url = d.optString("url");
            info.event_data.packagename = d.optString("packagename");
            info.event_data.versionCode = d.optInt("versionCode");
            info.event_data.intent = d.optString("intent");
            info.event_data.apk_url = d.optString("apk_url");
            info.event_data.mode = d.optString("mode");
            info.event_data.mtype = d.optInt("mtype");
            info.event_data.code = d.optString("code");
        }
        return info;
    }
}
