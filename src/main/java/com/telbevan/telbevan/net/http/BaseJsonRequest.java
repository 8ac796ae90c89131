package com.telbevan.telbevan.net.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Every subclass sends the same three fixed headers, because getHeaders is final.
 */
public abstract class BaseJsonRequest<T> extends Request<T> {

    public BaseJsonRequest(final int method, final String url,
                    final Response.ErrorListener listener) {
        super(method, url, listener);
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        // Builds a new map on each call, so callers may change it freely.
        final HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Charset", "UTF_8");
        headers.put("Content-Type", "json/application");
        headers.put("User-Agent", "WIFI-JX");
        return headers;
    }

    /** The Content-Type of the headers, so that HurlStack does not add a second one. */
    @Override
    public final String getBodyContentType() {
        try {
            String type = getHeaders().get("Content-Type");
            return type != null ? type : super.getBodyContentType();
        } catch (AuthFailureError e) {
            return super.getBodyContentType();
        }
    }
}
