/*
 * Contract for an online-state tracker: startProbe begins watching the given devices and stopProbe
 * ends it.
 */
package com.telbevan.telbevan.probe;

import android.content.Context;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.listener.IProbeCallBack;

import java.util.LinkedList;

/**
 * Tracks whether the given devices are online.
 */
public interface ProbeController {

    /**
     * Devices are passed as a LinkedList, in the caller's order.
     */
    void startProbe(Context context, LinkedList<DeviceItemBean> devices, IProbeCallBack callBack);

    void stopProbe();
}
