/*
 * initSDK reports through its listener. The other methods pass in host events, such as installs
 * and screen changes, or read the stored app status JSON.
 */
package com.zenlara.sdk.adInterface;

import android.content.Context;

/**
 * SDK初始化与宿主状态通知
 */
public interface SDKInterface {
    void initSDK(Context context, String adAppID, boolean hasGDT, InitSDKListener initSDKListener);

    void appSetUp(String appID);

    void changeScreenStatus(String screenAction);

    String gAppStatusJson(Context context);

    String gAppStatusJson();
}
