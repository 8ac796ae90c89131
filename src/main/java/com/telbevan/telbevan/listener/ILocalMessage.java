package com.telbevan.telbevan.listener;

import org.json.JSONObject;

/**
 * Every message that arrives over the local socket, with its wifi_cmd.
 */
public interface ILocalMessage {

    void onReceiveMsg(int wifiCmd, JSONObject data);
}
