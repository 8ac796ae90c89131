package com.telbevan.telbevan.listener;

import com.telbevan.telbevan.bean.DeviceItemBean;

/**
 * A device that answered the LAN probe, or the failure.
 */
public interface ISearchCallBack {

    void onSuccess(DeviceItemBean device);

    void onFailed(Exception e);
}
