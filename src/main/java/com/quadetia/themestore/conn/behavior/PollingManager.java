/*
 * Runs a repeating task on its own background thread: two seconds after start, then every thirty
 * seconds, it takes the behaviours queued in BehaviorLogManager, wraps them with the channel tag
 * and a DeviceInfo2 snapshot, and posts them. Only a successful post removes them from the queue.
 */
package com.quadetia.themestore.conn.behavior;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.quadetia.themestore.manager.HttpManager;
import com.quadetia.themestore.utils.LogEx;
import com.quadetia.themestore.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads the queued behaviours with the device info now and then, as one JSON post to the
 * server's behavior path. What is not sent stays queued for the next round.
 */
public class PollingManager {
    private static final long FIRST_DELAY = 2 * 1000;
    private static final long INTERVAL = 30 * 1000;

    private static PollingManager mThis = null;
    private Context mContext;
    private String mChannelTag;
    private Handler mHandler;

    private PollingManager() {
    }

    public static PollingManager getInstance() {
        if (null == mThis) {
            synchronized (PollingManager.class) {
                if (null == mThis) {
                    mThis = new PollingManager();
                }
            }
        }
        return mThis;
    }

    public void setApplicationContext(Context context) {
        mContext = context;
    }

    /**
     * A repeat call makes no second thread, and removing the pending task first keeps one polling
     * loop, restarted from the first delay.
     */
    public void start(String channelTag) {
        mChannelTag = channelTag;
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("behavior");
            thread.start();
            mHandler = new Handler(thread.getLooper());
        }
        mHandler.removeCallbacks(mPollRunnable);
        mHandler.postDelayed(mPollRunnable, FIRST_DELAY);
    }

    private Runnable mPollRunnable = new Runnable() {
        @Override
        public void run() {
            upload();
            // Reschedules after every run, including runs that sent nothing.
            mHandler.postDelayed(this, INTERVAL);
        }
    };

    private void upload() {
        final BehaviorLogManager log = BehaviorLogManager.getInstance();
        // The count is fixed here: if 5 are queued now and 2 more arrive during the post, success
        // removes only the first 5, leaving the 2 for the next round.
        final int count = log.size();
        if (count == 0 || !Utils.isNetworkConnected(mContext)) {
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("channel", mChannelTag);
            body.put("device", DeviceInfo2.current().toJson());
            body.put("list", log.toJson(count));
        } catch (JSONException e) {
            e.printStackTrace();
            // Nothing is removed when the body cannot be built, so the same entries are tried
            // again next round.
            return;
        }
        HttpManager.getInstance().post("behavior", body.toString(), new HttpManager.HttpCallback() {
            @Override
            public void onSuccess(String content) {
                log.remove(count);
            }

            @Override
            public void onFailure(Throwable t, int statusCode, String content) {
                LogEx.e("PollingManager", "behaviour upload failed: " + statusCode);
            }
        });
    }
}
