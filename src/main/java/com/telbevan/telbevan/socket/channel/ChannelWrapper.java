/*
 * Holder for a Netty Channel: isConnected reports whether the channel is open, and sendMessage
 * writes and flushes under the wrapper's lock without waiting for the write result.
 */
package com.telbevan.telbevan.socket.channel;

import io.netty.channel.Channel;

public class ChannelWrapper {

    public Channel channel = null;

    public ChannelWrapper(Channel channel) {
        this.channel = channel;
    }

    public void close() {
        channel.close();
    }

    public boolean isConnected() {
        return channel.isOpen();
    }

    public synchronized void sendMessage(Object message) {
        channel.writeAndFlush(message);
    }

}
