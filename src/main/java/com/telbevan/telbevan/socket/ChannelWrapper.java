/*
 * Thin wrapper over a Netty Channel that exposes close, an open check and a synchronized
 * write-and-flush. The wrapped channel must be non-null.
 */
package com.telbevan.telbevan.socket;

import io.netty.channel.Channel;

public final class ChannelWrapper {

    private Channel channel;

    public ChannelWrapper(Channel channel) {
        this.channel = channel;
    }

    public final void close() {
        channel.close();
    }

    public final boolean isOpen() {
        return channel.isOpen();
    }

    public final synchronized void write(Object msg) {
        channel.writeAndFlush(msg);
    }
}
