package com.telbevan.telbevan.probe;

/**
 * The listener that DeviceProbeManager's users hand in.
 */
public interface ProbeCallback extends ProbeListener {
}
