/*
 * Lays out and paints a row of tiles without any child views. onLayout splits the padded width
 * into equal columns separated by mCenterMargin and gives each tile its bounds. onDraw asks each
 * filled slot to paint itself. onTouchEvent sends a gesture to the tile hit on ACTION_DOWN, and
 * that tile reports a click to the listener. Callers fill slots through updateItem and can later
 * swap in a cover bitmap that arrives by URL. All tiles share the view's paints, flag drawables,
 * text metrics and two scratch rectangles.
 */
package com.quadetia.themestore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quadetia.themestore.R;
import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.data.BaseInfo;
import com.quadetia.themestore.utils.Utils;

/**
 * Row of up to mMaxItem equal-width tiles drawn straight onto one View. Each tile is a cover image
 * with rounded corners. Below it, an optional text area holds the title, the price and a usage
 * count.
 */
public class MainListItemView extends View {

	
	/**
	 * Column counts; setMaxItemCount treats only MAX_WALLPAPER_ITEM specially.
	 */
	public static final int MAX_THEME_ITEM = 3;
	public static final int MAX_WALLPAPER_ITEM = 2;
	/**
	 * Number of columns; the length of mThemeItems must match it, and setMaxItemCount keeps that
	 * true.
	 */
	private int mMaxItem = MAX_THEME_ITEM;
	
	private int mCenterMargin = 0;
	/**
	 * Height in pixels reserved under each image for title, price and usage; zero leaves no text
	 * area.
	 */
	private int mTextAreaHeight = 0;
	private int mTextLeftPadding = 0;
	private int mTextTopPadding = 0;
	private int mTextTilePricePadding = 0;
	
	/**
	 * Reference size whose height/width ratio sets a tile's image height in onMeasure and
	 * getItemMeasureHeigth.
	 */
	private int mDefaultWidth;
	private int mDefaultHeight;
	
	private TextPaint mTxtPaint;
	private TextPaint mPricePaint;
	
	/**
	 * One slot per column; layout, drawing, hit testing and URL lookups all skip a null slot.
	 */
	private ThemeItem[] mThemeItems = new ThemeItem[MAX_THEME_ITEM];
	
	/**
	 * Tile hit by the last ACTION_DOWN; it is kept until the next down so the rest of that gesture
	 * reaches it.
	 */
	private ThemeItem mDownItem = null;
	
	/**
	 * Scratch rectangles shared by every tile; their contents matter only within a single draw or
	 * layout call.
	 */
	private Rect mDstRect = new Rect();
	private RectF mPathRect = new RectF();
	
	private Drawable mNewFlag;
	private Drawable mHotFlag;
	private Drawable mDownloadedFlag;
	private Drawable mUsingFlag;
	
	private boolean mNeedShowTitle = true;
	private boolean mNeedShowPrice = true;
	
	private Bitmap mUsageIcon;
	private float mUsageIconWidth;
	private float mUsageIconHeight;
	private int mUsagePadding;
	
	/**
	 * ANDed with an item's flag; a corner flag is drawn only when the result is non-zero.
	 */
	private int mFlagMask = 63;
	
	private Drawable mDefaultImage;
	private int mDefaultColor;
	
	private ItemClickListener mItemClickListener = null;
	
	public static interface ItemClickListener{
		void onItemClicked(BaseInfo item);
	}
	
	
	/**
	 * Replaces the slot array, so any tiles already set are dropped; call it before updateItem.
	 * Only the wallpaper count switches to the wallpaper reference size and removes the text area;
	 * other counts keep the current values.
	 */
	public void setMaxItemCount(int maxCount){
		mMaxItem = maxCount;
		mThemeItems = new ThemeItem[mMaxItem];
		if(maxCount == MAX_WALLPAPER_ITEM){
			mDefaultWidth = getResources().getDimensionPixelSize(R.dimen.main_list_item_wallpaper_width);
			mDefaultHeight = getResources().getDimensionPixelSize(R.dimen.main_list_item_wallpaper_height);
			mTextAreaHeight = 0;
		}
	}
	
