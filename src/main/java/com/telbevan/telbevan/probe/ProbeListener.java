package com.telbevan.telbevan.probe;

import com.telbevan.telbevan.bean.DeviceItemBean;

/**
 * A device that answered the probe, or the failure.
 */
public interface ProbeListener {

    void onSuccess(DeviceItemBean device);

    void onFailed(Exception e);
}
