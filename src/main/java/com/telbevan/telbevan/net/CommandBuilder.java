/*
 * Builds the commands sent to the server, each marked by an app_cmd code. The codes are 101 for a
 * command list, 25 for uploading a device key, 10 for a sub-device command and 24 for a device
 * query. The string builders fill a JsonBuilder and return its toString. If a put throws
 * JSONException, the trace is printed and the method still returns jsonBuilder.toString().
 * buildCommandMap returns a map rather than a string.
 */
package com.telbevan.telbevan.net;

import android.text.TextUtils;

import com.telbevan.telbevan.util.JsonBuilder;
import com.telbevan.telbevan.util.Logger;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;

public final class CommandBuilder {

    /**
     * 构造命令字组json
     *
     */
    public static LinkedHashMap<String, Object> buildCommandMap
    (LinkedList<String> commandList) {
        // A LinkedHashMap keeps insertion order, so app_cmd comes before list when the map is
        // iterated.
        LinkedHashMap<String, Object> commandMap = new LinkedHashMap<String, Object>();
        commandMap.put("app_cmd", "101");
        // A null or empty list leaves only app_cmd in the map. For example, an empty list yields
        // {app_cmd=101}.
        if (commandList != null && commandList.size() > 0) {
            commandMap.put("list", new JSONArray(commandList));
        }
        return commandMap;
    }

    /**
     * 上传key
     *
     * @param imei 设备imei
     * @param key  设备key
     */
    public static String buildDevKeyCommand(String imei, String key) {
        JsonBuilder jsonBuilder = new JsonBuilder();
        try {
            jsonBuilder.put("app_cmd", "25");
            jsonBuilder.put("imei", imei);
            // An empty or null key is only logged. It is still passed to put, so the command is
            // built anyway.
            if (TextUtils.isEmpty(key)) Logger.error("Http", "------------key----->null");
            jsonBuilder.put("DevKey", key);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBuilder.toString();
    }

    /**
     * 构造发送到服务器的命令字
     *
     * @param imei    设备id
     */
    public static String buildSubDevCommand(String imei) {
        JsonBuilder jsonBuilder = new JsonBuilder();
        try {
            jsonBuilder.put("app_cmd", "10");
            jsonBuilder.put("imei", imei);
            // SubDev is always the fixed value 00.
            jsonBuilder.put("SubDev", "00");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBuilder.toString();
    }

    /**
     * 构造发送到服务器的查询设备协议
     *
     * @param imei 设备id
     *
     */
    public static String buildQueryCommand(String imei) {
        JsonBuilder jsonBuilder = new JsonBuilder();
        try {
            jsonBuilder.put("app_cmd", "24");
            jsonBuilder.put("imei", imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBuilder.toString();
    }

}
