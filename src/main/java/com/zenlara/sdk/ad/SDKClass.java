/*
 * Entry point for the host app. initSDK stores the context and the GDT flag in static fields,
 * gathers the package name and installed-app list, and sends the init request, whose result
 * reaches the listener through InitSDKResponse. Other calls forward install notices to AdContent,
 * record the latest screen broadcast action, and return the GAPPStatus JSON.
 */
package com.zenlara.sdk.ad;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenlara.sdk.ad.http.request.HttpRequestServer;
import com.zenlara.sdk.ad.http.response.InitSDKResponse;
import com.zenlara.sdk.ad.model.GAPPStatus;
import com.zenlara.sdk.ad.utils.AppUtils;
import com.zenlara.sdk.adInterface.InitSDKListener;
import com.zenlara.sdk.adInterface.SDKInterface;

public class SDKClass implements SDKInterface {
    private static final String TAG = "SDKClass";
    /**
     * Set by initSDK; the no-argument gAppStatusJson reads it, so that call needs initSDK first.
     */
    public static Context context;
    /**
     * Holds the last of the three accepted screen actions; starts empty.
     */
    public static String SCRREN_ACTION = "";
    public static boolean hasGDT = true;

    @Override
    public void initSDK(Context _context, String adAppID, boolean _hasGDT, final InitSDKListener initSDKListener) {
        context = _context;
        hasGDT = _hasGDT;
        HttpRequestServer httpRequestServer = new HttpRequestServer(context);
        String packageName = AppUtils.getPackageInfo(context).packageName;
        String appList = AppUtils.getAllInstalledApp(context);
        // Only exceptions thrown while issuing the request reach initFail here, and only when a
        // listener was given.
        try {
            httpRequestServer.adInit("VKSDUeZyCx", adAppID, packageName, appList, new InitSDKResponse(context, initSDKListener));
        } catch (Exception e) {
            if (initSDKListener != null) {
                initSDKListener.initFail(e.getMessage(), e);
            }
        }
    }

    @Override
    public void appSetUp(String appID) {
        AdContent.appSetup(appID);
    }

    @Override
    public void changeScreenStatus(String screenAction) {
        // Other actions are ignored; screenAction must be non-null.
        if (screenAction.equals(Intent.ACTION_SCREEN_ON) || screenAction.equals(Intent.ACTION_SCREEN_OFF) || screenAction.equals(Intent.ACTION_USER_PRESENT)) {
            SCRREN_ACTION = screenAction;
            AdLog.v(TAG, "screenAction=" + screenAction);
        }
    }

    @Override
    public String gAppStatusJson(Context context) {
        return GAPPStatus.getGAPPSTATUSJSON(context);
    }

    @Override
    public String gAppStatusJson() {
        return GAPPStatus.getGAPPSTATUSJSON(context);
    }


    /**
     * 判断屏幕是否点亮
     */
    public static boolean isScreenOn() {
        // Reads as on until a SCREEN_OFF is recorded, so the state before any broadcast counts as
        // on; a later SCREEN_ON or USER_PRESENT turns it back on.
        boolean isOn = true;
        if (!TextUtils.isEmpty(SCRREN_ACTION) && SCRREN_ACTION.equals(Intent.ACTION_SCREEN_OFF)) {
            isOn = false;
        }
        return isOn;
    }

}
