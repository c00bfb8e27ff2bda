package com.quadetia.themestore;

import android.app.Application;

import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.quadetia.themestore.manager.AdsManager;
import com.zz.calendar.LlibCalendar;

/**
 * The program's start: hands the context to the singletons that read it and starts the news
 * module with the ids that AdsManager reads from the manifest.
 */
public class ThemeStoreApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        WrapperImpl.getInstance().setContext(this);
        SharedPreferencesCenter.getInstance().setContext(this);
        AdsManager.getInstance();
        LlibCalendar.init(this, AdsManager.mInformationFlowBanner_id, AdsManager.mInformationFlowModuleChannel);
    }
}
