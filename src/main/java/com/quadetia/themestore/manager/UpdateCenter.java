/*
 * Checks the server's "update" endpoint against this package's versionCode, downloads a newer apk
 * through HttpManager and hands it to the system installer. Two flags shared by download and its
 * callback allow one download at a time and record whether anyone asked to install it. The silent
 * check downloads without installing, and a later downloadUpdateApk call joins that transfer. When
 * a receiver is registered, completion is announced by a broadcast limited to this package, which
 * the receiver turns into startInstaller; otherwise the installer opens directly.
 */
package com.quadetia.themestore.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;

import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.data.AppInfo;
import com.quadetia.themestore.utils.LogEx;
import com.quadetia.themestore.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server for a newer version of the app, downloads its apk and opens the installer.
 */
public class UpdateCenter {
    /**
     * Sent with the apk's path as the "path" extra and received only by the receiver that
     * registerDownloadApkReceiver installs.
     */
    public static final String ACTION_DOWNLOAD_APK_COMPLETE = "quadetia.themestore.receiver.action.DOWNLOAD_APK_COMPLETE";

    private static UpdateCenter mThis = null;
    private BroadcastReceiver mDownloadApkReceiver = null;
    /**
     * True from the start of a download until either callback; while it is set, further download
     * calls return at once.
     */
    private boolean mDownloading = false;
    /**
     * Gathers install requests made while a download runs; it is cleared when the download ends,
     * whether it succeeds or fails.
     */
    private boolean mInstallWhenDone = false;

    public interface UpdateCallback {
        void onSuccess(AppInfo appInfo);

        void onFailure(Throwable t, int errorNo, String strMsg);
    }

    private UpdateCenter() {
    }

    public static UpdateCenter getInstance() {
        if (null == mThis) {
            synchronized (UpdateCenter.class) {
                if (null == mThis) {
                    mThis = new UpdateCenter();
                }
            }
        }
        return mThis;
    }

    /** Downloads a newer version without asking and opens nothing: the main screen's check installs it. */
    public static void checkSelfUpgradeSilent(Context context, Handler handler) {
        // Offline, nothing is checked.
        if (!Utils.isNetworkConnected(context)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                getInstance().checkUpdate(new UpdateCallback() {
                    @Override
                    public void onSuccess(AppInfo appInfo) {
                        // false downloads without installing; a later downloadUpdateApk call sets
                        // the install flag.
                        getInstance().download(appInfo, false);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }
                });
            }
        });
    }

    /** Calls back onSuccess only when the server has a newer version than this one. */
    public void checkUpdate(final UpdateCallback callback) {
        // Read once, so the comparison below uses the same number that was sent.
        final int versionCode = getVersionCode();
        Map<String, String> params = new HashMap<String, String>();
        params.put("versionCode", String.valueOf(versionCode));
        HttpManager.getInstance().get("update", params, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                AppInfo appInfo;
                try {
                    appInfo = AppInfo.fromJson(new JSONObject(content));
                } catch (JSONException e) {
                    // A response that is not JSON is reported with status 0 and the raw text.
                    callback.onFailure(e, 0, content);
                    return;
                }
                // An equal or older server version calls neither callback. If getVersionCode fell
                // back to 0, any version above 0 counts as newer.
                if (appInfo.versionCode > versionCode) {
                    callback.onSuccess(appInfo);
                }
            }

            @Override
            public void onFailure(Throwable t, int statusCode, String content) {
                callback.onFailure(t, statusCode, content);
            }
        });
    }

    public void registerDownloadApkReceiver(Context context) {
        // Registering twice keeps the first receiver.
        if (mDownloadApkReceiver != null) {
            return;
        }
        mDownloadApkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                startInstaller(context, new File(intent.getStringExtra("path")));
            }
        };
        // Registered on the application context, so it stays valid after the calling activity
        // ends; unregistering must use the same kind of context.
        context.getApplicationContext().registerReceiver(mDownloadApkReceiver,
                new IntentFilter(ACTION_DOWNLOAD_APK_COMPLETE));
    }

    public void unregisterDownloadApkReceiver(Context context) {
        if (mDownloadApkReceiver == null) {
            return;
        }
        context.getApplicationContext().unregisterReceiver(mDownloadApkReceiver);
        mDownloadApkReceiver = null;
    }

    /**
     * Downloads the apk into the app's own folder, then tells the registered receiver, or opens
     * the installer itself when none is registered. A call while the silent check's download runs
     * waits for that one and installs it.
     */
    public void downloadUpdateApk(AppInfo appInfo) {
        download(appInfo, true);
    }

    /** A second download while one runs is dropped; install says the one running opens the installer. */
    private void download(AppInfo appInfo, boolean install) {
        // OR-ed, so a true request is not lost when it comes in while a download is already
        // running.
        mInstallWhenDone |= install;
        if (mDownloading) {
            return;
        }
        mDownloading = true;
        final Context context = WrapperImpl.getInstance().getContext();
        // getExternalFilesDir returns null when external storage is unavailable; the internal
        // cache folder is then used.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // Named by the new version, e.g. versionCode 42 gives "update_42.apk"; a rerun for the
        // same version writes over the same file.
        File apk = new File(dir, "update_" + appInfo.versionCode + ".apk");
        HttpManager.getInstance().download(appInfo.apk_url, apk, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                mDownloading = false;
                if (!mInstallWhenDone) {
                    return;
                }
                // Cleared before installing so the next download starts without an install
                // request.
                mInstallWhenDone = false;
                if (mDownloadApkReceiver != null) {
                    Intent intent = new Intent(ACTION_DOWNLOAD_APK_COMPLETE);
                    // Restricting the broadcast to this package keeps other apps from receiving
                    // the apk path.
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("path", content);
                    context.sendBroadcast(intent);
                } else {
                    startInstaller(context, new File(content));
                }
            }

            @Override
            public void onFailure(Throwable t, int statusCode, String content) {
                mDownloading = false;
                // A failure also drops any pending install request, so the next attempt must ask
                // again.
                mInstallWhenDone = false;
                LogEx.e("UpdateCenter", "apk download failed: " + statusCode);
            }
        });
    }

    private static void startInstaller(Context context, File apk) {
        // From Android 7 the default VM policy refuses a file:// Uri handed to another app.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // A plain file Uri of the apk, typed as a package archive so the system installer handles
        // it.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        // NEW_TASK lets this start from the application context used by download.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    private static int getVersionCode() {
        Context context = WrapperImpl.getInstance().getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package counts as version 0.
            return 0;
        }
    }
}
