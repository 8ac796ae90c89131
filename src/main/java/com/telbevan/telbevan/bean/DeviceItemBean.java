/*
 * Holds one device's identity, address, versions, custom data and online state as a serializable
 * record, filled either through setters or through the nested builder. The builder carries the
 * identity, address, version, data and status fields only, so a built bean starts with all three
 * online flags false and lastProbeTime 0 until setters change them. ProbeReceiveThread builds
 * beans from UDP replies, and RemoteProbeThread updates serverIp, the online flags and
 * deviceStatus in place. The equals overload compares a fixed subset of fields, with strings
 * compared null-safely through TextUtils.equals.
 */
package com.telbevan.telbevan.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class DeviceItemBean implements Serializable {

	/**
	 * A fixed serialVersionUID lets Java serialization accept stored or passed instances as long
	 * as this value and the field layout stay compatible.
	 */
	private static final long serialVersionUID = -3282508854166618457L;

	private String deviceId;// 设备id

	private String key;// 设备key

	private String serverIp;// 服务器地址

	private String ip;// 设备ip
	
	/**
	 * Overall online flag: RemoteProbeThread sets it true on a remote success and otherwise falls
	 * back to isLocalOnline.
	 */
	private boolean isOnline;

	private boolean isLocalOnline;//是否在线,本地
	
	private boolean isRemoteOnline;//是否在线,远程
	
	private long lastProbeTime;//最后一次探测到设备的时间

	private String version;// 新版本标识

	private String mcuVersion;// 新package包中的mcu版本

	private String mcutypeName;// mcu类型

	private String data;// 自定义数据

	private DeviceStatus deviceStatus;
	
	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public boolean isLocalOnline() {
		return isLocalOnline;
	}

	public void setLocalOnline(boolean isLocalOnline) {
		this.isLocalOnline = isLocalOnline;
	}

	public boolean isRemoteOnline() {
		return isRemoteOnline;
	}

	public void setRemoteOnline(boolean isRemoteOnline) {
		this.isRemoteOnline = isRemoteOnline;
	}

	public long getLastProbeTime() {
		return lastProbeTime;
	}

	public void setLastProbeTime(long lastProbeTime) {
		this.lastProbeTime = lastProbeTime;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getMcuVersion() {
		return mcuVersion;
	}

	public void setMcuVersion(String mcuVersion) {
		this.mcuVersion = mcuVersion;
	}

	public String getMcutypeName() {
		return mcutypeName;
	}

	public void setMcutypeName(String mcutypeName) {
		this.mcutypeName = mcutypeName;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public DeviceStatus getDeviceStatus() {
		return deviceStatus;
	}

	public void setDeviceStatus(DeviceStatus deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	/**
	 * Every field is listed, including key. Because the method is final, subclasses cannot change
	 * the text that ProbeReceiveThread writes to its log.
	 */
	@Override
	public final String toString() {
		return "DeviceItemBean [deviceId=" + deviceId + ", key=" + key + ", serverIp=" + serverIp + ", ip=" + ip + ", isOnline=" + isOnline + ", isLocalOnline="
				+ isLocalOnline + ", isRemoteOnline=" + isRemoteOnline + ", lastProbeTime=" + lastProbeTime + ", version=" + version + ", mcuVersion=" + mcuVersion
				+ ", mcutypeName=" + mcutypeName + ", data=" + data + ", deviceStatus=" + deviceStatus + "]";
	}

	/**
	 * Public no-argument constructor for setter-based filling. It leaves every reference field
	 * null, every flag false and lastProbeTime 0.
	 */
	public DeviceItemBean() {

	}

	/**
	 * Chained setters each return the builder, as in new
	 * DeivceItemBuilder().ip(a).deviceId(b).key(c).build() in ProbeReceiveThread. Any field never
	 * set stays null in the bean.
	 */
	public static class DeivceItemBuilder {
		private String deviceId;

		private String key;

		private String serverIp;

		private String ip;

		private String version;

		private String mcuVersion;

		private String mcutypeName;

		private String data;

		private DeviceStatus deviceStatus;

		public DeivceItemBuilder deviceId(String deviceId) {
			this.deviceId = deviceId;
			return this;
		}

		public DeivceItemBuilder key(String key) {
			this.key = key;
			return this;
		}

		public DeivceItemBuilder serverIp(String serverIp) {
			this.serverIp = serverIp;
			return this;
		}

		public DeivceItemBuilder ip(String ip) {
			this.ip = ip;
			return this;
		}

		public DeivceItemBuilder version(String version) {
			this.version = version;
			return this;
		}

		public DeivceItemBuilder mcuVersion(String mcuVersion) {
			this.mcuVersion = mcuVersion;
			return this;
		}

		public DeivceItemBuilder mcutypeName(String mcutypeName) {
			this.mcutypeName = mcutypeName;
			return this;
		}

		public DeivceItemBuilder data(String data) {
			this.data = data;
			return this;
		}

		public DeivceItemBuilder deviceStatus(DeviceStatus deviceStatus) {
			this.deviceStatus = deviceStatus;
			return this;
		}

		/**
		 * Each call makes a new bean from the builder's current values, so a reused builder gives
		 * later beans the later values.
		 */
		public DeviceItemBean build() {
			return new DeviceItemBean(this);
		}
	}

	/**
	 * Copies only the builder's fields, so isOnline, isLocalOnline, isRemoteOnline and
	 * lastProbeTime keep their defaults of false and 0.
	 */
	private DeviceItemBean(DeivceItemBuilder builder) {
		this.deviceId = builder.deviceId;
		this.key = builder.key;
		this.ip = builder.ip;
		this.serverIp = builder.serverIp;

		this.deviceStatus = builder.deviceStatus;

		this.version = builder.version;
		this.mcuVersion = builder.mcuVersion;
		this.mcutypeName = builder.mcutypeName;
		this.data = builder.data;
	}

	/**
	 * This method overloads Object.equals rather than overriding it. Collections and calls typed
	 * as Object still compare by identity; only an argument typed as DeviceItemBean reaches this
	 * method.
	 */
	public boolean equals(DeviceItemBean newDevice) {
		if (newDevice == null) {
			return false;
		}
		// Compares deviceId, key, data, ip, deviceStatus, version, mcuVersion and isLocalOnline,
		// and ignores serverIp, mcutypeName, isOnline, isRemoteOnline and lastProbeTime. Two beans
		// that differ only in serverIp are therefore equal, and two null strings count as equal.
		boolean equals = TextUtils.equals(newDevice.getDeviceId(), deviceId) && TextUtils.equals(newDevice.getKey(), key) && TextUtils.equals(newDevice.getData(), data)
				&& TextUtils.equals(newDevice.getIp(), ip) && newDevice.getDeviceStatus() == deviceStatus && TextUtils.equals(newDevice.getVersion(), version)
				&& TextUtils.equals(newDevice.getMcuVersion(), mcuVersion) && newDevice.isLocalOnline() == isLocalOnline;
		return equals;
	}

}
