package com.zenlara.sdk.ad.ui;

import android.content.Context;
import android.view.MotionEvent;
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
     * Taking ACTION_MOVE away from children keeps them from handling drags; down and up points are
     * kept for click reporting, -999 meaning none seen.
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
                return true;
        }

        return super.onInterceptTouchEvent(ev);
    }
}
