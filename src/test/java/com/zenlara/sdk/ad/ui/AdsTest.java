/*
 * Checks how each ad kind shows and closes. A banner shows in the host container and an
 * interstitial in a popup over a dimmed activity. A splash fills the container and counts down,
 * and a floating ad shows at a set size and rotates. It also checks refresh-rate limits,
 * suppression while the screen is off, and the failure code for each way loading can fail.
 */
package com.zenlara.sdk.ad.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenlara.sdk.SdkTestBase;
import com.zenlara.sdk.ad.ErrorMsg;
import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.adInterface.SplashAdInterface;
import com.zenlara.sdk.adInterface.SuspendAdInterface;

import org.junit.Test;
import org.robolectric.annotation.Config;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

public class AdsTest extends SdkTestBase {

    /**
     * Starts loading without waiting; callers wait for the event they need.
     */
    private BannerAdInterface loadBanner(String space) throws InterruptedException {
        BannerAdInterface banner = sdk.getBannerAd();
        banner.initialize(activity, container, "demo-app", space);
        banner.setAdListener(listener);
        banner.loadAd();
        return banner;
    }

    /**
     * Shows only after loadSuccess has arrived.
     */
    private InterstitialAdInterface showInterstitial(String space) throws InterruptedException {
        InterstitialAdInterface ad = sdk.getInterstitialAd();
        ad.initialize(activity, "demo-app", space);
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor("load", () -> events.contains("loadSuccess"));
        ad.showAd();
        return ad;
    }

    /**
     * Loads a 50x50 floating ad and waits for the load, without showing it.
     */
    private SuspendAdInterface loadFloating() throws InterruptedException {
        SuspendAdInterface ad = sdk.getSuspendAd();
        ad.initialize(activity, container, "demo-app", "suspend");
        ad.setSize(50, 50);
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor("load", () -> events.contains("loadSuccess"));
        return ad;
    }

    @Test
    public void bannerShowsInTheContainerAndClosesOnTheButton() throws Exception {
        BannerAdInterface banner = loadBanner("banner");
        waitFor("impression", () -> trackCount("/track/imp?ad=banner") == 1);
        // Load success comes before open, with nothing in between.
        assertEquals(Arrays.asList("loadSuccess", "open"), events);
        BaseRelativeLayout view = (BaseRelativeLayout) container.getChildAt(0);
        // Child 0 is the close button and child 1 the ad mark.
        ImageView close = (ImageView) view.getChildAt(0);
        ImageView mark = (ImageView) view.getChildAt(1);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertNotNull(view.getBackground());
        assertNotNull(mark.getDrawable());
        assertEquals(View.VISIBLE, close.getVisibility());
        // The default refresh rate is 30000 ms.
        assertEquals("the ad's show time is the refresh rate", 30000, banner.getRefreshRate());

        // Showing again opens the ad a second time but must not send a second impression.
        banner.showAd();
        waitFor("second open", () -> eventCount("open") == 2);
        assertEquals("one impression per ad", 1, trackCount("/track/imp?ad=banner"));

        close.performClick();
        // Close hides the view, and close is the last event reported.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals("close", events.get(events.size() - 1));
    }

    @Test
    public void bannerRefreshRateIsClampedAndTheCloseButtonCanBeHidden() throws Exception {
        BannerAdInterface banner = sdk.getBannerAd();
        // Rates are set in seconds and read in ms, clamped to 30 to 120 s: setting 10 reads 30000,
        // and setting 200 reads 120000.
        banner.setRefreshRate(10);
        assertEquals(30000, banner.getRefreshRate());
        banner.setRefreshRate(200);
        assertEquals(120000, banner.getRefreshRate());
        // 60 lies inside the range, so after loading it reads 60000.
        banner.setRefreshRate(60);
        banner.initialize(activity, container, "demo-app", "banner");
        banner.setAdListener(listener);
        banner.setShowCloseButton(false);
        banner.loadAd();
        waitFor("open", () -> events.contains("open"));
        assertEquals("a set rate is kept", 60000, banner.getRefreshRate());
        ViewGroup view = (ViewGroup) container.getChildAt(0);
        // With the close button hidden, child 0 is GONE.
        assertEquals(View.GONE, view.getChildAt(0).getVisibility());
    }

