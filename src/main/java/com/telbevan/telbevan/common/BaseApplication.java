/*
 * Application subclass that stores itself in a static field when created, starts the socket helper
 * singleton and owns one lazily built Volley request queue. HTTP code reaches the queue through
 * getInstance2 and addToRequestQueue. That method sets a fixed retry policy and a tag on each
 * request before queueing it. cancelAll later uses that tag to cancel requests.
 */
package com.telbevan.telbevan.common;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.telbevan.telbevan.net.http.BaseJsonRequest;
import com.telbevan.telbevan.socket.SocketHelper;

public class BaseApplication extends Application {
    private static final String logTag;
    private static BaseApplication instance;
    private RequestQueue requestQueue;

    static {
        logTag = BaseApplication.class.getSimpleName();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance2 returns this object once onCreate has run. Before that it
        // returns null.
        instance = this;
        // Called only to create the socket helper at startup. The returned instance is discarded.
        SocketHelper.getInstance();
    }

    public static synchronized BaseApplication getInstance2() {
        return instance;
    }

    private RequestQueue getRequestQueue() {
        // Built on first use and then reused for every later request.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, null, -1);
        }
        return requestQueue;
    }

    /**
     * 添加请求到队列
     *
     * @param request 请求
     * @param tag     请求标签
     */
    public final <T> void addToRequestQueue(final BaseJsonRequest<T> request, final
    String tag) {
        // Timeout of 6000 ms, 0 retries and a backoff multiplier of 1.0. Each request is tried
        // once and fails after six seconds without a response.
        request.setRetryPolicy(new DefaultRetryPolicy(6000, 0, 1.0F));
        // A null or empty tag falls back to the class's simple name, so all untagged requests
        // share one cancel tag.
        request.setTag(TextUtils.isEmpty(tag) ? logTag : tag);
        VolleyLog.d("Adding request to queue: %s", request.getUrl());
        // The first request added also builds the queue.
        getRequestQueue().add(request);
    }

    /**
     * 添加请求到队列，使用默认标签
     */
    private <T> void addToRequestQueue(final BaseJsonRequest<T> request) {
        addToRequestQueue(request, "");
    }

    /**
     * 取消请求
     */
    public final void cancelAll(final Object tag) {
        // Until a request has been queued the queue doesn't exist, so there is nothing to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
