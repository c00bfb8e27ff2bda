/*
 * Checks the given permissions and requests only those not yet granted. The Activity must forward
 * its onRequestPermissionsResult here, so that permissionOK fires once the user has granted all of
 * them.
 */
package com.zz.calendar.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the permissions that are still missing and calls permissionOK() once all are granted.
 */
public class PermissionUtils {
    private static final int REQUEST_CODE = 1001;

    public interface OnRequestListener {
        void permissionOK();
    }

    private Activity mActivity;
    private String[] mPermissions;
    private OnRequestListener mListener;

    public PermissionUtils(Activity activity, String[] permissions, OnRequestListener listener) {
        mActivity = activity;
        mPermissions = permissions;
        mListener = listener;
    }

    public void checkPermissions() {
        List<String> missing = new ArrayList<>();
        for (String p : mPermissions) {
            // before Android 6 every permission of the manifest counts as granted
            if (ContextCompat.checkSelfPermission(mActivity, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        // With nothing missing, including an empty array, permissionOK runs at once on the
        // caller's thread and no dialog appears.
        if (missing.isEmpty()) {
            mListener.permissionOK();
        } else {
            // Activity.requestPermissions exists only from API 23; the result comes back through
            // the Activity's onRequestPermissionsResult with REQUEST_CODE.
            mActivity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for other request codes are ignored, and an empty result array is treated as not
        // granted.
        if (requestCode != REQUEST_CODE || grantResults.length == 0) {
            return;
        }
        // One denial returns silently: permissionOK is not called and nothing asks again.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        mListener.permissionOK();
    }
}
