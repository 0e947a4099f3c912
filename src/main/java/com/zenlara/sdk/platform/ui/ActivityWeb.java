/*
 * Hosts the SDK's web page view. It asks the SDK entry object for the view, lets the view read its
 * data and build itself, and shows it. It then forwards start, resume, pause, destroy, touches and
 * key presses to the view.
 */
package com.zenlara.sdk.platform.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.zenlara.sdk.ad.ReflectClass;
import com.zenlara.sdk.adInterface.ViewBase;

/**
 * 承载SDK页面（ViewWeb），把生命周期、触摸与按键事件交给它
 */
public class ActivityWeb extends Activity {
    private ViewBase viewBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK entry object builds the page view for this activity.
        viewBase = new ReflectClass().getViewWeb(this);
        viewBase.getBundleData();
        viewBase.createLayout();
        setContentView(viewBase);
    }

    @Override
    protected void onStart() {
        super.onStart();
        viewBase.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        viewBase.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        viewBase.onActivityPause();
    }

    @Override
    protected void onDestroy() {
        // The view is torn down before the activity's own destroy runs.
        viewBase.onActivityDestroy();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        viewBase.onActivityTouchEvent(event);
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        viewBase.onActivityKeyDown(keyCode, event);
        // Back always returns true, so the system never finishes the activity on back; the view
        // decides whether to go back in the page or finish.
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
}
