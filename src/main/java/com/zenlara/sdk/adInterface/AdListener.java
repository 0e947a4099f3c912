/*
 * A load failure carries a numeric code and a message; the other callbacks take no arguments.
 */
package com.zenlara.sdk.adInterface;

/**
 * 广告事件通知
 */
public interface AdListener {
    void onLoadSuccess();

    void onLoadFail(int code, String message);

    void onAdOpen();

    void onAdClose();

    void onAdClick();
}
