package com.telbevan.telbevan.probe;

import android.content.Context;

/**
 * The one LAN probe: start replaces a running probe, so its callback is the only one attached.
 */
public enum DeviceProbeManager {
    mInstance;

    private ProbeSendThread sendThread;

    public synchronized void start(Context context, ProbeCallback callback) {
        stop();
        sendThread = new ProbeSendThread(context, callback);
        sendThread.start();
    }

    public synchronized void stop() {
        if (sendThread != null) {
            sendThread.stopLoop();
            sendThread = null;
        }
    }
}
