/*
 * The constructor binds the smart-config port. runLoop then receives packets with short timeouts
 * until a matching reply arrives, the deadline passes or the thread is interrupted. At most one
 * outcome is posted to the listener, and none after an interrupt. The socket is closed both in the
 * finally block and by stopLoop, and closing it is what unblocks a thread waiting in receive.
 */
package com.telbevan.telbevan.smartconfig;

import android.os.Handler;
import android.os.Looper;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.common.LoopThread;
import com.telbevan.telbevan.exception.ConfigureTimeoutException;
import com.telbevan.telbevan.listener.ConfigureListener;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Waits on the smart-config port for the device's "reply#deviceId#key" and hands the device (with
 * the sender's address) to the listener on the main thread; a ConfigureTimeoutException when none
 * comes in time. For AP configuration the reply is configSuccessMessage.
 */
public class ConfigReceiver extends LoopThread {

    private final Handler handler;
    private final ConfigureListener listener;
    private final String reply;
    private final long timeoutMs;
    private volatile DatagramSocket socket;
    /**
     * A bind failure is kept here and rethrown at the start of runLoop, so the listener hears
     * about it on the main thread rather than through the constructor.
     */
    private IOException error;

    public ConfigReceiver(ConfigureListener listener) {
        // The default wait covers every retry delay plus the discovery timeout.
        this(Looper.getMainLooper(), listener, AppConfig.configSuccessMessage,
                AppConfig.retryDelayMs * AppConfig.maxRetries + AppConfig.discoveryTimeoutMs);
    }

    ConfigReceiver(Looper looper, ConfigureListener listener, String reply, long timeoutMs) {
        this.handler = new Handler(looper);
        this.listener = listener;
        this.reply = reply;
        this.timeoutMs = timeoutMs;
        try {
            // Bound before the request goes out, so a quick answer is not missed.
            socket = new DatagramSocket(AppConfig.smartConfigPort);
        } catch (IOException e) {
            error = e;
        }
    }

    /** Called when the device has answered. */
    void onReply() {
    }

    @Override
    public void runLoop() throws InterruptedException {
        // The deadline is fixed once, when the loop starts, so packets that do not match do not
        // extend it.
        long end = System.currentTimeMillis() + timeoutMs;
        byte[] buf = new byte[1024];
        try {
            if (error != null) throw error;
            // receive wakes at least this often, so the deadline and interrupt are rechecked. The
            // value is the smaller of the ack timeout and the total timeout.
            socket.setSoTimeout((int) Math.min(AppConfig.smartConfigAckTimeoutMs, timeoutMs));
            while (!isInterrupted() && System.currentTimeMillis() < end) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    // A receive timeout is normal; the loop just rechecks the deadline and
                    // interrupt.
                    continue;
                }
                // The text is split on '#'. For example, "R#abc#k1" gives R, abc and k1, and any
                // fields after the third are ignored. Shorter packets, or packets with a different
                // first field, are skipped and the wait goes on.
                String[] parts = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8).split("#");
                if (parts.length >= 3 && reply.equals(parts[0])) {
                    onReply();
                    final DeviceItemBean device = new DeviceItemBean.DeivceItemBuilder().deviceId(parts[1]).key(parts[2])
                            .ip(packet.getAddress().getHostAddress()).build();
                    deliver(device, null);
                    // Returning here means the finally block closes the socket and no timeout is
                    // reported afterwards.
                    return;
                }
            }
            // After stopLoop the thread is interrupted, so no timeout is reported.
            if (!isInterrupted()) deliver(null, new ConfigureTimeoutException());
        } catch (IOException e) {
            // This also catches a bind error from the constructor, and the exception receive
            // throws when stopLoop closes the socket; the interrupt check silences only the
            // latter.
            if (!isInterrupted()) deliver(null, e);
        } finally {
            close();
        }
    }

    private void deliver(final DeviceItemBean device, final Exception e) {
        // With no listener nothing is posted, but the socket is still closed.
        if (listener == null) return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (device != null) listener.onSuccess(device);
                else listener.onFailed(e);
            }
        });
    }

    @Override
    public void stopLoop() {
        super.stopLoop();
        // Interrupting alone does not wake a thread blocked in receive; closing the socket makes
        // receive throw, so runLoop ends.
        close();
    }

    private void close() {
        // The volatile field is read once into a local, so the null check and close act on the
        // same socket.
        DatagramSocket s = socket;
        if (s != null) s.close();
    }
}
