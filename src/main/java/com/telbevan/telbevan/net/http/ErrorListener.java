package com.telbevan.telbevan.net.http;

import com.a.a.r;
import com.a.a.w;
import com.telbevan.telbevan.util.Logger;

final class ErrorListener implements r.a {
    private final HttpCallback callback;

    ErrorListener(final HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void a(final w error) {
        if (callback != null) {
            if (error != null)
                Logger.debug("Http", "error=" + error.getLocalizedMessage());
            // The callback gets only the message text, never the error object.
            callback.receiveFailed(error.getLocalizedMessage());
        }
    }
}
