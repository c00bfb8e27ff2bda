/*
 * Builds the online home list of the theme store: a fragment whose list shows a top banner
 * carousel, a shortcut row, a center banner pair, a slot image and a prompt row, then theme rows
 * with single-banner rows mixed in every six positions. Loading starts in onCreateView, from the
 * retry controls or on connectivity broadcasts, and fans out to several managers that all report
 * back through one ManagerCallback keyed by type codes; that callback sorts banners into the
 * fragment's lists and refreshes MainOnlineAdapter. The adapter reads themes and banners from the
 * shared DataPool each time it binds a row. Images arrive asynchronously through one
 * ImageLoadCallBack that walks the visible rows and the footer. init() must run before any view
 * exists, which the constructor ensures, and onDestroyView undoes the observer, receiver and image
 * registrations made in onCreateView.
 */
package com.quadetia.themestore.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.ibimuyu.appstore.view.activity.PageActivity;
import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.R;
import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.conn.behavior.BehaviorEx;
import com.quadetia.themestore.conn.behavior.BehaviorLogManager;
import com.quadetia.themestore.data.Banner;
import com.quadetia.themestore.data.BaseInfo;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.ResourceModel;
import com.quadetia.themestore.data.ThemeInfo;
import com.quadetia.themestore.manager.AdsManager;
import com.quadetia.themestore.manager.BaseManager;
import com.quadetia.themestore.manager.BusinessManager;
import com.quadetia.themestore.manager.FontManager;
import com.quadetia.themestore.manager.ManagerCallback;
import com.quadetia.themestore.manager.RingtoneManager;
import com.quadetia.themestore.manager.ThemeManager;
import com.quadetia.themestore.manager.WallpaperManager;
import com.quadetia.themestore.utils.AsynTaskManager;
import com.quadetia.themestore.utils.BitmapUtil;
import com.quadetia.themestore.utils.Properties;
import com.quadetia.themestore.utils.Utils;
import com.quadetia.themestore.view.font.FontActivity;
import com.quadetia.themestore.view.lockscreen.LockScreenActivity;
import com.quadetia.themestore.view.theme.ThemeActivity;
import com.quadetia.themestore.view.wallpaper.WallpaperActivity;
import com.quadetia.themestore.view.widget.WaitingView;
import com.zz.calendar.CalendarAC;
import com.zz.calendar.LlibCalendar;

import java.util.ArrayList;

public class OnlineFragment extends BaseListLoadingFragment {
    /**
     * Spacing of the single-banner rows: with five fixed header rows, position p is a
     * single-banner slot when (p + 1 - 5) is a multiple of 6, so the slots are 10, 16, 22 and so
     * on.
     */
    private static final int SINGLE_BANNER_POSITION = 6;
    private static OnlineFragment sInstance = null;
    /**
     * Static, so they are shared by every instance: set by updateTopBanner on its first call with
     * a non-null banner list and never reset, fixing the banner count (plus one) that decides when
     * the carousel ad entry is appended.
     */
    private static boolean isFirst = true;
    private static int size;
    private MainOnlineAdapter mAdapter;
    /**
     * True while the initial or retried load owns the wait view; only then do type 200 results and
     * failures change the wait view's prompt.
     */
    private boolean mFirstLoading = false;
    /**
     * These three lists are rebuilt on each successful type 3000 load: small banners feed the
     * center banner row, singleBannerList the interleaved single-banner rows and
     * footerRecommedList the footer grid.
     */
    private ArrayList<Banner> smallBanners = new ArrayList<Banner>();
    private ArrayList<Banner> singleBannerList = new ArrayList<Banner>();
    private ArrayList<Banner> footerRecommedList = new ArrayList<Banner>();
    private ViewGroup mRecommedView = null;

