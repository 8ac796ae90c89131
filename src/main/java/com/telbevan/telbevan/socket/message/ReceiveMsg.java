/*
 * Reply message; only this type reaches the per-command callbacks and the global listener in
 * SocketManager.
 */
package com.telbevan.telbevan.socket.message;

public final class ReceiveMsg extends BaseMsg {

    private static final long serialVersionUID = 2758594125223084198L;

    public ReceiveMsg() {
        super(MsgType.RECEIVE);
    }

    public ReceiveMsg(int uid, String body) {
        super(MsgType.RECEIVE);

        setBody(body);

        setUid(uid);
    }
}
