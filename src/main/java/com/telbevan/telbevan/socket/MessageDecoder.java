/*
 * Netty decoder that splits the inbound byte stream into frames. Each frame starts with a 6-byte
 * ASCII header. With "##" removed, the header's hex digits give a body length, and the frame then
 * takes that length plus 2 more bytes. Each complete frame becomes text and then a message. It
 * becomes a KeepConnectMsg if it contains "KeepConnect" or isn't JSON with an integer wifi_cmd.
 * Otherwise it becomes a ReceiveMsg holding the command and the JSON text. An incomplete frame
 * rewinds the reader and waits for more bytes.
 */
package com.telbevan.telbevan.socket;

import android.text.TextUtils;

import com.telbevan.telbevan.socket.message.BaseMsg;
import com.telbevan.telbevan.socket.message.KeepConnectMsg;
import com.telbevan.telbevan.socket.message.ReceiveMsg;
import com.telbevan.telbevan.util.Logger;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageDecoder extends ByteToMessageDecoder {
    private String TAG = "Decoder";

    @Override
    protected final void decode(final ChannelHandlerContext ctx, final ByteBuf in, final List<Object> out)
            throws Exception {
        // Rewinds to the marked reader index so the header is read from the start of the frame.
        in.resetReaderIndex();
        if (in.readableBytes() >= 6) {
            // 6字节十六进制长度头
            ByteBuf headBuffer = in.readSlice(6);
            byte[] headBytes = new byte[headBuffer.readableBytes()];
            headBuffer.readBytes(headBytes);
            // Example: header "##001A" becomes "001A", which parses to 26. The frame length is
            // then 26 + 2 = 28 bytes after the header.
            int bodyLength = parseHexLength(new String(headBytes).replace("##", ""));
            // The two extra bytes are read with the body and end up in the decoded string.
            int length = bodyLength + 2;
            if (in.readableBytes() < length) {
                // Rewinding lets the header be read again on the next decode call, which
                // ByteToMessageDecoder makes once more bytes have accumulated.
                in.resetReaderIndex();
                return;
            }
            if (length > 0) {
                ByteBuf buf = in.readSlice(length);
                byte[] data = new byte[buf.readableBytes()];
                buf.readBytes(data);
                String decoded = new String(data);
                Logger.info(TAG, "-----1---decoded=" + decoded);
                // Because length is positive, the text is non-empty, so parseMessage doesn't
                // return null here.
                out.add(parseMessage(decoded));
                // 丢弃已经读取的数据
                in.discardReadBytes();
            }
        }
    }

    /**
     * Reads every remaining byte as a header and computes the frame length the same way decode
     * does: the hex value plus 2.
     */
    private int readFrameLength(ByteBuf in) {
        byte[] b = new byte[in.readableBytes()];
        in.readBytes(b);
        int bodyLength = parseHexLength(new String(b).replace("##", ""));
        return bodyLength + 2;
    }

    private static BaseMsg parseMessage(String response) {
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        // Checked before JSON parsing, so any frame containing KeepConnect, even inside a JSON
        // value, becomes a heartbeat.
        if (response.contains("KeepConnect")) return new KeepConnectMsg();
        try {
            JSONObject json = new JSONObject(response);
            // getInt throws JSONException when wifi_cmd is missing or not convertible to an int,
            // and the catch turns that case into a heartbeat.
            int wifiCmd = json.getInt("wifi_cmd");
            return new ReceiveMsg(wifiCmd, json.toString());
        } catch (JSONException e) {
            // 返回心跳消息
            return new KeepConnectMsg();
        }
    }


    private static int parseHexLength(String head) {
        int length = 0;
        try {
            // A header with non-hex characters prints a trace and yields 0, which gives a frame
            // length of 2.
            length = Integer.parseInt(head, 16);
        } catch (NumberFormatException e1) {
            e1.printStackTrace();
        }
        return length;
    }

}
