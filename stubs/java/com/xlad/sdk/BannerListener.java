package com.xlad.sdk;

/**
 * Stand-in for the xlad ad SDK's banner listener (the SDK itself cannot be had).
 */
public interface BannerListener {
    void onReceive(String placeId);

    void onError(String placeId, String msg);

    void onShow(String placeId);

    void onClick(String placeId);

    void onClose(String placeId);
}
