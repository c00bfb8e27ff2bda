/*
 * Inflates the banner layout into this LinearLayout. In loadData, it puts the ad view carried by a
 * Banner into the lay_ad container. Each load clears the container first, so at most one ad view
 * sits in it.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.quadetia.themestore.R;
import com.quadetia.themestore.conn.behavior.BehaviorEx;
import com.quadetia.themestore.conn.behavior.BehaviorLogManager;
import com.quadetia.themestore.data.Banner;

public class NewSingleBannerView extends LinearLayout {

    ViewGroup lay_ad;
    View mRootView;

    public NewSingleBannerView(Context context) {
        super(context);
        init();
    }

    public NewSingleBannerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewSingleBannerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

   private void init( ){
       mRootView = LayoutInflater.from(getContext()).inflate(R.layout.singlebanner_view, this);
       lay_ad = (ViewGroup)mRootView.findViewById(R.id.lay_ad);
   }


    public void loadData(Banner banner){
        try {
            lay_ad.setVisibility(View.VISIBLE);
            lay_ad.removeAllViews();
            // A failed cast or any other exception hides the container instead of being thrown to
            // the caller.
            com.xlad.sdk.Banner adView = (com.xlad.sdk.Banner)banner.adsAd;
            lay_ad.addView(adView);
            adView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
            lay_ad.setVisibility(View.GONE);
        }

        // The behavior record is added even when the ad could not be shown.
        BehaviorLogManager.getInstance().addBehaviorEx(
                new BehaviorEx(6, banner.id + ",1,5"));
    }
}
