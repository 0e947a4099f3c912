/*
 * Floating ad contract: initialize with a container, use setSize to set the image's layout size,
 * then call loadAd and then showAd.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;
import android.view.ViewGroup;

public interface SuspendAdInterface {
    void initialize(Activity activity, ViewGroup viewGroup, String applianceId, String advertisingSpaceId);

    void loadAd();

    void showAd();

    void setSize(int width, int height);

    void setAdListener(AdListener adListener);
}
