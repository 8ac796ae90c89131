/*
 * Reconnects the shared SocketClient to the host and port stored in ConnectionState, with the
 * task's SocketManager as connection listener, and records success or failure in ConnectionState.
 * It does nothing when the client already reports connected.
 */
package com.telbevan.telbevan.socket;

import com.telbevan.telbevan.util.Logger;

/**
 * socket连接
 */

final class ConnectThread extends Thread {

    private ConnectTask task;

    ConnectThread(ConnectTask task) {
        super();
        this.task = task;
    }

    @Override
    public void run() {
        if (!SocketClient.getInstance().isConnected()) {
            try {
                SocketClient.getInstance().connect(
                        ConnectionState.getInstance().getHost(),
                        ConnectionState.getInstance().getPort(),
                        task.manager
                );

                ConnectionState.getInstance().setConnected(true);

            } catch (Exception e) {
                ConnectionState.getInstance().setConnected(false);

                // After a failed connect, queued commands are dropped, so none of them is sent on
                // a later connection.
                SocketManager.pendingMessages.clear();

                Logger.e("Socket", e.getLocalizedMessage());

            }
        }
    }

}
