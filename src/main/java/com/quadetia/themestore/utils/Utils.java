/*
 * Static helpers shared by the screens: boolean switches read from the app's manifest meta-data,
 * status bar styling, display sizes and dp conversion, price formatting and a connectivity check.
 * Each flag method calls getMetaData anew, and Bundle.getBoolean yields false for a missing key,
 * so a switch left out of the manifest counts as off.
 */
package com.quadetia.themestore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quadetia.themestore.WrapperImpl;

import java.util.Locale;

public class Utils {

    /** The manifest meta-data, read afresh on each call so a run or a test may change it. */
    public static Bundle getMetaData() {
        Context context = WrapperImpl.getInstance().getContext();
        try {
            Bundle b = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // metaData is null when the manifest declares no meta-data; returning an empty Bundle
            // lets callers query keys without a null check.
            return b == null ? new Bundle() : b;
        } catch (PackageManager.NameNotFoundException e) {
            return new Bundle();
        }
    }

    public static void setStatusBarstyle(Activity activity) {
        // The light status bar flag needs API 23; on older versions the bar keeps its default
        // look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.WHITE);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    public static boolean isOnlineEdition() {
        return getMetaData().getBoolean("ONLINE_EDITION");
    }

    public static boolean isShowPermissionDialog() {
        return getMetaData().getBoolean("SHOW_PERMISSION_DIALOG");
    }

    public static boolean isShowWelcome() {
        return getMetaData().getBoolean("SHOW_WELCOME");
    }

    public static boolean isTestServer() {
        return getMetaData().getBoolean("TEST_SERVER");
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
        // + 0.5 = 5px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** 1990 cents give "19.90". */
    public static String centToYuan(int cent) {
        // Locale.US keeps the decimal separator a dot whatever the device language; 5 cents give
        // "0.05".
        return String.format(Locale.US, "%.2f", cent / 100.0);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, which counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
