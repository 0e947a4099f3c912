/*
 * Banner contract: initialize binds the activity, the container that receives the ad view, and the
 * ids before loading. The setters tune refresh, looping, the close button and the listener.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;
import android.view.ViewGroup;

public interface BannerAdInterface {
    void initialize(Activity activity, ViewGroup viewGroup, String applianceId, String advertisingSpaceId);

    void loadAd();

    void showAd();

    int getRefreshRate();

    void setRefreshRate(int refreshRate);

    void setLoop(boolean isLoop);

    void setShowCloseButton(boolean isShow);

    void setAdListener(AdListener adListener);
}
