/*
 * Callback contract for objects that release their socket when notified.
 */
package com.belbera.ismart.data_interaction.releasesocket;

/**
 * socket释放监听
 *
 */
public interface ReleaseListener {
    void releaseSocket();
}
