package com.quadetia.themestore.manager;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Google Play billing. No billing service is rebuilt here: the connection only keeps the binder
 * it is given (on most devices none), and nothing is ever paid.
 */
public class InAppBillingManager {
    private static InAppBillingManager mThis = null;
    private IBinder mService = null;

    public ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }
    };

    private InAppBillingManager() {
    }

    public static InAppBillingManager getInstance() {
        if (null == mThis) {
            synchronized (InAppBillingManager.class) {
                if (null == mThis) {
                    mThis = new InAppBillingManager();
                }
            }
        }
        return mThis;
    }
}
