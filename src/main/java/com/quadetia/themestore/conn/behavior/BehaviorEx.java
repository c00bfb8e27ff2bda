package com.quadetia.themestore.conn.behavior;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user action for the behaviour log: its type code, a payload and when it happened.
 */
public class BehaviorEx {
    private final int mType;
    private final String mContent;
    private final long mTime;

    public BehaviorEx(int type, String content) {
        mType = type;
        mContent = content;
        mTime = System.currentTimeMillis();
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", mType);
        json.put("content", mContent);
        json.put("time", mTime);
        return json;
    }
}
