package com.zz.calendar;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.llcalendar.R;
import com.quadetia.themestore.TestEnv;
import com.xlad.sdk.Banner;
import com.zz.calendar.net.params.RspQueryDate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** News module: the module flag, today's entries, the ad row and the permission gate. */
@RunWith(RobolectricTestRunner.class)
public class CalendarACTest {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application mApp;
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mServer = TestEnv.startServer();
        // static fields outlive the Application of an earlier test
        LlibCalendar.mContext = mApp;
        LlibCalendar.mModuleFlag = false;
        LlibCalendar.mBannerAdId = "news_banner";
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void initTakesTheModuleFlagFromTheServer() throws Exception {
        LlibCalendar.init(mApp, "news_banner", "guanmei");
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LlibCalendar.mModuleFlag;
            }
        });
    }

    @Test
    public void listsTodaysEntriesWithTheAdInSecondPlace() throws Exception {
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        final CalendarAC ac = Robolectric.setupActivity(CalendarAC.class);
        assertEquals("资讯", ac.mTvTitle.getText().toString());
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ac.mDateInfos.size() > 1 && ac.mDateInfos.get(1).showType == 1;
            }
        });
        assertEquals("历史上的今天", ac.mDateInfos.get(0).type_name);
        for (RspQueryDate.DateInfo info : ac.mDateInfos) {
            assertNotEquals("星座", info.type_name);
        }

        RecyclerView list = ac.mInfoList;
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        ViewGroup layAd = (ViewGroup) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.lay_ad);
        Banner banner = ac.mDateInfoAdapter.mAdViewPositionMap.get(1);
        assertSame(banner, layAd.getChildAt(0));
    }

    @Test
    public void noAdRowWithoutAnAdId() throws Exception {
        LlibCalendar.mBannerAdId = "";
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        final CalendarAC ac = Robolectric.setupActivity(CalendarAC.class);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ac.mDateInfos.isEmpty();
            }
        });
        ShadowLooper.idleMainLooper();
        for (RspQueryDate.DateInfo info : ac.mDateInfos) {
            assertEquals(0, info.showType);
        }
    }

    @Test
    public void queriesOnlyOnceThePermissionsAreGranted() throws Exception {
        final CalendarAC ac = Robolectric.setupActivity(CalendarAC.class);
        ShadowActivity.PermissionsRequest request = shadowOf(ac).getLastRequestedPermission();
        assertEquals(3, request.requestedPermissions.length);
        assertNull(ac.mDateInfoAdapter);

        shadowOf(mApp).grantPermissions(PERMISSIONS);
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED};
        ac.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !ac.mDateInfos.isEmpty();
            }
        });
    }

    @Test
    public void serverFailureLeavesTheListEmpty() throws Exception {
        TestEnv.metaData().putString("NEWS_SERVER_URL", "http://localhost:" + mServer.getPort() + "/none/");
        shadowOf(mApp).grantPermissions(PERMISSIONS);
        CalendarAC ac = Robolectric.setupActivity(CalendarAC.class);
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(ac.mDateInfos.isEmpty());
        assertEquals(0, ac.mInfoList.getAdapter().getItemCount());
    }
}