    @Test
    public void interstitialPopsUpOverTheDimmedActivityAndCloses() throws Exception {
        showInterstitial("interstitial");
        waitFor("impression", () -> trackCount("/track/imp?ad=interstitial") == 1);
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The host window is dimmed to half alpha while the popup shows.
        assertEquals(0.5f, activity.getWindow().getAttributes().alpha, 0.001f);
        // Orientation is locked to portrait for this ad.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

        ((ViewGroup) popup.getContentView()).getChildAt(1).performClick();
        // Clicking child 1 of the popup content dismisses the popup, restores alpha to 1 and
        // unlocks the orientation.
        assertFalse(popup.isShowing());
        assertEquals(1f, activity.getWindow().getAttributes().alpha, 0.001f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(Arrays.asList("loadSuccess", "open", "close"), events);
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-port-mdpi")
    public void interstitialTakesEightTenthsOfThePortraitWidth() throws Exception {
        InterstitialAdInterface ad = showInterstitial("interstitial");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // 400dp at mdpi is 400px, and eight tenths of that is 320.
        assertEquals(320, popup.getWidth());
        assertEquals(320, popup.getHeight());
        ad.closeAd();
    }

    @Test
    @Config(qualifiers = "w800dp-h400dp-land-mdpi")
    public void interstitialRefitsAWideImageInLandscape() throws Exception {
        InterstitialAdInterface ad = showInterstitial("interstitial-wide");
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        // The 800px width times 0.8 gives 640; the height of 150 follows the wide image's shape.
        assertEquals(640, popup.getWidth());
        assertEquals(150, popup.getHeight());
        // A wide image locks the orientation to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ad.closeAd();
    }

    @Test
    public void splashFillsTheContainerCountsDownAndCloses() throws Exception {
        TextView skip = new TextView(activity);
        SplashAdInterface splash = sdk.getSplashAd();
        splash.initialize(activity, container, "demo-app", "splash", skip, listener);
        // Initialize alone loads, shows, counts down and closes the splash.
        waitFor("close", () -> events.contains("close"));
        assertEquals(Arrays.asList("loadSuccess", "open", "countdown:2", "countdown:1", "close"), events);
        BaseRelativeLayout view = (BaseRelativeLayout) container.getChildAt(0);
        ImageView image = (ImageView) view.getChildAt(0);
        assertNotNull(image.getDrawable());
        // The image is sized to the container's width.
        assertEquals(container.getWidth(), image.getLayoutParams().width);
        // The host's skip view is made visible.
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertEquals(1, trackCount("/track/imp?ad=splash"));
    }

    @Test
    public void splashSkipClosesAtOnceAndOnlyOnce() throws Exception {
        TextView skip = new TextView(activity);
        SplashAd splash = (SplashAd) sdk.getSplashAd();
        splash.initialize(activity, container, "demo-app", "splash", skip, listener);
        waitFor("open", () -> events.contains("open"));
        // Two skip taps must close the splash only once.
        skip.performClick();
        skip.performClick();
        assertEquals(1, eventCount("close"));
        // Waits for the countdown thread to end, so a late close from it would also be counted.
        waitFor("the countdown to end", () -> !splash.carouselAdThread.isAlive());
        assertEquals(1, eventCount("close"));
    }

    @Test
    public void splashShowsWithoutAListener() throws Exception {
        // With a null listener the splash must still show.
        sdk.getSplashAd().initialize(activity, container, "demo-app", "splash", new TextView(activity), null);
        waitFor("impression", () -> trackCount("/track/imp?ad=splash") == 1);
    }

    @Test
    public void floatingAdShowsAtTheSetSizeAndCloses() throws Exception {
        SuspendAdInterface ad = loadFloating();
        ad.showAd();
        FrameLayout view = (FrameLayout) container.getChildAt(0);
        ImageView image = (ImageView) view.getChildAt(0);
        ImageView close = (ImageView) view.getChildAt(1);
        // The values passed to setSize become the image's layout params.
        assertEquals(50, image.getLayoutParams().width);
        assertEquals(50, image.getLayoutParams().height);
        assertNotNull(image.getDrawable());
        // An animation runs on the shown view.
        assertNotNull(view.getAnimation());
        close.performClick();
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(Arrays.asList("loadSuccess", "open", "close"), events);
    }

    @Test
    public void floatingAdRotatesUntilClosed() throws Exception {
        SuspendAd ad = (SuspendAd) loadFloating();
        ad.showAd();
        // The carousel moves on to the next ad, which is tracked as suspend2.
        waitFor("the second ad", () -> trackCount("/track/imp?ad=suspend2") == 1);
        ((FrameLayout) container.getChildAt(0)).getChildAt(1).performClick();
        // Closing the ad stops the rotation thread.
        waitFor("the carousel to stop", () -> !ad.carouselAdThread.isAlive());
    }

    @Test
    public void nothingShowsWhileTheScreenIsOff() throws Exception {
        // With the screen off, showAd adds nothing to the container.
        sdk.getSDKClass().changeScreenStatus(Intent.ACTION_SCREEN_OFF);
        SuspendAdInterface ad = loadFloating();
        ad.showAd();
        assertEquals(0, container.getChildCount());
        // User present counts as the screen being on again, so the next showAd adds the view.
        sdk.getSDKClass().changeScreenStatus(Intent.ACTION_USER_PRESENT);
        ad.showAd();
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void loadFailsForAnotherSourceNoAdsAnUnknownSpaceOrAServerDown() throws Exception {
        SuspendAdInterface floating = sdk.getSuspendAd();
        floating.initialize(activity, container, "demo-app", "other-source");
        floating.setAdListener(listener);
        floating.loadAd();
        // An ad from another source fails with GetADError.
        waitFor("other source", () -> events.contains("loadFail:" + ErrorMsg.GetADError.getCode()));
        // Cleared so that each wait sees only the next failure.
        events.clear();
        loadBanner("empty");
        // A space with no ads fails the same way.
        waitFor("no ads", () -> events.contains("loadFail:" + ErrorMsg.GetADError.getCode()));
        events.clear();
        loadBanner("nowhere");
        // An unknown space fails with code 2.
        waitFor("unknown space", () -> events.contains("loadFail:2"));
        server.stop();
        events.clear();
        InterstitialAdInterface interstitial = sdk.getInterstitialAd();
        interstitial.initialize(activity, "demo-app", "interstitial");
        interstitial.setAdListener(listener);
        interstitial.loadAd();
        // A server that is down gives ServerError.
        waitFor("server down", () -> events.contains("loadFail:" + ErrorMsg.ServerError.getCode()));
    }
}
