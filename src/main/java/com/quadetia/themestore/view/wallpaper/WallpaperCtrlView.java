/*
 * Turns drags into clamped pan offsets for a bitmap scaled to cover a width by height area.
 * setWallpaperImage stores the bitmap and target size and resets both offsets to zero.
 * onTouchEvent records the start point on down, recomputes both offsets on each move, and passes
 * them to the ImageSelecteListener.
 */
package com.quadetia.themestore.view.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Holds the image of the page on screen; dragging over it picks the part of the image that
 * covers a screen of the given size and reports it as offsets from the centre.
 */
public class WallpaperCtrlView extends View {
    private Bitmap mImage;
    private int mWidth;
    private int mHeight;
    /**
     * Pixel offsets from the centred position, kept within plus or minus the max computed in
     * onTouchEvent.
     */
    private int mOffsetX;
    private int mOffsetY;
    private float mDownX;
    private float mDownY;
    private ImageSelecteListener mListener;

    public WallpaperCtrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWallpaperImage(Bitmap bmp, int width, int height) {
        mImage = bmp;
        mWidth = width;
        mHeight = height;
        mOffsetX = 0;
        mOffsetY = 0;
    }

    public Bitmap getWallpaperImage() {
        return mImage;
    }

    public void setImageSelecteListener(ImageSelecteListener l) {
        mListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false on down means the view takes no further events of that gesture.
        if (mImage == null || mImage.isRecycled()) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Adding the current offset makes a new drag continue from where the last one stopped
            // instead of jumping back to the centre.
            mDownX = event.getX() + mOffsetX;
            mDownY = event.getY() + mOffsetY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Cover scale: the larger ratio makes the image fill both sides. A 1000x800 image on
            // 500x500 gives max(0.5, 0.625)=0.625, a 625x500 scaled image, so maxX=(625-500)/2=62
            // by integer division and maxY=0.
            float scale = Math.max((float) mWidth / mImage.getWidth(), (float) mHeight / mImage.getHeight());
            int maxX = (int) (mImage.getWidth() * scale - mWidth) / 2;
            int maxY = (int) (mImage.getHeight() * scale - mHeight) / 2;
            // The offset is start minus current position, so dragging right lowers it; each axis
            // is clamped to [-max, max].
            mOffsetX = Math.max(-maxX, Math.min(maxX, (int) (mDownX - event.getX())));
            mOffsetY = Math.max(-maxY, Math.min(maxY, (int) (mDownY - event.getY())));
            if (mListener != null) {
                mListener.onImageSelecteChanged(mImage, mOffsetX, mOffsetY);
            }
        }
        return true;
    }

    public interface ImageSelecteListener {
        void onImageSelecteChanged(Bitmap bmp, int offsetX, int offsetY);
    }
}
