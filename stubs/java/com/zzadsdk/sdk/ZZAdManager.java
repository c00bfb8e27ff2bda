package com.zzadsdk.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the zzadsdk rewarded-video SDK's loader (no ad service is rebuilt): any slot with
 * an id loads at once.
 */
public class ZZAdManager {

    public interface RewardedVideoAdListener {
        void onError(int code, String msg);

        void onLoaded(ZZRewardedVideoAd ad);
    }

    public static void loadRewardedVideoAd(final ZZAdSlot slot, final RewardedVideoAdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(slot.mSlotId)) {
                    listener.onError(-1, "empty slot id");
                } else {
                    listener.onLoaded(new ZZRewardedVideoAd());
                }
            }
        });
    }
}
