/*
 * Feeds ReceiverCenter click broadcasts that carry a NotificationInfo and checks which activity it
 * starts for each event type. tap() builds the same action-and-bundle broadcast that posted
 * notifications carry, then reads the next started activity from the shadow application. notice()
 * fills every event_data field, so each event kind finds what it reads; each case changes one
 * field and taps again. The last test gates every start on the SHOW_PERMISSION_DIALOG manifest
 * flag and the "prompt" preference.
 */
package com.quadetia.themestore.manager;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.quadetia.themestore.R;
import com.quadetia.themestore.TestEnv;
import com.quadetia.themestore.data.NotificationInfo;
import com.quadetia.themestore.database.SharedPreferencesCenter;
import com.quadetia.themestore.view.H5Activity;
import com.quadetia.themestore.view.PermissionExplainActivity;
import com.quadetia.themestore.view.SearchResultActivity;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverCenterTest {

    /**
     * Returns a new object on each call, so one case's edits never reach another case.
     */
    private static NotificationInfo notice(int event) {
        NotificationInfo info = new NotificationInfo();
        info.title = "notice";
        info.event = event;
        info.event_data.url = "http://localhost/page.html";
        info.event_data.packagename = "com.example.other";
        info.event_data.versionCode = 5;
        info.event_data.apk_url = "http://localhost/other.apk";
        info.event_data.code = "t03";
        return info;
    }

    /** Taps the notification of info and returns the activity it opens, or null. */
    private static Intent tap(NotificationInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        Intent click = new Intent("quadetia.themestore.receiver.action.CLICK_NOTIFICATION");
        click.putExtra("bundle", bundle);
        new ReceiverCenter().onReceive(app, click);
        // Returns null when the receiver started nothing.
        return shadowOf(app).getNextStartedActivity();
    }

    private static String target(Intent intent) {
        // Explicit intents are identified by class, and implicit ones such as a browser or
        // download view by action.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void eachEventOpensWhatItNames() {
        assertEquals(PermissionExplainActivity.class.getName(), target(tap(notice(0))));

        NotificationInfo browser = notice(1);
        Intent opened = tap(browser);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(browser.event_data.url, opened.getDataString());
        // With h5type set to 1, the same url opens in H5Activity as the "url" extra instead of
        // going out as a VIEW intent.
        browser.h5type = 1;
        opened = tap(browser);
        assertEquals(H5Activity.class.getName(), target(opened));
        assertEquals(browser.event_data.url, opened.getStringExtra("url"));

        NotificationInfo album = notice(3);
        album.event_data.mode = "album";
        opened = tap(album);
        assertEquals(SearchResultActivity.class.getName(), target(opened));
        // Mode "album" maps to mode 3 and type 3200; setting mtype to 1 below changes the mode to
        // 4.
        assertEquals(3, opened.getIntExtra("mode", -1));
        assertEquals(3200, opened.getIntExtra("type", -1));
        album.event_data.mtype = 1;
        assertEquals(4, tap(album).getIntExtra("mode", -1));

        NotificationInfo detail = notice(3);
        detail.event_data.mode = "detail";
        opened = tap(detail);
        assertEquals(ThemeDetailActivity.class.getName(), target(opened));
        // Mode "detail" passes event_data.code through as the theme uid.
        assertEquals("t03", opened.getStringExtra("uid"));
    }

    @Test
    public void aThemeOpenedFromANoticeIsFetchedByItsUid() throws Exception {
        StubServer server = TestEnv.startServer();
        try {
            NotificationInfo detail = notice(3);
            detail.event_data.mode = "detail";
            // The screen is launched with the intent ReceiverCenter produced, so uid t03 must
            // reach the server request. The title gets text only after the theme comes back.
            final ThemeDetailActivity screen = Robolectric.buildActivity(ThemeDetailActivity.class, tap(detail))
                    .setup().get();
            TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return ((TextView) screen.findViewById(R.id.title_text)).length() > 0;
                }
            });
        } finally {
            server.stop();
        }
    }

    @Test
    public void anAppOpensOnlyWhenInstalledAtTheVersion() {
        NotificationInfo app = notice(2);
        app.event_data.intent = "com.example.other.OPEN";
        // Event 2 with the package not installed opens apk_url for download.
        assertEquals(app.event_data.apk_url, tap(app).getDataString());

        PackageInfo older = new PackageInfo();
        older.packageName = "com.example.other";
        older.versionCode = 4;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(older);
        // An installed version 4 is below the notice's versionCode 5, so the app still counts as
        // missing and the download opens.
        assertEquals(app.event_data.apk_url, tap(app).getDataString());

        older.versionCode = 5;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(older);
        // At version 5 the app counts as present, and the notice's own action is started.
        assertEquals("com.example.other.OPEN", tap(app).getAction());
        // no action given and the app has no launcher screen: nothing opens
        app.event_data.intent = "";
        // The installed PackageInfo declares no launcher activity, so an empty action leaves
        // nothing to start.
        assertNull(tap(app));
    }

    @Test
    public void nothingOpensUntilThePromptIsAccepted() {
        // The flag is set on the shared metadata; until "prompt" is true in preferences, taps
        // start nothing.
        TestEnv.metaData().putBoolean("SHOW_PERMISSION_DIALOG", true);
        assertNull(tap(notice(0)));

        SharedPreferencesCenter.getInstance().getSharedPreferences().edit().putBoolean("prompt", true).commit();
        assertEquals(PermissionExplainActivity.class.getName(), target(tap(notice(0))));
    }
}
