package com.zzadsdk.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the zzadsdk rewarded video: plays no video and reports it watched to the end.
 */
public class ZZRewardedVideoAd {

    public interface AdListener {
        void onADShowComplete();

        void onCancle();
    }

    public void loadAd(final AdListener listener, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADShowComplete();
            }
        });
    }
}
