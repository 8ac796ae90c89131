package com.a.a;

import com.android.volley.VolleyLog;

/** VolleyLog under its short name. */
public final class x {

    public static void b(String format, Object... args) {
        VolleyLog.d(format, args);
    }
}
