package com.xlad.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the xlad ad SDK's banner view (no ad service is rebuilt): a plain placeholder
 * with the word "AD" that "loads" at once for any non-empty place id.
 */
public class Banner extends FrameLayout {
    private BannerListener mListener;
    private String mPlaceId;
    private boolean mLoaded;

    public Banner(Context context) {
        super(context);
        setBackgroundColor(0xFFFFC107);
        TextView text = new TextView(context);
        text.setText("AD");
        text.setTextColor(0xFF212121);
        text.setTextSize(24);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onClick(mPlaceId);
                }
            }
        });
    }

    public void setAdLoadListener(BannerListener listener) {
        mListener = listener;
    }

    public void loadAd(final String placeId, int width, int height) {
        mPlaceId = placeId;
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placeId)) {
                    mListener.onError(placeId, "empty place id");
                } else {
                    mLoaded = true;
                    mListener.onReceive(placeId);
                }
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mLoaded && mListener != null) {
            mListener.onShow(mPlaceId);
        }
    }

    public void onResume() {
        // nothing to refresh: the placeholder does not rotate
    }

    public void onPause() {
    }
}
