/*
 * Adapts Volley's error callback to HttpCallback.receiveFailed, passing on the error's localized
 * message. When the callback is null, the error is ignored.
 */
package com.telbevan.telbevan.net.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telbevan.telbevan.util.Logger;

final class ErrorListener implements Response.ErrorListener {
    private final HttpCallback callback;

    ErrorListener(final HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        if (callback != null) {
            if (error != null)
                Logger.debug("Http", "error=" + error.getLocalizedMessage());
            callback.receiveFailed(error.getLocalizedMessage());
        }
    }
}
