/*
 * Bound service that clears all of this app's notifications when the user removes the task, then
 * stops itself. Its binder gives bound clients the service instance.
 */
package com.quadetia.themestore.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Clears the app's notifications when the user swipes its task away.
 */
public class KillNotificationsService extends Service {

    public class KillBinder extends Binder {
        /**
         * Lets a bound client reach the running service object directly.
         */
        public final KillNotificationsService service = KillNotificationsService.this;
    }

    private final IBinder mBinder = new KillBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Nothing remains to do once the notifications are cleared.
        stopSelf();
    }
}
