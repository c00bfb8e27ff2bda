/*
 * Shows a full-screen pager of wallpapers with buttons to delete, apply or download the current
 * one, and can gate the download behind a rewarded video ad. Data enters through setWallpaperData,
 * the adapter turns each WallpaperInfo into a pooled WallpaperDetailView tagged with that info,
 * and bitmaps arrive either at once from BitmapUtil or later through mImageCallback. Page changes,
 * load callbacks and button clicks all locate the page by comparing each child's tag. The page on
 * screen is kept in mCurrentShowView, which the control view and the button labels follow.
 * onFinishInflate must run before any other method, since it binds the child views and creates the
 * adapter.
 */
package com.quadetia.themestore.view.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quadetia.themestore.R;
import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.channel.sharp.SharpDialogUtil;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.manager.ActivityManager;
import com.quadetia.themestore.manager.AdsManager;
import com.quadetia.themestore.manager.WallpaperManager;
import com.quadetia.themestore.utils.AsynTaskManager;
import com.quadetia.themestore.utils.BitmapUtil;
import com.quadetia.themestore.utils.ImageFileCache;
import com.quadetia.themestore.utils.Properties;
import com.quadetia.themestore.view.widget.ActionBarUtil;
import com.zzadsdk.sdk.ZZAdManager;
import com.zzadsdk.sdk.ZZAdSlot;
import com.zzadsdk.sdk.ZZRewardedVideoAd;
import com.zzadsdk.sdk.internal.LogEx;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class WallpaperContentView extends FrameLayout {
    /**
     * Each page is a WallpaperDetailView whose tag is its WallpaperInfo, so children are matched
     * to data by identity or by URL.
     */
    private static final String TAG = "WallpaperContentView";
    private FullScreenWallpaperViewPager mViewPager;
    private WPAdapter mWpAdatper;
    private WallpaperCtrlView mCtrlView;
    /**
     * Picks between loading from info.file and loading from the network in instantiateItem; it is
     * set by setWallpaperData.
     */
    private boolean mIsLocal = false;
    /**
     * setWallpaperData appends to this list and never replaces it; the adapter's count and every
     * index lookup read it.
     */
    private ArrayList<WallpaperInfo> mWallpaperData = new ArrayList<WallpaperInfo>();
    private Button mDeleteBtn;
    private Button mUsedBtn;
    private ViewPager.OnPageChangeListener mPageChangeListener;
    /**
     * Page currently on screen. It is set by instantiateItem for the current index and by
     * onPageSelected, and read when offsets, bitmaps and button states are pushed.
     */
    private WallpaperDetailView mCurrentShowView = null;
    private WallpaperCallBack mCallback;
    
    /**
     * Shared with BitmapUtil for every request from this view; its caller name is also the key
     * used to drop those callbacks in onActivityFinished.
     */
    private AsynTaskManager.ImageLoadCallBack mImageCallback;
    
    private int mScreenWidth;
    private int mScreenHeight;
    
    /**
     * Holds the index and info that the delete dialog acts on; a new one is created on each delete
     * request.
     */
    private DeleteDlgOnClickListener mDeleteDlgClickListener;
    
    /**
     * Width comes from the resource metrics, while height comes from getScreentHeight so that it
     * can include the system bars.
     */
    public WallpaperContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources res = getResources();
        mScreenWidth = res.getDisplayMetrics().widthPixels;
        mScreenHeight = getScreentHeight();
    }

    /**
     * Asks for the display's real size through reflection. If that call fails, the height from
     * getMetrics is kept. For instance, a display reporting 1794 pixels without its navigation bar
     * and a real size of 1920 would give 1920.
     */
    private int getScreentHeight() {
    	WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
    	Display d = w.getDefaultDisplay();

    	DisplayMetrics metrics = new DisplayMetrics();
    	d.getMetrics(metrics);

    	int heightPixels = metrics.heightPixels;

    	// real size includes window decorations (status bar/navigation bar)
    	try {
    	    Point realSize = new Point();
    	    Display.class.getMethod("getRealSize", Point.class).invoke(d, realSize);
    	    heightPixels = realSize.y;
    	}
    	catch (Exception ignored) {
    	}
    	
    	return heightPixels;
    }
    
    public WallpaperContentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperContentView(Context context) {
        this(context, null);
    }

    /**
     * Wires every child view and listener, so no other method can run before inflation has
     * finished.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        mViewPager = (FullScreenWallpaperViewPager) findViewById(R.id.wp_viewpager);
        mCtrlView = (WallpaperCtrlView) findViewById(R.id.wp_ctrl_view);
        mCtrlView.setVisibility(View.GONE);
        mDeleteBtn = (Button) findViewById(R.id.wp_btn_del);
        mUsedBtn = (Button) findViewById(R.id.wp_btn_download_or_used);
        
        mWpAdatper = new WPAdapter();
        mViewPager.setAdapter(mWpAdatper);
        
        // Keeps 2 pages on each side of the current one for the first wrapper variant and 3
        // otherwise. This bounds how many pages, and so how many decoded bitmaps, stay alive.
        if(WrapperImpl.getInstance().isDingkai())
        	mViewPager.setOffscreenPageLimit(2);
        else
        	mViewPager.setOffscreenPageLimit(3);
        
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Finds the live child whose tag is the same WallpaperInfo object as the selected
            // item, then syncs the control view image, the button labels and the callback to it.
            @Override
            public void onPageSelected(int position) {
                WallpaperInfo info = mWallpaperData.get(position);
                int childcnt = mViewPager.getChildCount();
                for(int i = 0; i < childcnt; i++) {
                    View v = mViewPager.getChildAt(i);
                    if(v.getTag() == info) {
                        mCurrentShowView = (WallpaperDetailView) v;
                    }
                }
                
                if(mCurrentShowView != null) {
                    mCtrlView.setWallpaperImage(mCurrentShowView.getImage(), mScreenWidth, mScreenHeight);
                }

                setButtonText(info);
                if(mCallback != null) {
                    mCallback.onFlip(position, info);
                }
            }
        };
        
        mViewPager.setOnPageChangeListener(mPageChangeListener);
        
        // Offsets picked in the control view are forwarded to the page on screen so that its
        // preview follows the selection.
        mCtrlView.setImageSelecteListener(new WallpaperCtrlView.ImageSelecteListener() {
            @Override
            public void onImageSelecteChanged(Bitmap bmp, int offsetX, int offsetY) {
                if(mCurrentShowView != null) {
                    mCurrentShowView.onOffsetsChanged(offsetX, offsetY);
                }
            }
        });
        
        // The current page is read when the click happens, not when the listener is created, so
        // the dialog always targets the page on screen.
        mDeleteBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null) {
                    final int index = mViewPager.getCurrentItem();
                    final WallpaperInfo info = mWallpaperData.get(index);
                    showDeleteConfirmDialog(index,info);
                }
            }
        });
        
        // Takes one of three paths. An item still locked behind a video starts the ad. An item
        // with flag 8 opens a crop or edit screen. Any other item is downloaded first.
        mUsedBtn.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mCallback != null) {
                    final int index = mViewPager.getCurrentItem();
                    final WallpaperInfo info = mWallpaperData.get(index);
                    if(getWallpaperState(info.uid)){
                    	loadVideoAD(info.uid);
                    }else if( info.flag == 8) {
                        // If no activity handles the crop intent, startActivity throws, and the
                        // catch falls back to the in-app edit screen for the same uid.
                        if (WrapperImpl.getInstance().isIVVI()) {
                        	try{
                        		getPhotoPick(info.file);
                    		}catch(Exception e){
                    			Intent i = new Intent(getContext(), WallpaperEditActivity.class);
                                i.putExtra("uid", info.uid);
                                getContext().startActivity(i);
                    		}
						} else if(WrapperImpl.getInstance().isAlphaGoUni()){
                        	try{
                        		getPhotoPickOvvi(info.file);
                    		}catch(Exception e){
                    			Intent i = new Intent(getContext(), WallpaperEditActivity.class);
                                i.putExtra("uid", info.uid);
                                getContext().startActivity(i);
                    		}
                       	} else {
                       		Intent i = new Intent(getContext(), WallpaperEditActivity.class);
                       		i.putExtra("uid", info.uid);
                       		getContext().startActivity(i);
                       	}
                    } else {
                        downloadWallpaper(info);
                    }
                }
            }
        });
        
        // Lets BitmapUtil report finished loads back to this view. isNeedToDecode returns true
        // only while some live page still shows that URL, so loads for pages already scrolled away
        // can be told apart.
        mImageCallback = new AsynTaskManager.ImageLoadCallBack() {
            @Override
            public boolean isNeedToDecode(String imageUrl){
                int cnt = mViewPager.getChildCount();
                for(int i = 0; i < cnt; i++) {
                    View child = mViewPager.getChildAt(i);
                    if( child instanceof WallpaperDetailView) {
                        WallpaperInfo info = (WallpaperInfo) child.getTag();
                        if(info != null && imageUrl.equals(info.url)) {
                            return true;
                        }
                    }
                }
                
                return false;
            }
            
            @Override
            public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
                onWallpaperBitmapDownloadComplete(imageUrl, bitmap);
            }
            
            @Override
            public void onImageLoadFailed(String imageUrl, String reason) {
            }
            
            @Override
            public String getCaller() {
                return WallpaperContentView.class.getName();
            }
        };
    }

	/**
	 * Builds a loading dialog with a plain ColorDrawable as its window background. It cannot be
	 * cancelled by back or an outside touch, so only an explicit dismiss closes it.
	 */
	public static Dialog getDialog(Context context) {
		View view = View.inflate(context, R.layout.dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
		builder.setView(view);
		Dialog dialog = builder.create();
		Window window = dialog.getWindow();
		Drawable background = new ColorDrawable();
		window.setBackgroundDrawable(background);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

    /**
     * 加载广告
     */
    private void loadVideoAD(final String uid) {
        // The blocking dialog stays up until the ad request either fails or loads. Both callbacks
        // dismiss it before doing anything else.
        final Dialog dialog = getDialog(getContext());
        dialog.show();
        final ZZRewardedVideoAd.AdListener adListener = new ZZRewardedVideoAd.AdListener() {
            @Override
            public void onADShowComplete() {
                LogEx.getInstance().e("RewardedVideo", "广告播放完成");
                setWallpaperState(uid);
                refreshWallpaperState();
            }

            @SuppressWarnings("static-access")
            @Override
            public void onCancle() {
                LogEx.getInstance().e("RewardedVideo", "广告取消播放");
            }
        };
        // 构建对象
        String adId = AdsManager.mZKVideoADId;
        ZZAdSlot rewardedVideoAdSlot = new ZZAdSlot.Builder().setSlotId(adId).build();
        ZZAdManager.loadRewardedVideoAd(rewardedVideoAdSlot, new ZZAdManager.RewardedVideoAdListener() {
            @SuppressWarnings("static-access")
            @Override
            public void onError(int code, String msg) {
                LogEx.getInstance().e("rewardedVideoAd", "onError  code=" + code + ", msg=" + msg);
                dialog.dismiss();
                Toast.makeText(getContext(), "广告没准备好，请稍后再试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onLoaded(ZZRewardedVideoAd rewardedVideoAd) {
                LogEx.getInstance().e("rewardedVideoAd", "onLoaded:" + rewardedVideoAd);
                dialog.dismiss();
                // Playback needs an Activity, so this view's context must be one when an ad loads.
                rewardedVideoAd.loadAd(adListener, (Activity) getContext());
            }
        });

    }

    /**
     * Writing false for the uid marks the wallpaper as unlocked. commit writes synchronously, so
     * the refresh that follows reads the new value.
     */
    private void setWallpaperState(String uid) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("wall_video", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(uid, false);
        edit.commit();
    }

    /**
     * Returns true while the wallpaper is still locked. With the ad flag on, a uid never stored
     * reads the default true, and after a finished video it reads false. With the flag off, every
     * item counts as unlocked.
     */
    private boolean getWallpaperState(String uid) {
        if (AdsManager.mZKVideoADFlag) {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("wall_video", Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean(uid, true);
        }else{
        	return false;
        }
    }

    /**
     * 刷新壁纸状态
     */
    private void refreshWallpaperState() {
        // Any exception here, such as no page being current yet, is caught and printed, so the
        // labels just keep their previous state.
        try {
            WallpaperInfo info = (WallpaperInfo) mCurrentShowView.getTag();
            setButtonText(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Locked items hide delete and show the video prompt. Otherwise, default items only hide
     * delete and leave the main label as it was, flag-8 items show delete with the "used" label,
     * and everything else shows the download label.
     */
    private void setButtonText(WallpaperInfo info){
        if (getWallpaperState(info.uid)) {
            mDeleteBtn.setVisibility(GONE);
            mUsedBtn.setText("观看视频，可下载壁纸");
        } else {
            if(info.isDefault) {
                mDeleteBtn.setVisibility(GONE);
            } else if(info.flag == 8) {
                mDeleteBtn.setVisibility(VISIBLE);
                mUsedBtn.setText(R.string.wp_detail_btn_used);
            } else {
                mDeleteBtn.setVisibility(GONE);
                mUsedBtn.setText(R.string.wp_detail_btn_download);
            }
        }
    }
    
    /**
     * Acts only on the positive button. A successful delete refreshes the adapter, shows a toast
     * and finishes the host activity when the context is one.
     */
    private class DeleteDlgOnClickListener implements DialogInterface.OnClickListener {
        public int mIndex;
        public WallpaperInfo mInfo;
        
        public DeleteDlgOnClickListener() {
        }
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if(which == Dialog.BUTTON_POSITIVE) {
                if(mCallback != null && mCallback.onDelete(mIndex, mInfo)) {
                    mWpAdatper.notifyDataSetChanged();
                    Toast.makeText(getContext(), R.string.detail_theme_theme_delete_success_prompt, Toast.LENGTH_SHORT).show();
                    Context context = getContext();
        			if(context instanceof Activity){
        				((Activity)context).finish();
        			}
                } else {
                    Toast.makeText(getContext(), R.string.detail_theme_theme_delete_failed_prompt, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
    
    /**
     * The first wrapper variant uses its own confirm dialog, which captures index and info
     * directly. Other builds hand them to a DeleteDlgOnClickListener first.
     */
    private void showDeleteConfirmDialog(final int index, final WallpaperInfo info){
    	mDeleteDlgClickListener = new DeleteDlgOnClickListener();
        if (WrapperImpl.getInstance().isSharp()) {
        	SharpDialogUtil.ConfirmDialog deleteConfirm = new SharpDialogUtil.ConfirmDialog(
        			getContext(), 
        			getResources().getString(R.string.local_wallpaper_delete_title), 
        			getResources().getString(R.string.local_wallpaper_delete_content), new SharpDialogUtil.OnOkClickListener() {
						
						@Override
						public void onClick() {
							 if(mCallback != null && mCallback.onDelete(index, info)) {
		                    	mWpAdatper.notifyDataSetChanged();
		                    	Toast.makeText(getContext(), R.string.detail_theme_theme_delete_success_prompt, Toast.LENGTH_SHORT).show();
		                    	Context context = getContext();
		            			if(context instanceof Activity){
		            				((Activity)context).finish();
		            			}
		         			 } else {
		                    	 Toast.makeText(getContext(), R.string.detail_theme_theme_delete_failed_prompt, Toast.LENGTH_SHORT).show();
		                 	 }
						}
					});
			// After that dialog closes, the full-screen layout flags are added back to the
			// activity window.
			deleteConfirm.setOnDismissListener(new DialogInterface.OnDismissListener() {
						
						@Override
						public void onDismiss(DialogInterface dialog) {
							Context context = getContext();
							if (context instanceof Activity) {
								Activity activity = (Activity) context;
								Window window = activity.getWindow();
								window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
								window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
							}
						}
			});
			deleteConfirm.show();
        }else{ 
        	// The fields must be filled before the dialog is shown, because the listener reads
        	// them only when a button is pressed.
        	mDeleteDlgClickListener.mIndex = index;
        	mDeleteDlgClickListener.mInfo = info;
        	
        	ActionBarUtil.setDeleteConfirm(
                   getContext(),
                   getResources().getString(R.string.local_wallpaper_delete_title),
                   getResources().getString(R.string.local_wallpaper_delete_content),
                   mDeleteDlgClickListener).show();
        }
    }
    
    /**
     * Recycles detail views through a singly linked free list chained by mNext. destroyItem pushes
     * onto it and instantiateItem pops from it, so at most the offscreen window of views is ever
     * created.
     */
    private class WPAdapter extends PagerAdapter {
        private WallpaperDetailView mViewPool = null;
        
        @Override
        public int getCount() {
            return mWallpaperData == null ? 0 : mWallpaperData.size();
        }
        
        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are returned from instantiateItem as the views themselves, so identity is the
            // whole check.
            return view == object;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	com.quadetia.themestore.utils.LogEx.d(TAG,"instantiateItem(), position = " + position);
            
            WallpaperDetailView view = null;
            
            if(mViewPool == null) {
                view = new WallpaperDetailView(container.getContext());
            } else {
                view = mViewPool;
                mViewPool = mViewPool.mNext;
            }
            
            WallpaperInfo info = mWallpaperData.get(position);
            
            // A cached bitmap comes back at once. Otherwise the result is null and the page fills
            // in later through mImageCallback, matched by info.url.
            Bitmap bmp = null;
            if(mIsLocal) {
                bmp = BitmapUtil.getInstance().getBitmapAsyncFromFile(info.url, mImageCallback, info.file);
            } else {
                bmp = BitmapUtil.getInstance().getBitmapAsync(info.url, mImageCallback);
            }
            
            view.setImage(bmp, 0, 0);
            view.setTag(info);
            
            // A negative current item is treated as 0, so the first page built after setup becomes
            // the current view.
            int curindex = mViewPager.getCurrentItem();
            if(curindex < 0) {
                curindex = 0;
            }
            
            if(position == curindex) {
                mCurrentShowView = view;
                // The control view is given a bitmap only once. Later pages, or a null bitmap,
                // leave it for onPageSelected or the load callback to fill.
                if(mCtrlView.getWallpaperImage() == null) {
                    if(bmp != null) {
                        mCtrlView.setWallpaperImage(bmp, mScreenWidth, mScreenHeight);
                    }
                }
                setButtonText(info);
            }
            
            container.addView(view);
            
            return view;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	com.quadetia.themestore.utils.LogEx.d(TAG,"destroyItem(), position = " + position);
            WallpaperDetailView view = (WallpaperDetailView)object;
            container.removeView(view);
            view.mNext = mViewPool;
            mViewPool = view;
            view.setImage(null, 0, 0);
            view.setTag(null);
            BitmapUtil.getInstance().recycleBitmap(mWallpaperData.get(position).url);
        }
        
        /**
         * Walks the pool, clearing each view, and ends with the pool empty.
         */
        public void clear() {
            while(mViewPool != null) {
                mViewPool.setImage(null, 0, 0);
                mViewPool.setTag(null);
                mViewPool = mViewPool.mNext;
            }
        }
    }
    
    /**
     * data must not be empty, since with zero items the clamped index becomes -1 and the lookup
     * throws. Otherwise the current index is clamped into range: with 3 items, a current index of
     * 5 becomes 2, and -1 becomes 0.
     */
    public void setWallpaperData(ArrayList<WallpaperInfo> data, boolean isLocal) {
        mWallpaperData.addAll(data);
        mIsLocal = isLocal;
        
        int curindex = mViewPager.getCurrentItem();
        
        if(curindex >= data.size()) {
            curindex = data.size() - 1;
        } else if(curindex < 0) {
            curindex = 0;
        }
        
        WallpaperInfo info = mWallpaperData.get(curindex);
        setButtonText(info);
        
        // The labels are set before the page moves, because on the first load onPageSelected may
        // not fire.
        mViewPager.setCurrentItem(curindex);
        
        mWpAdatper.notifyDataSetChanged();
        com.quadetia.themestore.utils.LogEx.d(TAG, "setWallpaperData(), data.size=" 
        			+ mWallpaperData.size() + ",isLocal=" + isLocal);
    }
    
    public void setCurrentItem(int selindex){
        mViewPager.setCurrentItem(selindex);
    }
    /**
     * Releases everything tied to this view: page images, child views, the pool, the callbacks
     * registered under this caller, and the cached bitmap of every URL in the list.
     */
    public void onActivityFinished() {
        if(mWpAdatper != null) {
            int childCount = mViewPager.getChildCount();
            for(int i = 0; i < childCount; i++) {
                View child = mViewPager.getChildAt(i);
                if(child instanceof WallpaperDetailView) {
                    ((WallpaperDetailView)child).setImage(null, 0, 0);
                }
            }
            mViewPager.removeAllViews();
            mWpAdatper.clear();
        }
        
        BitmapUtil.getInstance().clearCallerCallback(mImageCallback.getCaller());
        
        if(mWallpaperData != null) {
            for(WallpaperInfo wallpaperInfo : mWallpaperData) {
                BitmapUtil.getInstance().recycleBitmap(wallpaperInfo.url);
            }
        }
    }
    
    /**
     * Ignores an empty URL or a null bitmap. Otherwise it fills every live page showing that URL,
     * but only if the page has no image yet, and refreshes the control view when that page is the
     * current one.
     */
    private void onWallpaperBitmapDownloadComplete(String url, Bitmap bmp) {
        if(url == null || url.isEmpty()) {
            return;
        }
        
        if(bmp == null) {
            return;
        }
        
        int childcnt = mViewPager.getChildCount();
        for(int i = 0; i < childcnt; i++) {
            View child = mViewPager.getChildAt(i);
            if(child instanceof WallpaperDetailView) {
                WallpaperInfo info = (WallpaperInfo) child.getTag();
                if(info != null && url.equals(info.url)) {
                    WallpaperDetailView itemview = (WallpaperDetailView) child;
                    if(itemview.getImage() == null) {
                        itemview.setImage(bmp, 0, 0);
                    }
                    if(child == mCurrentShowView && mCtrlView != null) {
                        mCtrlView.setWallpaperImage(mCurrentShowView.getImage(), mScreenWidth, mScreenHeight);
                    }
                    itemview.invalidate();
                }
            }
        }
    }
    
    public void setWallpaperCallBack(WallpaperCallBack callback) {
        mCallback = callback;
    }
    
	/**
	 * Prefers the cached bitmap and falls back to the one held by the control view. With neither
	 * there is nothing to save. If info.file already exists, nothing is saved and no screen is
	 * opened.
	 */
	private void downloadWallpaper(final WallpaperInfo info) {
        Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(info.url, mImageCallback);
        if(bmp == null) {
            bmp = mCtrlView.getWallpaperImage();
        }
        if(bmp != null) {
            if(info.file == null || !info.file.exists()) {
                // The save recycles the copy it is given, so bmp, which the page and the cache
                // still hold, stays drawable. On a failed save savfile is null, and it is still
                // passed on.
                File savfile = saveBitmapToWallpaperFile(bmp.copy(bmp.getConfig(), false), info.url, info.uid);
                info.file = savfile;
                WallpaperManager.getInstance().downloadWallpaper(info, savfile);
                
                if (WrapperImpl.getInstance().isIVVI()) {
                	try{
                		getPhotoPick(info.file);
            		}catch(Exception e){
	            		Intent i = new Intent(getContext(), WallpaperEditActivity.class);
	                    i.putExtra("uid", info.uid);
	                    getContext().startActivity(i);
            		}
				} else if(WrapperImpl.getInstance().isAlphaGoUni()){
                	try{
                		getPhotoPickOvvi(info.file);
            		}catch(Exception e){
            			Intent i = new Intent(getContext(), WallpaperEditActivity.class);
                        i.putExtra("uid", info.uid);
                        getContext().startActivity(i);
            		}
               	} else {
            		Intent i = new Intent(getContext(), WallpaperEditActivity.class);
                    i.putExtra("uid", info.uid);
                    getContext().startActivity(i);
            	}
            }
        }
    }
    
    /**
     * onDelete returns whether the removal worked, which decides between the success and failure
     * toasts. onFlip is told about every page selection.
     */
    public interface WallpaperCallBack {
        public boolean onDelete(int index, WallpaperInfo info);
        public void onFlip(int index, WallpaperInfo info);
    }
    
    /**
     * Returns null when bm or url is null, or when any write step throws. Any file already at the
     * path is replaced. The image is written at quality 100 in the format chosen from the URL. bm
     * is always recycled, whether or not the save succeeds.
     */
    public File saveBitmapToWallpaperFile(Bitmap bm, String url, String uid) {
        File file = null;
        if(null != bm && null != url) {
            file = getWallpaperFileByUrl(url, uid);
            
            if(file.exists()) {
                file.delete();
            }
            OutputStream outStream = null;
            try {
                file.createNewFile();
                outStream = new FileOutputStream(file);
                bm.compress(ImageFileCache.getPictureType(url), 100, outStream);
                outStream.flush();
                outStream.close();
                outStream = null;
            } catch (FileNotFoundException e) {
            	com.quadetia.themestore.utils.LogEx.e(TAG,"saveBitmap(), catch FileNotFoundException");
            	file = null;
            } catch (IOException ioe) {
            	com.quadetia.themestore.utils.LogEx.e(TAG,"saveBitmap(), catch IOException");
            	file = null;
            } catch (Exception ex) {
            	com.quadetia.themestore.utils.LogEx.e(TAG,"saveBitmap(), catch Exception");
            	file = null;
            } finally {
                // Each cleanup step has its own try, so a failure in one cannot skip the other.
                try {
                    outStream.close();
                } catch(Exception e){
                }
                try {
                    bm.recycle();
                } catch(Exception e) {
                }
            }
        }
        
        return file;
    }
    
    /**
     * The name comes from uid and the extension from the URL's format. For example, uid "123"
     * whose URL resolves to PNG gives WALLPAPERS_PATH/123.png. The folder is created first if it
     * is missing.
     */
    private File getWallpaperFileByUrl(String url, String uid)
    {
    	String filename = uid;
    	String dir = Properties.WALLPAPERS_PATH;
    	File dirFile = new File(dir);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        
        Bitmap.CompressFormat fmt = ImageFileCache.getPictureType(url);
        return new File(dir + "/" + filename + "." + getFileSuffix(fmt));
    }
    
    /**
     * Only JPEG and PNG are mapped. Any other format, for example WEBP, gets "jpg".
     */
    private String getFileSuffix(Bitmap.CompressFormat fm) {
        if (fm == Bitmap.CompressFormat.JPEG) {
            return "jpg";
        } else if(fm == Bitmap.CompressFormat.PNG) {
            return "png";
        }
        
        return "jpg";
    }
    
    /**
     * Sends the file to a crop activity with set-as-wallpaper extras. With no handler installed,
     * startActivity throws, which is what triggers the callers' fallback to the edit screen.
     */
    private final void getPhotoPick(File photoFile) {
    	Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("return-data", true);
        intent.putExtra("snscontact", true);
        intent.putExtra("set-as-wallpaper", true);
        getContext().startActivity(intent);
    }
    
    @SuppressWarnings("deprecation")
	private final void getPhotoPickOvvi(File photoFile) {
    	Intent intent = new Intent("android.service.wallpaper.CROP_AND_SET_WALLPAPER");
        intent.setDataAndType(Uri.fromFile(photoFile), "image/*");
        intent.setComponent(new ComponentName("com.alphagolauncher.launcher",
          "com.android.launcher3.WallpaperCropActivity"));
        getContext().startActivity(Intent.createChooser(intent,
          getContext().getString(R.string.title_settings)));
        ActivityManager.finishActivity(WallpaperDetailActivity.class);
    }
}
