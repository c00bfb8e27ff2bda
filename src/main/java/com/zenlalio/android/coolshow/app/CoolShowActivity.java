/*
 * Runs the app's main screen. onCreate inflates the layout, wires the settings and search icons,
 * and reaches init either directly or after a prompt is accepted. init shows an optional welcome
 * view, then has a short-lived thread post a 200 ms delayed task to the main thread. That task
 * builds the one-page pager in initUI, runs lazyInitMainThread, and hands lazyInitAsync to a
 * one-message HandlerThread. mUIHandler sequences welcome dismissal and then the update check, and
 * mHandler restarts a named service every ten minutes until onDestroy clears it.
 */
package com.zenlalio.android.coolshow.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.libzkad.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;
import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.conn.behavior.BehaviorEx;
import com.quadetia.themestore.conn.behavior.BehaviorLogManager;
import com.quadetia.themestore.conn.behavior.DeviceInfo;
import com.quadetia.themestore.conn.behavior.DeviceInfo2;
import com.quadetia.themestore.conn.behavior.PollingManager;
import com.quadetia.themestore.data.AppInfo;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.quadetia.themestore.download.DownloadManager;
import com.quadetia.themestore.manager.ActivityManager;
import com.quadetia.themestore.manager.AdsManager;
import com.quadetia.themestore.manager.BusinessManager;
import com.quadetia.themestore.manager.HttpManager;
import com.quadetia.themestore.manager.InAppBillingManager;
import com.quadetia.themestore.manager.ReceiverCenter;
import com.quadetia.themestore.manager.UpdateCenter;
import com.quadetia.themestore.service.KillNotificationsService;
import com.quadetia.themestore.service.MainService;
import com.quadetia.themestore.utils.LogEx;
import com.quadetia.themestore.utils.Utils;
import com.quadetia.themestore.view.LocalFragment;
import com.quadetia.themestore.view.LoginActivity;
import com.quadetia.themestore.view.OnlineFragment;
import com.quadetia.themestore.view.OnlineFragment2;
import com.quadetia.themestore.view.SearchActivity;
import com.quadetia.themestore.view.SettingsActivity;
import com.quadetia.themestore.view.WelcomeView;
import com.quadetia.themestore.view.theme.ThemeActivity;
import com.quadetia.themestore.view.wallpaper.WallpaperActivity;
import com.quadetia.themestore.view.widget.ActionBarUtil;

import java.util.Arrays;

public class CoolShowActivity extends FragmentActivity {
	/**
	 * Set true only at the end of lazyInitAsync, and both lazy init methods return at once when it
	 * is true; being static, it makes later instances in the same process skip that setup.
	 */
	private static boolean mIsInited = false;
	/**
	 * Its length is the pager's page count and also sizes mTabTextViews; initUI reassigns it to
	 * another one-element array, so both lengths stay 1 and setTabSelector never indexes past the
	 * array.
	 */
	private static int[] TITLE_RES_IDS = new int[] {R.string.app_name };

	private ViewGroup mRootView;
	private WelcomeView mWelcomeView;
	private TextView[] mTabTextViews = new TextView[TITLE_RES_IDS.length];
	private ViewPager mViewPager = null;
	private PagerAdapter mPagerAdapter = null;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 means the first press
	 * always shows the toast.
	 */
	private long exitTime = 0;

	/**
	 * Replaced in onCreate by Utils.isOnlineEdition(); it picks local or online tab and fragment,
	 * and gates analytics, billing and background services.
	 */
	private boolean mHasOnlineFunction = true;
	/** Static like mIsInited: behavior logging is set up once per process, for every instance. */
	private static boolean mIsBehaviorEnabled = false;
	/**
	 * Written in onResume and read in onPause to measure how long the screen stayed visible.
	 */
	private long mStartTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogEx.d("MainActivity onCreate");
		super.onCreate(savedInstanceState);
		ActivityManager.addActivity(this);
		getWindow().setBackgroundDrawable(null);
        
		Intent intent = new Intent(this, KillNotificationsService.class);
		// mConnection also calls startService on this service once bound, so it keeps running
		// after onDestroy unbinds.
		bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

