package com.zenlara.sdk.ad.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 记录按下与抬起的触摸坐标，并拦截移动事件
 */
public class BaseRelativeLayout extends RelativeLayout {

    public int cb_down_x = -999;
    public int cb_down_y = -999;
    public int cb_up_x = -999;
    public int cb_up_y = -999;
    public BaseRelativeLayout(Context context){
        super(context);
    }
    /**
     * Taking a drag past the touch slop away from children keeps them from handling drags, while a
     * tap with a slight move still clicks; down and up points are kept for click reporting, -999
     * meaning none seen.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                cb_down_x = (int) ev.getX();
                cb_down_y = (int) ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                cb_up_x = (int) ev.getX();
                cb_up_y = (int) ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return Math.hypot(ev.getX() - cb_down_x, ev.getY() - cb_down_y) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * A tap on the layout itself, with no child taking it, reaches no onInterceptTouchEvent after the
     * down, so its up point is kept here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            cb_up_x = (int) ev.getX();
            cb_up_y = (int) ev.getY();
        }
        return super.onTouchEvent(ev);
    }
}
