/*
 * Singleton that manages one Netty TCP client channel. connect lazily builds the event loop group
 * and the bootstrap and installs a pipeline initializer for the given listener. It then connects
 * synchronously only when there is no open channel, and otherwise reuses the open one. Either way,
 * a new Connection wraps the channel and is kept for disconnect and close. disconnect closes that
 * connection but keeps the event loop. close shuts the loop group down and drops the bootstrap, so
 * the next connect rebuilds both. disconnect and close clear the connected flag in
 * ConnectionState, and isConnected clears it when there is no live connection.
 */
package com.telbevan.telbevan.socket;

import com.telbevan.telbevan.net.socket.channel.Connection;
import com.telbevan.telbevan.socket.channel.ConnectionListener;
import com.telbevan.telbevan.socket.channel.SocketManager;
import com.telbevan.telbevan.util.Logger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.nio.NioSocketChannel;

public class SocketClient implements SocketManager {
    private static volatile SocketClient instance;

    private EventLoopGroup eventLoopGroup;
    private Bootstrap bootstrap;

    private Channel channel;
    /**
     * Set to false by connect and to true by close. isClosed reports it.
     */
    private boolean closed = false;

    private Connection connection;

    private SocketClient() {

    }

    public static SocketClient getInstance() {
        if (instance == null) {
            synchronized (SocketClient.class) {
                if (instance == null) {
                    instance = new SocketClient();
                }
            }
        }
        return instance;
    }

    @Override
    public final synchronized Connection connect(String address, int port, ConnectionListener listener)
            throws Exception {
        closed = false;
        // Null after close, and also replaced if it has terminated.
        if (eventLoopGroup == null || eventLoopGroup.isTerminated()) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        // Built once. Its group, channel type and keepalive option stay as first set until close
        // nulls it.
        if (bootstrap == null) {
            bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        }
        // Replaced on every call, but only channels opened after this point use the new listener.
        // A reused open channel keeps its existing pipeline.
        bootstrap.handler(new PipelineInitializer(listener));
        if (channel == null || !channel.isOpen()) {
            // sync blocks the calling thread until the connect finishes and rethrows a connect
            // failure, which propagates out of connect.
            channel = bootstrap.connect(address, port).sync().channel();
            Logger.error("FindBugs", "-----Client---connect-------hostName, port---->" +
                    address + "-------->" + port);
        }
        // A new Connection is made on every call, even for a reused channel, and it replaces the
        // one that disconnect and close act on.
        connection = new Connection(channel);
        return connection;
    }

    @Override
    public final boolean disconnect() throws Exception {
        ConnectionState.getInstance().setConnected(false);
        // Only the latest connection from connect is closed. The group and bootstrap stay for
        // reuse, and the method returns true either way.
        if (connection != null && connection.isConnected()) {
            connection.close();
        }
        return true;
    }


    /**
     * Repeats the group and bootstrap setup from the start of connect, without installing a
     * handler or connecting.
     */
    private void initBootstrap() {
        closed = false;
        if (eventLoopGroup == null || eventLoopGroup.isTerminated()) {
            eventLoopGroup = new NioEventLoopGroup();
        }
        if (bootstrap == null) {
            bootstrap = new Bootstrap();
            bootstrap.group(eventLoopGroup);
            bootstrap.channel(NioSocketChannel.class);
            bootstrap.option(ChannelOption.SO_KEEPALIVE, true);
        }
    }

    public final boolean isConnected() {
        boolean connected;
        connected = (connection != null) && connection.isConnected();
        // 设置链接状态
        if (!connected) {
            ConnectionState.getInstance().setConnected(false);
        }
        return connected;
    }

    public final void close() {
        // 设置链接状态
        ConnectionState.getInstance().setConnected(false);
        closed = true;
        if (eventLoopGroup != null) {
            // shutdownGracefully returns without waiting. The field is cleared at once, so the
            // next connect creates a new group.
            eventLoopGroup.shutdownGracefully();
            eventLoopGroup = null;
        }
        if (bootstrap != null) {
            bootstrap = null;
        }

        if (connection != null && connection.isConnected()) {
            connection.close();
        }
    }

    public final boolean isClosed() {
        return closed;
    }

    private void markClosed(boolean closed) {
        this.closed = true;
    }
}
