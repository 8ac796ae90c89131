package com.telbevan.telbevan.net.socket.channel;

import com.telbevan.telbevan.socket.channel.ChannelWrapper;

import io.netty.channel.Channel;

/**
 * The connection SocketClient and MessageHandler hand out: a ChannelWrapper.
 */
public class Connection extends ChannelWrapper {

    public Connection(Channel channel) {
        super(channel);
    }
}
