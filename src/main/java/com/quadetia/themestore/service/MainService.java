package com.quadetia.themestore.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's plain background service, started once the online edition has initialised.
 */
public class MainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
