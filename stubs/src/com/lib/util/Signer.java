package com.lib.util;

import com.telbevan.telbevan.net.CommandBuilder;

/**
 * Stand-in for the vendor's request signer (outside code that can't be had): builds the cloud's
 * online check for a device, app_cmd 25 with its id and key, which the server answers with
 * result "0" (online) or "2" (wrong key).
 */
public final class Signer {

    public static String sign(String deviceId, String key) {
        return CommandBuilder.buildDevKeyCommand(deviceId, key);
    }
}
