/*
 * Shows today's information list in a RecyclerView, with one banner ad spliced in. onCreate first
 * asks PermissionUtils for phone-state and storage access, and only its success callback runs
 * initView, which builds the screen and queries the server for today's date. The result fills
 * mDateInfos and then loadAD requests a banner. When the banner arrives, an ad row is inserted
 * into the list and the banner is entered in the adapter's position map.
 */
package com.zz.calendar;

import android.Manifest;
import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.llcalendar.R;
import com.xlad.sdk.Banner;
import com.xlad.sdk.BannerListener;
import com.zz.calendar.adapter.DateInfoAdapter;
import com.zz.calendar.net.Net;
import com.zz.calendar.net.params.RspQueryDate;
import com.zz.calendar.utils.PermissionUtils;
import com.zz.calendar.utils.UiKit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CalendarAC extends Activity{
    RecyclerView mInfoList;
    ImageView mIvBack;
    TextView mTvTitle;
    DateInfoAdapter mDateInfoAdapter;
    /**
     * Always changed in place (clear, addAll, remove, add) and followed by notifyDataSetChanged.
     */
    List<RspQueryDate.DateInfo> mDateInfos = new ArrayList<>();
    /**
     * Banners currently placed in the list; loadAD pauses and drops the earlier ones before
     * loading a new one.
     */
    private List<Banner> mAdList = new ArrayList<>();
    private PermissionUtils mPermissionUtils;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPermissionUtils = new PermissionUtils(this, new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionUtils.OnRequestListener() {
            @Override
            public void permissionOK() {
                // The layout is set only after permission succeeds, so the view fields stay null
                // until then.
                initView();
            }
        });
        mPermissionUtils.checkPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // PermissionUtils gets the result here because it holds the listener that starts initView.
        mPermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initView(){
        setContentView(R.layout.llib_ac_calendar);
        mInfoList = (RecyclerView)findViewById(R.id.list_date_info);
        mIvBack = (ImageView)findViewById(R.id.iv_back);
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTvTitle.setText("资讯");
        mInfoList.setLayoutManager(new LinearLayoutManager(this));
        Map<Integer,Integer> layoutIds = new HashMap<>();
        // Key 1 is the layout for ad rows, whose placeholders are created below with showType 1.
        layoutIds.put(0,R.layout.item_date_info);
        layoutIds.put(1,R.layout.item_date_info_adv);
        mDateInfoAdapter = new DateInfoAdapter(this,layoutIds,mDateInfos);
        mInfoList.setAdapter(mDateInfoAdapter);
        // Today's date in yyyyMMdd form, in the device's time zone, is the key for the query.
        String date = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis()));
        new Net().queryDay(date, new Net.NetModelCallBack() {
            @Override
            public void querySuccess(List<RspQueryDate> dateInfoList) {
                // A null or empty result leaves the current list as it is, and queryFail below
                // leaves it untouched too.
                if(dateInfoList == null || dateInfoList.isEmpty()){
                    return;
                }else{
                    List<RspQueryDate.DateInfo> newDateInfos = new ArrayList<>();
                    List<RspQueryDate.DateInfo> xingzuoList = new ArrayList<>();
                    for(RspQueryDate r : dateInfoList){
                        if(r.body != null){
                            // Entries whose model is "xingzuo" go to a separate list and are kept
                            // out of the displayed rows; entries with no body are skipped.
                            if("xingzuo".equals(r.model)){
                                xingzuoList.add(r.body);
                            }else {
                                if("history".equals(r.model)){
                                    // History entries are given the fixed heading "历史上的今天".
                                    r.body.type_name = "历史上的今天";
                                }
                                newDateInfos.add(r.body);
                            }
                        }
                    }
                    // The list is replaced rather than appended, so a repeated query doesn't
                    // duplicate rows; ad rows are added back by loadAD.
                    mDateInfos.clear();
                    mDateInfos.addAll(newDateInfos);
                    mDateInfoAdapter.notifyDataSetChanged();
                    loadAD();
                }

            }

            @Override
            public void queryFail(String msg) {

            }
        });
    }

    private void loadAD(){
        // Nothing is loaded when LlibCalendar.init was given an empty ad id.
        if(!TextUtils.isEmpty(LlibCalendar.mBannerAdId)) {
            for (Banner ad : mAdList) {
                ad.onPause();
            }
            mAdList.clear();
            int adWidth = (int) (UiKit.getDisplayWidth(this) - UiKit.dpToPx(this, 30));
            // Ad size is the screen width less 30dp, with the height at 1280:720; a 1080 px screen
            // with a 90 px margin gives 990 by 556.
            int adHeight = (int) (1.0 * adWidth / 1280 * 720);
            Banner banner = new Banner(this);
            BannerListener listener = new BannerListener() {
                @Override
                public void onReceive(String s) {
                    Log.d("req_ad","onReceive:"+s);
                    // Earlier ad placeholders (showType 1) are removed first, walking backwards so
                    // that a removal doesn't shift indexes still to be visited.
                    for(int i=mDateInfos.size()-1;i>=0;i--){
                        if(mDateInfos.get(i).showType == 1){
                            mDateInfos.remove(i);
                        }
                    }
                    mAdList.clear();
                    mAdList.add(banner);
                    mDateInfoAdapter.mAdViewPositionMap.clear();
                    for(int i=0;i<mAdList.size();i++){
                        // Ads go at positions 1, 4, 7 and so on; with a single banner only
                        // position 1 is used, and only if the list already has at least two rows.
                        int pos = i * 3 + 1;
                        if(pos < mDateInfos.size()){
                            mDateInfoAdapter.mAdViewPositionMap.put(pos,mAdList.get(i));
                            RspQueryDate.DateInfo dateInfo = new RspQueryDate.DateInfo();
                            dateInfo.showType = 1;
                            // A blank DateInfo with showType 1 holds the ad's slot, so list
                            // positions match the keys of mAdViewPositionMap.
                            mDateInfos.add(pos,dateInfo);
                        }
                    }
                    mDateInfoAdapter.notifyDataSetChanged();
                }

                @Override
                public void onError(String code, String msg) {
                    Log.d("req_ad","onError:"+code+"  s1:"+msg);
                }

                @Override
                public void onShow(String s) {
                    Log.d("req_ad","onShow:"+s);
                }

                @Override
                public void onClick(String s) {
                    Log.d("req_ad","onClick:"+s);
                }

                @Override
                public void onClose(String s) {
                    Log.d("req_ad","onClose:"+s);
                }
            };
            banner.setAdLoadListener(listener);
            banner.loadAd(LlibCalendar.mBannerAdId, adWidth, adHeight);
        }
    }
}
