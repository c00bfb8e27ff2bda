/*
 * Lays out two SingleBannerView halves of equal weight in one horizontal row and sends the taps of
 * both through one shared inner listener to whichever BannerClickListener is set on the row.
 * Callers fill the halves with setLeftBanner and setRightBanner, then pass each finished image
 * download through checkUrl and updateBitmapWithUrl, which ask both halves.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import com.quadetia.themestore.R;
import com.quadetia.themestore.data.Banner;

/**
 * Two banners side by side. Both start hidden; with only a left banner the right half stays
 * empty.
 */
public class ListCenterBannerView extends LinearLayout {
    private SingleBannerView mLeft;
    private SingleBannerView mRight;
    /**
     * May stay null, and taps are then dropped; the inner listener reads this field at each tap,
     * so a listener set after construction still takes effect.
     */
    private BannerClickListener mListener;

    public interface BannerClickListener {
        void onBannerClicked(Banner banner);
    }

    public ListCenterBannerView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        int hpadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
        setPadding(hpadding, getResources().getDimensionPixelSize(
                R.dimen.main_list_center_banner_toppadding), hpadding, 0);
        SingleBannerView.BannerClickListener l = new SingleBannerView.BannerClickListener() {
            @Override
            public void onBannerClicked(Banner banner) {
                if (mListener != null) {
                    mListener.onBannerClicked(banner);
                }
            }
        };
        mLeft = addHalf(context, l, 0);
        // The centre margin becomes the right half's left margin, which makes the gap between the
        // two banners.
        mRight = addHalf(context, l,
                getResources().getDimensionPixelSize(R.dimen.main_list_item_center_margin));
    }

    private SingleBannerView addHalf(Context context, SingleBannerView.BannerClickListener l,
            int leftMargin) {
        SingleBannerView v = new SingleBannerView(context);
        v.setBannerClickListener(l);
        v.setVisibility(GONE);
        // Zero width with weight 1 gives each half an equal share of the row's width, apart from
        // the margin.
        LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
        lp.leftMargin = leftMargin;
        addView(v, lp);
        return v;
    }

    public void setBannerClickListener(BannerClickListener l) {
        mListener = l;
    }

    public void setLeftBanner(Banner banner, Bitmap bmp) {
        mLeft.setBanner(banner, bmp);
        // INVISIBLE rather than GONE keeps the empty right half's space, so a lone left banner
        // stays half wide instead of stretching across the row.
        if (mRight.getVisibility() == GONE) {
            mRight.setVisibility(INVISIBLE);
        }
    }

    public void setRightBanner(Banner banner, Bitmap bmp) {
        mRight.setBanner(banner, bmp);
    }

    public boolean checkUrl(String url) {
        return mLeft.checkUrl(url) || mRight.checkUrl(url);
    }

    public void updateBitmapWithUrl(String url, Bitmap bmp) {
        mLeft.updateBitmapWithUrl(url, bmp);
        mRight.updateBitmapWithUrl(url, bmp);
    }
}
