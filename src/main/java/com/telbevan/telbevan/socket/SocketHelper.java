/*
 * Static entry point over the SocketClient and SocketManager singletons: connect stores the target
 * and connects on a background thread, while send, disconnect and the listener methods forward to
 * SocketManager. getInstance must run once before any static method, because only it fills the
 * static fields those methods read.
 */
package com.telbevan.telbevan.socket;

import com.telbevan.telbevan.util.Logger;
import com.telbevan.telbevan.listener.ILocalMessage;
import com.telbevan.telbevan.socket.channel.ReceiveCallback;

public class SocketHelper {

    private static final String TAG = "Socket";

    private static volatile SocketHelper instance = null;
    private static SocketClient tcpClient;
    private static SocketManager socketManager;

    private SocketHelper() {
    }

    /**
     * Double-checked singleton; the two static fields are assigned in the same locked block, and
     * only on the first call.
     */
    public static SocketHelper getInstance() {

        if (instance == null) {
            synchronized (SocketHelper.class) {
                if (instance == null) {
                    instance = new SocketHelper();
                    tcpClient = SocketClient.getInstance();
                    socketManager = SocketManager.getInstance();
                }
            }
        }

        return instance;
    }

    public void connect(final String host, final int port) {

        new Thread() {
            @Override
            public void run() {

                // Host and port are stored before connecting, even when already connected, so
                // later reconnects through ConnectThread use the latest target.
                ConnectionState.getInstance().setHost(host);
                ConnectionState.getInstance().setPort(port);

                try {

                    // An already connected client is left as is, so a new host and port take
                    // effect only on the next reconnect.
                    if (!tcpClient.isConnected()) {
                        Logger.i("FindBugs", "-----SocketHelper---connect-------!mClient.isConnected()---->");
                        tcpClient.connect(host, port, socketManager);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.d("FindBugs", "-----SocketHelper---connect-------Exception---->" + e.getLocalizedMessage());
                    ConnectionState.getInstance().setConnected(false);
                }

            }
        }.start();


    }

    /**
     * SocketManager.send drops the command without calling the callback when the channel is absent
     * or closed, or when params is null or empty.
     */
    public static void send(String params, ReceiveCallback callback) {

        if (params != null) {
            Logger.i(TAG, "params=" + params);
        }

        socketManager.send(params, callback);

    }

    private static boolean isConnected() {
        return tcpClient.isConnected();
    }

    public static void disconnect() {
        socketManager.disconnect();
    }

    private void restartConnect() {
        Logger.i("FindBugs", "--------restartConnnect------->");
        socketManager.disconnect();
        connect(ConnectionState.getInstance().getHost(), ConnectionState.getInstance().getPort());
    }

    public static void setGlobalMessageListener(ILocalMessage messageListener) {
        socketManager.setGlobalMessageListener(messageListener);
    }

    public static void clearGlobalMessageListener() {
        socketManager.clearGlobalMessageListener();
    }
}
