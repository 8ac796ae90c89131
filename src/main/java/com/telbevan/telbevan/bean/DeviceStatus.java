/*
 * Device state: RemoteProbeThread sets ERROR_PASSWORD on reply "2" and NOMORAL on reply "0".
 */
package com.telbevan.telbevan.bean;

public enum DeviceStatus {
	ERROR_PASSWORD, NEW_DEVICE, NOMORAL
}
