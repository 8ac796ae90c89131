/*
 * Per-command outcome: receiveMsg gets the reply's uid and body, and onFailed gets a reply
 * timeout.
 */
package com.telbevan.telbevan.socket.channel;

public interface ReceiveCallback {

    void receiveMsg(int uid, String msg);

    void onFailed(Exception e);
}
