/*
 * Base class for a full-page view that an activity builds, sets as its content, and then feeds
 * with its lifecycle, touch and key events. ActivityWeb calls getBundleData and then createLayout
 * before setContentView.
 */
package com.zenlara.sdk.adInterface;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 由Activity承载的SDK页面，Activity把生命周期与按键事件交给它
 */
public abstract class ViewBase extends RelativeLayout {
    protected Activity activity;

    public ViewBase(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * Runs before createLayout, so the layout can rely on what this method reads.
     */
    public abstract void getBundleData();

    public abstract void createLayout();

    public abstract void onActivityResume();

    public abstract void onActivityPause();

    public abstract void onActivityStart();

    public abstract void onActivityDestroy();

    public abstract void onActivityTouchEvent(MotionEvent event);

    public abstract void onActivityKeyDown(int keyCode, KeyEvent event);
}
