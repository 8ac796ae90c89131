package com.telbevan.telbevan.smartconfig;

import java.nio.charset.StandardCharsets;

/**
 * Wi-Fi name and password for a device: the UTF-8 bytes of each in hex, joined by '#'.
 */
public final class SmartConfigEncoder {

    public static String encode(String ssid, String password) {
        return hex(ssid) + "#" + hex(password);
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder();
        for (byte b : (text == null ? "" : text).getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
