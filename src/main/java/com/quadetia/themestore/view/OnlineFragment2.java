/*
 * Runs the online home list: it starts the model, banner, album and online and local wallpaper
 * loads through the manager singletons, then shows the results in a list with four fixed header
 * rows followed by wallpaper rows. Every load reports to one ManagerCallback, and DataPool changes
 * arrive through an observer. Both sort the banner lists and redraw the adapter. The adapter reads
 * DataPool at bind time and requests images through BitmapUtil with one shared callback, which
 * pushes each loaded bitmap into the visible rows and footer cards. Views and receivers are wired
 * in onCreateView and unwired in onDestroyView. The load, observer and image callbacks check
 * isDestroyed() first.
 */
package com.quadetia.themestore.view;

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
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.manager.BaseManager;
import com.quadetia.themestore.manager.BusinessManager;
import com.quadetia.themestore.manager.ManagerCallback;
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
import com.quadetia.themestore.view.wallpaper.WallpaperDetailActivity;
import com.quadetia.themestore.view.widget.WaitingView;
import com.zz.calendar.CalendarAC;
import com.zz.calendar.LlibCalendar;

import java.util.ArrayList;

/**
 * Uses mListView, mInflator, the wait view helpers and the padding values straight from the
 * list-loading base class it extends.
 */
public class OnlineFragment2 extends BaseListLoadingFragmentWall {
    /**
     * Used by updateThemeView, which counts one single banner row for every 6 positions after the
     * first few rows.
     */
    private final static int SINGLE_BANNER_POSITION = 6;
    /**
     * Set while the first wallpaper load is pending. A type 1300 success hides the wait view and
     * clears it. A type 1300 failure while it is set shows the retry button.
     */
    private boolean mFirstLoading = false;

    /**
     * Lazily created by getInstance() and never reset in this class.
     */
    private static OnlineFragment2 sInstance = null;
    private MainOnlineAdapter mAdapter;
    private ManagerCallback mTaskCallback;
    private DataPool.DataObserver mDataObserver;
    private MainListItemView.ItemClickListener mThemeItemClickListener;
    private MainListItemView.ItemClickListener mWallpaperItemClickListener;
    private AsynTaskManager.ImageLoadCallBack mImageCallback;
    private WaitingView.RefrushClickListener mRefushBtnListener;

    /**
     * These are static, so every instance shares them and they survive view recreation. size is
     * set on the first updateTopBanner call with a non-null list, to that list's length plus one,
     * and isFirst turns false at that point.
     */
    private static int size = 0;
    private static boolean isFirst = true;
    /**
     * Refilled from the type 3000 banner list on each successful load. smallBanners feeds the
     * center row, singleBannerList the count used in updateThemeView, and footerRecommedList the
     * footer rows.
     */
    private ArrayList<Banner> smallBanners = new ArrayList<Banner>();
    private ArrayList<Banner> singleBannerList = new ArrayList<Banner>();
    private ArrayList<Banner> footerRecommedList = new ArrayList<Banner>();
    /**
     * Footer view, inflated once by getRecommedFooterView and also read by the image callback.
     */
    private ViewGroup mRecommedView = null;
    /**
     * Assigned only when onCreateView shows the offline image. Otherwise it stays null, and the
     * success callback skips hiding it.
     */
    private ImageView mDisconnectBg = null;

    private ListTopBannerView.BannerClickListener mBannerClickListener;
    private ListCenterBannerView.BannerClickListener mCenterBannerClickListener;
    private SingleBannerView.BannerClickListener mSingleBannerClickListener;

    /**
     * Registered for connectivity changes in onCreateView and unregistered in onDestroyView. On
     * each change it reads the mobile and Wi-Fi NetworkInfo from ConnectivityManager.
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

            if (mobNetInfo != null && wifiNetInfo != null
                    && !mobNetInfo.isConnected() && wifiNetInfo.isConnected()) {
            }
        }
    };

    private DataPool mDataPool = null;
    private BusinessManager mBusinessManager = null;
    private WallpaperManager mWallpaperManager = null;

    /**
     * Takes the shared DataPool and manager singletons before init(), because the loads and the
     * adapter later read them through these fields.
     */
    public OnlineFragment2() {

        this.mDataPool = DataPool.getInstance();
        this.mBusinessManager = BusinessManager.getInstance();
        this.mWallpaperManager = WallpaperManager.getInstance();
        init();
    }

    /**
     * Opens the wallpaper detail screen with the wallpaper's uid and the source tag "new". It uses
     * getActivity(), so it must run while the fragment is attached.
     */
    private void startWallpaperDetailActivity(WallpaperInfo info) {
        Context context = getActivity();

        Intent intent = new Intent(context, WallpaperDetailActivity.class);

        intent.putExtra("uid", info.uid);
        intent.putExtra("from", "new");

        context.startActivity(intent);
    }

