/*
 * Outbound encoder that turns CharSequence messages into UTF-8 ByteBufs without adding a length
 * header. An empty message adds nothing to out, so no bytes are written for it.
 */
package com.telbevan.telbevan.socket;

import android.util.Log;

import io.netty.buffer.ByteBufUtil;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

import java.nio.CharBuffer;
import java.util.List;

public final class MessageEncoder extends StringEncoder {

    public MessageEncoder() {
        super(CharsetUtil.UTF_8);
    }

    @Override
    protected final void encode(ChannelHandlerContext ctx, CharSequence msg, List<Object> out)
            throws Exception {
        if (msg.length() == 0) {
            return;
        }
        Log.d("TAG", "-----encode------msg--->" + msg);
        out.add(ByteBufUtil.encodeString(ctx.alloc(), CharBuffer.wrap(msg), CharsetUtil.UTF_8));
    }
}
