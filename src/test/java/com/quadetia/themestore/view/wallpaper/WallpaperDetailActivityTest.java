/*
 * Robolectric tests cover WallpaperDetailActivity and its content view: the page it opens on, how
 * the download-or-use and delete buttons change per wallpaper, downloading and applying, confirmed
 * deletes with both dialog kinds, the video unlock, and saving a bitmap to a file. setUp points
 * Properties.WALLPAPERS_PATH at a wallpapers folder under the app's files dir and resets
 * AdsManager's static flag and slot id, because some tests change them. add() builds a
 * WallpaperInfo and appends it to a DataPool list; a saved entry gets flag 8 and an empty uid.jpg
 * file. open() starts the detail screen with uid and from extras.
 */
package com.quadetia.themestore.view.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.quadetia.themestore.R;
import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.manager.AdsManager;
import com.quadetia.themestore.utils.BitmapUtil;
import com.quadetia.themestore.utils.Properties;
import com.quadetia.themestore.channel.sharp.SharpDialogUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallpaper detail: download, delete, video unlock. */
@RunWith(RobolectricTestRunner.class)
public class WallpaperDetailActivityTest {
    private Application mApp;
    private File mDir;

    @Before
    public void setUp() throws Exception {
        // The pool and BitmapUtil get fresh singletons, so wallpapers added by an earlier test are
        // gone.
        TestEnv.resetSingletons(DataPool.class, BitmapUtil.class);
        mApp = RuntimeEnvironment.getApplication();
        mDir = new File(mApp.getFilesDir(), "wallpapers");
        mDir.mkdirs();
        // The wallpaper folder path is static. Pointing it at mDir keeps every file a test saves
        // or deletes in one place it can check.
        Properties.WALLPAPERS_PATH = mDir.getPath();
        // Tests that need the video lock turn the flag on themselves. The slot id starts non-empty
        // because one test clears it to reach the not-ready path.
        AdsManager.mZKVideoADFlag = false;
        AdsManager.mZKVideoADId = "1004";
    }

    private WallpaperInfo add(int list, String uid, String url, boolean saved) throws Exception {
        WallpaperInfo info = new WallpaperInfo();
        info.uid = uid;
        info.url = url;
        // A saved entry gets flag 8 and an empty uid.jpg in mDir. createNewFile leaves a file that
        // already exists as it is.
        if (saved) {
            info.flag = 8;
            info.file = new File(mDir, uid + ".jpg");
            info.file.createNewFile();
        }
        // Entries are appended, so the order of add() calls sets each wallpaper's page index in
        // the pager.
        DataPool.getInstance().getWallpaperInfos(list).add(info);
        return info;
    }

    private WallpaperDetailActivity open(String uid, String from) {
        // In these tests "new" goes with list 1300 and "local" with list 1100.
        return Robolectric.buildActivity(WallpaperDetailActivity.class, new Intent(mApp,
                WallpaperDetailActivity.class).putExtra("uid", uid).putExtra("from", from)).setup().get();
    }

    private static String used(View v) {
        return ((Button) v.findViewById(R.id.wp_btn_download_or_used)).getText().toString();
    }

    private static int del(View v) {
        return v.findViewById(R.id.wp_btn_del).getVisibility();
    }

    private static void confirmDelete(View v) {
        v.findViewById(R.id.wp_btn_del).performClick();
        // Clicks delete, then the positive button of the newest alert dialog, then runs posted
        // work so the toast and any finish take effect before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void flip(View v, int page) {
        ((ViewPager) v.findViewById(R.id.wp_viewpager)).setCurrentItem(page);
        // Idling runs the work posted by the page change before the buttons are read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void opensOnTappedWallpaperAndFlipChangesButton() throws Exception {
        add(1300, "a", null, false);
        add(1300, "b", null, true);
        View v = open("b", "new").getWindow().getDecorView();
        // b was added second, so the pager opens on page 1. A saved wallpaper shows the apply
        // label and a visible delete button; an unsaved one shows the download label and no
        // delete.
        assertEquals(1, ((ViewPager) v.findViewById(R.id.wp_viewpager)).getCurrentItem());
        assertEquals("应用", used(v));
        assertEquals(View.VISIBLE, del(v));
        flip(v, 0);
        assertEquals("下载", used(v));
        assertEquals(View.GONE, del(v));
    }

