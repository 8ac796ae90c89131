package com.telbevan.telbevan.socket;

import android.util.Log;

import com.telbevan.telbevan.net.socket.channel.Connection;
import com.telbevan.telbevan.socket.channel.ConnectionListener;

import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;

/**
 * Forwards channel events to the listener and mirrors them into ConnectionState. A new connection
 * hands the listener the channel wrapped in a Connection.
 */
public final class MessageHandler extends ChannelInboundHandlerAdapter {

    private ConnectionListener listener;

    public MessageHandler(ConnectionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void channelRegistered(ChannelHandlerContext ctx) throws Exception {
        super.channelRegistered(ctx);
    }

    @Override
    public final void channelActive(ChannelHandlerContext ctx) throws Exception {
        // The listener runs before the state is set to true, so inside start,
        // ConnectionState still shows the previous value.
        Connection conn = new Connection(ctx.channel());
        listener.start(conn);
        // 设置链接状态
        ConnectionState.getInstance().setConnected(true);
        Log.i("TAG", "----channelActive----连接ok---");
    }

    @Override
    public final void channelInactive(ChannelHandlerContext ctx) throws Exception {
        // The listener runs before the state is cleared, so inside stop, ConnectionState
        // may still read as connected.
        listener.stop();
        Log.d("TAG", "----channelInactive----断连------");
        // 设置链接状态
        ConnectionState.getInstance().setConnected(false);
    }

    @Override
    public final void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
        Log.v("TAG", "---------channelRead--------->" + msg.toString());
        // Every message, including heartbeats, sets the state back to connected.
        listener.handleResult(msg);
        // 设置链接状态
        ConnectionState.getInstance().setConnected(true);
    }

    @Override
    public final void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) throws Exception {
        Connection conn = new Connection(ctx.channel());
        listener.pause();
        // Closing the channel also fires channelInactive, so the listener gets stop
        // after pause.
        conn.close();
        // 设置链接状态
        ConnectionState.getInstance().setConnected(false);
        Log.i("TAG", "---exceptionCaught-----6----" + cause.getLocalizedMessage());
    }

    @Override
    public final void channelUnregistered(ChannelHandlerContext ctx) throws Exception {
        super.channelUnregistered(ctx);
    }

    @Override
    public final void channelReadComplete(ChannelHandlerContext ctx) throws Exception {
        super.channelReadComplete(ctx);
    }
}
