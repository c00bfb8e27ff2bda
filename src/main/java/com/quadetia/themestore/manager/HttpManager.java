/*
 * Sends the app's HTTP requests: get and post build an address with getUrl, request runs it on a
 * pool of three threads, and download streams a response into a file. Every GET carries the shared
 * mAjaxParams, which the constructor fills once with the channel and this package's versionCode,
 * ahead of the caller's own parameters. Results come back through succeed and fail, which post to
 * a main-looper handler, so HttpCallback methods always run on the main thread. The first
 * getInstance call needs WrapperImpl to have its context already, because the constructor reads
 * it.
 */
package com.quadetia.themestore.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.utils.LogEx;
import com.quadetia.themestore.utils.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The requests to the store's server, whose address is the meta-data SERVER_URL. The work runs on
 * a small pool; the callbacks run on the main looper.
 */
public class HttpManager {
    private static final String TAG = "HttpManager";
    private static HttpManager sInstance = null;

    /** Query parameters sent with every request. */
    public Map<String, String> mAjaxParams = new ConcurrentHashMap<String, String>();

    /**
     * At most three requests run at once; further ones wait in the pool's queue in the order they
     * were submitted.
     */
    private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    /**
     * Bound to the main looper so callbacks reach the UI thread whichever thread started the
     * request.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public interface HttpCallback {
        void onSuccess(String content);

        void onFailure(Throwable t, int statusCode, String content);
    }

    /**
     * Private: the only instance comes from getInstance, and its constructor fills the shared
     * query parameters.
     */
    private HttpManager() {
        Context context = WrapperImpl.getInstance().getContext();
        mAjaxParams.put("channel", WrapperImpl.getInstance().getChannel());
        try {
            mAjaxParams.put("versionCode", ""
                    + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            // If the package lookup fails for any reason, the server still receives a versionCode,
            // namely "0".
            mAjaxParams.put("versionCode", "0");
        }
    }

    public static HttpManager getInstance() {
        if (sInstance == null) {
            synchronized (HttpManager.class) {
                if (sInstance == null) {
                    sInstance = new HttpManager();
                }
            }
        }
        return sInstance;
    }

    /** SERVER_URL + path; a path that starts with http is a whole address already. */
    public String getUrl(String path) {
        // Any path that begins with these four letters, https included, is used as it stands and
        // skips SERVER_URL.
        if (path.startsWith("http")) {
            return path;
        }
        // Plain concatenation, e.g. path "update" becomes the SERVER_URL value followed directly
        // by "update", so the slash must be in one of the two.
        return Utils.getMetaData().getString("SERVER_URL") + path;
    }

    public void get(String path, Map<String, String> params, HttpCallback cb) {
        StringBuilder query = new StringBuilder();
        appendParams(query, mAjaxParams);
        if (params != null) {
            appendParams(query, params);
        }
        String url = getUrl(path);
        // Each pair was written with a leading '&', and substring(1) drops the first one. For
        // example, with params {sort=new} the query "&channel=c&versionCode=7&sort=new" is
        // appended as "?channel=c&versionCode=7&sort=new", or after '&' if the address already has
        // a '?'. A key in both maps is sent twice.
        request(url + (url.contains("?") ? "&" : "?") + query.substring(1), null, cb);
    }

    private static void appendParams(StringBuilder sb, Map<String, String> params) {
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // Keys and values are form-encoded, so a space becomes '+' and '&' or '=' in a
                // value cannot break the query.
                sb.append('&').append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (IOException e) {
            // UTF-8 is always there
        }
    }

    /**
     * A POST carries only the JSON body; the shared mAjaxParams are not added.
     */
    public void post(String path, String body, HttpCallback cb) {
        request(getUrl(path), body, cb);
    }

    /** Saves the answer to dest; onSuccess gets the file's path. */
    public void download(final String url, final File dest, final HttpCallback cb) {
        // The response goes into a ".tmp" file beside dest and is renamed only when complete.
        final File tmp = new File(dest.getPath() + ".tmp");
        execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    int code = conn.getResponseCode();
                    if (code >= 400) {
                        // On an error status nothing is written and the error body is not read, so
                        // content is null.
                        fail(cb, new IOException("HTTP " + code), code, null);
                        return;
                    }
                    // The result of mkdirs is not checked; a folder that cannot be made shows up
                    // as an exception from FileOutputStream below.
                    dest.getParentFile().mkdirs();
                    InputStream in = conn.getInputStream();
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                        out.close();
                    }
                    // Renamed only when complete, so a broken download never stands as the file.
                    if (!tmp.renameTo(dest)) {
                        throw new IOException("cannot write " + dest);
                    }
                    succeed(cb, dest.getAbsolutePath());
                } catch (Exception e) {
                    // Any exception, whether network, write or rename, removes the partial file
                    // and reports status 0.
                    tmp.delete();
                    fail(cb, e, 0, null);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Package-private, so both request and download submit their work through this single pool.
     */
    void execute(Runnable r) {
        mExecutor.execute(r);
    }

    /**
     * A null body means GET; any other body is sent as a UTF-8 JSON POST.
     */
    private void request(final String url, final String body, final HttpCallback cb) {
        LogEx.d(TAG, (body == null ? "GET " : "POST ") + url);
        execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                try {
                    conn = open(url);
                    if (body != null) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int code = conn.getResponseCode();
                    // For 400 and above the error stream is read so its text reaches onFailure; it
                    // may be null, which is why the null check follows.
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    String content = null;
                    if (in != null) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        copy(in, bytes);
                        in.close();
                        // Decoded as UTF-8 whatever charset the server declares.
                        content = bytes.toString("UTF-8");
                    }
                    if (code >= 400) {
                        fail(cb, new IOException("HTTP " + code), code, content);
                    } else {
                        succeed(cb, content);
                    }
                } catch (Exception e) {
                    // Status 0 with null content marks a failure that got no HTTP status, such as
                    // a timeout or a bad address, as distinct from an HTTP error code.
                    fail(cb, e, 0, null);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        });
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Connecting may take up to 10 s and each read up to 15 s; exceeding either throws and
        // ends in fail with 0.
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(15000);
        return conn;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        // Stops at end of stream, when read returns -1.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }

    /**
     * Posting means onSuccess runs after the worker's run has finished, on the main thread.
     */
    private void succeed(final HttpCallback cb, final String content) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onSuccess(content);
            }
        });
    }

    private void fail(final HttpCallback cb, final Throwable t, final int code, final String content) {
        // Logged on the worker thread; the callback itself is posted to the main thread.
        LogEx.e(TAG, "request failed: " + t);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onFailure(t, code, content);
            }
        });
    }
}
