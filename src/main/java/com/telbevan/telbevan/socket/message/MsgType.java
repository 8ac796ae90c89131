/*
 * Two message kinds, HEART and RECEIVE, with no fields or behaviour of their own.
 */
package com.telbevan.telbevan.socket.message;

public enum MsgType {
    HEART, RECEIVE
}