	/**
	 * Returns false for positions at or above mMaxItem. A negative position throws. A null item
	 * empties the slot. requestLayout() is needed because a new tile has zero bounds until
	 * onLayout assigns them.
	 */
	public boolean updateItem(int position, BaseInfo item, Bitmap bmp){
		boolean rc = true;
		if(position >= mMaxItem){
			rc = false;
		}else{
			if(item != null){
				// Reusing an existing tile keeps its layout bounds, so only the image crop and
				// flag are recomputed.
				if(mThemeItems[position] == null){
					mThemeItems[position] = new ThemeItem(item, bmp);
				}else{
					mThemeItems[position].updateInfo(item, bmp);
				}
			}else{
				if(mThemeItems[position] != null){
					mThemeItems[position].mInfo = null;
					mThemeItems[position].mImage = null;
					mThemeItems[position] = null;
				}
			}
			requestLayout();
		}
		return rc;
	}
	
	public void setShowTitle(boolean show){
		mNeedShowTitle = show;
	}
	
	public void setShowFlag(int flagmask){
		mFlagMask = flagmask;
	}
	
	public void showPrice(boolean show){
		mNeedShowPrice = show;
	}
	
	/**
	 * Empties every slot without requesting layout or a redraw.
	 */
	public void clean(){
		for (int i = 0; i < mMaxItem; i++) {
			if(mThemeItems[i] != null){
				mThemeItems[i].mInfo = null;
				mThemeItems[i].mImage = null;
			}
			mThemeItems[i] = null;
		}
	}
	
	/**
	 * Based on the screen width, not the measured width, so it matches onLayout only when the view
	 * spans the screen. Example: a 1080 px screen, 20 px side padding, a 10 px margin and 3
	 * columns give (1080-40-20)/3 = 340.
	 */
	public int getItemMeasureWidth(){
		int screenW = getResources().getDisplayMetrics().widthPixels;
		int w = (screenW - getPaddingLeft() - getPaddingRight()
				- mCenterMargin * (mMaxItem - 1)) / mMaxItem;
		return w;
	}
	
	public int getItemMeasureHeigth(){
		int w = getItemMeasureWidth();
		int h = w * mDefaultHeight / mDefaultWidth;
		return h;
	}
	
	/**
	 * True when any filled tile's cover_url equals url; url must be non-null because ThemeItem
	 * calls url.equals on it.
	 */
	public boolean checkUrl(String url){
		boolean rc = false;
		for (int i = 0; i < mMaxItem; i++) {
			ThemeItem item = mThemeItems[i];
			if(item != null){
				if(item.checkUrl(url)){
					rc = true;
					break;
				}
			}
		}
		return rc;
	}
	
	/**
	 * Gives the bitmap to the first tile whose cover_url matches and stops, so later tiles with
	 * the same URL keep their old image. A null or empty url or a null bitmap returns false
	 * without searching.
	 */
	public boolean updateBitmapWithUrl(String url, Bitmap bmp){
		boolean rc = false;
		if(url != null && url.length() != 0 && bmp != null){
			for (int i = 0; i < mMaxItem; i++) {
				ThemeItem item = mThemeItems[i];
				if(item != null){
					if(item.updateBitmapWithUrl(url, bmp)){
						rc = true;
						break;
					}
				}
			}
		}
		return rc;
	}
	
	public void setPaddingTop(int toppadding){
		int leftpadding = getPaddingLeft();
		int rightpadding = getPaddingRight();
		int btmpadding = getPaddingBottom();
		setPadding(leftpadding, toppadding, rightpadding, btmpadding);
	}
	
	public void setPaddingBottom(int btmpadding){
		int leftpadding = getPaddingLeft();
		int rightpadding = getPaddingRight();
		int toppadding = getPaddingTop();
		setPadding(leftpadding, toppadding, rightpadding, btmpadding);
	}
	
	/**
	 * One tile: its data, cover bitmap, chosen corner flag, bounds from the last layout and press
	 * state.
	 */
	private class ThemeItem{
		
