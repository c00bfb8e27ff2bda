/*
 * Draws a circular countdown: a filled background disc, a progress-colored arc for the time still
 * left, and a centered "跳过Ns" label. show() starts a Handler loop that moves mProgress forward one
 * percent per tick, checked against wall-clock time. Each tick calls setProgress, which turns the
 * percent into an arc sweep and a label and posts a redraw. getTimeLeft returns the remaining
 * milliseconds the loop last stored.
 */
package com.quadetia.themestore.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.quadetia.themestore.R;

/**
 * 自定义进度条
 */

public class CountDownProgressBar extends View {
    private final String TAG = "RoundProgressBar";
	private Paint mPaint;
	private int mTextSize;
	private int mTextColor;
	private int mCircleWidth;
	private int mCurrentColor;
	private int mBgColor;
	private String mContent;
	private int mProgress = 0;
	private float mCurrentProgress;
	private long mTimeLeft;
	private final int REFRESH = 204;
	private final int mPer = 1;
	private Handler handler;
	private Rect mBounds;

	public CountDownProgressBar(Context context) {
		this(context, null);
	}

	public CountDownProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountDownProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Only attributes present in the XML are visited, so a color or size that is never set
		// stays 0; the Color.BLACK, 1dp and 16sp fallbacks apply only to a listed attribute whose
		// value can't be read.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CountDownProgressBar, defStyle, 0);
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.CountDownProgressBar_bg:
				mBgColor = a.getColor(attr, Color.BLACK);
				break;
			case R.styleable.CountDownProgressBar_circle_width:
				mCircleWidth = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics()));
				break;
			case R.styleable.CountDownProgressBar_progress_color:
				mCurrentColor = a.getColor(attr, Color.BLACK);
				break;
			case R.styleable.CountDownProgressBar_text_color:
				mTextColor = a.getColor(attr, Color.BLACK);
				break;
			case R.styleable.CountDownProgressBar_text_size:
				mTextSize = a.getDimensionPixelSize(attr, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
				break;
			}
		}
		a.recycle();
		mBounds = new Rect();
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setAntiAlias(true);
	}

	public void show(final long totalMillisecond){
		mProgress = 0;
		final long startTime = System.currentTimeMillis();
		// Each of the 100 steps nominally lasts totalMillisecond/100, so 5000 ms gives 50 ms;
		// anything under 100 ms gives 0, and ticks then post with no delay.
		final long perDelay = totalMillisecond/100;
		// 停止上一次倒计时的刷新
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// The Handler binds to the calling thread's Looper, so show must run on a thread that has
		// one, normally the UI thread; each call captures its own startTime and totalMillisecond.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case REFRESH:
					long passTime = System.currentTimeMillis() - startTime;
					if (mProgress < 100) {
						mProgress += mPer;
						// Catch-up for late ticks: with a 5000 ms total, 180 ms elapsed and
						// progress 1, the step gives 2, then the loop moves to 4, the first
						// percent whose time (200 ms) has not yet passed.
						while(passTime > totalMillisecond * mProgress / 100){
							mProgress += mPer;
							passTime = System.currentTimeMillis() - startTime;
						}
					} else {
						// Reaching 100 ends the loop: time left is zeroed, the final frame is
						// drawn and no further message is posted.
						mTimeLeft = 0;
						setProgress(mProgress);
						break;
					}
					mTimeLeft = totalMillisecond - passTime;
					// Wait one step, or less if less time remains, and never below 0.
					long delay = Math.min(mTimeLeft, perDelay);
					delay = Math.max(0, delay);
					// At 100 or more the frame is not drawn here; the next tick takes the else
					// branch and draws it.
					if(mProgress < 100){
						setProgress(mProgress);
					}
					handler.sendEmptyMessageDelayed(REFRESH, delay);
					break;
				}
			}
		};
		// Clears anything already queued on the new handler before posting the first tick, which
		// runs as soon as the Looper reaches it.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessage(REFRESH);
	}

	public long getTimeLeft(){
		return mTimeLeft;
	}

	/**
	 * @param progress
	 *            the progress to set
	 */
	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		if (progress > 100) {
			progress = 100;
		}
		mProgress = progress;
		mContent = progress + "%";
		// The sweep in degrees is then shifted by -360 to make it negative. At 25% it is 90-360 =
		// -270, so onDraw sweeps 270° counterclockwise from 12 o'clock and the arc shrinks as time
		// runs out.
		mCurrentProgress = 1F * progress / 100 * 360;
		// This label replaces the percent text just set and shows whole seconds plus one: 2500 ms
		// left gives 2500/1000+1 = 3, so "跳过3s".
		mContent = "跳过"+(getTimeLeft()/1000 + 1)+"s";
		mCurrentProgress -= 360;
		postInvalidate();
	}

	/**
	 * @return the progress
	 */
	public int getProgress() {
		return mProgress;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Half the width serves as both center coordinates and the outer radius, so the circle
		// fits only when the height is at least the width.
		float x = getWidth() * 0.5f;
		int bg = 4;
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(mBgColor); // 绘制背景圆
		mPaint.setStrokeWidth(bg);
		float bgRadius = x - bg * 0.5f;
		canvas.drawCircle(x, x, bgRadius, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mCurrentColor); // 绘制进度圆弧
		mPaint.setStrokeWidth(mCircleWidth);
		// Pulling the radius in by half the stroke width keeps the whole ring inside the view.
		float radius = x - mCircleWidth * 0.5f;
		RectF oval = new RectF(x - radius, x - radius, x + radius, x + radius);
		canvas.drawArc(oval, -90f, mCurrentProgress, false, mPaint);

		if (mContent != null && mContent.length() > 0) {
			// reset clears the STROKE style and width left from the arc, and also clears
			// anti-aliasing, which is why it is set again on the next line.
			mPaint.reset();
			mPaint.setAntiAlias(true);
			mPaint.setColor(mTextColor); // 绘制文字
			mPaint.setTextSize(mTextSize);
			mPaint.getTextBounds(mContent, 0, mContent.length(), mBounds);
			// The text is centered by offsetting half its measured bounds from the view center.
			canvas.drawText(mContent, x - mBounds.width() * 0.5f, x + mBounds.height() * 0.5f, mPaint);
		}
	}
}
