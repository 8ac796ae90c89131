/*
 * Heartbeat message with uid -1; SocketManager sends its body, which isKeepAliveMsg recognises, so
 * it gets no sequence and is never resent.
 */
package com.telbevan.telbevan.socket.message;

public final class KeepConnectMsg extends BaseMsg {

    private static final long serialVersionUID = 9126644516468556157L;

    private static final String KEEP_CONNECT_CMD = "KeepConnect";

    public KeepConnectMsg() {
        super(MsgType.HEART);

        setUid(-1);
        setBody(KEEP_CONNECT_CMD);

    }
}