		// Inflated with no parent so mRootView is the layout's own root, which init later adds the
		// welcome view to.
		mRootView = (ViewGroup) getLayoutInflater().inflate(com.exquisite.theme.R.layout.ts_activity_main, null, false);
		setContentView(mRootView);
		ImageView personalIcon = (ImageView) findViewById(com.exquisite.theme.R.id.personal);
		personalIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CoolShowActivity.this, SettingsActivity.class));
			}
		});

		ImageView searchIcon = (ImageView) findViewById(com.exquisite.theme.R.id.search);
		searchIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CoolShowActivity.this, SearchActivity.class));
			}
		});
		if (WrapperImpl.getInstance().isDingkai()) {
			// INVISIBLE rather than GONE, so the icon keeps its space in the header.
			searchIcon.setVisibility(View.INVISIBLE);
		}

		mHasOnlineFunction = Utils.isOnlineEdition();
		{
			// Both branches end in checkPermissions; the prompt branch only gets there from the
			// accept callback, so init and the whole lazy setup wait until the user accepts.
			if (!Utils.isShowPermissionDialog()) {
				checkPermissions();
			} else {
				ActionBarUtil.setPrompt(this, getString(com.exquisite.theme.R.string.quit), getString(com.exquisite.theme.R.string.accept), getString(com.exquisite.theme.R.string.prompt), getString(com.exquisite.theme.R.string.prompt_permission), getString(com.exquisite.theme.R.string.checkboxtitle), null, new Runnable() {
					@Override
					public void run() {
						// Posting through mUIHandler runs checkPermissions on the main thread
						// whatever thread calls the callback, which matters because init touches
						// views.
						mUIHandler.post(new Runnable() {
							@Override
							public void run() {
								checkPermissions();
							}
						});
					}
				});
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		mStartTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if(mIsBehaviorEnabled){
			// Behavior entry type 19 carries the visible time in milliseconds as text, e.g.
			// resumed at 10000 and paused at 25000 gives "15000"; nothing is logged until
			// lazyInitMainThread has enabled logging.
			BehaviorLogManager.getInstance().addBehaviorEx(new BehaviorEx(19, "" + (System.currentTimeMillis()-mStartTime)));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.removeActivity(this);
		// The billing connection is bound only when this instance ran lazyInitAsync in online
		// mode; unbinding something not bound throws IllegalArgumentException, which the empty
		// catch absorbs.
		try { unbindService(InAppBillingManager.getInstance().mServiceConn); } catch(Exception e){}
		try { unbindService(mConnection); } catch(Exception e){}
		UpdateCenter.getInstance().unregisterDownloadApkReceiver(this);

		// Pending welcome and update messages are dropped so mUIHandler does not touch
		// mWelcomeView or start an update check after the activity is gone.
		mUIHandler.removeMessages(MSG_WELCOME_GONE);
		mUIHandler.removeMessages(MSG_CHECK_UPDATE);
		// Ends the MService restart cycle, which would keep this activity alive.
		mHandler.removeMessages(0);
		System.gc();
	}

	/**
	 * Requests nothing itself; both paths from onCreate end up in init through here.
	 */
	private void checkPermissions() {
		init();
	}

	private void init() {
		// mAjaxParams can be null, and the language is added only when it exists.
		if(HttpManager.getInstance().mAjaxParams != null) {
			HttpManager.getInstance().mAjaxParams.put("language", WrapperImpl.getInstance().getLanguage());
		}

		findViewById(com.exquisite.theme.R.id.starview).setVisibility(View.GONE);
		// The listener lets WelcomeView reschedule its own dismissal; removing the pending message
		// first means the new delay replaces the 3000 ms default instead of adding a second
		// dismissal.
		mWelcomeView = new WelcomeView(this, new WelcomeView.WelcomeGoneListener() {
			@Override
			public void onWelcomeGoneDelayed(long timeMills) {
				mUIHandler.removeMessages(MSG_WELCOME_GONE);
				mUIHandler.sendEmptyMessageDelayed(MSG_WELCOME_GONE, timeMills);
			}
		});

		// When no welcome is shown, nothing here sends MSG_WELCOME_GONE, so the update check
		// chained after it is not scheduled from this path.
		if (Utils.isShowWelcome()) {
			mRootView.addView(mWelcomeView);
			mUIHandler.sendEmptyMessageDelayed(MSG_WELCOME_GONE, 3000);
		}

		SharedPreferences sp = SharedPreferencesCenter.getInstance().getSharedPreferences();
		// Resets the "IsSetFont" flag on every init; commit writes synchronously on the calling
		// thread.
		sp.edit().putBoolean("IsSetFont", false).commit();

		// The thread only posts a delayed task and ends; all real work runs on the main looper 200
		// ms later.
		new Thread("lazyInit") {
			@Override
			public void run() {
				mUIHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// initUI must build the pager first; lazyInitMainThread then runs on the
						// main thread, and lazyInitAsync runs off it on its own looper.
						initUI();
						lazyInitMainThread();
						// A new HandlerThread is created on each init call, and the handler below
						// quits its looper after its single message.
						HandlerThread ht = new HandlerThread("lazyInitAsync");
						ht.start();
						new Handler(ht.getLooper()) {
							@Override
							public void handleMessage(Message msg) {
								lazyInitAsync();
								super.handleMessage(msg);
								// One message only: the thread ends once it is handled.
								getLooper().quitSafely();
							}
						}.sendEmptyMessage(0);
					}
				}, 200);
			}
		}.start();
	}

	private void lazyInitMainThread() {
		if (mIsInited) {
			return;
		}

		// Offline editions skip all of this, so mIsBehaviorEnabled stays false and onPause logs no
		// durations.
		if(mHasOnlineFunction) {
			AnalyticsConfig.setAppkey(WrapperImpl.getInstance().getContext(), "YOUR_UMENG_APPKEY");
			AnalyticsConfig.setChannel(WrapperImpl.getInstance().getChannel());
			LogEx.d("themestore_" + WrapperImpl.getInstance().getChannel() + WrapperImpl.getInstance().get3rdChannel());

			// 用户行为日志
			PollingManager.getInstance().setApplicationContext(WrapperImpl.getInstance().getContext());
			// The same tag is built for polling and both device info records: "themestore_" +
			// channel + third-party channel, e.g. channel "a" and "b" give "themestore_ab".
			PollingManager.getInstance().start("themestore_" + WrapperImpl.getInstance().getChannel() + WrapperImpl.getInstance().get3rdChannel());

			BehaviorLogManager.getInstance().setApplicationContext(WrapperImpl.getInstance().getContext());
			DeviceInfo.setDeviceInfo(WrapperImpl.getInstance().getDeviceInfo().getIMEI(), "themestore_" + WrapperImpl.getInstance().getChannel() + WrapperImpl.getInstance().get3rdChannel(), 
					WrapperImpl.getInstance().getDeviceInfo().getAndroidVersion(), 
					WrapperImpl.getInstance().getDeviceInfo().getProductModel());
			DeviceInfo2.setDeviceInfo(WrapperImpl.getInstance().getDeviceInfo().getIMEI(), "themestore_" + WrapperImpl.getInstance().getChannel() + WrapperImpl.getInstance().get3rdChannel(), 
					WrapperImpl.getInstance().getDeviceInfo().getAndroidVersion(), 
					WrapperImpl.getInstance().getDeviceInfo().getProductModel(),
					WrapperImpl.getInstance().getDeviceInfo().getNetworkOperatorName(),
					WrapperImpl.getInstance().getDeviceInfo().getNetworkType());
			// Entry type 0 is queued after the device info is set and before the device info
			// record is sent.
			BehaviorLogManager.getInstance().addBehaviorEx(new BehaviorEx(0, ""));
			BehaviorLogManager.getInstance().deviceInfo2Behavior(new DeviceInfo2(WrapperImpl.getInstance().getDeviceInfo().getIMEI(), "themestore_" + WrapperImpl.getInstance().getChannel() + WrapperImpl.getInstance().get3rdChannel(), 
					WrapperImpl.getInstance().getDeviceInfo().getAndroidVersion(), 
					WrapperImpl.getInstance().getDeviceInfo().getProductModel(),
					WrapperImpl.getInstance().getDeviceInfo().getNetworkOperatorName(),
					WrapperImpl.getInstance().getDeviceInfo().getNetworkType()));
			// Set only after context and device info are in place, so onPause's duration entries
			// always follow this setup.
			mIsBehaviorEnabled = true;
			if (Utils.isShowWelcome()) {
				// Type 5 is queued only when the welcome view was shown.
				BehaviorLogManager.getInstance().addBehaviorEx(new BehaviorEx(5, ""));
			}

			AdsManager.getInstance().loadMultiAds();
		}
	}

	private void lazyInitAsync() {
		if (mIsInited) {
			return;
		}

		if(mHasOnlineFunction) {
			//Add Google Play billing
			Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
			// An explicit package is required to bind a service by action on Android 5.0 and
			// later.
			serviceIntent.setPackage("com.android.vending");
			// Bound from the background thread using the shared billing manager's connection, the
			// same object onDestroy unbinds.
			bindService(serviceIntent, InAppBillingManager.getInstance().mServiceConn, Context.BIND_AUTO_CREATE);

			BusinessManager.getInstance().loadNotification();
			// Posted to the main looper because this HandlerThread quits right after this method
			// returns; initJobs runs 1000 ms later.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					DownloadManager.getInstance().mDownloadDBProvider.initJobs();
				}
			}, 1000);
			sendBroadcast(new Intent(this, ReceiverCenter.class));
			startService(new Intent(this, MainService.class));

			try {
				Intent intent = new Intent();
				// The service is named only by a string, so a failure to start it is caught and
				// printed instead of crashing init.
				intent.setClassName(getPackageName(), "com.main.svr.MService");
				startService(intent);
				// 10 * 60 * 1000 = 600000 ms; mHandler then restarts the service and reschedules
				// itself at the same interval.
				mHandler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
		// Set even in the offline edition, so any later instance skips both lazy methods.
		mIsInited = true;
	}

	private void initUI() {
		// In wallpaper builds the online tab shows the app's label instead of its layout text.
		if (WrapperImpl.getInstance().isWallpaper()) {
			TextView onlinetext = (TextView) findViewById(com.exquisite.theme.R.id.ts_main_tab_online);
			onlinetext.setText(Utils.getAppName(this));
		}

		// Exactly one of the two tab text views stays visible; the one kept is the view
		// initTabViews binds to tab 0.
		if(!mHasOnlineFunction){
			TITLE_RES_IDS = new int[]{com.exquisite.theme.R.string.title_local};
			TextView onlinetext = (TextView) findViewById(com.exquisite.theme.R.id.ts_main_tab_online);
			onlinetext.setVisibility(View.GONE);
		} else {
			TITLE_RES_IDS = new int[]{R.string.app_name};
			TextView localText = (TextView) findViewById(com.exquisite.theme.R.id.ts_main_tab_local);
			localText.setVisibility(View.GONE);
		}
		Utils.setStatusBarstyle(this);

		mViewPager = (ViewPager) findViewById(com.exquisite.theme.R.id.pager);
		// Created after TITLE_RES_IDS is reassigned so getCount sees the final array.
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(mPageChangeListener);
		initTabViews();

		// ShortcutManager exists only from API 25, so older devices get no launcher shortcuts.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
			ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

			Intent intent_theme = new Intent(this, ThemeActivity.class);
			intent_theme.setAction(Intent.ACTION_VIEW);
			intent_theme.putExtra("islocal", true);
			ShortcutInfo shortcut_theme = new ShortcutInfo.Builder(this, "local_theme")
					.setShortLabel(getString(com.exquisite.theme.R.string.title_local_theme))
					.setLongLabel(getString(com.exquisite.theme.R.string.title_local_theme))
					.setIcon(Icon.createWithResource(this, com.exquisite.theme.R.drawable.ts_shortcut_local_theme))
					.setIntent(intent_theme).build();

			Intent intent_wallpaper = new Intent(this, WallpaperActivity.class);
			intent_wallpaper.setAction(Intent.ACTION_VIEW);
			intent_wallpaper.putExtra("islocal", true);
			ShortcutInfo shortcut_wallpaper = new ShortcutInfo.Builder(this, "local_wallpaper")
					.setShortLabel(getString(com.exquisite.theme.R.string.title_local_wallpaper))
					.setLongLabel(getString(com.exquisite.theme.R.string.title_local_wallpaper))
					.setIcon(Icon.createWithResource(this, com.exquisite.theme.R.drawable.ts_shortcut_local_wallpaper))
					.setIntent(intent_wallpaper).build();

			// Replaces the whole dynamic shortcut list each time, so repeated launches reuse the
			// two ids and add no duplicates.
			shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut_wallpaper, shortcut_theme));
		}

		// Opens the login screen on top of the main screen in isAlphaGoE builds.
		if (WrapperImpl.getInstance().isAlphaGoE()) {
			startActivity(new Intent(this, LoginActivity.class));
		}
	}

	private static final int MSG_WELCOME_GONE = 1001;
	private static final int MSG_CHECK_UPDATE = 1;
	/**
	 * Runs on the main looper. MSG_WELCOME_GONE removes the welcome view and schedules
	 * MSG_CHECK_UPDATE 1000 ms later, so with the 3000 ms default the update check starts about 4
	 * seconds after init.
	 */
	private Handler mUIHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_WELCOME_GONE:
					mWelcomeView.setVisibility(View.GONE);
					mRootView.removeView(mWelcomeView);
					mUIHandler.sendEmptyMessageDelayed(MSG_CHECK_UPDATE, 1000);
					break;
				case MSG_CHECK_UPDATE:
					// isAlphaGoUni builds never check for updates.
					if (!WrapperImpl.getInstance().isAlphaGoUni()) {
						UpdateCenter.getInstance().checkUpdate(mCheckVersionCallback);
					}
					break;
			}
			super.handleMessage(msg);
		};
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The local tab maps to 0 and every other tab to the last page, which is 0 when the
			// online page is the only one.
			int i = 0;
			if(v.getId() == com.exquisite.theme.R.id.ts_main_tab_local) {
				i = 0;
			} else {
				i = mPagerAdapter.getCount() - 1;
			}
			setTabSelector(i);

		}
	};

	/**
	 * Serves a single page whose fragment depends on edition and build flavour, with titles read
	 * from the static TITLE_RES_IDS.
	 */
	private class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Any position other than 0 returns null; getCount is 1, so only position 0 is asked
			// for.
			Fragment fragment = null;
			switch (position) {
				case 0:
					if(!mHasOnlineFunction) {
						fragment = LocalFragment.getInstance();
					} else {
						if (!WrapperImpl.getInstance().isWallpaper()) {
							fragment = OnlineFragment.getInstance();
						} else {
							fragment = OnlineFragment2.getInstance();
						}
					}
					break;

				default:
					break;
			}

			return fragment;
		}

		@Override
		public int getCount() {
			return TITLE_RES_IDS.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getString(TITLE_RES_IDS[position]);
		}
	}

	/**
	 * Tab index 0 is bound to whichever tab view initUI left visible, and its clicks go to
	 * mOnClickListener.
	 */
	private void initTabViews() {
		if(!mHasOnlineFunction) {
			mTabTextViews[0] = (TextView) findViewById(com.exquisite.theme.R.id.ts_main_tab_local);
			mTabTextViews[0].setOnClickListener(mOnClickListener);
		} else {
			mTabTextViews[0] = (TextView) findViewById(com.exquisite.theme.R.id.ts_main_tab_online);
			mTabTextViews[0].setOnClickListener(mOnClickListener);
		}
		mPagerAdapter.notifyDataSetChanged();
	}


	private ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			super.onPageScrollStateChanged(state);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override
		public void onPageSelected(int position) {
			setTabSelector(position);
			super.onPageSelected(position);
		}

	};

	/**
	 * Highlights the tab at index and switches the pager to it; every other tab gets the normal
	 * colour and no bold. It runs both from tab clicks and from onPageSelected.
	 */
	private void setTabSelector(int index) {

		for (int i = 0; i < mPagerAdapter.getCount(); i++) {
			if (index == i) {
				mTabTextViews[i].setTextColor(getResources().getColor(com.exquisite.theme.R.color.text_main_title_high_light));
				mTabTextViews[i].getPaint().setFakeBoldText(true);
				mViewPager.setCurrentItem(i);
			}
			else {
				mTabTextViews[i].setTextColor(getResources().getColor(com.exquisite.theme.R.color.text_main_title));
				mTabTextViews[i].getPaint().setFakeBoldText(false);
			}
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms finishes the activity, e.g. a press at 5000 shows
			// the toast and a press at 6500 finishes, while one at 7500 shows the toast again.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), getString(com.exquisite.theme.R.string.back_toast), Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			// The back key is consumed in both branches, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取到更新信息后下载更新包
	 */
	private UpdateCenter.UpdateCallback mCheckVersionCallback = new UpdateCenter.UpdateCallback() {
		@Override
		public void onSuccess(AppInfo appInfo) {
			// The download receiver is registered only once an update is found; onDestroy
			// unregisters it.
			UpdateCenter.getInstance().registerDownloadApkReceiver(CoolShowActivity.this);
			UpdateCenter.getInstance().downloadUpdateApk(appInfo);
		}
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
		}
	};

	/**
	 * Restarts the named service and re-posts message 0 every 600000 ms for as long as the
	 * activity lives; only onDestroy's removeMessages(0) ends the loop.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try{
                Intent intent = new Intent();
                intent.setClassName(getPackageName(),"com.main.svr.MService");
                startService(intent);
				mHandler.sendEmptyMessageDelayed(0, 10 * 60 * 1000);
			} catch(Exception e) {
				e.printStackTrace();
			}
		};
	};


	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// The binder is cast to KillBinder, so the bound service must return that type;
			// startService makes it a started service, so it stays up after onDestroy unbinds.
			KillNotificationsService killService = ((KillNotificationsService.KillBinder) service).service;
			killService.startService(new Intent(CoolShowActivity.this, KillNotificationsService.class));
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
		}
	};
}
