package com.telbevan.telbevan.listener;

import org.json.JSONObject;

/**
 * Result of a device command: the reply's wifi_cmd and JSON, or the failure.
 */
public interface ResponseCallBack {

    void onSuccess(int wifiCmd, JSONObject data);

    void onFailed(Exception e);
}
