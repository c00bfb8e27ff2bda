package com.quadetia.themestore.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.quadetia.themestore.data.BaseInfo;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.utils.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Online wallpapers (list 1300, a page per call) and the downloaded ones in
 * Properties.WALLPAPERS_PATH (list 1100). A downloaded wallpaper has flag 8 and its file.
 */
public class WallpaperManager extends BaseManager {
    private static final int PAGE_SIZE = 12;
    private static WallpaperManager sInstance = null;
    /** The last page loaded; 0 before the first. */
    private int mPage = 0;
    private boolean mEnd = false;
    private boolean mLoading = false;

    public static WallpaperManager getInstance() {
        if (sInstance == null) {
            synchronized (WallpaperManager.class) {
                if (sInstance == null) {
                    sInstance = new WallpaperManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Loads the next page into list 1300. A call while a page is loading is dropped; once the
     * server said end, a call answers end with nothing added.
     */
    public void loadOnlineWallpaper(String code, String sort, String type, int mode, String keyword,
            final ManagerCallback cb) {
        if (mLoading) {
            return;
        }
        if (mEnd) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(1300, mPage, 0, true);
                }
            });
            return;
        }
        mLoading = true;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", "" + (mPage + 1));
        params.put("size", "" + PAGE_SIZE);
        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        HttpManager.getInstance().get("wallpapers", params, new JsonCallback(1300, cb) {
            @Override
            int onJson(JSONObject o) throws JSONException {
                mLoading = false;
                JSONArray list = o.getJSONArray("list");
                ArrayList<WallpaperInfo> wallpapers = DataPool.getInstance().getWallpaperInfos(1300);
                for (int i = 0; i < list.length(); i++) {
                    WallpaperInfo info = WallpaperInfo.fromJson(list.getJSONObject(i));
                    File file = getSavedFile(info.uid);
                    if (file != null) {
                        info.flag = 8;
                        info.file = file;
                    }
                    wallpapers.add(info);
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

    /** The file WallpaperContentView saved for uid, if any. */
    private File getSavedFile(String uid) {
        for (String suffix : new String[] {".jpg", ".png"}) {
            File f = new File(Properties.WALLPAPERS_PATH, uid + suffix);
            if (f.exists()) {
                return f;
            }
        }
        return null;
    }

    public void loadLocalWallpapers(ManagerCallback cb) {
        loadLocalFiles(new File(Properties.WALLPAPERS_PATH), 1100, cb);
    }

    @Override
    protected BaseInfo newLocalInfo(File file) {
        WallpaperInfo info = fillLocalInfo(new WallpaperInfo(), file);
        info.file = file;
        info.url = Uri.fromFile(file).toString();
        info.cover_url = info.url;
        return info;
    }

    /** Marks info downloaded into file and adds it to the local list; a failed save gives no file. */
    public void downloadWallpaper(WallpaperInfo info, File file) {
        if (file == null) {
            return;
        }
        info.flag = 8;
        info.file = file;
        for (WallpaperInfo w : DataPool.getInstance().getWallpaperInfos(1300)) {
            if (w.uid.equals(info.uid)) {
                w.flag = 8;
                w.file = file;
            }
        }
        ArrayList<WallpaperInfo> local = DataPool.getInstance().getWallpaperInfos(1100);
        for (int i = local.size() - 1; i >= 0; i--) {
            if (local.get(i).uid.equals(info.uid)) {
                local.remove(i);
            }
        }
        local.add(info);
        DataPool.getInstance().notifyChanged(1100);
        DataPool.getInstance().notifyChanged(1300);
    }

    /** Deletes the file, drops the entry from the local list and unmarks the online one. */
    public boolean deleteWallpaper(WallpaperInfo info) {
        if (info.file == null || !info.file.delete()) {
            return false;
        }
        ArrayList<WallpaperInfo> local = DataPool.getInstance().getWallpaperInfos(1100);
        for (int i = local.size() - 1; i >= 0; i--) {
            if (local.get(i).uid.equals(info.uid)) {
                local.remove(i);
            }
        }
        for (WallpaperInfo w : DataPool.getInstance().getWallpaperInfos(1300)) {
            if (w.uid.equals(info.uid)) {
                w.flag = 0;
                w.file = null;
            }
        }
        info.file = null;
        DataPool.getInstance().notifyChanged(1100);
        DataPool.getInstance().notifyChanged(1300);
        return true;
    }

    /** The local entry of uid, else the online one, else null. */
    public WallpaperInfo getWallpaperInfo(String uid) {
        for (int type : new int[] {1100, 1300}) {
            for (WallpaperInfo w : DataPool.getInstance().getWallpaperInfos(type)) {
                if (w.uid.equals(uid)) {
                    return w;
                }
            }
        }
        return null;
    }
}
