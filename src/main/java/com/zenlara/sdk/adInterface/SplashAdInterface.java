/*
 * Unlike the other ads, initialize also takes the skip view and the listener; in the tests,
 * initialize alone loads and shows the splash.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface SplashAdInterface {
    void initialize(Activity activity, ViewGroup adContainer, String applianceId, String advertisingSpaceId,
                    View skipView, SplashAdListener splashAdListener);

    void loadAd();

    void showAd();
}
