/*
 * Static entry points for posting a JSON string to a URL. Each call wraps the HttpCallback in a
 * SuccessListener and an ErrorListener, builds a POST JsonRequest and queues it through the
 * application object. The public overload passes an empty tag, which addToRequestQueue replaces
 * with the application's default tag. The private overload and cancelAll take the caller's tag.
 * The application's onCreate must have run, because getInstance2 is dereferenced directly.
 */
package com.telbevan.telbevan.net.http;

import com.telbevan.telbevan.common.BaseApplication;
import com.telbevan.telbevan.util.Logger;

public final class HttpRequests {

    private static final String TAG = "Http";

    /**
     * 取消请求相关在通信方法
     *
     * @param url         请求地址
     * @param requestBody 请求参数
     * @param cancelTag   取消标识
     * @param callback    回调接口
     */
    private static void sendRequest(final String url, final String requestBody,
                                    String cancelTag, HttpCallback callback) {
        Logger.debug(TAG, "params=" + requestBody);
        BaseApplication.getInstance2().addToRequestQueue(
                new JsonRequest(url, requestBody, new SuccessListener(callback),
                        new ErrorListener(callback)), cancelTag);
    }

    /**
     * 不使用取消相关的发送方法
     *
     * @param url         请求地址
     * @param requestBody 请求参数
     * @param callback    回调接口
     */
    public static void sendRequest(final String url, final String requestBody,
                                   HttpCallback callback) {
        Logger.debug(TAG, "params=" + requestBody);
        // The empty tag becomes the application's default tag, so all requests sent this way share
        // one cancel tag.
        BaseApplication.getInstance2().addToRequestQueue(
                new JsonRequest(url, requestBody, new SuccessListener(callback),
                        new ErrorListener(callback)), "");
    }


    /**
     * 终止对象相关的所有请求
     *
     * @param cancelTag 取消标识
     */
    private static void cancelAll(String cancelTag) {
        // Cancels only requests queued with exactly this tag.
        BaseApplication.getInstance2().cancelAll(cancelTag);
    }

}
