/*
 * Loads the banner and album lists into DataPool and shows the server's notices as notifications.
 * Both lists go through loadBannerList, whose JsonCallback replaces the list, tells DataPool's
 * observers and then the caller. loadNotification fetches all notices and posts one notification
 * each; its tap intent carries the notice, serialized in a bundle, to ReceiverCenter.
 */
package com.quadetia.themestore.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.quadetia.themestore.R;
import com.quadetia.themestore.WrapperImpl;
import com.quadetia.themestore.data.Banner;
import com.quadetia.themestore.data.DataPool;
import com.quadetia.themestore.data.NotificationInfo;
import com.quadetia.themestore.utils.LogEx;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/** Banners (list 3000), albums (list 3200) and the server's notices. */
public class BusinessManager extends BaseManager {
    private static final String ACTION_CLICK_NOTIFICATION = "quadetia.themestore.receiver.action.CLICK_NOTIFICATION";
    private static final String CHANNEL_ID = "notice";
    private static BusinessManager sInstance = null;
    /** Each notice gets its own notification id and request code. */
    private int mNotificationId = 1000;

    public static BusinessManager getInstance() {
        if (sInstance == null) {
            synchronized (BusinessManager.class) {
                if (sInstance == null) {
                    sInstance = new BusinessManager();
                }
            }
        }
        return sInstance;
    }

    public void loadBanners(int page, ManagerCallback cb) {
        loadBannerList("banners", page, 3000, cb);
    }

    public void loadAlbums(int page, ManagerCallback cb) {
        loadBannerList("albums", page, 3200, cb);
    }

    /** Replaces list type with the answer of path; page -1 asks for all. */
    private void loadBannerList(String path, int page, final int type, ManagerCallback cb) {
        HashMap<String, String> params = new HashMap<String, String>();
        // A negative page sends no page parameter, which asks for the whole list.
        if (page >= 0) {
            params.put("page", "" + page);
        }
        HttpManager.getInstance().get(path, params, new JsonCallback(type, cb) {
            @Override
            int onJson(JSONObject o) throws JSONException {
                // The list is read before the clear, so an answer without one throws into the
                // failure path and the old entries stay.
                JSONArray list = o.getJSONArray("list");
                DataPool.getInstance().clearBanners(type);
                for (int i = 0; i < list.length(); i++) {
                    DataPool.getInstance().addBanner(type, Banner.fromJson(list.getJSONObject(i)));
                }
                return list.length();
            }
        });
    }

    /** The list a banner opens: 3200 for an album (mtype 0 or 1), else 3200 + its mtype. */
    public int getBannerListType(Banner banner) {
        // For example mtype 0 or 1 gives 3200, mtype 2 gives 3202 and mtype 5 gives 3205.
        return banner.mtype <= 1 ? 3200 : 3200 + banner.mtype;
    }

    /** Posts a notification per notice; a tap broadcasts the notice to ReceiverCenter. */
    public void loadNotification() {
        HttpManager.getInstance().get("notices", null, new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                try {
                    // A bad entry stops the loop; notices before it are already shown.
                    JSONArray list = new JSONObject(content).getJSONArray("list");
                    for (int i = 0; i < list.length(); i++) {
                        showNotification(NotificationInfo.fromJson(list.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    LogEx.e("BusinessManager", "bad notices: " + e);
                }
            }

            // A failed fetch shows nothing and is not retried here.
            @Override
            public void onFailure(Throwable t, int statusCode, String content) {
            }
        });
    }

    private void showNotification(NotificationInfo info) {
        Context context = WrapperImpl.getInstance().getContext();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8 a notification needs a channel; creating one that already exists on each
        // call does not change it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.notice_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Ids count up from 1000 per notice, so a second notice gets 1001 and does not replace the
        // first.
        int id = mNotificationId++;
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", info);
        Intent intent = new Intent(context, ReceiverCenter.class);
        intent.setAction(ACTION_CLICK_NOTIFICATION);
        intent.putExtra("bundle", bundle);
        // The id is also the request code: pending intents that differ only in extras count as the
        // same, so a shared code would let FLAG_UPDATE_CURRENT overwrite an earlier notice's data.
        PendingIntent pi = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(info.title)
                .setContentIntent(pi)
                .setAutoCancel(true);
        nm.notify(id, builder.build());
    }
}
