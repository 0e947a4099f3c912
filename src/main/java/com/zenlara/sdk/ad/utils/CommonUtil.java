/*
 * Returns a new DisplayMetrics filled from the activity's default display, giving the window's
 * pixel width, height and density.
 */
package com.zenlara.sdk.ad.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class CommonUtil {
    /**
     * 当前窗口的宽高
     */
    public static DisplayMetrics windowDisplayMetrics(Activity activity) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics;
    }
}
