package com.quadetia.themestore.manager;

import android.os.Handler;
import android.os.Looper;

import com.quadetia.themestore.data.BaseInfo;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.ResourceModel;
import com.quadetia.themestore.utils.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** Loads the home list's shortcut models (type 40) and holds what the other managers share. */
public class BaseManager {
    private static final int PAGE_SIZE = 12;
    private static BaseManager sInstance = null;
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    protected BaseManager() {
    }

    public static BaseManager getInstance() {
        if (sInstance == null) {
            synchronized (BaseManager.class) {
                if (sInstance == null) {
                    sInstance = new BaseManager();
                }
            }
        }
        return sInstance;
    }

    public void loadModel(ManagerCallback cb) {
        HttpManager.getInstance().get("models", null, new JsonCallback(40, cb) {
            @Override
            int onJson(JSONObject o) throws JSONException {
                JSONArray list = o.getJSONArray("list");
                ArrayList<ResourceModel> models = DataPool.getInstance().getModels();
                models.clear();
                for (int i = 0; i < list.length(); i++) {
                    models.add(ResourceModel.fromJson(list.getJSONObject(i)));
                }
                return list.length();
            }
        });
    }

    /**
     * Parses a JSON answer, lets onJson store it, tells DataPool's observers and then the
     * callback. A list without paging answers page 0 and end.
     */
    abstract static class JsonCallback implements HttpManager.HttpCallback {
        private final int mType;
        private final ManagerCallback mCallback;

        JsonCallback(int type, ManagerCallback cb) {
            mType = type;
            mCallback = cb;
        }

        /** Stores the answer and returns the number of entries added. */
        abstract int onJson(JSONObject o) throws JSONException;

        @Override
        public void onSuccess(String content) {
            int num;
            JSONObject o;
            try {
                o = new JSONObject(content);
                num = onJson(o);
            } catch (Exception e) {
                onFailure(e, 200, content);
                return;
            }
            DataPool.getInstance().notifyChanged(mType);
            if (mCallback != null) {
                mCallback.onSuccess(mType, o.optInt("page"), num, o.optBoolean("end", true));
            }
        }

        @Override
        public void onFailure(Throwable t, int statusCode, String content) {
            if (mCallback != null) {
                mCallback.onFailure(mType, t, statusCode, content);
            }
        }
    }

    /** An online list loaded a page per call from path; add stores each entry of a page. */
    abstract class PagedList {
        private final int mType;
        private final String mPath;
        /** The last page loaded; 0 before the first. */
        private int mPage = 0;
        private boolean mEnd = false;
        private boolean mLoading = false;

        PagedList(int type, String path) {
            mType = type;
            mPath = path;
        }

        abstract void add(JSONObject o);

        /**
         * Loads the next page with params and the paging ones. A call while a page is loading is
         * dropped; once the server said end, a call answers end with nothing added.
         */
        void loadNext(HashMap<String, String> params, final ManagerCallback cb) {
            if (mLoading) {
                return;
            }
            if (mEnd) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        cb.onSuccess(mType, mPage, 0, true);
                    }
                });
                return;
            }
            mLoading = true;
            params.put("page", "" + (mPage + 1));
            params.put("size", "" + PAGE_SIZE);
            HttpManager.getInstance().get(mPath, params, new JsonCallback(mType, cb) {
                @Override
                int onJson(JSONObject o) throws JSONException {
                    mLoading = false;
                    JSONArray list = o.getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        add(list.getJSONObject(i));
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
    }

    /** A folder beside the wallpapers one, for local themes, fonts and ringtones. */
    protected static File getLocalFolder(String name) {
        return new File(new File(Properties.WALLPAPERS_PATH).getParentFile(), name);
    }

    /** Fills list type with an entry per file of dir; the scan runs off the main thread. */
    protected void loadLocalFiles(final File dir, final int type, final ManagerCallback cb) {
        HttpManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final File[] files = dir.listFiles();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<BaseInfo> list = DataPool.getInstance().getBaseInfos(type);
                        list.clear();
                        if (files != null) {
                            Arrays.sort(files);
                            for (File f : files) {
                                if (f.isFile()) {
                                    list.add(newLocalInfo(f));
                                }
                            }
                        }
                        DataPool.getInstance().notifyChanged(type);
                        cb.onSuccess(type, 0, list.size(), true);
                    }
                });
            }
        });
    }

    protected BaseInfo newLocalInfo(File file) {
        return fillLocalInfo(new BaseInfo(), file);
    }

    /** Names the entry after its file ("a.ttf" gives uid "a") and marks it downloaded. */
    protected static <T extends BaseInfo> T fillLocalInfo(T info, File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        info.uid = dot > 0 ? name.substring(0, dot) : name;
        info.title = info.uid;
        info.flag = 8;
        return info;
    }
}
