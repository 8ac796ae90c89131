package com.belbera.ismart.Utils;

import android.content.Context;

import com.belbera.ismart.common.SwitchSound;

import java.util.Locale;

public class AppUtils {

    /**
     * True when the app shows Chinese: the language chosen in the settings, or the phone's own
     * language while none is chosen.
     */
    public static boolean isZh(Context context) {
        return "zh".equals(SwitchSound.getLanguagePrefs(context, Locale.getDefault().getLanguage()));
    }
}
