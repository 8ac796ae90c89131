package com.a.a.a;

import com.a.a.k;
import com.android.volley.Cache;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/** HttpHeaderParser under its short names. */
public final class i {

    public static String a(Map<String, String> headers) {
        return HttpHeaderParser.parseCharset(headers);
    }

    public static Cache.Entry a(k response) {
        return HttpHeaderParser.parseCacheHeaders(response);
    }
}
