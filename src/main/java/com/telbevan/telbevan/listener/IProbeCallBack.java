package com.telbevan.telbevan.listener;

import com.telbevan.telbevan.bean.DeviceItemBean;

import java.util.List;

/**
 * Called with the caller's device list whenever a device's online state changes.
 */
public interface IProbeCallBack {

    void onCallBack(List<DeviceItemBean> devices);
}
