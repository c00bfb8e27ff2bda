/*
 * Handles every broadcast this receiver gets the same way: it starts background services and
 * triggers a silent self-upgrade check. For a notification-click action it also opens the screen
 * the notification describes. A stored "prompt" flag can stop all of this when a permission dialog
 * applies. Each start step sits in its own try block, so a failure in one does not block the later
 * steps. For a click, the event code of the NotificationInfo in the "bundle" extra picks the
 * target: this app, a URL, another app or its download, or an album or theme detail screen.
 */
package com.quadetia.themestore.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.quadetia.themestore.conn.behavior.BehaviorEx;
import com.quadetia.themestore.conn.behavior.BehaviorLogManager;
import com.quadetia.themestore.data.NotificationInfo;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.quadetia.themestore.utils.LogEx;
import com.quadetia.themestore.utils.Utils;
import com.quadetia.themestore.view.H5Activity;
import com.quadetia.themestore.view.SearchResultActivity;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;

import java.lang.reflect.Method;
import java.util.List;

public class ReceiverCenter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogEx.d("ReceiverCenter onReceive:" + intent.getAction());
        // Set first because the prompt check below reads preferences through this singleton.
        SharedPreferencesCenter.getInstance().setContext(context);
        if (Utils.isShowPermissionDialog()) {
            boolean show = SharedPreferencesCenter.getInstance().getSharedPreferences()
                    .getBoolean("prompt", false);

            // When the permission dialog applies and "prompt" is not true, false is written back
            // and the broadcast is ignored. In that case no service starts and no notification
            // target opens.
            if (!show) {
                SharedPreferencesCenter.getInstance().getSharedPreferences().edit().putBoolean("prompt", false).commit();
                return;
            }
        }

        try {
            Intent service = new Intent();
            // Started by class name within this package; any exception is only printed and the
            // receiver carries on.
            service.setClassName(context.getPackageName(), "com.main.svr.MService");
            context.startService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The lock-screen service is skipped on devices that isRuwangModel detects.
            if (!isRuwangModel()) {
                Intent service = new Intent();
                service.setClassName(context.getPackageName(), "com.ibimuyu.framework.lockscreen.common.LockService");
                context.startService(service);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // A main-looper handler is passed whichever thread this receiver runs on. Catching
            // Throwable keeps errors here from reaching the notification handling below.
            UpdateCenter.checkSelfUpgradeSilent(context, new Handler(Looper.getMainLooper()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (intent != null) {
            if ("quadetia.themestore.receiver.action.CLICK_NOTIFICATION".equals(intent.getAction())) {
                Bundle b = intent.getBundleExtra("bundle");
                // info is read from the nested "bundle" extra; a null NotificationInfo skips the
                // rest.
                NotificationInfo info = (NotificationInfo) b.get("info");
                if (info != null) {
                    BehaviorLogManager.getInstance().addBehaviorEx(new BehaviorEx(9, info.title));
                    Intent target = new Intent();
                    // Event 0 opens this app's launcher activity.
                    if (info.event == 0) {
                        target = context.getPackageManager().getLaunchIntentForPackage(context.getApplicationInfo().packageName);
                    } else if (info.event == 1) {
                        // When h5type is 0, the URL opens with ACTION_VIEW in whatever app handles
                        // it; any other value loads it in H5Activity along with the title.
                        if (info.h5type == 0) {
                            target = new Intent(Intent.ACTION_VIEW, Uri.parse(info.event_data.url));
                        } else {
                            target = new Intent(context, H5Activity.class);
                            target.putExtra("url", info.event_data.url);
                            target.putExtra("title", info.title);
                        }
                    } else if (info.event == 2) {
                        // Event 2 counts the app as installed only if the first package with that
                        // name has a versionCode at least the one required. For example, a
                        // requirement of 20 with 18 installed gives false, so the APK URL is
                        // opened instead.
                        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
                        boolean hasInstall = false;
                        if (installedPackages != null && installedPackages.size() > 0) {
                            for (PackageInfo p : installedPackages) {
                                if (p.packageName.equals(info.event_data.packagename)) {
                                    if (p.versionCode >= info.event_data.versionCode) {
                                        hasInstall = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (hasInstall) {
                            // An installed app is opened with the custom action string when one is
                            // given, and otherwise with its launcher intent.
                            if (info.event_data.intent != null && (!"".equals(info.event_data.intent))) {
                                target = new Intent(info.event_data.intent);
                            } else {
                                target = context.getPackageManager().getLaunchIntentForPackage(info.event_data.packagename);
                            }
                        } else {
                            target = new Intent(Intent.ACTION_VIEW, Uri.parse(info.event_data.apk_url));
                        }
                    } else if (info.event == 3) {
                        // Event 3 opens either an album search or a theme detail page by code. The
                        // album search uses mode 3 for mtype 0, mode 4 for mtype 1, and type 3200.
                        if (info.event_data.mode.equals("album")) {// 专辑
                            target = new Intent(context, SearchResultActivity.class);
                            target.putExtra("title", info.title);
                            if (info.event_data.mtype == 0) {
                                target.putExtra("mode", 3);
                            } else if (info.event_data.mtype == 1) {
                                target.putExtra("mode", 4);
                            }
                            target.putExtra("type", 3200);
                            target.putExtra("code", info.event_data.code);
                        } else if (info.event_data.mode.equals("detail")) {// 主题
                            target = new Intent(context, ThemeDetailActivity.class);
                            target.putExtra("uid", info.event_data.code);
                            target.putExtra("from", "online");
                        }
                    }

                    // An app with no launcher screen gives no intent: nothing opens.
                    if (target != null) {
                        // NEW_TASK is required because the activity is started from a receiver
                        // context, not from an activity.
                        target.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(target);
                    }
                }
            }
        }
    }

    //是否为如网机型判断
    private boolean isRuwangModel() {
        // A value of 1 or 2 in either property counts; unset or unreadable properties give -1 and
        // so return false.
        int mode = SystemProperties_get("persist.yulong.defaultmode", -1);
        int omode = SystemProperties_get("persist.ovvi.defaultmode", -1);
        return mode == 1 || omode == 1 || mode == 2 || omode == 2;
    }


    /**
     * 反射获取系统属性
     *
     * @param key          key
     * @param defaultValue def
     * @return 值
     */
    public int SystemProperties_get(String key, int defaultValue) {
        // Calls the hidden SystemProperties.getInt by reflection, and any exception, such as the
        // class or method being absent, leaves the default. Because the return sits in finally,
        // the default comes back whenever invoke fails. For example, a key read with a default of
        // -1 yields -1 if the call throws.
        int ret = defaultValue;
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method getInt = systemProperties.getDeclaredMethod("getInt", String.class,
                    int.class);
            ret = (Integer) getInt.invoke(null, key, defaultValue);
        } catch (Exception e) {

        } finally {
            return ret;
        }
    }
}
