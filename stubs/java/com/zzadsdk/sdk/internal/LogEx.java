package com.zzadsdk.sdk.internal;

import android.util.Log;

/**
 * Stand-in for the zzadsdk SDK's logger: writes to android.util.Log.
 */
public class LogEx {
    private static final LogEx sInstance = new LogEx();

    public static LogEx getInstance() {
        return sInstance;
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
