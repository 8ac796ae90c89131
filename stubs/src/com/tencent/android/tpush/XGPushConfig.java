/*
 * Stand-in for the XG push SDK (a push service that can't be had here; not rebuilt).
 * The token is this install's own, made once and kept in the app's preferences.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences("xgpush", Context.MODE_PRIVATE);
        String token = sp.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("token", token).apply();
        }
        return token;
    }
}