    private ImageView mDisconnectBg = null;
    /**
     * Reloads the online data whenever a connectivity broadcast arrives while mobile or Wi-Fi
     * reports connected. The receiver is registered in onCreateView and unregistered in
     * onDestroyView.
     */
    private BroadcastReceiver mConnectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectMgr
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Both network types are checked separately because getNetworkInfo can return null for
            // a type the device lacks; a broadcast with neither connected does nothing.
            if ((mobNetInfo != null && mobNetInfo.isConnected())
                    || (wifiNetInfo != null && wifiNetInfo.isConnected())) {
                loadOnlineData();
            }

        }

    };

    /**
     * Callbacks and listeners are created here rather than in onCreateView, so they exist before
     * any view or load needs them and stay the same objects across view re-creation.
     */
    public OnlineFragment() {
        init();
    }

    /**
     * The footer lays out the footer banners two per row. For example, 5 banners give (5 + 1) / 2
     * = 3 rows: rows 0 and 1 hold banners 0-1 and 2-3, and row 2 holds banner 4 alone. 4 banners
     * give two full rows. With no banners no row is added, so the empty container lets a later
     * call build the rows once data exists.
     */
    public ViewGroup getRecommedFooterView() {
        // Inflated once and cached. The image callbacks call this too, so an image result can be
        // what first builds the footer: its rows are added once footerRecommedList has banners.
        if (mRecommedView == null) {
            mRecommedView = (ViewGroup) mInflator.inflate(
                    R.layout.ts_onlinefragment_recommed_footerview, null);
        }
        ViewGroup containerview = (LinearLayout)mRecommedView
                .findViewById(R.id.container);
        if (containerview.getChildCount() == 0) {
            for (int i = 0;i < (footerRecommedList.size() + 1) / 2; i++) {
                if (i != (footerRecommedList.size() + 1) / 2 - 1) {
                    containerview.addView(initNormalItem(i));
                } else {
                    // last view
                    if (footerRecommedList.size() % 2 != 0) {
                        containerview.addView(initSingleLeftItem(i));
                    } else {
                        containerview.addView(initNormalItem(i));
                    }
                }
            }

        }
        return mRecommedView;
    }
       

    private DataPool mDataPool = DataPool.getInstance();
    private DataPool.DataObserver mDataObserver;
    private ManagerCallback mTaskCallback;
    private BusinessManager mBusinessManager = BusinessManager.getInstance();
    private ThemeManager mThemeManager = ThemeManager.getInstance();

    private AsynTaskManager.ImageLoadCallBack mImageCallback;
    private WaitingView.RefrushClickListener mRefushBtnListener;
    private MainListItemView.ItemClickListener mThemeItemClickListener;

    private ListTopBannerView.BannerClickListener mBannerClickListener;
    private SingleBannerView.BannerClickListener mSingleBannerClickListener;
    private ListCenterBannerView.BannerClickListener mCenterBannerClickListener;

    private void init() {
        // One callback receives every manager result. Type 3000 carries banners, type 200 carries
        // online theme pages, and type 40 only refreshes the list; other types reach no branch on
        // success.
        mTaskCallback = new ManagerCallback() {

            @Override
            public void onSuccess(int type, int page, int num, boolean end) {
                // Results can arrive after the view is gone; isDestroyed() stops them from
                // touching mAdapter, mListView or the wait view.
                if (!isDestroyed()) {
                    if (type == 3000) {
                        if (mDisconnectBg != null) {
                            mDisconnectBg.setVisibility(View.GONE);
                        }

                        ArrayList<Banner> banners = DataPool.getInstance()
                                .getBanners(3000);
                        // Each success refills these lists, the ad included.
                        singleBannerList.clear();
                        footerRecommedList.clear();
                        smallBanners.clear();
                        // The ad request starts before the banners are sorted. Its banner is added
                        // with bannerType 1234 to singleBannerList, so it occupies one of the
                        // single-banner slots (the first slot if it arrives after the sort has
                        // already filled the list, otherwise wherever it lands).
                        AdsManager.getInstance().loadSingleBannerAd(
                                getActivity(), new AdsManager.LoadCallBack() {

                                    @Override
                                    public void onSuccess(Banner banner) {
                                        final Banner b = new Banner();
                                        b.bannerType = 1234;
                                        b.adsAd = banner.adsAd;
                                        // The ad callback is not assumed to arrive on the main
                                        // thread, so the list change and the adapter refresh are
                                        // posted there. An ad after the fragment has left its
                                        // activity is dropped.
                                        Activity activity = getActivity();
                                        if (activity == null) {
                                            return;
                                        }
                                        activity.runOnUiThread(
                                                new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        singleBannerList.add(b);
                                                        mAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                    }

                                    @Override
                                    public void onFailure(String code, String msg) {
                                    }

                                });
                        // When no banners came back the lists stay empty and this branch does not
                        // notify the adapter itself.
                        if (banners != null && banners.size() > 0) {

                            // Banners are sorted by (bannerType, place): (0,1) go to the
                            // single-banner rows, (1,2) to the footer and (1,0) to the center
                            // banner.
                            for (int i = 0; i < banners.size(); i++) {
                                Banner b = banners.get(i);
                                if (b.bannerType == 0 && b.place == 1) {
                                    singleBannerList.add(b);
                                }
                                if (b.bannerType == 1 && b.place == 2) {
                                    footerRecommedList.add(b);
                                }
                                if (b.bannerType == 1 && b.place == 0) {
                                    smallBanners.add(b);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    if (mFirstLoading) {
                        if (type == 200) {
                            // A finished load with no items and an empty adapter shows the failure
                            // prompt. Otherwise the list is revealed, and end decides whether the
                            // base class is told there is nothing more or that more can be loaded.
                            if (end && num == 0
                                    && mAdapter.getCount() == 0) {
                                showWaitViewPrompt(R.string.list_load_failed_prompt);
                            } else {
                                hideWaitView();
                                mAdapter.notifyDataSetChanged();
                                if (end) {
                                    onNoMore();
                                } else {
                                    onGetMoreCompleted();
                                }
                            }
                        }
                    }
                    if (type == 40) {
                        mAdapter.notifyDataSetChanged();
                    }
                }

            }

            @Override
            public void onFailure(int type, Throwable error, int statusCode,
                    String content) {
                // The refresh button appears only for a failed theme load during the first
                // loading; a failure of any type still ends the base class's get-more state.
                if (!isDestroyed()) {
                    if (mFirstLoading
                            && type == 200) {
                        showWaitViewRefushBtn(R.string.list_load_failed_prompt,
                                R.string.refush_btn_again, mRefushBtnListener);
                    }
                    onGetMoreFailed();
                }

            }
        };
        // DataPool notifications for themes (200) and banners (3000) refresh the list, except
        // while the wait view is showing, because then the list is hidden and the callback's own
        // type 200 branch reveals and refreshes it.
        mDataObserver = new DataPool.DataObserver() {

            @Override
            public void onChanged(int type) {
                if (!isDestroyed()) {
                    if (type == 200 || type == 3000) {
                        if (!isWaitViewShowing()) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }

            }
        };
        // Bitmaps load off the list; this callback pushes each finished bitmap to every visible
        // row and footer row, and each view's updateBitmapWithUrl decides whether the URL is its
        // own. Rows scrolled off screen are skipped, because rebinding requests their image again.
        mImageCallback = new AsynTaskManager.ImageLoadCallBack() {

            @Override
            public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {
                if (!isDestroyed()) {
                    int childcnt = mListView.getChildCount();
                    for (int i = 0; i < childcnt; i++) {
                        View child = mListView.getChildAt(i);
                        if (child instanceof ListTopBannerView) {
                            ListTopBannerView v = (ListTopBannerView) child;
                            v.updateBitmapWithUrl(imageUrl, bitmap);
                        } else if (child instanceof MainListItemView) {
                            MainListItemView v = (MainListItemView) child;
                            v.updateBitmapWithUrl(imageUrl, bitmap);
                        } else if (child instanceof SingleBannerView) {
                            SingleBannerView v = (SingleBannerView) child;
                            v.updateBitmapWithUrl(imageUrl, bitmap);
                        } else if (child instanceof ListCenterBannerView) {
                            ListCenterBannerView v = (ListCenterBannerView) child;
                            v.updateBitmapWithUrl(imageUrl, bitmap);
                        } else if (child instanceof ListShortcutView) {
                            ListShortcutView v = (ListShortcutView) child;
                            v.updateBitmapWithUrl(imageUrl, bitmap);
                        }
                    }
                    // Calling getRecommedFooterView here may inflate the footer and build its rows
                    // if they do not exist yet.
                    int footercnt = ((LinearLayout)getRecommedFooterView()
                            .findViewById(R.id.container)).getChildCount();
                    for (int i = 0; i < footercnt; i++) {
                        View child = ((LinearLayout)getRecommedFooterView()
                                .findViewById(R.id.container)).getChildAt(i);
                        if (child instanceof ListCenterBannerView) {
                            ListCenterBannerView v = (ListCenterBannerView) child;
                            v.updateBitmapWithUrl(imageUrl, bitmap);
                        }
                    }
                }
            }

            @Override
            public boolean isNeedToDecode(String imageUrl) {
                if (isDestroyed()) {
                    return false;
                }
                int childcnt = mListView.getChildCount();
                for (int i = 0; i < childcnt; i++) {
                    View child = mListView.getChildAt(i);
                    if (child instanceof ListTopBannerView) {
                        ListTopBannerView v = (ListTopBannerView) child;
                        if (v.checkUrl(imageUrl)) {
                            return true;
                        }
                    } else if (child instanceof MainListItemView) {
                        MainListItemView v = (MainListItemView) child;
                        if (v.checkUrl(imageUrl)) {
                            return true;
                        }
                    } else if (child instanceof SingleBannerView) {
                        SingleBannerView v = (SingleBannerView) child;
                        if (v.checkUrl(imageUrl)) {
                            return true;
                        }
                    } else if (child instanceof ListCenterBannerView) {
                        ListCenterBannerView v = (ListCenterBannerView) child;
                        if (v.checkUrl(imageUrl)) {
                            return true;
                        }
                    } else if (child instanceof ListShortcutView) {
                        return true;
                    }
                }
                int footercnt = ((LinearLayout)getRecommedFooterView()
                        .findViewById(R.id.container)).getChildCount();
                for (int i = 0; i < footercnt; i++) {
                    View child = ((LinearLayout)getRecommedFooterView()
                            .findViewById(R.id.container)).getChildAt(i);
                    if (child instanceof ListCenterBannerView) {
                        ListCenterBannerView v = (ListCenterBannerView) child;
                        if (v.checkUrl(imageUrl)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            @Override
            public void onImageLoadFailed(String imageUrl, String reason) {
            }

            @Override
            public String getCaller() {
                // The class name is the key under which BitmapUtil groups this fragment's pending
                // callbacks; onDestroyView clears them with the same key.
                return OnlineFragment.class.getName();
            }
        };

        mRefushBtnListener = new WaitingView.RefrushClickListener() {

            // Retry from the wait view: shows progress again, reloads everything, and sets
            // mFirstLoading so the next type 200 result or failure updates the wait view.
            @Override
            public void onRefushClicked(WaitingView v) {
                showWaitViewProgress(R.string.theme_list_loading_prompt);
                loadData();
                mFirstLoading = true;
            }
        };

        mBannerClickListener = new ListTopBannerView.BannerClickListener() {
            @Override
            public void onBannerClicked(Banner banner) {
                // Type 123 is the ad entry appended by updateTopBanner; it opens a fixed link in a
                // viewer instead of a banner screen and is not logged.
                if(banner.bannerType == 123){
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri content_url = Uri.parse("http://openbox.mobilem.360.cn/third/download?downloadUrl=http%3A%2F%2Fshouji.360tpcdn.com%2F180516%2F4e09ba8f237b7ecc9a229b05e420fd88%2Fcom.zhima.wszb_450.apk&softId=3981200&from=ivvi&pname=com.zhima.wszb");   
                    intent.setData(content_url);   
                    startActivity(intent);
                }else{
                    // Behavior code 3 logs a banner click with the banner id followed by a suffix:
                    // ",3,1" for the top carousel and ",3,3" for single and center banners.
                    BehaviorLogManager.getInstance().addBehaviorEx(
                            new BehaviorEx(3, banner.id
                                    + ",3,1"));
                    startBannerAcitivity(banner);
                }
            }
        };
        mSingleBannerClickListener = new SingleBannerView.BannerClickListener() {
            @Override
            public void onBannerClicked(Banner banner) {
                BehaviorLogManager.getInstance().addBehaviorEx(
                        new BehaviorEx(3, banner.id + ",3,3"));
                startBannerAcitivity(banner);
            }
        };

        mCenterBannerClickListener = new ListCenterBannerView.BannerClickListener() {
            @Override
            public void onBannerClicked(Banner banner) {
                BehaviorLogManager.getInstance().addBehaviorEx(
                        new BehaviorEx(3, banner.id + ",3,3"));
                startBannerAcitivity(banner);
            }
        };
    }

    /**
     * Full reload: online data plus the local themes, wallpapers, fonts and ringtones, all
     * reporting through mTaskCallback.
     */
    private void loadData() {
        loadOnlineData();
        mThemeManager.loadLocalThemes(mTaskCallback);
        WallpaperManager.getInstance().loadLocalWallpapers(mTaskCallback);
        FontManager.getInstance().loadLocalFonts(mTaskCallback);
        RingtoneManager.getInstance().loadLocalRingtones(mTaskCallback);

    }

    /**
     * Routes a banner click by its fields, checked in order: the "default" placeholder from
     * getDefaultBanner does nothing; h5 == 1 with a non-empty H5Url opens the web page; h5 == 2
     * opens the theme detail; anything else opens a native list.
     */
    private void startBannerAcitivity(Banner banner) {
        if (banner.id.equals("default")) {
            // do nothing
        } else if (banner.h5 == 1 && banner.H5Url != null
                && banner.H5Url.length() > 0) {
            Intent intent = new Intent(getActivity(), H5Activity.class);
            // The "wallpaper_banner" id with mtype 1 gets the wallpaper title and the
            // "onlinewallpaper" mode instead of the banner's own title.
            if (banner.id.equals("wallpaper_banner") && banner.mtype == 1) {
                intent.putExtra("title",
                        getResources().getString(R.string.title_wallpaper));
                intent.putExtra("mode", "onlinewallpaper");
            } else {
                intent.putExtra("title", banner.title);
            }
            intent.putExtra("url", banner.H5Url);
            startActivity(intent);
        } else if (banner.h5 == 2) {
            // start detail
            ThemeManager.getInstance().startThemeDetailActivity(getActivity(),
                    banner);
        } else {
            if (banner.id.equals("wallpaper_banner") && banner.mtype == 1) {
                Intent intent = new Intent(getActivity(),
                        WallpaperActivity.class);
                intent.putExtra("islocal", false);
                startActivity(intent);
            } else {
                // Search results mode follows mtype: 0 gives 3, 1 gives 4, 4 gives 7. Any other
                // mtype sends no mode extra, so the receiver falls back to its own default.
                int type = BusinessManager.getInstance().getBannerListType(
                        banner);
                Intent intent = new Intent(getActivity(),
                        SearchResultActivity.class);
                intent.putExtra("title", banner.title);
                if (banner.mtype == 0) {
                    intent.putExtra("mode", 3);
                } else if (banner.mtype == 1) {
                    intent.putExtra("mode", 4);
                } else if (banner.mtype == 4) {
                    intent.putExtra("mode", 7);
                }
                intent.putExtra("type", type);
                intent.putExtra("code", banner.id);
                startActivity(intent);
            }
        }
    }
    
    /**
     * Builds footer row i from banners 2i and 2i + 1; the caller only uses it where both exist. A
     * bitmap not yet cached comes back through mImageCallback later.
     */
    private View initNormalItem(int i) {
        Banner leftBanner = footerRecommedList.get(i  *2);
        Banner rightBanner = footerRecommedList.get(i  *2 + 1);
        Bitmap leftBmp = BitmapUtil.getInstance().getBitmapAsync(
                leftBanner.url, mImageCallback);
        Bitmap rightBmp = BitmapUtil.getInstance().getBitmapAsync(
                rightBanner.url, mImageCallback);
        ListCenterBannerView subview = new ListCenterBannerView(getActivity());
        subview.setBannerClickListener(mCenterBannerClickListener);
        subview.setLeftBanner(leftBanner, leftBmp);
        subview.setRightBanner(rightBanner, rightBmp);
        return subview;
    }
    
    /**
     * Footer row for an odd banner count: only banner 2i, the last one, on the left.
     */
    private View initSingleLeftItem(int i) {
        Banner leftBanner = footerRecommedList.get(i * 2);
        Bitmap leftBmp = BitmapUtil.getInstance().getBitmapAsync(
                leftBanner.url, mImageCallback);
        ListCenterBannerView subview = new ListCenterBannerView(getActivity());
        subview.setBannerClickListener(mCenterBannerClickListener);
        subview.setLeftBanner(leftBanner, leftBmp);
        return subview;
    }

    /**
     * Online part of a load: resource models for the shortcut row, the first page of online
     * themes, banners and albums.
     */
    private void loadOnlineData() {
        BaseManager.getInstance().loadModel(mTaskCallback);
        mThemeManager.loadOnlineThemes("", "", "",
                1, "", mTaskCallback);
        mBusinessManager.loadBanners(-1, mTaskCallback);
        mBusinessManager.loadAlbums(-1, mTaskCallback);
    }

    /**
     * Lazily created shared instance. The check is repeated inside the lock so that two threads
     * racing past the first check still create only one fragment.
     */
    public static OnlineFragment getInstance() {
        if (sInstance == null) {
            synchronized (OnlineFragment.class) {
                if (sInstance == null) {
                    sInstance = new OnlineFragment();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registrations from onCreateView so a destroyed view gets no more data,
        // network or image callbacks.
        DataPool.getInstance().unregisterDataObserver(mDataObserver);
        // The exception is swallowed because unregisterReceiver throws when the receiver is not
        // registered, for example if onCreateView did not reach the registration.
        try {
            getActivity().unregisterReceiver(mConnectionReceiver);
        } catch (Exception e) {
        }
        BitmapUtil.getInstance().clearCallerCallback(
                mImageCallback.getCaller());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page end and start are paired in onPause and onResume under the same page
        // name.
        MobclickAgent.onPageEnd("OnlineFragment");
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onPageStart("OnlineFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        ArrayList<ThemeInfo> array = mDataPool
                .getThemeInfos(200);

        // With no online themes in the pool, this is a first load: everything is requested and the
        // wait view shows progress. With themes already present, for example when the view is
        // rebuilt, the list is shown from the pool at once.
        if (array == null || array.size() == 0) {
            mFirstLoading = true;
            loadData();
            showWaitViewProgress(R.string.loading);
        } else {
            hideWaitView();
            mFirstLoading = false;
            mAdapter.notifyDataSetChanged();
        }
        DataPool.getInstance().registerDataObserver(mDataObserver);
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION is a sticky broadcast, so registering can deliver the current state
        // right away and trigger loadOnlineData in addition to the load above.
        getActivity().registerReceiver(mConnectionReceiver, intentFilter);

        // The disconnect image replaces an empty list only under the conditions in
        // isShowDisconnectBg. Its picture depends on the channel string, and a tap retries the
        // load only when the network is up. A type 3000 success hides it again.
        if (isShowDisconnectBg()) {
            mDisconnectBg = (ImageView) v.findViewById(R.id.disconnect_bg);
            if (WrapperImpl.getInstance().getChannel()
                    .equals("sharp_taiwan")) {
                mDisconnectBg.setImageResource(R.drawable.ts_disconnect_bg_tw);
            } else if (WrapperImpl.getInstance().getChannel()
                    .equals("sharp_se_asia")) {
                mDisconnectBg.setImageResource(R.drawable.ts_disconnect_bg_ww);
            }
            mDisconnectBg.setVisibility(View.VISIBLE);
            mDisconnectBg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!Utils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), R.string.network_fail,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        loadData();
                    }
                }
            });
        }

        return v;
    }

    @Override
    protected ListAdapter getListAdapter() {
        mAdapter = new MainOnlineAdapter();
        return mAdapter;
    }

    @Override
    public void getMoreForList() {
        mThemeManager.loadOnlineThemes("", "", "",
                1, "", mTaskCallback);
    }

    /**
     * Maps list positions to row kinds. Positions 0 to 4 are fixed header rows; after them come
     * theme rows, each holding up to MainListItemView.MAX_THEME_ITEM themes, with single-banner
     * rows at positions 10, 16, 22 and so on while singleBannerList has entries for them.
     */
    private class MainOnlineAdapter extends BaseAdapter {
        /**
         * Seven view types, 0 to 6, all assigned below; ListView requires every getItemViewType
         * result to be below this count for view recycling.
         */
        private int TYPE_CNT = 7;

        private static final int TOP_BANNER_POSITION = 0;
        private static final int TYPE_TOP_BANNER = 0;
        private static final int TOP_BANNER_ITEM_CNT = 1;

        private static final int TOP_SHORTCUT_POSITION = 1;
        private static final int TYPE_SHORTCUT = 3;
        private static final int TOP_SHORTCUT_ITEM_CNT = 1;

        private static final int CENTER_BANNER_POSITION = 2;
        private static final int TYPE_CENTER_BANNER = 5;
        private static final int CENTER_BANNER_CNT = 1;

        private static final int SLOT_POSITION = 3;
        private static final int TYPE_SLOT = 6;
        private static final int SLOT_CNT = 1;
        
        private static final int THEME_PROMPT_POSITION = 4;
        private static final int TYPE_PROMPT = 1;
        private static final int PROMPT_ITEM_CNT = 1;
        private static final int TYPE_THEME_ITEM = 2;

        private static final int TYPE_SINGLE_BANNER = 4;

        public MainOnlineAdapter() {
            super();
        }

        @Override
        public int getCount() {
            int themecnt = getThemeItemCnt();
            int singlebannercnt = singleBannerList.size();
            return themecnt + TOP_BANNER_ITEM_CNT + TOP_SHORTCUT_ITEM_CNT
                    + CENTER_BANNER_CNT + PROMPT_ITEM_CNT + SLOT_CNT
                    + singlebannercnt;
        }

        private int getThemeItemCnt() {
            int themecnt = getThemeCount();
            // Ceiling division: n themes need (n - 1) / MAX_THEME_ITEM + 1 rows, so n equal to
            // MAX_THEME_ITEM gives 1 row and one more theme gives 2; zero themes is special-cased
            // to 0 rows.
            int count = (themecnt == 0) ? 0 : ((themecnt - 1) / MainListItemView.MAX_THEME_ITEM + 1);
            return count;
        }

        private int getThemeCount() {
            ArrayList<ThemeInfo> themedata = mDataPool.getThemeInfos(200);
            int count = (themedata == null) ? 0 : themedata.size();
            return count;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each branch reuses convertView when given, which the list only passes for the same
            // view type, so the casts below hold; every branch then rebinds the current data.
            View retView = null;
            int type = getItemViewType(position);
            Context context = getActivity();
            switch (type) {
                case TYPE_TOP_BANNER:
                    if (convertView == null) {
                        ListTopBannerView view = new ListTopBannerView(context);
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(lp);
                        retView = view;
                        view.setBannerClickListener(mBannerClickListener);
                    } else {
                        retView = convertView;
                    }
                    updateTopBanner((ListTopBannerView) retView);
                    ((ListTopBannerView) retView).setAutoFlipBanner(true);
                    break;
                case TYPE_SHORTCUT:
                    if (convertView == null) {
                        ListShortcutView view = new ListShortcutView(context);
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(lp);
                        retView = view;
                    } else {
                        retView = convertView;
                    }
                    updateTopShortcutView((ListShortcutView) retView);
                    break;
                case TYPE_CENTER_BANNER:
                    if (convertView == null) {
                        ListCenterBannerView view = new ListCenterBannerView(
                                context);
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(lp);
                        retView = view;
                        view.setBannerClickListener(mCenterBannerClickListener);
                    } else {
                        retView = convertView;
                    }
                    updateCenterBannerView((ListCenterBannerView) retView);
                    break;
                case TYPE_SLOT:
                    if (convertView == null) {
                        ImageView view = new ImageView(getActivity());
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        // The slot image is decoded only when the view is first made; recycled
                        // slot views keep their bitmap and need no rebinding.
                        view.setImageBitmap(BitmapFactory.decodeResource(
                                getResources(), R.drawable.ts_mainlist_slot));
                        view.setScaleType(ImageView.ScaleType.FIT_XY);
                        view.setLayoutParams(lp);
                        view.setPadding(0,getResources().getDimensionPixelSize(R.dimen.main_list_center_banner_toppadding), 0, 0);
                        retView = view;
                    } else {
                        retView = convertView;
                    }
                    break;
                case TYPE_PROMPT:
                    if (convertView == null) {
                        ListPromptView view = new ListPromptView(context);
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(lp);
                        retView = view;
                    } else {
                        retView = convertView;
                    }
                    updateThemePromptView((ListPromptView) retView);
                    break;
                case TYPE_THEME_ITEM:
                    if (convertView == null) {
                        MainListItemView view = new MainListItemView(
                                getActivity());
                        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                                AbsListView.LayoutParams.MATCH_PARENT,
                                AbsListView.LayoutParams.WRAP_CONTENT);
                        view.setLayoutParams(lp);
                        retView = view;

                    } else {
                        retView = convertView;
                    }
                    updateThemeView(position, (MainListItemView) retView);
                    // Behavior code 22 logs the position each time a theme row is bound, so
                    // scrolling back over a row logs it again.
                    BehaviorLogManager.getInstance().addBehaviorEx(
                            new BehaviorEx(22, ""
                                    + position));
                    break;
                case TYPE_SINGLE_BANNER:
                    if (convertView == null) {
                        NewSingleBannerView view = new NewSingleBannerView(
                                getActivity());
                        retView = view;
                    } else {
                        retView = convertView;
                    }
                    // Slot number for this position: position 10 gives (10 + 1 - 5) / 6 = 1, so
                    // singleBannerList index 0; position 16 gives index 1.
                    int x = (position + 1 - 5)
                            / (SINGLE_BANNER_POSITION);
                    Banner banner = singleBannerList.get(x - 1);
                    ((NewSingleBannerView) retView).loadData(banner);
                    break;
                default:
                    break;
            }
            return retView;
        }

        @Override
        public int getViewTypeCount() {
            return TYPE_CNT;
        }

        @Override
        public int getItemViewType(int position) {
            // Header positions 0 to 4 are checked first, so position 4, which also satisfies the
            // modulo test, stays the prompt row.
            int type = TYPE_THEME_ITEM;
            if (TOP_BANNER_POSITION == position) {
                type = TYPE_TOP_BANNER;
            } else if (TOP_SHORTCUT_POSITION == position) {
                type = TYPE_SHORTCUT;
            } else if (CENTER_BANNER_POSITION == position) {
                type = TYPE_CENTER_BANNER;
            } else if (SLOT_POSITION == position) {
                type = TYPE_SLOT;
            }else if (THEME_PROMPT_POSITION == position) {
                type = TYPE_PROMPT;
            } else if ((position + 1 - 5)
                    % (SINGLE_BANNER_POSITION) == 0) {
                int x = (position + 1 - 5)
                        / (SINGLE_BANNER_POSITION);
                // A single-banner slot with no banner left for it becomes a theme row. For
                // example, with one single banner, position 16 (slot 2) is a theme row.
                if (x - 1 > singleBannerList.size() - 1) {
                    type = TYPE_THEME_ITEM;
                } else {
                    type = TYPE_SINGLE_BANNER;
                }
            }
            return type;
        }

    }

    /**
     * Shown only when the WrapperImpl flag check passes, the network is down, and the pool holds
     * no models, no type 3000 banners and no type 200 themes; any cached data suppresses it.
     */
    private boolean isShowDisconnectBg() {
        boolean show = true;
        if (!WrapperImpl.getInstance().isSharp()) {
            show = false;
        }
        if (Utils.isNetworkConnected(getActivity())) {
            show = false;
        }
        if (DataPool.getInstance().getModels() != null
                && DataPool.getInstance().getModels().size() > 0) {
            show = false;
        }
        if (DataPool.getInstance().getBanners(3000) != null
                && DataPool.getInstance()
                        .getBanners(3000).size() > 0) {
            show = false;
        }
        if (DataPool.getInstance().getThemeInfos(200) != null
                && DataPool.getInstance().getThemeInfos(200).size() > 0) {
            show = false;
        }
        return show;
    }

    /**
     * Fills the carousel with type 0, place 0 banners from the pool, falling back to a single
     * default banner with a bundled image when the pool has none.
     */
    private void updateTopBanner(ListTopBannerView view) {
        ArrayList<Banner> banners = mDataPool
                .getBanners(3000);
        // The first non-empty-or-empty list fixes size at its count plus one. For example, 4
        // banners set size to 5; the ad entry then appended makes the list 5 long, so later binds
        // with the same list skip the append.
        if (banners != null && isFirst) {
            size = banners.size();
            size = size + 1;
            isFirst = false;
        }
        if (banners != null && banners.size() != 0) {
            view.cleanTopBanner();
            
            // The ad entry is appended to the list returned by the data pool, and it is drawn with
            // the bundled ad image instead of a loaded one.
            if(banners.size() < size){
                Banner bannerAd = new Banner();
                bannerAd.bannerType = 123;
                banners.add(bannerAd);
            }
            Bitmap adBmp =  BitmapFactory.decodeResource(getResources(),
                    R.drawable.ad_topbanner);
            for (Banner b : banners) {
                Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(b.url,
                        mImageCallback);
                if (b.bannerType == 0 && b.place == 0) {
                    view.addTopBanner(b, bmp);
                } else if(b.bannerType == 123){
                  view.addTopBanner(b, adBmp);
                }
            }
         } else {
                // The "default" id and title make startBannerAcitivity ignore clicks on this
                // placeholder.
                Banner defaultbanner = getDefaultBanner();
                Bitmap bmp =  BitmapFactory.decodeResource(getResources(),
                        R.drawable.ts_default_banner);
                view.cleanTopBanner();
                view.addTopBanner(defaultbanner,bmp);
         }
    }

    private Banner getDefaultBanner() {
        Banner dft = new Banner();
        dft.id = "default";
        dft.title = "default";
        return dft;
    }

    /**
     * The first type 1, place 0 banner fills the left half and each later one the right, so with
     * three such banners the third replaces the second on the right.
     */
    private void updateCenterBannerView(ListCenterBannerView view) {
        if (smallBanners != null && smallBanners.size() != 0) {
            boolean leftalbumseted = false;
            for (Banner b : smallBanners) {
                Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(b.url,
                        mImageCallback);
                if (b.bannerType == 1 && b.place == 0) {
                    if (leftalbumseted) {
                        view.setRightBanner(b, bmp);
                    } else {
                        view.setLeftBanner(b, bmp);
                        leftalbumseted = true;
                    }
                }
            }
        }
    }

    private void updateTopShortcutView(ListShortcutView view) {
        ArrayList<ResourceModel> models = DataPool
                .getInstance().getModels();
        // With no models yet, the row is left as it is and a model load is requested; its result
        // refreshes the list through the callback and observer.
        if (models != null && models.size() != 0) {
            ResourceModel modelTuijian = new ResourceModel();
            modelTuijian.type = "tuijian";
            modelTuijian.weight = "5";

            if(LlibCalendar.mModuleFlag){
                // the news shortcut is shown only when the calendar module is enabled; it joins a
                // copy, so the data pool's models stay as loaded
                models = new ArrayList<ResourceModel>(models);
                models.add(modelTuijian);
            }

            for (int i = 0; i < models.size(); i++) {
                iniShortcutViewItem(i, view, models);
            }
            
            // Shortcut type codes are set in iniShortcutViewItem from each model's type; this
            // listener maps them back to destinations. A new listener is created on each bind.
            view.setShortCutClickListener(new ListShortcutView.ShortCutClickListener() {
                
                @Override
                public void onShortCutClicked(ListShortcutView.ShortCut sc) {
                    int type = sc.getType();
                    if(type == 999){
                        startThemeListActivity();
                    } else if(type == 1200){
                        startWallpaperListActivity();
                    } else if(type == 5999){
                        startLockscreenActivity();
                    } else if(type == 7999){
                        startFontActivity();
                    } else if(type == 8999){
                        startRingtoneActivity();
                    } else if(type == 2147483646){
                        startSettingsActivity();
                    } else if(type == 2147483645){
                        Intent intent = new Intent(getActivity(), H5Activity.class);
                        intent.putExtra("title", sc.getName());
                        intent.putExtra("url", sc.getUrl());
                        getActivity().startActivity(intent);
                    } else if (type == 2147483644) {
                        Intent intent = new Intent(getActivity(), PageActivity.class);
                        startActivity(intent);
                        
                    } else if (type == 911123457) {
                        Intent intent = new Intent(getActivity(), CalendarAC.class);
                        startActivity(intent);
                        
                    }
                }
            });
            
        } else {
            BaseManager.getInstance().loadModel(mTaskCallback);
        }
    }

    /**
     * Builds one shortcut from models[position]: the extra entry added in updateTopShortcutView
     * uses a bundled icon and a fixed label, and others use the model's image, title and url. A
     * model type not listed gets no type code.
     */
    private void iniShortcutViewItem(int position, ListShortcutView view,
            ArrayList<ResourceModel> models) {
        Drawable drawable = null;
        ListShortcutView.ShortCut sc;
        final ResourceModel model = models.get(position);
        if(model.type == "tuijian"){
            drawable = ContextCompat.getDrawable(getContext(),R.drawable.wall_tuijian);
            sc = new ListShortcutView.ShortCut(drawable, "资讯", "", "");
            sc.setType(911123457);
        } else{
            Bitmap bitmap = BitmapUtil.getInstance().getBitmapAsync(
                    model.img_url, mImageCallback);
            
            // An image not yet cached leaves the icon null; the bitmap arrives later through
            // mImageCallback, which matches it by the img_url given to the shortcut.
            if(bitmap != null){
                drawable = new BitmapDrawable(getResources(), bitmap); 
            }
            sc = new ListShortcutView.ShortCut(drawable, model.title,
                    model.img_url, model.url);  
            switch (model.type) {
        
        case "themes":
            sc.setType(999);
            break;
        case "wallpapers":
            sc.setType(1200);
            break;
        case "lockscreens":
            sc.setType(5999);
            break;
        case "fonts":
            sc.setType(7999);
            break;
        case "ringtones":
            sc.setType(8999);
            break;
        case "settings":
            sc.setType(2147483646);
            break;
        case "url":
            sc.setType(2147483645);
            break;
        case "apps":
            sc.setType(2147483644);
            break;
        default:
            break;
            }
        }
        view.addShortcut(sc);
     
    }

    private void startThemeListActivity() {
        Context context = getActivity();
        Intent intent = new Intent(context, ThemeActivity.class);
        context.startActivity(intent);
    }

    private void startWallpaperListActivity() {
        // Does nothing when Utils.isTestServer() is true. Otherwise Properties.IS_WALLPAPER_H5
        // chooses between the web wallpaper page and the native wallpaper list.
        if(!Utils.isTestServer()){
            if(Properties.IS_WALLPAPER_H5) {
                Intent intent = new Intent(WrapperImpl.getInstance().getContext(), H5Activity.class);
                intent.putExtra("title", getString(R.string.title_wallpaper));
                intent.putExtra("mode", "onlinewallpaper");
                intent.putExtra("url", Properties.WALLPAPER_H5_URL);
                startActivity(intent);
            } else {
                Intent intent = new Intent(WrapperImpl.getInstance().getContext(), WallpaperActivity.class);
                intent.putExtra("islocal", false);
                startActivity(intent);
            }
        }
    }

    private void startLockscreenActivity() {
               
        Context context = getActivity();
        Intent intent = new Intent(context, LockScreenActivity.class);
        context.startActivity(intent);
    }

    private void startFontActivity() {
        if(Properties.IS_FONT_H5) {
            Intent intent = new Intent(WrapperImpl.getInstance().getContext(), H5Activity.class);
            intent.putExtra("title", getString(R.string.title_font));
            intent.putExtra("mode", "onlinefont");
            intent.putExtra("url", Properties.FONT_H5_URL);
            startActivity(intent);
        } else {
            Context context = getActivity();
            Intent intent = new Intent(context, FontActivity.class);
            context.startActivity(intent);
        }
    }

    private void startRingtoneActivity() {
        // Without Properties.IS_RINGTONE_H5 this method starts nothing.
        if(Properties.IS_RINGTONE_H5) {
            Intent intent = new Intent(WrapperImpl.getInstance().getContext(), H5Activity.class);
            intent.putExtra("title", getString(R.string.title_ringtone));
            intent.putExtra("mode", "onlineringtone");
            intent.putExtra("url", "https://iring.diyring.cc/friend/YOUR_PARTNER_ID");
            startActivity(intent);
        }
    }

    private void startSettingsActivity() {
        Context context = getActivity();
        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    private void updateThemePromptView(ListPromptView view) {
        if (WrapperImpl.getInstance().isAlphaGoLockscreen()) {
            view.setPromptText(R.string.detaile_recommend_title);
        } else {
            view.setPromptText(R.string.title_commend_theme);
        }
    }

    /**
     * Binds theme row view at adapter position position to its slice of the type 200 theme list.
     * The click listener is created once and shared by every row.
     */
    private void updateThemeView(int position, MainListItemView view) {
        if (mThemeItemClickListener == null) {
            mThemeItemClickListener = new MainListItemView.ItemClickListener() {
                public void onItemClicked(BaseInfo themeitem) {
                    if(themeitem.waresname.equals("广告")){
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.VIEW");
                        Uri content_url = Uri.parse("http://static.themestore.example/appstore/files/20180412/20180412163100.apk");   
                        intent.setData(content_url);   
                        startActivity(intent);
                    }else{
                        ThemeManager.getInstance().startThemeDetailActivity(getActivity(),
                                            (ThemeInfo) themeitem, "online");
                    }
                                 }
            };
        }

        // Counts the single-banner slots at or before this position, capped by the banners that
        // exist, and subtracts them and the five header rows. For example, position 11 with one
        // banner gives (11 + 1 - 5) / 6 = 1, so theme row 11 - 5 - 1 = 5, starting at theme 5 *
        // MAX_THEME_ITEM.
        int estimateBannerCnt = (position + 1 - 5)
                / (SINGLE_BANNER_POSITION);
        int realBannerCnt = estimateBannerCnt;
        if (estimateBannerCnt > singleBannerList.size()) {
            realBannerCnt = singleBannerList.size();
        }
        int firstindex = MainOnlineAdapter.TOP_BANNER_ITEM_CNT + MainOnlineAdapter.TOP_SHORTCUT_ITEM_CNT
                + MainOnlineAdapter.CENTER_BANNER_CNT + MainOnlineAdapter.PROMPT_ITEM_CNT
                + MainOnlineAdapter.SLOT_CNT;
        int index = position - firstindex - realBannerCnt;
        ArrayList<ThemeInfo> themedata = mDataPool.getThemeInfos(200);
        int count = (themedata == null) ? 0 : themedata.size();
        int fstindex = index * MainListItemView.MAX_THEME_ITEM;
        if (count > fstindex) {
            int i = 0;
            for (; i < MainListItemView.MAX_THEME_ITEM; i++, fstindex++) {
                if (fstindex >= count) {
                    break;
                }
                ThemeInfo info = themedata.get(fstindex);
                // Entries whose waresname equals this marker take their slot without a cover
                // image, so a tap opens the ad. They are still counted and logged.
                if(!info.waresname.equals("广告")){
                    Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(
                            info.cover_url, mImageCallback);
                    view.updateItem(i, info, bmp);
                } else {
                    view.updateItem(i, info, null);
                }
                try {
                    BehaviorLogManager.getInstance().addBehaviorEx(
                            new BehaviorEx(7, info.uid + ",0"));
                } catch (Exception e) {
                }
            }
            // Slots past the end of the theme list are cleared so a recycled view shows no stale
            // themes.
            if (i < MainListItemView.MAX_THEME_ITEM) {
                for (; i < MainListItemView.MAX_THEME_ITEM; i++) {
                    view.updateItem(i, null, null);
                }
            }
            // fstindex equals count only when this row reached the end of the list, so the last
            // theme row gets the top/bottom padding and the others normal padding.
            if (fstindex == count) {
                view.setPaddingBottom(mTopBottomPadding);
            } else {
                view.setPaddingBottom(mNormalPadding);
            }
        }
        view.setOnItemClickListener(mThemeItemClickListener);
    }
}
