/*
 * Process-wide holder for the current host, port and connected flag. It is created lazily by
 * double-checked locking on the volatile instance field. MessageHandler and SocketClient set the
 * connected flag as channel events occur, and other code reads it here. The fields and setters
 * themselves are plain and unsynchronized.
 */
package com.telbevan.telbevan.socket;

/**
 * 链接状态，一次app启动到退出，网络连接状态的相关参数
 * 存放在这里方便读取
 */
public class ConnectionState {

    /**
     * Volatile, so a thread that skips the lock sees a fully constructed object.
     */
    private static volatile ConnectionState instance;

    private ConnectionState() {

    }

    public static ConnectionState getInstance() {
        if (instance == null) {
            synchronized (ConnectionState.class) {
                if (instance == null) {
                    instance = new ConnectionState();
                }
            }
        }
        return instance;
    }

    // 链接ip
    private String host;
    // 端口
    private int port;
    // 链接状态
    private boolean connected;


    public final String getHost() {
        return host;
    }

    public final void setHost(String host) {
        this.host = host;
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final boolean isConnected() {
        return connected;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }
}
