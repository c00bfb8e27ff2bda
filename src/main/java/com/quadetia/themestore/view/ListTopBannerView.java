/*
 * Holds parallel lists of banners and bitmaps and shows one at a time in an ImageView measured two
 * fifths as high as it is wide. A main-looper Handler reposts mFlipRunnable every FLIP_DELAY ms
 * while auto flip is on and the view is attached, and scheduleFlip clears any pending post first,
 * so at most one is queued. Taps and the dots drawn in onDraw both use getCurrentIndex, so they
 * agree with the banner on screen.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.data.Banner;

import java.util.ArrayList;

/**
 * The carousel at the top of the home list: one banner at a time with a dot per banner, flipped
 * every few seconds while attached. A banner without its bitmap shows the placeholder colour
 * until updateBitmapWithUrl brings the image.
 */
public class ListTopBannerView extends ImageView {
    private static final long FLIP_DELAY = 4000;

    private ArrayList<Banner> mBanners = new ArrayList<Banner>();
    /**
     * Same length and order as mBanners; an entry may be null until its image arrives, leaving the
     * background colour visible.
     */
    private ArrayList<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    // Kept across cleanTopBanner, so a rebind of the row does not jump back to the first banner.
    private int mCurrent = 0;
    private boolean mAutoFlip = false;
    private boolean mAttached = false;
    private BannerClickListener mListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Runnable mFlipRunnable = new Runnable() {
        @Override
        public void run() {
            if (mBanners.size() > 0) {
                // Steps from getCurrentIndex rather than mCurrent, so a value left over from a
                // longer list wraps first: mCurrent 4 with 3 banners gives index 1, and the next
                // banner is 2.
                mCurrent = (getCurrentIndex() + 1) % mBanners.size();
                showCurrent();
            }
            // Rescheduled even when there are no banners, so the loop runs until the view detaches
            // or auto flip is turned off.
            scheduleFlip();
        }
    };

    public interface BannerClickListener {
        void onBannerClicked(Banner banner);
    }

    public ListTopBannerView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
        setBackgroundColor(getResources().getColor(R.color.main_list_item_default_bg_color));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null && mBanners.size() > 0) {
                    mListener.onBannerClicked(mBanners.get(getCurrentIndex()));
                }
            }
        });
    }

    public void setBannerClickListener(BannerClickListener l) {
        mListener = l;
    }

    public void cleanTopBanner() {
        mBanners.clear();
        mBitmaps.clear();
    }

    public void addTopBanner(Banner banner, Bitmap bmp) {
        mBanners.add(banner);
        mBitmaps.add(bmp);
        showCurrent();
    }

    public void setAutoFlipBanner(boolean auto) {
        mAutoFlip = auto;
        scheduleFlip();
    }

    public boolean checkUrl(String url) {
        for (Banner b : mBanners) {
            if (url.equals(b.url)) {
                return true;
            }
        }
        return false;
    }

    public void updateBitmapWithUrl(String url, Bitmap bmp) {
        for (int i = 0; i < mBanners.size(); i++) {
            if (url.equals(mBanners.get(i).url)) {
                mBitmaps.set(i, bmp);
            }
        }
        showCurrent();
    }

    private int getCurrentIndex() {
        return mCurrent % mBanners.size();
    }

    private void showCurrent() {
        setImageBitmap(mBitmaps.get(getCurrentIndex()));
    }

    private void scheduleFlip() {
        // Removing first means repeated calls, such as attach followed by setAutoFlipBanner, never
        // queue a second post and so never speed up flipping.
        mHandler.removeCallbacks(mFlipRunnable);
        if (mAutoFlip && mAttached) {
            mHandler.postDelayed(mFlipRunnable, FLIP_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        scheduleFlip();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // With mAttached false, scheduleFlip only removes the pending flip, so a detached view
        // stops posting to the main thread.
        mAttached = false;
        scheduleFlip();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // Height is two fifths of the given width and ignores the height spec: 1080px wide gives
        // 432px.
        setMeasuredDimension(w, w * 2 / 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int n = mBanners.size();
        if (n > 1) {
            // Dot radius is 3dp and centres are 4r apart, so starting half the row's span left of
            // centre centres the dots: with 3 dots and r at 6px they sit at w/2 - 24, w/2 and w/2
            // + 24.
            float r = 3 * getResources().getDisplayMetrics().density;
            float x = getWidth() / 2f - (n - 1) * 2 * r;
            for (int i = 0; i < n; i++, x += 4 * r) {
                mDotPaint.setColor(i == getCurrentIndex() ? Color.WHITE : 0x80FFFFFF);
                canvas.drawCircle(x, getHeight() - 3 * r, r, mDotPaint);
            }
        }
    }
}
