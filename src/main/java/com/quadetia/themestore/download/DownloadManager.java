/*
 * Persists download jobs, each a url with its target path, in a one-table SQLite database, and
 * loads them into the in-memory mJobs map when initJobs is called.
 */
package com.quadetia.themestore.download;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quadetia.themestore.WrapperImpl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the download jobs (url and target path), stored in SQLite so they survive a restart.
 */
public class DownloadManager {
    private static DownloadManager mThis = null;

    /** The jobs read back by initJobs, url to path. */
    public final Map<String, String> mJobs = new LinkedHashMap<String, String>();
    public DownloadDBProvider mDownloadDBProvider;

    private DownloadManager() {
        // Uses WrapperImpl's context, so the first getInstance must come after that context is
        // set.
        mDownloadDBProvider = new DownloadDBProvider(WrapperImpl.getInstance().getContext());
    }

    public static DownloadManager getInstance() {
        if (null == mThis) {
            synchronized (DownloadManager.class) {
                if (null == mThis) {
                    mThis = new DownloadManager();
                }
            }
        }
        return mThis;
    }

    public class DownloadDBProvider extends SQLiteOpenHelper {

        DownloadDBProvider(Context context) {
            super(context, "download.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The url is the key, so there is at most one stored path per url.
            db.execSQL("CREATE TABLE download_jobs (url TEXT PRIMARY KEY, path TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Replaces the whole map with the table's rows in cursor order; the map is cleared and
         * refilled under its own lock, so code that also locks mJobs never sees a half-filled map.
         */
        public void initJobs() {
            Cursor c = getReadableDatabase().query("download_jobs", new String[] {"url", "path"},
                    null, null, null, null, null);
            synchronized (mJobs) {
                mJobs.clear();
                while (c.moveToNext()) {
                    mJobs.put(c.getString(0), c.getString(1));
                }
            }
            c.close();
        }
    }
}