		private BaseInfo mInfo;
		private Bitmap mImage;
		private Drawable mFlag;
		
		private int mLeft = 0;
		private int mRight = 0;
		private int mTop = 0;
		private int mBottom = 0;
		
		private boolean mIsDown = false;
		/**
		 * Rounded outline of the image area; it is rebuilt in layout and used to clip the image
		 * and flag.
		 */
		private Path mClipPath = new Path();
		
		private Rect mSrcRect = new Rect();
		
		public ThemeItem(BaseInfo info, Bitmap bmp){
			mInfo = info;
			mImage = bmp;
			// Bounds are still zero here, so calculateSrcRect does nothing until layout runs.
			calculateSrcRect();
			checkFlag();
		}
		
		public void updateInfo(BaseInfo info, Bitmap bmp){
			mInfo = info;
			mImage = bmp;
			calculateSrcRect();
			checkFlag();
		}
		
		public boolean checkUrl(String url){
			boolean rc = false;
			if(mInfo != null){
				if(url.equals(mInfo.cover_url)){
					rc = true;
				}
			}
			return rc;
		}
		
		public boolean updateBitmapWithUrl(String url, Bitmap bmp){
			boolean rc = false;
			if(mInfo != null){
				if(url.equals(mInfo.cover_url)){
					mImage = bmp;
					calculateSrcRect();
					invalidate();
					rc = true;
				}
			}
			return rc;
		}
		
		// Picks the centered part of the image that matches the item's aspect ratio
		private void calculateSrcRect() {
			if(mInfo != null && mImage != null){
				// Waits until layout has given the tile a width.
				if (mRight != mLeft) {
					float ch = mBottom - mTop - mTextAreaHeight;
					float cw = mRight - mLeft;
					float rw = mImage.getWidth();
					float rh = mImage.getHeight();
					float c = (ch / cw);
					float r = (rh / rw);
					float space;
					// Example: an image area of 300x300 (c = 1) and a 600x400 bitmap (r = 0.667).
					// c is not below r, so the else branch keeps the full height, takes sw = 400
					// and trims space = 100 from each side, giving columns 100..500.
					if (c < r) {
						float sh = (int) ((rw * c));
						space = (rh - sh) / 2;
						mSrcRect.left = 0;
						mSrcRect.right = (int) rw;
						mSrcRect.top = (int) space;
						mSrcRect.bottom = (int) (rh - space);
					} else {
						float sw = (int) ((rh / c));
						space = (rw - sw) / 2;
						mSrcRect.left = (int) space;
						mSrcRect.right = (int) (rw - space);
						mSrcRect.top = 0;
						mSrcRect.bottom = (int) rh;
					}
				}
			}
		}
		
		/**
		 * mInfo must be non-null here. Only the codes below select a drawable; any other code
		 * leaves the tile without a flag.
		 */
		private void checkFlag(){
			switch(mInfo.flag){
			case 1:
				mFlag = null;
				break;
			case 8:
				mFlag = mDownloadedFlag;
				break;
			case 32:
				mFlag = mHotFlag;
				break;
			case 16:
				mFlag = mUsingFlag;
				break;
			default:
				mFlag = null;
				break;
			}
		}

		public void layout(int l, int t, int r, int b) {
			mLeft = l;
			mRight = r;
			mTop = t;
			mBottom = b;
			
			mClipPath.reset();
			// The rounded rectangle stops above the text area, so only the image gets rounded
			// corners.
			mPathRect.set(mLeft, mTop, mRight, mBottom - mTextAreaHeight);
			mClipPath.addRoundRect(mPathRect, 10f, 10f, Path.Direction.CW);
			
			// The crop depends on the new bounds.
			calculateSrcRect();
		}
		