    /** Robolectric's own shadow needs an API 36 class that android-all 15 lacks. */
    @Implements(android.app.WallpaperManager.class)
    public static class Wallpapers {
        /**
         * The last bitmap passed to setBitmap. The test nulls it first and checks it after the
         * wallpaper is applied.
         */
        static Bitmap sSet;

        @Implementation
        protected int setBitmap(Bitmap bmp, Rect crop, boolean backup, int which) {
            sSet = bmp;
            return 1;
        }
    }

    @Test
    @Config(shadows = Wallpapers.class)
    public void downloadSavesRecordsAndSetsWallpaper() throws Exception {
        Wallpapers.sSet = null;
        StubServer server = TestEnv.startServer();
        try {
            // The url points at the test server's cover_1.png, so the control view loads a real
            // image. The waitFor below holds until it has a bitmap.
            final WallpaperInfo a = add(1300, "a", "http://localhost:" + server.getPort() + "/files/cover_1.png", false);
            WallpaperDetailActivity activity = open("a", "new");
            final WallpaperCtrlView ctrl = (WallpaperCtrlView) activity.findViewById(R.id.wp_ctrl_view);
            TestEnv.waitFor(new Callable<Boolean>() {
                public Boolean call() { return ctrl.getWallpaperImage() != null; }
            });
            // Clicking an unsaved wallpaper saves a.png, with the suffix taken from the url. It
            // sets flag 8, adds the entry to list 1100 and starts WallpaperEditActivity, and it
            // leaves the shown bitmap unrecycled.
            activity.findViewById(R.id.wp_btn_download_or_used).performClick();
            assertFalse(ctrl.getWallpaperImage().isRecycled());
            assertTrue(new File(mDir, "a.png").exists());
            assertEquals(8, a.flag);
            assertTrue(DataPool.getInstance().getWallpaperInfos(1100).contains(a));

            Intent edit = shadowOf(activity).getNextStartedActivity();
            assertEquals(WallpaperEditActivity.class.getName(), edit.getComponent().getClassName());
            // Creating the edit screen from that intent applies the wallpaper through the shadow,
            // shows the success toast and finishes at once.
            assertTrue(Robolectric.buildActivity(WallpaperEditActivity.class, edit).create().get().isFinishing());
            assertTrue(Wallpapers.sSet != null);
            assertEquals("壁纸设置成功", ShadowToast.getTextOfLatestToast());

            // downloaded now: the button applies it again, without a new save
            new File(mDir, "a.png").delete();
            // a.png was deleted, yet a second click still starts the edit screen and does not
            // write the file again, because the entry is already marked as downloaded.
            activity.findViewById(R.id.wp_btn_download_or_used).performClick();
            assertEquals(WallpaperEditActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
            assertFalse(new File(mDir, "a.png").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deleteConfirmedRemovesFileAndCloses() throws Exception {
        // The pool lists x as saved, but its file is deleted right away. c keeps its file.
        add(1100, "x", null, true).file.delete();
        WallpaperInfo c = add(1100, "c", null, true);
        WallpaperDetailActivity activity = open("x", "local");
        View v = activity.getWindow().getDecorView();

        // the file is already gone: the delete is refused and the page stays
        confirmDelete(v);
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Page 1 is c, whose file exists. Deleting it removes the file and the pool entry, shows
        // the success toast and finishes the screen.
        flip(v, 1);
        confirmDelete(v);
        assertFalse(new File(mDir, "c.jpg").exists());
        assertFalse(DataPool.getInstance().getWallpaperInfos(1100).contains(c));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sharpChannelConfirmsWithSharpDialog() throws Exception {
        add(1300, "s", null, true);
        WallpaperDetailActivity activity = open("s", "new");
        // The channel is set after the screen opens, and the dialog still follows it, so the value
        // is read when delete is clicked.
        TestEnv.metaData().putString("CHANNEL", "sharp_taiwan");
        View v = activity.getWindow().getDecorView();

        // For this channel, delete shows a SharpDialogUtil.ConfirmDialog. Cancel keeps the file
        // and the screen; ok deletes the file and finishes.
        v.findViewById(R.id.wp_btn_del).performClick();
        ((SharpDialogUtil.ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.cancel).performClick();
        assertTrue(new File(mDir, "s.jpg").exists());
        assertFalse(activity.isFinishing());

        v.findViewById(R.id.wp_btn_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(new File(mDir, "s.jpg").exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockedWallpaperUnlocksAfterVideo() throws Exception {
        // With the video flag on, an unsaved wallpaper shows the video label in place of download.
        AdsManager.mZKVideoADFlag = true;
        add(1300, "a", null, false);
        add(1300, "b", null, true);
        final View v = open("a", "new").getWindow().getDecorView();
        final View used = v.findViewById(R.id.wp_btn_download_or_used);
        assertEquals("观看视频，可下载壁纸", used(v));

        // After the click the label turns to the download label, and the wall_video preferences
        // store false for key a.
        used.performClick();
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() { return "下载".equals(used(v)); }
        });
        assertFalse(mApp.getSharedPreferences("wall_video", 0).getBoolean("a", true));

        // per uid: b stays locked though downloaded; no slot id, no ad
        flip(v, 1);
        assertEquals("观看视频，可下载壁纸", used(v));
        assertEquals(View.GONE, del(v));
        // With an empty slot id, the next click shows the not-ready toast and the label stays
        // locked.
        AdsManager.mZKVideoADId = "";
        used.performClick();
        TestEnv.waitFor(new Callable<Boolean>() {
            public Boolean call() { return "广告没准备好，请稍后再试".equals(ShadowToast.getTextOfLatestToast()); }
        });
        assertEquals("观看视频，可下载壁纸", used(v));
    }

    @Test
    public void buttonStateSaveSuffixAndIndexClamp() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WallpaperContentView view = (WallpaperContentView) LayoutInflater.from(activity)
                .inflate(R.layout.ts_wallpaper_detail, null);
        // d is a saved default, e is saved and f is not. The list is set on a content view
        // inflated outside any detail activity.
        add(1100, "d", null, true).isDefault = true;
        add(1100, "e", null, true);
        add(1100, "f", null, false);
        view.setWallpaperData(DataPool.getInstance().getWallpaperInfos(1100), true);
        view.setCurrentItem(1);
        assertEquals("应用", used(view));
        // the default one hides delete and leaves the text as it was
        view.setCurrentItem(0);
        assertEquals(View.GONE, del(view));
        assertEquals("应用", used(view));

        // appended data: the page index is clamped to the new list's size
        view.setCurrentItem(2);
        // The view is on page 2 of three when a two-entry list replaces the data, so the index is
        // clamped to 1, the new last page.
        ArrayList<WallpaperInfo> more = new ArrayList<WallpaperInfo>();
        more.add(new WallpaperInfo());
        more.add(new WallpaperInfo());
        view.setWallpaperData(more, true);
        assertEquals(1, ((ViewPager) view.findViewById(R.id.wp_viewpager)).getCurrentItem());

        Bitmap bmp = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // The suffix follows the url's extension in any letter case: .PNG gives p.png and .jpg
        // gives q.jpg. The bitmap passed in is recycled after saving.
        assertEquals(new File(mDir, "p.png"), view.saveBitmapToWallpaperFile(bmp, "http://h/p.PNG", "p"));
        assertTrue(bmp.isRecycled());
        assertEquals(new File(mDir, "q.jpg"),
                view.saveBitmapToWallpaperFile(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "http://h/q.jpg", "q"));
    }
}
