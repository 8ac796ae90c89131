/*
 * Builds the pipeline of each new channel. Inbound bytes pass through the decoder to the handler,
 * and outbound strings pass through the encoder. Every channel set up by this initializer shares
 * the same listener instance.
 */
package com.telbevan.telbevan.socket;

import com.telbevan.telbevan.socket.channel.ConnectionListener;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;

public final class PipelineInitializer extends ChannelInitializer<Channel> {

    private ConnectionListener listener;


    public PipelineInitializer(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void initChannel(final Channel ch) throws Exception {

        ChannelPipeline pipeline = ch.pipeline();
        // 消息解码器
        pipeline.addLast("decoder", new MessageDecoder());
        // 编码器
        pipeline.addLast("encoder", new MessageEncoder());
        // 消息处理器
        pipeline.addLast("handler", new MessageHandler(listener));
    }
}
