package com.telbevan.telbevan.listener;

/**
 * Listener for firmware update progress; UpdateHelper only holds one.
 */
public interface UpdateChangeListener {
}
