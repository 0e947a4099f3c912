/*
 * Shared fixture for the SDK tests. Each test gets a fresh stub server, the SDK loaded by class
 * name and pointed at that server, the screen marked on, and a resumed activity whose content is
 * an empty container for ads. Listener turns each callback into a short string in events. waitFor
 * pumps the main looper so posted callbacks run while background threads keep working.
 */
package com.zenlara.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.zenlara.sdk.ad.http.request.HttpRequestServer;
import com.zenlara.sdk.adInterface.InitSDKListener;
import com.zenlara.sdk.adInterface.ReflectClassInterface;
import com.zenlara.sdk.adInterface.SplashAdListener;
import com.zenlara.stubs.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the ad-server stand-in, loads the SDK by name as a host does, and gives a host activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected AdServerStub server;
    protected ReflectClassInterface sdk;
    protected Activity activity;
    protected FrameLayout container;
    /**
     * A synchronized list; streaming over it also needs its lock, which eventCount takes.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<>());
    protected final Listener listener = new Listener();

    @Before
    public void startHost() throws Exception {
        // frames only as the looper clock moves on, so that the floating ad's endless pulse can't spin idling
        ShadowChoreographer.setPaused(true);
        server = new AdServerStub(0);
        // Set before the SDK is loaded and used, so its requests reach this stub.
        System.setProperty(HttpRequestServer.URL_PROPERTY, server.url());
        // Loaded by name and used only through its interface, as a host would use it.
        sdk = (ReflectClassInterface) Class.forName("com.zenlara.sdk.ad.ReflectClass").getDeclaredConstructor().newInstance();
        // Ads don't show while the screen is off (see AdsTest), so each test starts with the
        // screen on.
        sdk.getSDKClass().changeScreenStatus(Intent.ACTION_SCREEN_ON);
        // setup runs create, start and resume, giving a visible host activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void stopHost() {
        activity.finish();
        server.stop();
    }

    /** Runs the main looper until the condition holds; background work goes on meanwhile. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Ten-second limit; on timeout, the failure message lists the events and tracks seen so
        // far.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + "; events " + events + "; tracks " + server.tracks());
            }
            // Runs main-thread posts that fall due in the next 10ms of looper time; SDK callbacks
            // arrive there.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // Real sleep so that background download and network threads can progress.
            Thread.sleep(10);
        }
    }

    protected long trackCount(String part) {
        // Counts track urls that contain the fragment, so a prefix also matches longer urls:
        // "/track/download" matches "/track/download?ad=download".
        return server.tracks().stream().filter(t -> t.contains(part)).count();
    }

    protected long eventCount(String event) {
        synchronized (events) {
            // Counts exact matches while holding the list lock, so the stream doesn't race with
            // adds.
            return events.stream().filter(event::equals).count();
        }
    }

    /** Records each callback as a short word. */
    protected class Listener implements SplashAdListener, InitSDKListener {
        public void initSuccess() { events.add("initSuccess"); }
        public void initFail(String message, Throwable throwable) { events.add("initFail:" + message); }
        public void onLoadSuccess() { events.add("loadSuccess"); }
        /**
         * Only the code is recorded, so tests match load failures by their code.
         */
        public void onLoadFail(int code, String message) { events.add("loadFail:" + code); }
        public void onAdOpen() { events.add("open"); }
        public void onAdClose() { events.add("close"); }
        public void onAdClick() { events.add("click"); }
        public void onAdCountdown(int seconds) { events.add("countdown:" + seconds); }
    }
}
