package com.telbevan.telbevan.net.http;

import com.a.a.a_2;
import com.a.a.n;
import com.a.a.r;

import java.util.HashMap;
import java.util.Map;

/**
 * Every subclass sends the same three fixed headers, because a_11 is final.
 */
public abstract class BaseJsonRequest<T> extends n<T> {

    public BaseJsonRequest(final int method, final String url,
                    final r.a listener) {
        super(method, url, listener);
    }

    @Override
    public final Map<String, String> a_11() throws a_2 {
        // Builds a new map on each call, so callers may change it freely.
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF_8");
        headers.put("Content-Type", "json/application");
        headers.put("User-Agent", "WIFI-JX");
        return headers;
    }
}
