package com.telbevan.telbevan.socket.channel;

import com.telbevan.telbevan.net.socket.channel.Connection;

/**
 * A client that opens one connection and reports its events to a ConnectionListener.
 */
public interface SocketManager {

    Connection connect(String address, int port, ConnectionListener listener) throws Exception;

    boolean disconnect() throws Exception;
}
