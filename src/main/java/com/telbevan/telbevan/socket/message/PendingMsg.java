/*
 * A queued command: the framed text to write and the callback for its reply or timeout. The text
 * is also its key in SocketManager's queue, and sendNext uses it to remove the entry. Only the
 * constructor sets the fields, since the setters are private.
 */
package com.telbevan.telbevan.socket.message;

import com.telbevan.telbevan.socket.channel.ReceiveCallback;

import java.io.Serializable;

public final class PendingMsg implements Serializable {

    private static final long serialVersionUID = -7348336463862637749L;

    private String message;
    private ReceiveCallback callback;

    public PendingMsg(String message, ReceiveCallback callback) {
        this.message = message;
        this.callback = callback;
    }

    public final String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    public final ReceiveCallback getCallback() {
        return callback;
    }

    private void setCallback(ReceiveCallback callback) {
        this.callback = callback;
    }
}
