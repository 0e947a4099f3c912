/*
 * Hands out the SDK control object, one object for each ad kind, the web page view for an
 * activity, and the version strings.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;

/**
 * 宿主通过类名加载SDK后使用的入口
 */
public interface ReflectClassInterface {
    SDKInterface getSDKClass();

    BannerAdInterface getBannerAd();

    InterstitialAdInterface getInterstitialAd();

    SuspendAdInterface getSuspendAd();

    SplashAdInterface getSplashAd();

    ViewBase getViewWeb(Activity activity);

    String sdkVersion();

    String apiVersion();
}
