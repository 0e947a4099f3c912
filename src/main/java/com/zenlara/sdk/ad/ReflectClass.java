/*
 * Implements ReflectClassInterface as a factory. Each call returns a new instance of the SDK entry
 * class, one of four ad types, or a web view bound to the given activity; the version methods
 * return the AdConfigConst strings.
 */
package com.zenlara.sdk.ad;

import android.app.Activity;

import com.zenlara.sdk.ad.ui.BannerAd;
import com.zenlara.sdk.ad.ui.InterstitialAd;
import com.zenlara.sdk.ad.ui.SplashAd;
import com.zenlara.sdk.ad.ui.SuspendAd;
import com.zenlara.sdk.ad.ui.ViewWeb;
import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.adInterface.ReflectClassInterface;
import com.zenlara.sdk.adInterface.SDKInterface;
import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SuspendAdInterface;
import com.zenlara.sdk.adInterface.ViewBase;

public class ReflectClass implements ReflectClassInterface {
    @Override
    public SDKInterface getSDKClass() {
        // A fresh SDKClass on each call, although its context and flags are static and so shared
        // by every instance.
        return new SDKClass();
    }

    @Override
    public BannerAdInterface getBannerAd() {
        return new BannerAd();
    }

    @Override
    public InterstitialAdInterface getInterstitialAd() {
        return new InterstitialAd();
    }

    @Override
    public SuspendAdInterface getSuspendAd() {
        return new SuspendAd();
    }

    @Override
    public SplashAdInterface getSplashAd() {
        return new SplashAd();
    }

    @Override
    public ViewBase getViewWeb(Activity activity) {
        return new ViewWeb(activity);
    }

    @Override
    public String sdkVersion() {
        return AdConfigConst.SDK_VERSION;
    }

    @Override
    public String apiVersion() {
        return AdConfigConst.API_VERSION;
    }
}
