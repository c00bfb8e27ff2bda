package com.quadetia.themestore.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quadetia.themestore.data.Banner;
import com.quadetia.themestore.data.BaseInfo;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.ThemeInfo;
import com.quadetia.themestore.view.theme.ThemeDetailActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/** Online themes (list 200, a page per call) and local themes (list 100). */
public class ThemeManager extends BaseManager {
    private static final int PAGE_SIZE = 12;
    private static ThemeManager sInstance = null;
    /** The last page loaded; 0 before the first. */
    private int mPage = 0;
    private boolean mEnd = false;
    private boolean mLoading = false;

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

    /**
     * Loads the next page into list 200. A call while a page is loading is dropped; once the
     * server said end, a call answers end with nothing added.
     */
    public void loadOnlineThemes(String code, String sort, String type, int mode, String keyword,
            final ManagerCallback cb) {
        if (mLoading) {
            return;
        }
        if (mEnd) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(200, mPage, 0, true);
                }
            });
            return;
        }
        mLoading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + (mPage + 1));
        params.put("size", "" + PAGE_SIZE);
        HttpManager.getInstance().get("themes", params, new JsonCallback(200, cb) {
            @Override
            int onJson(JSONObject o) throws JSONException {
                mLoading = false;
                JSONArray list = o.getJSONArray("list");
                ArrayList<ThemeInfo> themes = DataPool.getInstance().getThemeInfos(200);
                for (int i = 0; i < list.length(); i++) {
                    themes.add(ThemeInfo.fromJson(list.getJSONObject(i)));
                }
                mPage = o.getInt("page");
                mEnd = o.getBoolean("end");
                return list.length();
            }

            @Override
            public void onFailure(Throwable t, int statusCode, String content) {
                mLoading = false;
                super.onFailure(t, statusCode, content);
            }
        });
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
        startThemeDetailActivity(context, banner.id, "online");
    }

    private void startThemeDetailActivity(Context context, String uid, String from) {
        Intent intent = new Intent(context, ThemeDetailActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("from", from);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
