/*
 * Reads and writes ints in the app's private preferences file. putInt commits synchronously, so a
 * getIntValue made after it returns the new value.
 */
package com.belbera.ismart.Utils;

import android.content.Context;

import com.belbera.ismart.constant.Constant;

/**
 * Int values in the app's own preferences file (Constant.SharePerference).
 */
public class SharePreferenceUtils {

    public static int getIntValue(Context context, String key, int defValue) {
        return context.getSharedPreferences(Constant.SharePerference, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        context.getSharedPreferences(Constant.SharePerference, Context.MODE_PRIVATE).edit().putInt(key, value).commit();
    }
}
