/*
 * Hands out the app's single private preferences file, named themestore, through a lazily made
 * singleton that holds the application context.
 */
package com.quadetia.themestore.database;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesCenter {
    private static SharedPreferencesCenter sInstance = null;
    private Context mContext;

    public static SharedPreferencesCenter getInstance() {
        if (sInstance == null) {
            synchronized (SharedPreferencesCenter.class) {
                if (sInstance == null) {
                    sInstance = new SharedPreferencesCenter();
                }
            }
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * setContext must run first, as ThemeStoreApp.onCreate does; the file is looked up on each
     * call.
     */
    public SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("themestore", Context.MODE_PRIVATE);
    }
}
