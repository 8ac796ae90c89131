package com.telbevan.telbevan.net.http;

import org.json.JSONObject;

/**
 * Results of HttpRequests.sendRequest. A failure delivers only a message string.
 */
public interface HttpCallback {
    /**
     * 请求成功
     *
     * @param result 请求成功返回的结果
     */
    void receiveSuccess(final JSONObject result);

    /**
     * 请求失败
     *
     * @param message 请求失败返回的信息
     */
    void receiveFailed(final String message);

}
