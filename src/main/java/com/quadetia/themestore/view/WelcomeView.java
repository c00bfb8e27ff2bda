package com.quadetia.themestore.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xlad.sdk.Banner;
import com.xlad.sdk.BannerListener;
import com.quadetia.themestore.R;
import com.quadetia.themestore.manager.AdsManager;
import com.quadetia.themestore.utils.LogEx;
import com.quadetia.themestore.utils.Utils;
import com.quadetia.themestore.view.widget.CountDownProgressBar;

/**
 * The splash laid over the main screen. It loads the splash ad; once the ad is shown the countdown
 * runs and the dismissal is moved to its end. A tap on the countdown skips it.
 */
public class WelcomeView extends FrameLayout {
    private static final long AD_SHOW_TIME = 5000;

    private WelcomeGoneListener mListener;
    private ViewGroup mAdContainer;
    private CountDownProgressBar mCountDown;
    private Banner mBanner;

    public interface WelcomeGoneListener {
        void onWelcomeGoneDelayed(long timeMills);
    }

    public WelcomeView(Context context, WelcomeGoneListener l) {
        super(context);
        mListener = l;
        LayoutInflater.from(context).inflate(R.layout.ts_welcome_view, this);
        // Clicks must not fall through to the main screen below.
        setClickable(true);
        mAdContainer = (ViewGroup) findViewById(R.id.welcome_ad);
        mCountDown = (CountDownProgressBar) findViewById(R.id.welcome_countdown);
        mCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onWelcomeGoneDelayed(0);
            }
        });
        loadAd();
    }

    private void loadAd() {
        int width = (int) Utils.getDisplayWidth(getContext());
        // The bottom bar with the app name keeps its 100dp below the ad.
        int height = (int) (getResources().getDisplayMetrics().heightPixels - Utils.dp2px(getContext(), 100));
        mBanner = new Banner(getContext());
        mBanner.setAdLoadListener(new BannerListener() {
            @Override
            public void onReceive(String s) {
                mAdContainer.addView(mBanner);
                mBanner.onResume();
                mCountDown.setVisibility(View.VISIBLE);
                mCountDown.show(AD_SHOW_TIME);
                mListener.onWelcomeGoneDelayed(AD_SHOW_TIME);
            }

            @Override
            public void onError(String code, String msg) {
                // The default dismissal stays.
                LogEx.d("WelcomeView", "ad error:" + code + " " + msg);
            }

            @Override
            public void onShow(String s) {
            }

            @Override
            public void onClick(String s) {
            }

            @Override
            public void onClose(String s) {
            }
        });
        mBanner.loadAd(AdsManager.getInstance().getZKWelcomePlaceId(), width, height);
    }
}
