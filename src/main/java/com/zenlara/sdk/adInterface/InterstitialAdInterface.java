/*
 * Interstitial contract: call initialize, then loadAd, then showAd; closeAd dismisses an ad that
 * is showing.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;

public interface InterstitialAdInterface {
    void initialize(Activity activity, String applianceId, String advertisingSpaceId);

    void loadAd();

    void showAd();

    void closeAd();

    void setAdListener(AdListener adListener);
}
