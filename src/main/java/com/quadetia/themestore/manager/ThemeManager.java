/*
 * Singleton that fills DataPool theme lists and opens the theme detail screen. Online themes come
 * one page per call through a PagedList whose add turns each JSON object into a ThemeInfo in list
 * 200. Local themes come from BaseManager's loadLocalFiles on the "themes" folder, with each file
 * made into a ThemeInfo by newLocalInfo. Both detail entry points end in one private method that
 * passes the uid and an origin string to ThemeDetailActivity.
 */
package com.quadetia.themestore.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quadetia.themestore.data.Banner;
import com.quadetia.themestore.data.BaseInfo;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.ThemeInfo;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;

/** Online themes (list 200, a page per call) and local themes (list 100). */
public class ThemeManager extends BaseManager {
    private static ThemeManager sInstance = null;
    /**
     * Paging for list code 200 with the name "themes"; each object of a fetched page is converted
     * and appended to DataPool's list 200.
     */
    private final PagedList mOnlineThemes = new PagedList(200, "themes") {
        @Override
        void add(JSONObject o) {
            DataPool.getInstance().getThemeInfos(200).add(ThemeInfo.fromJson(o));
        }
    };

    public static ThemeManager getInstance() {
        if (sInstance == null) {
            synchronized (ThemeManager.class) {
                if (sInstance == null) {
                    sInstance = new ThemeManager();
                }
            }
        }
        return sInstance;
    }

    /** Loads the next page into list 200 (see PagedList.loadNext). */
    public void loadOnlineThemes(String code, String sort, String type, int mode, String keyword,
            ManagerCallback cb) {
        mOnlineThemes.loadNext(new HashMap<String, String>(), cb);
    }

    public void loadLocalThemes(ManagerCallback cb) {
        loadLocalFiles(getLocalFolder("themes"), 100, cb);
    }

    @Override
    protected BaseInfo newLocalInfo(File file) {
        return fillLocalInfo(new ThemeInfo(), file);
    }

    public void startThemeDetailActivity(Context context, ThemeInfo info, String from) {
        startThemeDetailActivity(context, info.uid, from);
    }

    public void startThemeDetailActivity(Context context, Banner banner) {
        // A banner's id serves as the theme uid, and its origin is always "online".
        startThemeDetailActivity(context, banner.id, "online");
    }

    private void startThemeDetailActivity(Context context, String uid, String from) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("from", from);
        // Starting an activity from a context that is not an Activity requires a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
