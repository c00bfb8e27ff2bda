package com.quadetia.themestore.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.quadetia.themestore.data.BaseInfo;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.WallpaperInfo;
import com.quadetia.themestore.utils.Properties;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Online wallpapers (list 1300, a page per call) and the downloaded ones in
 * Properties.WALLPAPERS_PATH (list 1100). A downloaded wallpaper has flag 8 and its file.
 */
public class WallpaperManager extends BaseManager {
    private static WallpaperManager sInstance = null;
    private final PagedList mOnlineWallpapers = new PagedList(1300, "wallpapers") {
        @Override
        void add(JSONObject o) {
            WallpaperInfo info = WallpaperInfo.fromJson(o);
            File file = getSavedFile(info.uid);
            if (file != null) {
                info.flag = 8;
                info.file = file;
            }
            DataPool.getInstance().getWallpaperInfos(1300).add(info);
        }
    };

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

    /** Loads the next page into list 1300 (see PagedList.loadNext), of sort and type if given. */
    public void loadOnlineWallpaper(String code, String sort, String type, int mode, String keyword,
            ManagerCallback cb) {
        HashMap<String, String> params = new HashMap<String, String>();
        if (!TextUtils.isEmpty(sort)) {
            params.put("sort", sort);
        }
        if (!TextUtils.isEmpty(type)) {
            params.put("type", type);
        }
        mOnlineWallpapers.loadNext(params, cb);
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
        removeLocal(info.uid);
        DataPool.getInstance().getWallpaperInfos(1100).add(info);
        DataPool.getInstance().notifyChanged(1100);
        DataPool.getInstance().notifyChanged(1300);
    }

    /** Deletes the file, drops the entry from the local list and unmarks the online one. */
    public boolean deleteWallpaper(WallpaperInfo info) {
        if (info.file == null || !info.file.delete()) {
            return false;
        }
        removeLocal(info.uid);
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

    private void removeLocal(String uid) {
        ArrayList<WallpaperInfo> local = DataPool.getInstance().getWallpaperInfos(1100);
        for (int i = local.size() - 1; i >= 0; i--) {
            if (local.get(i).uid.equals(uid)) {
                local.remove(i);
            }
        }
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
