/*
 * Checks what a click does for each ad mode. A web page ad opens ActivityWeb, and a deep-link ad
 * opens the app that handles the link. A download ad fetches, installs and reports the package.
 * The page's bridge opens the browser and apps only while the ad's own site is loaded. Each test
 * drives a host activity and checks the track requests the stub recorded and the activities that
 * were started.
 */
package com.zenlara.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenlara.sdk.SdkTestBase;
import com.zenlara.sdk.ad.ui.BaseRelativeLayout;
import com.zenlara.sdk.ad.ui.ProgressWebView;
import com.zenlara.sdk.ad.ui.ViewWeb;
import com.zenlara.sdk.adInterface.BannerAdInterface;
import com.zenlara.sdk.ad.utils.DownloadAPKUtils;
import com.zenlara.sdk.ad.utils.PathUtils;
import com.zenlara.sdk.adInterface.InterstitialAdInterface;
import com.zenlara.sdk.platform.ui.ActivityWeb;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class ClickTest extends SdkTestBase {
    /**
     * MIME type that the installer intent must carry.
     */
    private static final String APK_TYPE = "application/vnd.android.package-archive";

    /**
     * Loads a banner for the given space and waits for open, so the ad view is the container's
     * first child.
     */
    private BaseRelativeLayout showBanner(String space) throws InterruptedException {
        BannerAdInterface banner = sdk.getBannerAd();
        banner.initialize(activity, container, "demo-app", space);
        banner.setAdListener(listener);
        banner.loadAd();
        waitFor("open", () -> events.contains("open"));
        return (BaseRelativeLayout) container.getChildAt(0);
    }

    private Intent nextStarted() {
        // Pops the next started activity intent, or null when none is queued; each call consumes
        // one intent.
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    private ActivityController<ActivityWeb> openPage() {
        // Uses the same extras an ad click puts on its intent, as the first test checks.
        Intent intent = new Intent(activity, ActivityWeb.class).putExtra("title", "t").putExtra("url", server.url() + "page.html");
        return Robolectric.buildActivity(ActivityWeb.class, intent).setup();
    }

    private static ViewWeb viewWeb(ActivityWeb page) {
        // The page view is the first child of the activity's content frame.
        return (ViewWeb) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void webPageClickOpensActivityWebWithTheAdUrl() throws Exception {
        BaseRelativeLayout view = showBanner("banner");
        // Two clicks: both reach the listener, but only one click track may be sent.
        view.performClick();
        view.performClick();
        Intent started = nextStarted();
        assertEquals(ActivityWeb.class.getName(), started.getComponent().getClassName());
        assertEquals(server.url() + "page.html", started.getStringExtra("url"));
        assertEquals("Banner page", started.getStringExtra("title"));
        assertEquals(2, eventCount("click"));
        waitFor("click track", () -> trackCount("/track/click?ad=banner") == 1);
        // Drains the remaining main-thread work so that a late second report would be counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("one click report per ad", 1, trackCount("/track/click?ad=banner"));
    }

    @Test
    public void activityWebLoadsThePageAndHandsOnBackAndClose() {
        ActivityWeb page = openPage().get();
        ViewWeb viewWeb = viewWeb(page);
        // Child 1 of the page view is the web view.
        ShadowWebView web = shadowOf((ProgressWebView) viewWeb.getChildAt(1));
        assertEquals(server.url() + "page.html", web.getLastLoadedUrl());

        // With history, back goes back inside the page and keeps the activity open.
        web.setCanGoBack(true);
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(page.isFinishing());
        web.setCanGoBack(false);
        // Without history, back finishes the activity.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());

        ActivityWeb second = openPage().get();
        // View id 200 is the page's close control.
        viewWeb(second).findViewById(200).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void pageBridgeOpensTheBrowserChecksOpensAndInstallsApps() throws Exception {
        ViewWeb viewWeb = viewWeb(openPage().get());
        // The bridge methods are called directly here.
        viewWeb.Browser("https://example.org/");
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/", browser.getDataString());

        // CheckInstall returns 1 for an installed package and 0 otherwise.
        assertEquals(1, viewWeb.CheckInstall(activity.getPackageName()));
        assertEquals(0, viewWeb.CheckInstall("com.zenlara.demoapp"));
        viewWeb.OpenAPP("com.zenlara.demoapp");
        // Opening an app that isn't installed starts nothing.
        assertNull("nothing to open", nextStarted());
        installDemoApp();
        viewWeb.OpenAPP("com.zenlara.demoapp");
        assertEquals("com.zenlara.demoapp", nextStarted().getComponent().getPackageName());

        // Downloads the stub's package, then starts the installer.
        viewWeb.InstallAPP(server.url() + "app.apk");
        Intent[] installer = new Intent[1];
        // The array carries the popped intent out of the lambda, since each poll consumes it.
        waitFor("installer", () -> (installer[0] = nextStarted()) != null);
        assertEquals(APK_TYPE, installer[0].getType());

        ProgressWebView web = (ProgressWebView) viewWeb.getChildAt(1);
        // Starting a page on another site ends the bridge: after this no call starts anything, and
        // CheckInstall reports 0 even for this app.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://example.org/", null);
        viewWeb.Browser("https://example.org/");
        viewWeb.OpenAPP("com.zenlara.demoapp");
        assertNull("another site's page gets no bridge", nextStarted());
        assertEquals(0, viewWeb.CheckInstall(activity.getPackageName()));
    }

    /**
     * Registers a fake installed app with a launcher activity and a VIEW filter for the
     * zenlarademo scheme, so both OpenAPP and the deep link resolve to it.
     */
    private void installDemoApp() {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = "com.zenlara.demoapp";
        packageManager.installPackage(info);
        ComponentName main = new ComponentName("com.zenlara.demoapp", "com.zenlara.demoapp.Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, launcher);
        IntentFilter link = new IntentFilter(Intent.ACTION_VIEW);
        link.addCategory(Intent.CATEGORY_DEFAULT);
        link.addDataScheme("zenlarademo");
        packageManager.addIntentFilterForActivity(main, link);
    }

    @Test
    public void deepLinkClickOpensTheAppThatHandlesIt() throws Exception {
        BaseRelativeLayout view = showBanner("deeplink");
        view.performClick();
        // Nothing resolves the link yet, so no activity starts.
        assertNull("no app handles the link yet", nextStarted());
        installDemoApp();
        view.performClick();
        Intent started = nextStarted();
        assertEquals("zenlarademo://open?from=ad", started.getDataString());
        // The link must resolve to the demo app's activity.
        assertEquals("com.zenlara.demoapp", activity.getPackageManager().resolveActivity(started, 0).activityInfo.packageName);
    }

    @Test
    public void downloadClickDownloadsOnceInstallsAndReportsTheInstall() throws Exception {
        BaseRelativeLayout view = showBanner("download");
        view.performClick();
        // The first click starts the download and shows the start toast.
        assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
        view.performClick();
        // A second click while the url is still downloading only shows the busy toast.
        assertEquals("下载中，请稍后", ShadowToast.getTextOfLatestToast());

        Intent[] installer = new Intent[1];
        waitFor("installer", () -> (installer[0] = nextStarted()) != null);
        assertEquals(APK_TYPE, installer[0].getType());
        // The installer's data is the path of the downloaded file.
        File apk = new File(installer[0].getData().getPath());
        assertTrue(apk.getName().endsWith(AdConfigConst.APP_SUFFIX) && apk.isFile());
        // Strips the final suffix to get the base path shared by both file names.
        String base = apk.getPath().substring(0, apk.getPath().length() - AdConfigConst.APP_SUFFIX.length());
        // The temporary file must be gone after the rename.
        assertFalse(new File(base + AdConfigConst.APP_TMP_SUFFIX).exists());
        waitFor("download track", () -> trackCount("/track/download?ad=download") == 1);

        // Telling the SDK this package was installed sends the action track for the download ad.
        sdk.getSDKClass().appSetUp("com.zenlara.demoapp");
        waitFor("action track", () -> trackCount("/track/action?ad=download") == 1);

        // With the file already in place, a click installs at once without downloading again, so
        // the download track count stays at 1.
        view.performClick();
        assertEquals("installs at once", apk.getPath(), nextStarted().getData().getPath());
        assertEquals(1, trackCount("/track/download"));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        BaseRelativeLayout view = showBanner("download");
        String url = server.url() + "app.apk";
        // Computed before the server stops, from the same url and type the ad uses.
        String base = PathUtils.getLocalAPPPath(activity, url, AdEnum.AdType.BANNERAD);
        // A stopped server makes the download fail.
        server.stop();
        view.performClick();
        // The url is marked at once, because addDownloadApp adds it before its thread starts.
        assertTrue(DownloadAPKUtils.urlIsContain(activity, url));
        // The removal is posted to the main looper, which waitFor runs.
        waitFor("the download to end", () -> !DownloadAPKUtils.urlIsContain(activity, url));
        // Neither the final file nor the partial file may remain.
        assertFalse(new File(base + AdConfigConst.APP_SUFFIX).exists());
        assertFalse(new File(base + AdConfigConst.APP_TMP_SUFFIX).exists());
        assertNull(nextStarted());
    }

    @Test
    public void typeThreeClickTrackCarriesTheTouchPoint() throws Exception {
        InterstitialAdInterface ad = sdk.getInterstitialAd();
        ad.initialize(activity, "demo-app", "interstitial");
        ad.setAdListener(listener);
        ad.loadAd();
        waitFor("load", () -> events.contains("loadSuccess"));
        ad.showAd();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        BaseRelativeLayout view = (BaseRelativeLayout) popup.getContentView();
        waitFor("layout", () -> view.getWidth() > 0);
        long now = SystemClock.uptimeMillis();
        // Down at (10,20), a move, then up at (12,22).
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 11, 21, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 22, 0));
        waitFor("click track", () -> trackCount("/track/click?ad=interstitial") == 1);
        // The click track carries the down and up points; the move point is not reported.
        assertTrue(server.tracks().toString(), trackCount("dx=10&dy=20&ux=12&uy=22") == 1);
        ad.closeAd();
    }

    @Test
    public void aTapOnTheBannerKeepsItsLiftPoint() throws Exception {
        BaseRelativeLayout view = showBanner("banner");
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 12, 22, 0));
        // cb_up_x and cb_up_y keep the point where the finger lifted.
        assertEquals(12, view.cb_up_x);
        assertEquals(22, view.cb_up_y);
    }
}
