/*
 * Checks SDK setup through the host-facing entry object. A successful init stores an app status
 * that later track urls use. A refused or unreachable init reports failure and leaves no status.
 */
package com.zenlara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.adInterface.SDKInterface;

import org.junit.Test;

public class SdkTest extends SdkTestBase {
    @Test
    public void initStoresTheAppStatusThatTrackingReads() throws Exception {
        SDKInterface sdkClass = sdk.getSDKClass();
        sdkClass.initSDK(activity, "demo-app", false, listener);
        waitFor("init", () -> events.contains("initSuccess"));
        // The stored status must contain the tracking id returned by the server.
        assertTrue(sdkClass.gAppStatusJson().contains("\"txAdId\":\"tx-7f3a9c\""));
        // Both overloads must return the same stored value.
        assertEquals(sdkClass.gAppStatusJson(), sdkClass.gAppStatusJson(activity));
        assertEquals("15", sdk.sdkVersion());
        assertEquals("1", sdk.apiVersion());

        // a type "1" ad adds the stored id to its track URLs
        BannerAdInterface banner = sdk.getBannerAd();
        banner.initialize(activity, container, "demo-app", "banner");
        banner.loadAd();
        // The impression url carries the stored id as its tld parameter.
        waitFor("impression", () -> trackCount("/track/imp?ad=banner&tld=tx-7f3a9c") == 1);
    }

    @Test
    public void initFailsWithTheMessageWhenRefusedOrTheServerIsDown() throws Exception {
        sdk.getSDKClass().initSDK(activity, "nobody", false, listener);
        waitFor("refusal", () -> events.contains("initFail:unknown app nobody"));
        server.stop();
        sdk.getSDKClass().initSDK(activity, "demo-app", false, listener);
        // The refusal is events[0], so the second failure must appear as events[1].
        waitFor("failure", () -> events.size() == 2 && events.get(1).startsWith("initFail:"));
        // A failed init leaves the stored status empty.
        assertEquals("", sdk.getSDKClass().gAppStatusJson(activity));
    }
}
