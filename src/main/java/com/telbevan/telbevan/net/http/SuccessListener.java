/*
 * Forwards a parsed JSON response to HttpCallback.receiveSuccess and then logs it. When the
 * callback is null, the response is dropped and nothing is logged.
 */
package com.telbevan.telbevan.net.http;

import com.android.volley.Response;
import com.telbevan.telbevan.util.Logger;

import org.json.JSONObject;

final class SuccessListener implements Response.Listener<JSONObject> {
    private final HttpCallback callback;

    SuccessListener(final HttpCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onResponse(JSONObject response) {
        handleResponse(response);
    }

    /**
     * 处理返回结果
     *
     * @param response 服务器返回json
     */
    private void handleResponse(final JSONObject response) {
        if (callback != null) {
            callback.receiveSuccess(response);
            // Logging runs after the callback, so a callback that throws skips the log line.
            if (response != null) Logger.debug("Http", "result=" + response);
        }
    }
}
