/*
 * Collects bytes into a buffer until it has no writable space left. fill copies all readable input
 * and marks the buffer complete only when writableBytes is zero. drain returns the contents and
 * releases the buffer only when complete, and returns null otherwise. The public constructor
 * leaves buffer null, so fill and drain need the private constructor's buffer.
 */
package com.telbevan.telbevan.socket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

public final class ReceiveBuffer {
    private ByteBuf buffer;
    private boolean complete = true;

    public ReceiveBuffer() {
    }

    private ReceiveBuffer(int maxFrameLength) {
        buffer = Unpooled.buffer(maxFrameLength);
    }

    private void fill(ByteBuf buf) {
        buf.readBytes(buffer, buf.readableBytes());
        // Example with capacity 10: filling 4 bytes leaves 6 writable, so complete is false.
        // Filling 6 more leaves 0 writable, so complete is true.
        if (buffer.writableBytes() != 0) {
            this.complete = false;
        } else {
            this.complete = true;
        }
    }

    private boolean isComplete() {
        return complete;
    }

    private byte[] drain() {
        byte[] data = null;

        if (this.complete) {
            data = new byte[buffer.readableBytes()];
            buffer.readBytes(data);
            // After release the buffer must not be filled or drained again.
            buffer.release();
        }

        return data;
    }


    private static byte[] toByteArray(ByteBuf buffer) {
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        return bytes;
    }
}
