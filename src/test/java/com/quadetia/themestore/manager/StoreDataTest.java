/*
 * Exercises ThemeManager, WallpaperManager and BusinessManager against the local StubServer and
 * checks what reaches DataPool and the callbacks. setUp drops the singletons and points the
 * wallpaper folder at a new temp directory, so paging state, lists and files start empty in each
 * test. Callbacks are logged as strings in mResults, and next() returns exactly one new entry per
 * load, in order. DataPool lists are keyed by ints: 200 holds online themes, 1300 online
 * wallpapers and 1100 local wallpapers.
 */
package com.quadetia.themestore.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.NotificationInfo;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.utils.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Store data: theme paging, failures, downloaded wallpapers, notices. */
@RunWith(RobolectricTestRunner.class)
public class StoreDataTest {
    private StubServer mServer;
    /** Each callback as "type page num end", or "fail type status main-looper". */
    private final List<String> mResults = new ArrayList<String>();
    /**
     * One instance serves every call. The last field of a failure entry shows whether onFailure
     * ran on the main looper.
     */
    private final ManagerCallback mCallback = new ManagerCallback() {
        @Override
        public void onSuccess(int type, int page, int num, boolean end) {
            mResults.add(type + " " + page + " " + num + " " + end);
        }

        @Override
        public void onFailure(int type, Throwable error, int statusCode, String content) {
            mResults.add("fail " + type + " " + statusCode + " " + (Looper.myLooper() == Looper.getMainLooper()));
        }
    };

    @Before
    public void setUp() throws Exception {
        TestEnv.resetSingletons(DataPool.class, ThemeManager.class, WallpaperManager.class);
        Properties.WALLPAPERS_PATH = Files.createTempDirectory("wp").toString();
        mServer = TestEnv.startServer();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Records the size before waiting, so the entry that arrives during the wait is the one
     * returned. It fails after waitFor's ten seconds.
     */
    private String next() throws Exception {
        final int n = mResults.size();
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return mResults.size() > n;
            }
        });
        return mResults.get(n);
    }

    @Test
    public void onlineThemesAppendPagesUntilServerSaysEnd() throws Exception {
        // 40 themes in pages of 12
        String[] expected = {"200 1 12 false", "200 2 12 false", "200 3 12 false", "200 4 4 true", "200 4 0 true"};
        for (String e : expected) {
            // Repeating the same call moves to the next page, so the page position is kept between
            // calls.
            ThemeManager.getInstance().loadOnlineThemes("", "", "", 1, "", mCallback);
            assertEquals(e, next());
        }
        assertEquals(40, DataPool.getInstance().getThemeInfos(200).size());
        assertEquals("t40", DataPool.getInstance().getThemeInfos(200).get(39).uid);
    }

    @Test
    public void serverDownFailsOnMainLooperAndKeepsThePage() throws Exception {
        // Binding port 0 yields a free port; closing it right away makes connections to that port
        // be refused.
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        TestEnv.pointAt(port);
        ThemeManager.getInstance().loadOnlineThemes("", "", "", 1, "", mCallback);
        // Status 0 means no HTTP response arrived. The list stays empty, and once pointed back at
        // the server the next load is page 1, not page 2.
        assertEquals("fail 200 0 true", next());
        assertTrue(DataPool.getInstance().getThemeInfos(200).isEmpty());

        TestEnv.pointAt(mServer.getPort());
        ThemeManager.getInstance().loadOnlineThemes("", "", "", 1, "", mCallback);
        assertEquals("200 1 12 false", next());
    }

    @Test
    public void downloadedWallpaperReadsBackWithFlag8UntilDeleted() throws Exception {
        WallpaperManager wm = WallpaperManager.getInstance();
        wm.loadOnlineWallpaper("", "new", "", -1, "", mCallback);
        assertEquals("1300 1 12 false", next());
        WallpaperInfo info = DataPool.getInstance().getWallpaperInfos(1300).get(0);
        assertEquals(0, info.flag);

        // The file must already exist in WALLPAPERS_PATH as uid.png before downloadWallpaper.
        // Afterwards flag is 8 and the same object joins list 1100.
        File file = new File(Properties.WALLPAPERS_PATH, info.uid + ".png");
        assertTrue(file.createNewFile());
        wm.downloadWallpaper(info, file);
        assertEquals(8, info.flag);
        assertSame(info, wm.getWallpaperInfo(info.uid));
        assertTrue(DataPool.getInstance().getWallpaperInfos(1100).contains(info));

        // a fresh start: the online entry and the local scan both find the file
        DataPool.getInstance().getWallpaperInfos(1100).clear();
        DataPool.getInstance().getWallpaperInfos(1300).clear();
        TestEnv.resetSingletons(WallpaperManager.class);
        wm = WallpaperManager.getInstance();
        wm.loadOnlineWallpaper("", "new", "", -1, "", mCallback);
        next();
        WallpaperInfo online = DataPool.getInstance().getWallpaperInfos(1300).get(0);
        // The reloaded online entry finds the file by its uid and gets flag 8 and the file back.
        assertEquals(8, online.flag);
        assertEquals(file, online.file);
        wm.loadLocalWallpapers(mCallback);
        // The local scan reports page 0, one item and end true for the single file in the folder.
        assertEquals("1100 0 1 true", next());
        WallpaperInfo local = wm.getWallpaperInfo(info.uid);
        assertEquals(file, local.file);

        // Deleting removes the file and the local entry and resets the online entry's flag and
        // file. A second delete of the same entry returns false.
        assertTrue(wm.deleteWallpaper(local));
        assertFalse(file.exists());
        assertTrue(DataPool.getInstance().getWallpaperInfos(1100).isEmpty());
        assertEquals(0, online.flag);
        assertNull(online.file);
        assertFalse(wm.deleteWallpaper(local));
    }

    @Test
    public void eachNoticeIsANotificationThatBroadcastsItsInfo() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // Expects one posted notification per notice the server returns, four in this case.
        BusinessManager.getInstance().loadNotification();
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(nm).size() == 4;
            }
        });
        HashSet<Integer> codes = new HashSet<Integer>();
        List<String> titles = new ArrayList<String>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // Each contentIntent must be a broadcast to ReceiverCenter with the click action and
            // the NotificationInfo in the "bundle" extra, the shape ReceiverCenterTest sends.
            ShadowPendingIntent pi = shadowOf(n.contentIntent);
            assertTrue(pi.isBroadcast());
            codes.add(pi.getRequestCode());
            Intent intent = pi.getSavedIntent();
            assertEquals("quadetia.themestore.receiver.action.CLICK_NOTIFICATION", intent.getAction());
            assertEquals(ReceiverCenter.class.getName(), intent.getComponent().getClassName());
            NotificationInfo info = (NotificationInfo) intent.getBundleExtra("bundle").get("info");
            titles.add(info.title);
            if (info.event == 3) {
                assertEquals("t03", info.event_data.code);
            }
        }
        // Distinct request codes keep the four pending intents apart. With the same code and an
        // equal intent, Android would return one shared PendingIntent.
        assertEquals(4, codes.size());
        assertTrue(titles.contains("主题商店上新啦") && titles.contains("热门主题：海洋物语"));
    }
}
