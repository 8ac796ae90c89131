/*
 * A socket message with a type fixed by each subclass constructor, a text body and an integer uid.
 * The type accessors are private, so outside the class the type shows only in toString. Body and
 * uid stay null and 0 until set.
 */
package com.telbevan.telbevan.socket.message;

import java.io.Serializable;

public abstract class BaseMsg  implements Serializable {

    private static final long serialVersionUID = -2913778651728896967L;

    private MsgType msgType;
    private String body;
    private int uid;

    public BaseMsg(MsgType msgType) {
        this.msgType = msgType;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    private MsgType getMsgType() {
        return msgType;
    }

    private void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public final int getUid() {
        return uid;
    }

    public final void setUid(int uid) {
        this.uid = uid;
    }

    @Override
    public final  String toString() {
        return "BaseMsg{" +
                "mMsgType=" + msgType +
                ", mMsgBody='" + body + '\'' +
                ", Uid=" + uid +
                '}';
    }
}
