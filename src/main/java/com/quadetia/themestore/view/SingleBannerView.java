/*
 * An ImageView that remembers the Banner it shows, reports it on tap to an optional listener, and
 * swaps its bitmap only for an image url matching that banner. setBanner makes the view visible,
 * so a container can keep it hidden until it has a banner.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.data.Banner;

/**
 * One banner image, half as high as it is wide; a tap reports the banner. Without its bitmap it
 * shows the placeholder colour until updateBitmapWithUrl brings the image.
 */
public class SingleBannerView extends ImageView {
    private Banner mBanner;
    private BannerClickListener mListener;

    public interface BannerClickListener {
        void onBannerClicked(Banner banner);
    }

    public SingleBannerView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(getResources().getColor(R.color.main_list_item_default_bg_color));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before setBanner has been called there is no banner, so a tap does nothing.
                if (mListener != null && mBanner != null) {
                    mListener.onBannerClicked(mBanner);
                }
            }
        });
    }

    public void setBannerClickListener(BannerClickListener l) {
        mListener = l;
    }

    public void setBanner(Banner banner, Bitmap bmp) {
        mBanner = banner;
        setImageBitmap(bmp);
        setVisibility(VISIBLE);
    }

    public boolean checkUrl(String url) {
        // Without a banner no url matches, so updateBitmapWithUrl leaves the image unchanged.
        return mBanner != null && url.equals(mBanner.url);
    }

    public void updateBitmapWithUrl(String url, Bitmap bmp) {
        if (checkUrl(url)) {
            setImageBitmap(bmp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is half the given width regardless of the height spec: a 500px-wide view is 250px
        // high.
        setMeasuredDimension(w, w / 2);
    }
}
