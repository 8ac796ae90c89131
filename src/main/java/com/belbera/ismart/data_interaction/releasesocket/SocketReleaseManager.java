/*
 * Process-wide registry of ReleaseListener objects keyed by string, where notifyReleaseListener
 * calls releaseSocket on each registered listener. The map is static, so every caller of
 * getInstance shares it.
 */
package com.belbera.ismart.data_interaction.releasesocket;

import java.util.HashMap;
import java.util.Map;

/**
 * socket释放管理类
 *
 */
public class SocketReleaseManager {

    private static final String TAG =SocketReleaseManager.class.getSimpleName();
    private static SocketReleaseManager manager;
    /**
     * Static and shared by all callers; register, remove and notifyReleaseListener lock on it.
     */
    private static final HashMap<String, ReleaseListener> mHashMap = new HashMap<String, ReleaseListener>();

    private SocketReleaseManager() {
    }

    /**
     * Lazy singleton created on the first call, with a second null check inside the lock so
     * concurrent first calls create only one instance.
     */
    public static SocketReleaseManager getInstance() {
        if (manager == null) {
            synchronized (SocketReleaseManager.class) {
                if (manager == null) {
                    manager = new SocketReleaseManager();
                }
            }
        }
        return manager;
    }

    /**
     * 根据key，注册监听器
     */
    public void register(String key, ReleaseListener watcher) {
        // Null keys or listeners are ignored, and a key that is already present keeps its first
        // listener, so remove it before registering a replacement.
        if (key == null || watcher == null) {
            return;
        }
        synchronized (mHashMap) {
            if (!mHashMap.containsKey(key)) {
                mHashMap.put(key, watcher);
            }
        }
    }

    /**
     * remove key对应的监听器
     */
    public void remove(String key) {
        if (key == null) {
            return;
        }
        synchronized (mHashMap) {
            if (mHashMap.containsKey(key)) {
                mHashMap.remove(key);
            }
        }
    }

    /**
     * remove 本次引用中的所有监听器
     */
    public void removeAll() {
        if (mHashMap == null || mHashMap.size() < 1) {
            return;
        }
        mHashMap.clear();
    }

    /**
     * 通知所有注册的监听器
     */
    public void notifyReleaseListener() {
        if (mHashMap == null || mHashMap.size() < 1) {
            return;
        }
        // Listeners run while the map is locked, in HashMap iteration order, which is unspecified.
        synchronized (mHashMap) {
            for (Map.Entry<String, ReleaseListener> entry : mHashMap.entrySet()) {
                entry.getValue().releaseSocket();
            }
        }
    }

}
