package com.telbevan.telbevan.smartconfig;

import com.telbevan.telbevan.common.AppConfig;

/**
 * Multicasts the encoded Wi-Fi settings to the smart-config port every retryDelayMs until it is
 * cancelled or smartConfigTimeoutMs has passed.
 */
public class MulticastSender extends ConfigSender {

    public MulticastSender(String message) {
        super(message, AppConfig.multicastAddress, (int) (AppConfig.smartConfigTimeoutMs / AppConfig.retryDelayMs));
    }
}
