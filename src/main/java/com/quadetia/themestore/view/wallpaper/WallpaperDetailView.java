package com.quadetia.themestore.view.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.View;

/**
 * One page of the wallpaper pager: the image scaled to cover the page, centred and moved by the
 * offsets the control view reports.
 */
public class WallpaperDetailView extends View {
    /** Link of the adapter's pool of recycled pages. */
    public WallpaperDetailView mNext;

    private Bitmap mImage;
    private int mOffsetX;
    private int mOffsetY;
    private Matrix mMatrix = new Matrix();

    public WallpaperDetailView(Context context) {
        super(context);
    }

    public void setImage(Bitmap bmp, int offsetX, int offsetY) {
        mImage = bmp;
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        invalidate();
    }

    public Bitmap getImage() {
        return mImage;
    }

    public void onOffsetsChanged(int offsetX, int offsetY) {
        mOffsetX = offsetX;
        mOffsetY = offsetY;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A saved wallpaper's bitmap is recycled by the save, and may still be set here.
        if (mImage == null || mImage.isRecycled()) {
            return;
        }
        float scale = Math.max((float) getWidth() / mImage.getWidth(),
                (float) getHeight() / mImage.getHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - mImage.getWidth() * scale) / 2 - mOffsetX,
                (getHeight() - mImage.getHeight() * scale) / 2 - mOffsetY);
        canvas.drawBitmap(mImage, mMatrix, null);
    }
}