		public void draw(Canvas canvas){
			int savecnt = canvas.save();
			canvas.clipPath(mClipPath);
			mDstRect.set(mLeft, mTop, mRight, mBottom - mTextAreaHeight);
			// Without a bitmap, the clipped image area is filled with mDefaultColor instead.
			if(mImage != null){
				canvas.drawBitmap(mImage, mSrcRect, mDstRect, null);
				// The flag sits in the top-right corner at its intrinsic size, still inside the
				// rounded clip.
				if((mInfo.flag&mFlagMask) != 0 && mFlag != null){
					mDstRect.set(mRight - mFlag.getIntrinsicWidth(), 
							mTop, mRight, 
							mTop + mFlag.getIntrinsicHeight());
					mFlag.setBounds(mDstRect);
					mFlag.draw(canvas);
				}
			}else{
				canvas.drawColor(mDefaultColor);
			}
			// Restoring drops the rounded clip before text is drawn.
			canvas.restoreToCount(savecnt);
			savecnt = canvas.save();
			if(mNeedShowTitle && mInfo.title != null){
				// Text is clipped to the text area, inset by mTextLeftPadding on both sides, so
				// long titles are cut off rather than wrapped.
				canvas.clipRect(mLeft + mTextLeftPadding, 
						mBottom - mTextAreaHeight, 
						mRight - mTextLeftPadding, 
						mBottom);
				float x = mLeft + mTextLeftPadding;
				Paint.FontMetricsInt fm = mTxtPaint.getFontMetricsInt();
				int txtheight = fm.descent - fm.ascent;
				Paint.FontMetricsInt priceFm = mPricePaint.getFontMetricsInt();
				int priceTxtHeight = priceFm.descent - priceFm.ascent;
				// This is the space left after top padding, one title line, one price-sized line
				// and the gap between them. Example: area 60, title 20, price 16, gap 4 and top 6
				// give 14, so the title baseline is bottom - 14 - 16 - 4 - descent.
				int spacebottom = mTextAreaHeight - txtheight - priceTxtHeight - mTextTilePricePadding - mTextTopPadding;
				float y = mBottom - spacebottom - priceTxtHeight - mTextTilePricePadding - fm.descent;
				canvas.drawText(mInfo.title, x, y, mTxtPaint);
				
				// A true result clears the field itself, so the price stays off for every later
				// draw until showPrice(true).
				if(WrapperImpl.getInstance().isAlphaGoE()){
					mNeedShowPrice = false;
				}
				
				if(mNeedShowPrice){
					// Moves from the title baseline to the next line's baseline: title descent,
					// then the gap, then the price ascent. The ascent is negative, so subtracting
					// it moves down.
					y += fm.descent + mTextTilePricePadding - priceFm.ascent;
					
					String currencySign;
    				
    				// The first sign is used when waresname contains that word; otherwise the
    				// other sign is used.
    				if(mInfo.waresname != null && mInfo.waresname.contains("Google")){
    					currencySign = "$";
    				}else {
    					currencySign = "\u00A5";
					}
    				
					float originalPriceTextWidth = 0;
    				// A positive original_price is drawn first and struck through, and the current
    				// price is shifted right by its width plus 5 px.
    				if(mInfo.original_price > 0){
    					// setFlags replaces every flag, so the anti-alias flag set in the
    					// constructor is given again here and in the setFlags below.
    					mPricePaint.setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
    					mPricePaint.setColor(getResources().getColor(R.color.text_sub_title));
    					String originalPriceString = currencySign + Utils.centToYuan(mInfo.original_price);
    					canvas.drawText(originalPriceString, x, y, mPricePaint);
    					originalPriceTextWidth = mPricePaint.measureText(originalPriceString);
        				x += originalPriceTextWidth  + 5;
					}
    				
					mPricePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    				// Items whose waresname equals the fixed string show the advertisement label
    				// instead of a price and get no usage line. Other free items show the free
    				// label.
    				if(mInfo.isCharge && !"\u5e7f\u544a".equals(mInfo.waresname)){
    					canvas.drawText(currencySign + Utils.centToYuan(mInfo.price), x, y, mPricePaint);
    				}else{
    					if(!"\u5e7f\u544a".equals(mInfo.waresname)) {
    						canvas.drawText(getResources().getString(R.string.pay_free), x, y, mPricePaint);
						}else if("\u5e7f\u544a".equals(mInfo.waresname)) {
							canvas.drawText(getResources().getString(R.string.advertisement), x, y, mPricePaint);
						}
    				}
    				if(mInfo.original_price > 0){
    					// Restores x so the usage line starts at the left edge of the text.
    					x -= originalPriceTextWidth  + 5;
    					mPricePaint.setColor(getResources().getColor(R.color.text_sub_title));
					}
    				y += fm.descent + mTextTilePricePadding - priceFm.ascent;
    				
    				if(!"\u5e7f\u544a".equals(mInfo.waresname)){
    					canvas.drawBitmap(mUsageIcon, x, y - mUsageIconHeight, null);
        				// Counts of one million or more print as millions with M+. From 10,000 up
        				// they print as thousands with K+, so 12345 gives 12K+. Smaller counts
        				// print in full.
        				canvas.drawText(mInfo.usage/1000000 > 0 ? mInfo.usage/1000000+"M+": (mInfo.usage/10000 > 0 ? mInfo.usage/1000+"K+": ""+mInfo.usage), 
        						x + mUsageIconWidth + mUsagePadding, y, mPricePaint);
    				}
				}
			}
			canvas.restoreToCount(savecnt);
		}
		
