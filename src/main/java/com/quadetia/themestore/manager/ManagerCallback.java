package com.quadetia.themestore.manager;

/** The result of a manager's load, on the main looper; type is the DataPool list code. */
public interface ManagerCallback {
    void onSuccess(int type, int page, int num, boolean end);

    void onFailure(int type, Throwable error, int statusCode, String content);
}
