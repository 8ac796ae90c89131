package com.telbevan.telbevan.smartconfig;

import android.content.Context;

import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.listener.ConfigureListener;

/**
 * Waits up to smartConfigTimeoutMs for the device's smartConfigAckCommand; the first one stops the
 * multicast.
 */
public class MulticastReceiver extends ConfigReceiver {

    private final MulticastSender sender;

    public MulticastReceiver(Context context, ConfigureListener listener, MulticastSender sender) {
        super(context.getMainLooper(), listener, AppConfig.smartConfigAckCommand, AppConfig.smartConfigTimeoutMs);
        this.sender = sender;
    }

    @Override
    void onReply() {
        if (sender != null) sender.cancel();
    }
}
