package com.telbevan.telbevan.listener;

/**
 * Outcome of a firmware version check.
 */
public interface UpdateVersionListener {

    void onNeedUpdate(String version, String newVersion);

    void onNotRequired();

    void onFailed(Exception e);
}
