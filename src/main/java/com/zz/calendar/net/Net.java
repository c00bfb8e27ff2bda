/*
 * Fetches a day's entries and a module on/off flag from the base URL in the application meta-data
 * NEWS_SERVER_URL. Each public call reads that URL on the calling thread and runs the blocking GET
 * through get on a new thread. It then parses the JSON and posts the results through mHandler to
 * the main looper. So callbacks and the write to LlibCalendar.mModuleFlag happen on the main
 * thread. queryDay reports to its callback either way, while getModuleFlag only logs a failure and
 * leaves the flag unchanged.
 */
package com.zz.calendar.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zz.calendar.LlibCalendar;
import com.zz.calendar.net.params.RspQueryDate;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The news module's requests to its server (meta-data NEWS_SERVER_URL), each on its own thread.
 */
public class Net {
    private static final String TAG = "Net";

    public interface NetModelCallBack {
        void querySuccess(List<RspQueryDate> dateInfoList);

        void queryFail(String msg);
    }

    /**
     * Bound to the main looper when constructed, so posts run on the UI thread whichever thread
     * makes them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void queryDay(final String date, final NetModelCallBack callBack) {
        final String base = getBaseUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<RspQueryDate> list = new ArrayList<>();
                try {
                    // The base is a plain prefix, so it needs its own trailing separator. date
                    // goes in as given, while the channel is URL-encoded. A null base gives
                    // "nullqueryDay…", which fails as a URL and ends in queryFail.
                    JSONArray array = new JSONObject(get(base + "queryDay?date=" + date + "&channel="
                            + URLEncoder.encode(LlibCalendar.mServiceChannel, "UTF-8"))).getJSONArray("list");
                    // A missing "list" key throws and fails the whole query; inside an item,
                    // missing fields default to "" or 0 through the opt getters.
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        RspQueryDate r = new RspQueryDate();
                        r.model = item.optString("model");
                        JSONObject body = item.optJSONObject("body");
                        // An item without a "body" object is still added, with body left null.
                        if (body != null) {
                            r.body = new RspQueryDate.DateInfo();
                            r.body.type_name = body.optString("type_name");
                            r.body.showType = body.optInt("showType");
                            r.body.content = body.optString("content");
                        }
                        list.add(r);
                    }
                } catch (final Exception e) {
                    Log.e(TAG, "queryDay " + e);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.queryFail(String.valueOf(e.getMessage()));
                        }
                    });
                    // Returning here keeps querySuccess from also being posted.
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callBack.querySuccess(list);
                    }
                });
            }
        }).start();
    }

    public void getModuleFlag() {
        final String base = getBaseUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getBoolean throws when "flag" is missing or not boolean-like; the catch then
                    // leaves mModuleFlag as it was.
                    final boolean flag = new JSONObject(get(base + "moduleFlag?channel="
                            + URLEncoder.encode(LlibCalendar.mModuleFlagChannel, "UTF-8"))).getBoolean("flag");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Written through the handler, so the field changes on the main thread
                            // and not on this worker thread.
                            LlibCalendar.mModuleFlag = flag;
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "getModuleFlag " + e);
                }
            }
        }).start();
    }

    /** Read on the caller's thread, so a request goes where the settings pointed when it was made. */
    private static String getBaseUrl() {
        Context ctx = LlibCalendar.mContext;
        try {
            // metaData is the Bundle of the application's meta-data entries, and getString returns
            // null for an absent key.
            return ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("NEWS_SERVER_URL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static String get(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds each for connecting and reading, so a silent server ends in an exception
        // instead of a thread that never returns.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try {
            // Any status but 200, including other 2xx codes, becomes an IOException that carries
            // the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // The loop stops when read returns -1 at end of stream; a 4096-byte buffer never
            // yields a 0 read.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on any thrown error alike, releasing the connection.
            conn.disconnect();
        }
    }
}
