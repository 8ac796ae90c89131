/*
 * Carries the device id, address, sub-device and one timer task's number, on2 and time;
 * showDeleteDialog fills it and processData reads it to build the delete request. It is
 * Serializable, so it can be put into an Intent or Bundle.
 */
package com.belbera.ismart.device_socket;

import java.io.Serializable;

public class TimingParamBean implements Serializable{
		
	private static final long serialVersionUID = -4783982451176678764L;
	private String did;
	private String subDev;
	private String num;
	private String on2;
	private String time;
	private String ip;
	
	public TimingParamBean(){
		
	}
	
	/**
	 * The arguments come in the order ip, did, subDev, num, on2, time, which differs from the
	 * field order.
	 */
	public TimingParamBean(String ip,String did,String subDev,String num,String on2,String time) {
		this.ip = ip;
		this.did = did;
		this.subDev = subDev;
		this.num = num;
		this.on2 = on2;
		this.time = time;
	}
	
	public String getDid() {
		return did;
	}
	public void setDid(String did) {
		this.did = did;
	}
	public String getSubDev() {
		return subDev;
	}
	public void setSubDev(String subDev) {
		this.subDev = subDev;
	}
	public String getNum() {
		return num;
	}
	public void setNum(String num) {
		this.num = num;
	}
	public String getOn2() {
		return on2;
	}
	public void setOn2(String on2) {
		this.on2 = on2;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}

	
	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	@Override
	public String toString() {
		return "TimingParamBean [did=" + did + ", subDev=" + subDev + ", num="
				+ num + "" + on2 + ", time=" + time + "" + ip + "]";
	}
	
	
}
