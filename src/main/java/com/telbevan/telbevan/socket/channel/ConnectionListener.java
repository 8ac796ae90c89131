package com.telbevan.telbevan.socket.channel;

/**
 * Channel events from MessageHandler: start when connected, handleResult for each decoded
 * message, pause on an error, stop when disconnected.
 */
public interface ConnectionListener {

    void start(ChannelWrapper channel) throws Exception;

    void stop() throws Exception;

    void pause() throws Exception;

    void handleResult(Object result) throws Exception;
}