    /**
     * Creates each listener and callback once per instance. Every load, observer registration and
     * image request this fragment starts later passes one of these objects, so they must exist
     * before onCreateView runs.
     */
    private void init() {

        // Wallpaper rows pass the clicked BaseInfo here, and it is cast to WallpaperInfo. In
        // getView only wallpaper rows receive this listener.
        mWallpaperItemClickListener = new MainListItemView.ItemClickListener() {

            @Override
            public void onItemClicked(BaseInfo themeitem) {

                startWallpaperDetailActivity((WallpaperInfo) themeitem);

            }
        };

        // One callback serves every manager load. The type argument tells which load finished, and
        // each branch below reacts to one type.
        mTaskCallback = new ManagerCallback() {

            @Override
            public void onSuccess(int type, int page, int num, boolean end) {

                // Loads can finish after the view is gone. Without this guard the list, wait view
                // and offline image would be touched after onDestroyView.
                if (isDestroyed()) {
                    return;
                }

                // The type 3000 result is read back with getBanners(3000). A success hides the
                // offline image first.
                if (type == 3000) {
                    if (mDisconnectBg != null) {
                        mDisconnectBg.setVisibility(View.GONE);
                    }

                    ArrayList<Banner> banners = DataPool.getInstance().getBanners(3000);

                    // Each success refills these lists.
                    singleBannerList.clear();
                    footerRecommedList.clear();
                    smallBanners.clear();

                    // Each banner is sorted by its bannerType and place pair. (0,1) goes to the
                    // single list, (1,2) to the footer list and (1,0) to the center-row list, and
                    // other pairs are skipped. For example, bannerType 1 with place 2 lands only
                    // in footerRecommedList. A null or empty result leaves all three lists empty
                    // and does not redraw.
                    if (banners != null && banners.size() > 0) {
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

                // Type 1300 is the online wallpaper load that the adapter reads through
                // getWallpaperInfos(1300). It ends the base class's get-more state and marks the
                // end of data when end is true. On the first load it also removes the wait view.
                if (type == 1300) {
                    onGetMoreCompleted();
                    if (end) {
                        onNoMore();
                    }
                    if (mFirstLoading) {
                        hideWaitView();
                        mFirstLoading = false;
                    }

                }
                // A type 40 success redraws the list and changes nothing else.
                if (type == 40) {
                    mAdapter.notifyDataSetChanged();
                }
            }

            // On failure, only a first type 1300 load swaps the wait view for a retry button wired
            // to mRefushBtnListener. Every failure, of any type, also ends the get-more state.
            @Override
            public void onFailure(int type, Throwable t, int errorNo, String strMsg) {
                if (isDestroyed()) {
                    return;
                }

                if (mFirstLoading && type == 1300) {
                    showWaitViewRefushBtn(R.string.list_load_failed_prompt,
                            R.string.refush_btn_again, mRefushBtnListener);
                }
                onGetMoreFailed();

            }
        };
        // DataPool changes of type 200 or 3000 redraw the list, except while the wait view covers
        // it. In that case the type 1300 success path removes the wait view instead.
        mDataObserver = new DataPool.DataObserver() {

            @Override
            public void onChanged(int type) {

                if (isDestroyed()) {
                    return;
                }

                if (type == 200 || type == 3000) {
                    if (!isWaitViewShowing()) {
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
        };

        // Shared image callback passed to every BitmapUtil request made for rows, banners and
        // footer cards. Its caller name lets onDestroyView drop all of them at once.
        mImageCallback = new AsynTaskManager.ImageLoadCallBack() {

            // Reports whether a downloaded image is still wanted. The answer is true if any
            // visible list row or footer card accepts the URL through checkUrl.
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

                        // Any visible shortcut row makes the answer true without a URL check, and
                        // rows after it are not examined.
                        return true;
                    }
                }

                // Calling getRecommedFooterView here can also build the footer rows, when the
                // container is still empty and footerRecommedList has entries.
                int footercnt = ((LinearLayout) getRecommedFooterView().findViewById(R.id.container))
                        .getChildCount();
                for (int i = 0; i < footercnt; i++) {
                    View child = ((LinearLayout) getRecommedFooterView().findViewById(R.id.container))
                            .getChildAt(i);
                    if (child instanceof ListCenterBannerView) {
                        ListCenterBannerView v = (ListCenterBannerView) child;
                        if (v.checkUrl(imageUrl)) {
                            return true;
                        }
                    }
                }
                return false;
            }

            // Passes the URL and bitmap to updateBitmapWithUrl on every visible row of a known
            // type and on every footer card, so each view receives the bitmap together with its
            // URL.
            @Override
            public void onImageLoadSuccess(String imageUrl, Bitmap bitmap) {

                if (isDestroyed()) {
                    return;
                }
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
                int footercnt = ((LinearLayout) getRecommedFooterView().findViewById(R.id.container))
                        .getChildCount();
                for (int i = 0; i < footercnt; i++) {
                    View child = ((LinearLayout) getRecommedFooterView().findViewById(R.id.container))
                            .getChildAt(i);
                    if (child instanceof ListCenterBannerView) {
                        ListCenterBannerView v = (ListCenterBannerView) child;
                        v.updateBitmapWithUrl(imageUrl, bitmap);
                    }
                }
            }

            @Override
            public void onImageLoadFailed(String imageUrl, String reason) {
            }

            // Groups this callback's requests under one name, which onDestroyView passes to
            // clearCallerCallback.
            @Override
            public String getCaller() {
                return OnlineFragment2.class.getName();
            }

        };

        // Retry from the wait view. It shows progress, restarts every load and sets mFirstLoading
        // again, so the next type 1300 success hides the wait view.
        mRefushBtnListener = new WaitingView.RefrushClickListener() {
            @Override
            public void onRefushClicked(WaitingView v) {
                showWaitViewProgress(R.string.theme_list_loading_prompt);
                loadData();
                mFirstLoading = true;
            }
        };

        // Top banner clicks. bannerType 123 is the ad entry that updateTopBanner appends, and it
        // opens a fixed web address through ACTION_VIEW. Any other banner is logged as behavior
        // type 3 with the suffix ",3,1" and routed by startBannerAcitivity.
        mBannerClickListener = new ListTopBannerView.BannerClickListener() {

            @Override
            public void onBannerClicked(Banner banner) {

                if (banner.bannerType == 123) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri content_url = Uri
                            .parse("http://openbox.mobilem.360.cn/third/download?downloadUrl=http%3A%2F%2Fshouji.360tpcdn.com%2F180516%2F4e09ba8f237b7ecc9a229b05e420fd88%2Fcom.zhima.wszb_450.apk&softId=3981200&from=ivvi&pname=com.zhima.wszb");
                    intent.setData(content_url);
                    startActivity(intent);
                } else {
                    BehaviorLogManager.getInstance().addBehaviorEx(
                            new BehaviorEx(3, banner.id + ",3,1"));

                    startBannerAcitivity(banner);
                }
            }
        };

        // Single and center banner clicks are logged with the suffix ",3,3", unlike the ",3,1" of
        // top banners, and are then routed the same way.
        mSingleBannerClickListener = new SingleBannerView.BannerClickListener() {

            @Override
            public void onBannerClicked(Banner banner) {
                BehaviorLogManager.getInstance().addBehaviorEx(
                        new BehaviorEx(3, banner.id + ",3,3"));
                startBannerAcitivity(banner);
            }

        };

        // Set on the center row in getView and on every footer card built by initNormalItem and
        // initSingleLeftItem.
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
     * Builds the footer rows from footerRecommedList, two banners per row, with a left-only last
     * row when the count is odd. 5 banners give (5+1)/2 = 3 rows: rows 0 and 1 hold banners 0 to
     * 3, and row 2 holds banner 4. 4 banners give 2 full rows. An empty list adds no rows.
     */
    public ViewGroup getRecommedFooterView() {
        // The footer is inflated once. Its rows are added once there are recommendations.
        if (mRecommedView == null) {
            mRecommedView = (ViewGroup) mInflator.inflate(
                    R.layout.ts_onlinefragment_recommed_footerview, null);
        }
        ViewGroup containerview = (LinearLayout) mRecommedView.findViewById(R.id.container);
        if (containerview.getChildCount() == 0) {
            for (int i = 0; i < (footerRecommedList.size() + 1) / 2; i++) {
                // Every row except the last is full, so only the last row can be left-only.
                if (i != (footerRecommedList.size() + 1) / 2 - 1) {
                    containerview.addView(this.initNormalItem(i));
                } else {
                    if (footerRecommedList.size() % 2 != 0) {
                        containerview.addView(this.initSingleLeftItem(i));
                    } else {
                        containerview.addView(initNormalItem(i));
                    }
                }
            }
        }

        return mRecommedView;
    }

    /**
     * Starts the online loads and the local wallpaper load, and all of them report to
     * mTaskCallback.
     */
    private void loadData() {
        loadOnlineData();
        WallpaperManager.getInstance().loadLocalWallpapers(mTaskCallback);
    }

    /**
     * Routes a banner click. The placeholder id "default" does nothing. h5 of 1 with a non-empty
     * H5Url opens the page in H5Activity, and h5 of 2 opens theme detail. The id
     * "wallpaper_banner" with mtype 1 opens the online wallpaper screen. Anything else opens
     * SearchResultActivity keyed by the banner id.
     */
    private void startBannerAcitivity(Banner banner) {

        // getDefaultBanner uses this id, so a tap on the fallback top banner opens nothing.
        if (banner.id.equals("default")) {
            return;
        }

        // h5 of 1 with a null or empty H5Url falls through to the non-H5 branches below.
        if (banner.h5 == 1 && banner.H5Url != null && banner.H5Url.length() > 0) {
            Intent intent = new Intent(getActivity(), H5Activity.class);
            if (banner.id.equals("wallpaper_banner") && banner.mtype == 1) {
                intent.putExtra("title", getResources().getString(R.string.title_wallpaper));
                intent.putExtra("mode", "onlinewallpaper");
            } else {
                intent.putExtra("title", banner.title);
            }
            intent.putExtra("url", banner.H5Url);
            startActivity(intent);
        } else {

            if (banner.h5 == 2) {
                ThemeManager.getInstance().startThemeDetailActivity(getActivity(), banner);
            } else {
                if (banner.id.equals("wallpaper_banner") && banner.mtype == 1) {
                    Intent intent = new Intent(getActivity(), WallpaperActivity.class);
                    intent.putExtra("islocal", false);
                    startActivity(intent);
                } else {
                    int type = BusinessManager.getInstance().getBannerListType(banner);
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("title", banner.title);

                    // mtype 0, 1 and 4 map to modes 3, 4 and 7. Any other mtype sends no mode
                    // extra at all.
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
    }

    /**
     * Row i pairs banners 2i and 2i+1, so the list must hold at least 2i+2 entries.
     * getRecommedFooterView calls this only for rows that are full.
     */
    private View initNormalItem(int i) {
        Banner leftBanner = footerRecommedList.get(i * 2);
        Banner rightBanner = footerRecommedList.get((i * 2) + 1);
        Bitmap leftBmp = BitmapUtil.getInstance().getBitmapAsync(leftBanner.url,
                mImageCallback);
        Bitmap rightBmp = BitmapUtil.getInstance().getBitmapAsync(rightBanner.url,
                mImageCallback);

        ListCenterBannerView subview = new ListCenterBannerView(getActivity());
        subview.setBannerClickListener(mCenterBannerClickListener);
        subview.setLeftBanner(leftBanner, leftBmp);
        subview.setRightBanner(rightBanner, rightBmp);
        return subview;
    }

    /**
     * Left-only card for the last row when the footer list has an odd count. Row i uses banner 2i.
     */
    private View initSingleLeftItem(int i) {
        Banner leftBanner = footerRecommedList.get(i * 2);
        Bitmap leftBmp = BitmapUtil.getInstance().getBitmapAsync(leftBanner.url,
                mImageCallback);

        ListCenterBannerView subview = new ListCenterBannerView(getActivity());
        subview.setBannerClickListener(mCenterBannerClickListener);
        subview.setLeftBanner(leftBanner, leftBmp);
        return subview;
    }

    /**
     * Each request carries mTaskCallback, which tells the results apart by their type argument.
     */
    private void loadOnlineData() {
        // 加载模块
        BaseManager.getInstance().loadModel(mTaskCallback);

        this.mWallpaperManager.loadOnlineWallpaper("", "new", "", -1, "", mTaskCallback);

        // 加载Banners
        this.mBusinessManager.loadBanners(-1, mTaskCallback);

        // 加载专辑
        this.mBusinessManager.loadAlbums(-1, mTaskCallback);
    }

    /**
     * Lazily creates the single instance under a class lock. It checks the field again inside the
     * lock, so two threads that both pass the first check create only one instance.
     */
    public static OnlineFragment2 getInstance() {
        if (sInstance == null) {
            synchronized (OnlineFragment2.class) {
                if (sInstance == null) {
                    sInstance = new OnlineFragment2();
                }
            }
        }

        return sInstance;
    }

    /**
     * Undoes what onCreateView registered: the data observer, the connectivity receiver and
     * pending image callbacks under this caller name. The receiver removal is wrapped because
     * unregisterReceiver throws when the receiver is not registered.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        DataPool.getInstance().unregisterDataObserver(mDataObserver);

        try {
            getActivity().unregisterReceiver(mConnectionReceiver);
        } catch (Exception e) {
        }

        BitmapUtil.getInstance().clearCallerCallback(mImageCallback.getCaller());
    }

    /**
     * Ends the analytics page timing started in onResume, using the same page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("OnlineFragment2");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("OnlineFragment2");
    }

    /**
     * On a first visit with no wallpapers stored under 1300, it starts every load and shows a
     * progress wait view. Otherwise the cached data is shown at once. It then registers the data
     * observer and connectivity receiver. When isShowDisconnectBg allows, it also shows the
     * offline image, which retries loading on tap.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = super.onCreateView(inflater, container, savedInstanceState);

        ArrayList<WallpaperInfo> array = mDataPool.getWallpaperInfos(1300);
        if (array == null || array.size() == 0) {
            mFirstLoading = true;
            loadData();
            showWaitViewProgress(R.string.loading);
        } else {
            hideWaitView();
            mFirstLoading = false;
            // mAdapter is assigned only in getListAdapter, so this relies on that method having
            // run before this point.
            mAdapter.notifyDataSetChanged();
        }

        DataPool.getInstance().registerDataObserver(mDataObserver);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(mConnectionReceiver, intentFilter);

        if (isShowDisconnectBg()) {
            // Two channel names pick alternate images. Any other channel keeps the image the
            // layout provides.
            this.mDisconnectBg = (ImageView) v.findViewById(R.id.disconnect_bg);

            // 针对台湾台写
            if (WrapperImpl.getInstance().getChannel().equals("sharp_taiwan")) {
                mDisconnectBg.setImageResource(R.drawable.ts_disconnect_bg_tw);
            } else if (WrapperImpl.getInstance().getChannel().equals("sharp_se_asia")) {
                mDisconnectBg.setImageResource(R.drawable.ts_disconnect_bg_ww);
            }

            this.mDisconnectBg.setVisibility(View.VISIBLE);

            // A tap with no network only shows a toast. With a network it restarts the loads, and
            // a type 3000 success then hides this image.
            this.mDisconnectBg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!Utils.isNetworkConnected(getActivity())) {
                        Toast.makeText(getActivity(), R.string.network_fail, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        loadData();
                    }

                }
            });
        }
        return v;
    }

    /**
     * Creates a new adapter on each call and keeps it in mAdapter, which the callbacks and
     * onCreateView redraw.
     */
    @Override
    protected ListAdapter getListAdapter() {
        mAdapter = new MainOnlineAdapter();
        return mAdapter;
    }

    @Override
    public void getMoreForList() {
    }

    /**
     * Shows the offline image only when the channel check passes, there is no network, and
     * DataPool holds no models, no type 3000 banners and no type 200 themes. Any one of those
     * conditions failing hides it. For example, an offline device with cached banners gets no
     * image.
     */
    private boolean isShowDisconnectBg() {
        boolean show = true;

        // 仅Sharp渠道才弹出此提示
        if (!WrapperImpl.getInstance().isSharp()) {
            show = false;
        }

        // 有网络连接不弹
        if (Utils.isNetworkConnected(getActivity())) {
            show = false;
        }

        if (DataPool.getInstance().getModels() != null
                && DataPool.getInstance().getModels().size() > 0) {
            show = false;
        }

        if (DataPool.getInstance().getBanners(3000) != null
                && DataPool.getInstance().getBanners(3000).size() > 0) {
            show = false;
        }

        if (DataPool.getInstance().getThemeInfos(200) != null
                && DataPool.getInstance().getThemeInfos(200).size() > 0) {
            show = false;
        }

        return show;
    }

    /**
     * Fills the top banner view from the type 3000 list, showing only banners with bannerType 0
     * and place 0 plus an ad entry drawn from a bundled image. The ad is appended when the list is
     * shorter than size. With 3 banners on the first call, size becomes 4 and the list gets the ad
     * and reaches 4, so a later call with that 4-entry list adds nothing. A null or empty list
     * shows one default banner instead.
     */
    private void updateTopBanner(ListTopBannerView view) {

        ArrayList<Banner> banners = mDataPool.getBanners(3000);

        if (banners != null && isFirst) {
            size = banners.size() + 1;
            isFirst = false;
        }

        if (banners != null && banners.size() != 0) {
            view.cleanTopBanner();
            if (banners.size() < size) {
                Banner bannerAd = new Banner();
                bannerAd.bannerType = 123;
                banners.add(bannerAd);
            }
            // Decoded on every call with a non-empty list, whether or not an ad entry is present.
            Bitmap adBmp = BitmapFactory.decodeResource(getResources(), R.drawable.ad_topbanner);
            for (Banner b : banners) {
                Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(b.url, mImageCallback);

                if (b.bannerType == 0 && b.place == 0) {
                    view.addTopBanner(b, bmp);
                } else if (b.bannerType == 123) {
                    view.addTopBanner(b, adBmp);
                }
            }
        } else {

            Banner defaultbanner = getDefaultBanner();
            Bitmap bmp = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ts_default_banner);
            view.cleanTopBanner();
            view.addTopBanner(defaultbanner, bmp);
        }

    }

    /**
     * Placeholder banner whose id "default" makes startBannerAcitivity return at once.
     */
    private Banner getDefaultBanner() {
        Banner dft = new Banner();

        dft.id = "default";
        dft.title = "default";

        return dft;
    }

    /**
     * Fills the center row from smallBanners. The first matching banner goes left and every later
     * one goes right, so with three banners the third replaces the second on the right.
     */
    private void updateCenterBannerView(ListCenterBannerView view) {

        if (smallBanners != null && smallBanners.size() != 0) {
            boolean leftalbumseted = false;

            for (Banner b : smallBanners) {
                Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(b.url, mImageCallback);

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

    /**
     * Empties the models list returned by DataPool and refills it with four built-in category
     * models, plus a fifth when LlibCalendar.mModuleFlag is set. It then adds one shortcut per
     * model and installs the click router. This runs on every bind of the shortcut row.
     */
    private void updateTopShortcutView(ListShortcutView view) {

        ArrayList<ResourceModel> models = DataPool.getInstance().getModels();
        models.clear();

        ResourceModel modelDongwu = new ResourceModel();
        modelDongwu.type = "dongwu";
        modelDongwu.weight = "1";
        ResourceModel modelFengjing = new ResourceModel();
        modelFengjing.type = "fengjing";
        modelFengjing.weight = "2";
        ResourceModel modelMeinv = new ResourceModel();
        modelMeinv.type = "meinv";
        modelMeinv.weight = "3";
        ResourceModel modelMeishi = new ResourceModel();
        modelMeishi.type = "meishi";
        modelMeishi.weight = "4";
        ResourceModel modelTuijian = new ResourceModel();
        modelTuijian.type = "tuijian";
        modelTuijian.weight = "5";

        models.add(modelDongwu);
        models.add(modelFengjing);
        models.add(modelMeinv);
        models.add(modelMeishi);
        if (LlibCalendar.mModuleFlag){
            models.add(modelTuijian);
        }

        // Shortcuts are added in list order, and the weight field is not read in this method.
        for (int i = 0; i < models.size(); i++) {
            iniShortcutViewItem(i, view, models);
        }

        // Maps each type code set in iniShortcutViewItem to a screen. 999, 1200, 5999, 7999 and
        // 8999 open the theme, wallpaper, lockscreen, font and ringtone screens. Integer.MAX_VALUE
        // minus 1, 2 and 3 open settings, an H5 page with the shortcut's name and URL, and
        // PageActivity. The four built-in category codes open SearchResultActivity in mode 2 with
        // a fixed list type and code, and 911123457 opens CalendarAC.
        view.setShortCutClickListener(new ListShortcutView.ShortCutClickListener() {

            @Override
            public void onShortCutClicked(ListShortcutView.ShortCut sc) {
                int type = sc.getType();
                if (type == 999) {
                    startThemeListActivity();
                } else if (type == 1200) {
                    startWallpaperListActivity();
                } else if (type == 5999) {
                    startLockscreenActivity();
                } else if (type == 7999) {
                    startFontActivity();
                } else if (type == 8999) {
                    startRingtoneActivity();
                } else if (type == 2147483646) {
                    startSettingsActivity();
                } else if (type == 2147483645) {
                    Intent intent = new Intent(getActivity(), H5Activity.class);
                    intent.putExtra("title", sc.getName());
                    intent.putExtra("url", sc.getUrl());
                    getActivity().startActivity(intent);
                }

                else if (type == 2147483644) {
                    Intent intent = new Intent(getActivity(), PageActivity.class);
                    startActivity(intent);
                } else if (type == 911123) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("title", "动物");
                    intent.putExtra("mode", 2);
                    intent.putExtra("type", 1608);
                    intent.putExtra("code", "903102485");
                    startActivity(intent);
                } else if (type == 9111234) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("title", "风景");
                    intent.putExtra("mode", 2);
                    intent.putExtra("type", 1604);
                    intent.putExtra("code", "903535199");
                    startActivity(intent);
                } else if (type == 91112345) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("title", "美女");
                    intent.putExtra("mode", 2);
                    intent.putExtra("type", 1602);
                    intent.putExtra("code", "1107485455");
                    startActivity(intent);
                } else if (type == 911123456) {
                    Intent intent = new Intent(getActivity(), SearchResultActivity.class);
                    intent.putExtra("title", "美食");
                    intent.putExtra("mode", 2);
                    intent.putExtra("type", 1603);
                    intent.putExtra("code", "912525450");
                    startActivity(intent);
                } else if (type == 911123457){
                    Intent intent = new Intent(getActivity(), CalendarAC.class);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Builds the shortcut for models[i]. The built-in type strings get a bundled drawable, a fixed
     * label and their own type code. Any other model uses its remote image, title and URL, and its
     * type code comes from its type string.
     */
    private void iniShortcutViewItem(int i, ListShortcutView view,
            ArrayList<ResourceModel> models) {

        Drawable drawable;
        ListShortcutView.ShortCut sc;
        // These == tests compare references. They match the models made in updateTopShortcutView
        // because those fields were set from the same string literals, which Java interns.
        if (models.get(i).type == "dongwu") {
            drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.wall_dongwu);
            sc = new ListShortcutView.ShortCut(drawable, "动物", "", "");
            sc.setType(911123);
        } else if (models.get(i).type == "fengjing") {
            drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.wall_fengjing);
            sc = new ListShortcutView.ShortCut(drawable, "风景", "", "");
            sc.setType(9111234);
        } else if (models.get(i).type == "meinv") {
            drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.wall_meinv);
            sc = new ListShortcutView.ShortCut(drawable, "美女", "", "");
            sc.setType(91112345);
        } else if (models.get(i).type == "meishi") {
            drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.wall_meishi);
            sc = new ListShortcutView.ShortCut(drawable, "美食", "", "");
            sc.setType(911123456);
        } else if (models.get(i).type == "tuijian") {
            drawable = ContextCompat.getDrawable(this.getContext(), R.drawable.wall_tuijian);
            sc = new ListShortcutView.ShortCut(drawable, "资讯", "", "");
            sc.setType(911123457);
        } else {
            // When getBitmapAsync returns null, the shortcut is built with a null drawable.
            Bitmap bitmap = BitmapUtil.getInstance().getBitmapAsync(
                    models.get(i).img_url, mImageCallback);
            if (bitmap != null) {
                drawable = new BitmapDrawable(getResources(), bitmap);
            } else {
                drawable = null;
            }
            sc = new ListShortcutView.ShortCut(drawable, models.get(i).title, models.get(i).img_url,
                    models.get(i).url);

            // The string switch compares with equals. For an unknown type string, setType is not
            // called.
            switch (models.get(i).type) {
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

    /**
     * 在线壁纸列表(全部)
     */
    private void startWallpaperListActivity() {

        // The test-server check runs first and opens nothing. Otherwise Properties.IS_WALLPAPER_H5
        // chooses between the H5 page and the native wallpaper list.
        if (Utils.isTestServer()) {
            return;
        }

        if (Properties.IS_WALLPAPER_H5) {
            Intent intent = new Intent(WrapperImpl.getInstance().getContext(), H5Activity.class);
            intent.putExtra("title", getString(R.string.title_wallpaper));
            intent.putExtra("mode", "onlinewallpaper");
            intent.putExtra("url", Properties.WALLPAPER_H5_URL);
            startActivity(intent);
        } else {
            Intent intent = new Intent(WrapperImpl.getInstance().getContext(),
                    WallpaperActivity.class);
            intent.putExtra("islocal", false);
            startActivity(intent);
        }
    }

    /**
     * 主题所有列表
     */
    private void startThemeListActivity() {
        Context context = getActivity();

        Intent intent = new Intent(context, ThemeActivity.class);
        context.startActivity(intent);
    }

    /*
     * 锁屏列表
     */
    private void startLockscreenActivity() {
        Context context = getActivity();

        Intent intent = new Intent(context, LockScreenActivity.class);
        context.startActivity(intent);
    }

    /*
     * 字体页面
     */
    private void startFontActivity() {
        // Same choice between the H5 page and the native screen as the wallpaper list, driven by
        // Properties.IS_FONT_H5.
        if (Properties.IS_FONT_H5) {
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

    /*
     * 铃声H5界面
     */
    private void startRingtoneActivity() {
        // Only an H5 page exists here, so with IS_RINGTONE_H5 false a tap on the ringtone shortcut
        // opens nothing.
        if (Properties.IS_RINGTONE_H5) {
            Intent intent = new Intent(WrapperImpl.getInstance().getContext(), H5Activity.class);
            intent.putExtra("title", getString(R.string.title_ringtone));
            intent.putExtra("mode", "onlineringtone");
            intent.putExtra("url", Properties.RINGTONE_H5_URL);
            startActivity(intent);
        }
    }

    /**
     * 设置
     */
    private void startSettingsActivity() {
        Context context = getActivity();

        Intent intent = new Intent(context, SettingsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Picks the prompt text from a wrapper flag and leaves the view otherwise unchanged.
     */
    private void updateThemePromptView(ListPromptView view) {
        if (WrapperImpl.getInstance().isAlphaGoLockscreen()) {
            // AlphaGo 主题
            view.setPromptText(R.string.detaile_recommend_title);
        } else {
            view.setPromptText(R.string.title_commend_theme);
        }
    }

    /**
     * Binds a theme row at a list position, allowing for single banner rows mixed in.
     * estimateBannerCnt is (position - 4) / 6, capped at the size of singleBannerList, and the
     * theme row index is position - 4 minus that count. For position 10 with at least one single
     * banner, the count is 1 and the row index is 5, so items start at 5 * MAX_THEME_ITEM.
     */
    private void updateThemeView(int position, MainListItemView view) {
        // Created on first use and then shared by every theme row.
        if (mThemeItemClickListener == null) {
            mThemeItemClickListener = new MainListItemView.ItemClickListener() {

                @Override
                public void onItemClicked(BaseInfo themeitem) {

                    // Items named "广告" open a fixed web address through ACTION_VIEW instead of
                    // theme detail.
                    if (themeitem.waresname.equals("广告")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri
                                .parse("http://cdn.example/appstore/files/20180412/20180412163100.apk");
                        intent.setData(content_url);
                        startActivity(intent);
                    } else {
                        ThemeManager.getInstance().startThemeDetailActivity(getActivity(),
                                (ThemeInfo) themeitem, "online");
                    }
                }
            };
        }
        // 多少行banner
        int estimateBannerCnt = (position + 1 - 5) / SINGLE_BANNER_POSITION;
        int realBannerCnt = (estimateBannerCnt <= this.singleBannerList.size()) ? estimateBannerCnt
                : this.singleBannerList.size();
        int firstindex = 4;
        int index = position - firstindex - realBannerCnt;
        ArrayList<ThemeInfo> themedata = mDataPool.getThemeInfos(200);
        int count = ((themedata == null) ? 0 : themedata.size());

        int fstindex = index * MainListItemView.MAX_THEME_ITEM;
        // A row past the end of the theme data updates no items and only gets the click listener.
        if (count > fstindex) {
            int i = 0;
            for (; i < MainListItemView.MAX_THEME_ITEM && (fstindex) < count; i++, fstindex++) {
                ThemeInfo info = themedata.get(fstindex);

                // Items whose waresname is "广告" take their slot without a cover image, so a tap
                // opens the ad. They are still written to the behavior log below.
                if (!info.waresname.equals("广告")) {
                    Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(info.cover_url,
                            mImageCallback);
                    view.updateItem(i, info, bmp);
                } else {
                    view.updateItem(i, info, null);
                }

                // 存入行为日志
                try {
                    BehaviorLogManager.getInstance().addBehaviorEx(
                            new BehaviorEx(7, info.uid + ",0"));
                } catch (Exception e) {
                }
            }
            // Clears the leftover slots of a partial last row, so a recycled view shows no stale
            // themes.
            if (i < MainListItemView.MAX_THEME_ITEM) {
                for (; i < MainListItemView.MAX_THEME_ITEM; i++) {
                    view.updateItem(i, null, null);
                }
            }
            // fstindex equals count only when this row used the final theme, and that row then
            // gets the larger bottom padding.
            if (fstindex == count) {
                view.setPaddingBottom(mTopBottomPadding);
            } else {
                view.setPaddingBottom(mNormalPadding);
            }
        }
        view.setOnItemClickListener(mThemeItemClickListener);
    }

    /**
     * Layout by position: 0 is the shortcut row, 1 the center banner row, 2 a slot image and 3 the
     * prompt row. After those comes one row per MAX_WALLPAPER_ITEM wallpapers from
     * getWallpaperInfos(1300). The adapter holds no data of its own, and each bind reads DataPool
     * and the fragment's banner lists.
     */
    private class MainOnlineAdapter extends BaseAdapter {

        private static final int CENTER_BANNER_POSITION = 1;
        private static final int SLOT_POSITION = 2;

        private static final int TOP_BANNER_POSITION = 0;

        private static final int THEME_PROMPT_POSITION = 3;

        private static final int TOP_SHORTCUT_POSITION = 0;

        private static final int CENTER_BANNER_CNT = 1;
        private static final int SLOT_CNT = 1;

        private static final int TOP_BANNER_ITEM_CNT = 1;
        private static final int TOP_SHORTCUT_ITEM_CNT = 1;

        private static final int PROMPT_ITEM_CNT = 1;

        private static final int TYPE_PROMPT = 0;
        private static final int TYPE_WALLPAPER_ITEM = 1;

        private static final int TYPE_SHORTCUT = 2;
        private static final int TYPE_CENTER_BANNER = 3;
        private static final int TYPE_SLOT = 4;

        /**
         * Must cover every value getItemViewType returns (five here), because ListView requires
         * each view type to be below the type count.
         */
        private int TYPE_CNT = 5;

        public MainOnlineAdapter() {
        }

        @Override
        public int getCount() {
            return 4/* 主题推荐以上的项 */
                    + getWallItemCnt();
        }

        /**
         * Rounds the wallpaper count up to whole rows. With a row width of 2, 7 wallpapers give
         * (7-1)/2 + 1 = 4 rows. A null list gives 0 rows. An empty list gives (-1)/2 + 1 = 1 row,
         * since Java division truncates toward zero, so one blank wallpaper row appears.
         */
        private int getWallItemCnt() {
            ArrayList<WallpaperInfo> datas = mDataPool
                    .getWallpaperInfos(1300);
            return ((datas == null) ? 0 : ((datas.size() - 1) / MainListItemView.MAX_WALLPAPER_ITEM) + 1);
        }

        /**
         * Uses the same rounding for themes, with an explicit zero case so no themes means no
         * rows.
         */
        private int getThemeItemCnt() {
            int themecnt = this.getThemeCount();
            return (themecnt == 0 ? 0 : ((themecnt - 1) / MainListItemView.MAX_THEME_ITEM) + 1);
        }

        private int getThemeCount() {
            ArrayList<ThemeInfo> themedata = mDataPool.getThemeInfos(200);
            return ((themedata == null) ? 0 : themedata.size());
        }

        /**
         * Rows carry no item objects or ids. getView binds them from DataPool by position.
         */
        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {

            return 0;
        }

        /**
         * Casts convertView to the class for its view type. This holds because ListView passes
         * back only views of the same type, and getItemViewType gives each position a fixed type.
         * Each branch then rebinds the row from current data.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View retView = null;
            int type = getItemViewType(position);
            Context context = getActivity();

            if (type == TYPE_SHORTCUT) {
                ListShortcutView view = (ListShortcutView) convertView;
                if (view == null) {
                    view = new ListShortcutView(context);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                }

                // Runs on every bind, so the DataPool models list is cleared and refilled each
                // time this row is shown.
                updateTopShortcutView(view);
                retView = view;
            } else if (type == TYPE_CENTER_BANNER) {

                ListCenterBannerView view = (ListCenterBannerView) convertView;
                if (view == null) {
                    view = new ListCenterBannerView(context);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                    view.setBannerClickListener(mCenterBannerClickListener);
                }
                updateCenterBannerView(view);
                retView = view;
            }

            else if (type == TYPE_SLOT) {
                // The slot image is set only when the view is created, and reused views keep it.
                ImageView view = (ImageView) convertView;
                if (view == null) {
                    view = new ImageView(getActivity());
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.ts_mainlist_slot));
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setLayoutParams(lp);
                    view.setPadding(0, getResources().getDimensionPixelSize(
                            R.dimen.main_list_center_banner_toppadding), 0, 0);

                }

                retView = view;

            } else if (type == TYPE_PROMPT) {
                ListPromptView view = (ListPromptView) convertView;
                if (view == null) {
                    view = new ListPromptView(context);
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                            AbsListView.LayoutParams.MATCH_PARENT,
                            AbsListView.LayoutParams.WRAP_CONTENT);
                    view.setLayoutParams(lp);
                }
                updateThemePromptView(view);

                retView = view;
            }
            // 每行2张壁纸
            else if (type == TYPE_WALLPAPER_ITEM) {
                MainListItemView view = (MainListItemView) convertView;
                if (view == null) {
                    view = (MainListItemView) mInflator.inflate(
                            R.layout.ts_main_list_item_view_layout, parent, false);
                    view.setOnItemClickListener(mWallpaperItemClickListener);
                    view.setMaxItemCount(MainListItemView.MAX_WALLPAPER_ITEM);
                }

                ArrayList<WallpaperInfo> array = mDataPool
                        .getWallpaperInfos(1300);

                // getWallItemCnt returns 0 for a null list, so a wallpaper row is bound only when
                // the list exists.
                int cnt = array.size();

                // Positions from 4 up map to wallpaper groups. Position 4 covers indices 0 to
                // MAX_WALLPAPER_ITEM - 1, position 5 the next group, and so on.
                int index = (position - 4) * MainListItemView.MAX_WALLPAPER_ITEM;
                int i = 0;
                for (; i < MainListItemView.MAX_WALLPAPER_ITEM && index + i < cnt; i++) {
                    WallpaperInfo info = array.get(index + i);
                    Bitmap bmp = BitmapUtil.getInstance().getBitmapAsync(
                            info.cover_url, mImageCallback);

                    // Also requests the full image at info.url with a separate callback. Its
                    // isNeedToDecode answers false and its success handler recycles the bitmap it
                    // gets. A bitmap returned at once is recycled too, so nothing from this
                    // request is displayed.
                    Bitmap preloadBitmap = BitmapUtil.getInstance().getBitmapAsync(
                            info.url, new AsynTaskManager.ImageLoadCallBack() {
                                @Override
                                public boolean isNeedToDecode(String imageUrl) {
                                    return false;
                                }

                                @Override
                                public void onImageLoadSuccess(String url, Bitmap bitmap) {
                                    //防止图片下载成功后,没有回收bitmap
                                    if(null != bitmap && !bitmap.isRecycled()){
                                        bitmap.recycle();
                                    }
                                }

                                @Override
                                public void onImageLoadFailed(String url, String fail_reason) {

                                }

                                @Override
                                public String getCaller() {
                                    return "preload";
                                }
                            });
                    if (preloadBitmap != null && !preloadBitmap.isRecycled())
                        preloadBitmap.recycle();

                    view.updateItem(i, info, bmp);

                    // 存入行为日志
                    try {
                        BehaviorLogManager.getInstance().addBehaviorEx(
                                new BehaviorEx(7, info.uid + ",1"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Clears the unused slots of a partial last row, for example the second slot of
                // the fourth row when 7 wallpapers fill rows of 2.
                if (i < MainListItemView.MAX_WALLPAPER_ITEM) {
                    for (; i < MainListItemView.MAX_WALLPAPER_ITEM; i++) {
                        view.updateItem(i, null, null);
                    }
                }

                view.setShowTitle(false);
                if (position == 0) {
                    view.setPaddingTop(mTopBottomPadding);
                } else {
                    view.setPaddingTop(0);
                }

                // Only the final position gets the larger bottom padding.
                if (position == getCount() - 1) {
                    view.setPaddingBottom(mTopBottomPadding);
                } else {
                    view.setPaddingBottom(mNormalPadding);
                }
                retView = view;

            }

            return retView;
        }

        /**
         * Positions 0 to 3 map to their own header types, and every later position is a wallpaper
         * row. Position 0 resolves to the shortcut row because that check comes first.
         */
        @Override
        public int getItemViewType(int position) {
            if (TOP_SHORTCUT_POSITION == position) {

                return TYPE_SHORTCUT;
            } else if (CENTER_BANNER_POSITION == position) {
                return TYPE_CENTER_BANNER;
            } else if (SLOT_POSITION == position) {
                return TYPE_SLOT;
            } else if (THEME_PROMPT_POSITION == position) {
                return TYPE_PROMPT;
            } else {
                return TYPE_WALLPAPER_ITEM;
            }

        }

        @Override
        public int getViewTypeCount() {
            return TYPE_CNT;
        }

    }

}