		public boolean pointInView(float x, float y){
			// Covers the whole tile, including the text area, with inclusive edges.
			return x >= mLeft && x <= mRight && y >= mTop && y <= mBottom;
		}
		
		/**
		 * Returns true for every action so the view keeps getting the gesture. A click fires on
		 * ACTION_UP only if no cancel came first and no move left the tile.
		 */
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			switch(action){
			case MotionEvent.ACTION_DOWN:
				mIsDown = true;
				break;
			case MotionEvent.ACTION_CANCEL:
				mIsDown = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if(mIsDown && !pointInView(event.getX(), event.getY())){
					mIsDown = false;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(mIsDown){
					if(mItemClickListener != null){
						mItemClickListener.onItemClicked(mInfo);
					}
					mIsDown = false;
				}
				break;
			}
			
			return true;
		}
	}
	
	public MainListItemView(Context context){
		this(context, null, 0);
	}
	
	public MainListItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MainListItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mTextAreaHeight = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_area_height);
		mCenterMargin = getResources().getDimensionPixelSize(R.dimen.main_list_item_center_margin);
		mTextLeftPadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_left_padding);
		mTextTopPadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_top_padding);
		mTextTilePricePadding = getResources().getDimensionPixelSize(R.dimen.main_list_item_space_between_name_pricetxt);
		mDefaultWidth = getResources().getDimensionPixelSize(R.dimen.main_list_item_default_width);
		mDefaultHeight = getResources().getDimensionPixelSize(R.dimen.main_list_item_default_height);
		
		mTxtPaint = new TextPaint();
		mTxtPaint.setAntiAlias(true);
		int textsize = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_size);
		mTxtPaint.setTextSize(textsize);
		int textcolor = getResources().getColor(R.color.text_main_title);
		mTxtPaint.setColor(textcolor);
		
		mPricePaint = new TextPaint();
		mPricePaint.setAntiAlias(true);
		int priceTextSize = getResources().getDimensionPixelSize(R.dimen.main_list_item_text_size_price);
		mPricePaint.setTextSize(priceTextSize);
		int priceTextColor = getResources().getColor(R.color.text_sub_title);
		mPricePaint.setColor(priceTextColor);
		
		mNewFlag = getResources().getDrawable(R.drawable.ts_res_new);
		mHotFlag = getResources().getDrawable(R.drawable.ts_res_hot);
		mDownloadedFlag = getResources().getDrawable(R.drawable.ts_res_downloaded);
		mUsingFlag = getResources().getDrawable(R.drawable.ts_res_used);
		
		mUsageIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ts_downloadtimes_icon);
		mUsageIconWidth = mUsageIcon.getWidth();
		mUsageIconHeight =mUsageIcon.getHeight();
		mUsagePadding = getResources().getDimensionPixelSize(R.dimen.local_res_list_item_vertical_padding);
		
		// Default padding applies only when both left and top padding are zero; otherwise padding
		// from XML or a style is kept.
		if(getPaddingLeft() == 0 && getPaddingTop() == 0){
			int left = getResources().getDimensionPixelSize(R.dimen.main_list_item_horizontal_padding);
			int right = left;
			int top = getResources().getDimensionPixelSize(R.dimen.main_list_item_vertical_padding);
			int bottom = top;
			setPadding(left,top, right, bottom);
		}
		
		mDefaultImage = getResources().getDrawable(R.drawable.ts_default);
		mDefaultColor = getResources().getColor(R.color.main_list_item_default_bg_color);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// An exception from one tile is swallowed so the remaining tiles still draw.
		for(int i = 0; i < mMaxItem; i++){
			if(mThemeItems[i] != null){
				try {
					mThemeItems[i].draw(canvas);
				} catch (Exception e) {
				}
			}
		}
	}
	
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		int width = right - left;
		int height = bottom - top;
		
		int paddingleft = getPaddingLeft();
		int paddingright = getPaddingRight();
		int paddingtop = getPaddingTop();
		int paddingbottom = getPaddingBottom();
		
		// Every tile spans from top padding to bottom padding; only the horizontal position
		// changes per column.
		int l = paddingleft, r = 0, b = height - paddingbottom;
		
		// Same split as getItemMeasureWidth, but from the actual width; pixels left over by the
		// integer division stay at the right edge.
		width = (width - paddingleft - paddingright - mCenterMargin
				* (mMaxItem - 1))
				/ mMaxItem;
		r = l + width;
		
		for (int i = 0; i < mMaxItem; i++) {
			if(mThemeItems[i] != null){
				mThemeItems[i].layout(l, paddingtop, r, b);
			}
			
			// Advances by one column plus the margin even past empty slots, so each tile keeps its
			// own column.
			l += mCenterMargin + width;
			r = l + width;
		}
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int mode = MeasureSpec.getMode(heightMeasureSpec);
		int specH = MeasureSpec.getSize(heightMeasureSpec);
		int h = 0;
		
		int paddingThTop = getPaddingTop();
		int paddingThBtm = getPaddingBottom();
		int itemw = getItemMeasureWidth();
		// Example: a 340 px item with a 4:3 height/width ratio needs 453, plus 20 + 20 padding and
		// a 60 px text area, giving 553.
		float ratio = (float) mDefaultHeight / (float) mDefaultWidth;
		int hneed = ((int) (itemw * ratio + paddingThTop + paddingThBtm))
				+ mTextAreaHeight;
		
		switch (mode) {
		case MeasureSpec.AT_MOST: {
			// AT_MOST caps the need at the spec size, then never goes below the suggested minimum.
			if (hneed > specH) {
				hneed = specH;
			}
			int minh = getSuggestedMinimumHeight();
			if (hneed > minh) {
				h = hneed;
			} else {
				h = minh;
			}
		}
			break;
		case MeasureSpec.EXACTLY:
			h = specH;
			break;
		case MeasureSpec.UNSPECIFIED:
			h = getSuggestedMinimumHeight();
			if (hneed > h) {
				h = hneed;
			}
			break;
		}
		
		setMeasuredDimension(w, h);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each new gesture picks its tile again; a down outside every tile clears mDownItem, so
		// later events go to the default View handling.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			float x = event.getX();
			float y = event.getY();
			mDownItem = null;
			for(int i = 0; i < mMaxItem; i++){
				if(mThemeItems[i] != null){
					if(mThemeItems[i].pointInView(x, y)){
						mDownItem = mThemeItems[i];
						break;
					}
				}
			}
		}
		
		return mDownItem != null ? mDownItem.onTouchEvent(event) : super.onTouchEvent(event);
	}
	
	public void setOnItemClickListener(ItemClickListener l){
		mItemClickListener = l;
	}
	
}
