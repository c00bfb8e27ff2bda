package com.quadetia.themestore.conn.behavior;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Queues the behaviours until PollingManager uploads them.
 */
public class BehaviorLogManager {
    /** Type of the behaviour that records the device at start-up. */
    private static final int TYPE_DEVICE_INFO = 1;

    private static BehaviorLogManager mThis = null;
    private Context mContext;
    private final List<BehaviorEx> mBehaviors = new ArrayList<BehaviorEx>();

    private BehaviorLogManager() {
    }

    public static BehaviorLogManager getInstance() {
        if (null == mThis) {
            synchronized (BehaviorLogManager.class) {
                if (null == mThis) {
                    mThis = new BehaviorLogManager();
                }
            }
        }
        return mThis;
    }

    public void setApplicationContext(Context context) {
        mContext = context;
    }

    public synchronized void addBehaviorEx(BehaviorEx behavior) {
        mBehaviors.add(behavior);
    }

    public void deviceInfo2Behavior(DeviceInfo2 info) {
        try {
            addBehaviorEx(new BehaviorEx(TYPE_DEVICE_INFO, info.toJson().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    synchronized int size() {
        return mBehaviors.size();
    }

    /** The first count queued behaviours as JSON. */
    synchronized JSONArray toJson(int count) throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < count; i++) {
            list.put(mBehaviors.get(i).toJson());
        }
        return list;
    }

    /** Drops the first count behaviours once they are sent; new ones are queued after them. */
    synchronized void remove(int count) {
        mBehaviors.subList(0, count).clear();
    }
}
