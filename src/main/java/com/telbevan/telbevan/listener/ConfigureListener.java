package com.telbevan.telbevan.listener;

import com.telbevan.telbevan.bean.DeviceItemBean;

/**
 * The device that joined the Wi-Fi (its id, key and address), or the failure. Called on the main
 * thread.
 */
public interface ConfigureListener {

    void onSuccess(DeviceItemBean device);

    void onFailed(Exception e);
}
