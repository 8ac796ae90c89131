/*
 * Reads the current display size, in pixels, from the context's resources on every call, caching
 * nothing.
 */
package com.belbera.ismart.Utils;

import android.content.Context;

public class ScreenUtils {

    // 屏幕宽度（像素）
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 屏幕高度（像素）
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
