/*
 * Reconnect step that SocketManager posts on its Handler; each run starts a new ConnectThread so
 * the connect runs off that thread.
 */
package com.telbevan.telbevan.socket;

final class ConnectTask implements Runnable {

    final SocketManager manager;

    ConnectTask(SocketManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        new ConnectThread(this).start();
    }

}
