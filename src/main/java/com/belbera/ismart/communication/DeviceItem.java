/*
 * Holds one device, sub-device or remote-button record as a mutable Serializable bean. Each
 * constructor fills its own subset of fields and leaves the rest at null, 0 or false, and the
 * getters and setters then read or replace single fields with no checks or derived values. A
 * caller must therefore know which constructor or setters filled an item before trusting a getter:
 * an item built from a button id and IR data, for example, returns null from getSerialNumber.
 * toString joins most fields into one line.
 */
package com.belbera.ismart.communication;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DeviceItem implements Serializable{
	/**
	 * A fixed serialVersionUID keeps older serialized items readable after fields change, as long
	 * as the stored field types stay compatible.
	 */
	private static final long serialVersionUID = -3454767324060597115L;
	/**
	 * Kept by reference: the setter stores the caller's list as-is, so later changes the caller
	 * makes to that list show through getStatelist.
	 */
	private List<Map<String, String>> statelist;
	private String name;
	private String code;
	private String serialNumber;
	private String ip;
	private String ir_data;
	private String on2;
	private String tm;
	private String ver;
	private String pow;
	private String eng;
	private String en;
	private String num;
	private int buttonId;
	private String serverIp;
	private int imageview;
	private int id;

	/**
	 * These flags default to false and are only changed by their setters, so a fresh item reads as
	 * offline with no password error.
	 */
	private boolean isOnline;
	private boolean isPasswordError;
	private boolean isLocalOnline;
    private long probeTime;
    
	private String sub_Id;
	private String subDev;
	private String subType;
	
	private String sign;
	private boolean isLearn;
	private int index;
	private String key_position;
	private String fv_status;
	private String roomimg;
	private String tablid;
	/**
	 * These fields have no access modifier, so other classes in this package can read and write
	 * them directly without the accessors.
	 */
	String category;
	String correspondlocation;
	int images;

	public String getTablid() {
		return tablid;
	}

	public void setTablid(String tablid) {
		this.tablid = tablid;
	}

	public String getCorrespondlocation() {
		return correspondlocation;
	}

	public void setCorrespondlocation(String correspondlocation) {
		this.correspondlocation = correspondlocation;
	}

	/**
	 * Fills tablid, name, correspondlocation and roomimg only; every other field keeps its
	 * default.
	 */
	public DeviceItem(String tablid, String name,String correspondlocation, String roomimage, String fv) {
		this.tablid=tablid;
		this.name = name;
		this.correspondlocation = correspondlocation;
		this.roomimg = roomimage;
	}

	/**
	 * Sets only the serial number and category, leaving the name, code and all flags unset.
	 */
	public DeviceItem(String serialNumber, String category) {

		this.serialNumber = serialNumber;
		this.category = category;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	String location;
	String sublocation;

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	/**
	 * Builds a learnable key entry: isLearn, id and key_position come from the arguments along
	 * with name, serial number and category.
	 */
	public DeviceItem(String name, boolean islearn, int id, String serialNumber,
			String key_position, String category) {
		this.name = name;
		this.key_position = key_position;
		this.isLearn = islearn;
		this.id = id;
		this.serialNumber = serialNumber;
		this.category = category;
	}

	/**
	 * Maps arguments onto fields of other names: type goes to category, value to subDev and
	 * bitmapid to subType. The location and subtype arguments are not stored, so getLocation stays
	 * null.
	 */
	public DeviceItem(String serilno, String name, String code, String type,
					  String location, String subtype, String value, String bitmapid, int images) {
		this.name = name;
		this.code = code;
		this.serialNumber = serilno;
		this.category = type;
		this.subDev = value;
		this.subType = bitmapid;
		this.images = images;
	}

	public String getSublocation() {
		return sublocation;
	}

	public void setSublocation(String sublocation) {
		this.sublocation = sublocation;
	}

	public String getRoomimg() {
		return roomimg;
	}

	public void setRoomimg(String roomimg) {
		this.roomimg = roomimg;
	}

	/**
	 * The only constructor that sets location, sublocation and fv_status together with serial
	 * number, name, code and category.
	 */
	public DeviceItem(String serialNumber, String name, String code,
					  String category, String location, String sublocation, String fvstatus) {
		this.name = name;
		this.code = code;
		this.serialNumber = serialNumber;
		this.category = category;
		this.location = location;
		this.sublocation = sublocation;
		this.fv_status = fvstatus;
	}

	public String getKeyname() {
		return keyname;
	}

	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}

	/**
	 * Same as the four-argument button constructor below, plus keyname.
	 */
	public DeviceItem(int buttonId, String ir_data, String sign, String name,String keyname) {
		this.buttonId = buttonId;
		this.ir_data = ir_data;
		this.sign = sign;
		this.name = name;
		this.keyname=keyname;
	}

	public String getFv_status() {
		return fv_status;
	}

	public void setFv_status(String fv_status) {
		this.fv_status = fv_status;
	}

	public int getImages() {
		return images;
	}

	public void setImages(int images) {
		this.images = images;
	}

	public boolean isPasswordError() {
		return isPasswordError;
	}

	public void setPasswordError(boolean isPasswordError) {
		this.isPasswordError = isPasswordError;
	}

	public String getKey_position() {
		return key_position;
	}

	public void setKey_position(String key_position) {
		this.key_position = key_position;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Leaves every field at its default, for callers that fill the item through setters.
	 */
	public DeviceItem() {
		super();
	}

	/**
	 * keyname is declared here, below the methods that use it; in Java a field's position in the
	 * class does not change its visibility.
	 */
	private String keyname;

	public DeviceItem(String serialNumber) {
		super();
		this.serialNumber = serialNumber;
	}

	public DeviceItem(String name, int imageview, int id) {
		super();
		this.name = name;
		this.imageview = imageview;
		this.id = id;
	}

	/**
	 * Fills only on2, tm, num and en, in that argument order; ver, pow and eng are left for their
	 * setters.
	 */
	public DeviceItem(String on2, String tm, String num, String en) {
		super();
		this.on2 = on2;
		this.tm = tm;
		this.num = num;
		this.en = en;
	}

	/**
	 * A button-only item: just buttonId and ir_data, with a null name.
	 */
	public DeviceItem(int buttonId, String ir_data) {
		super();
		this.buttonId = buttonId;
		this.ir_data = ir_data;
	}

	public DeviceItem(int buttonId, String ir_data, String sign, String name) {
		super();
		this.buttonId = buttonId;
		this.ir_data = ir_data;
		this.sign = sign;
		this.name = name;
	}

	/**
	 * Argument order is serial number, name, code, matching the seven-argument constructor's first
	 * three.
	 */
	public DeviceItem(String serialNumber, String name, String code) {
		super();
		this.name = name;
		this.code = code;
		this.serialNumber = serialNumber;
	}

	public List<Map<String, String>> getStatelist() {
		return statelist;
	}

	public void setStatelist(List<Map<String, String>> statelist) {
		this.statelist = statelist;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getIr_data() {
		return ir_data;
	}

	public void setIr_data(String ir_data) {
		this.ir_data = ir_data;
	}

	public String getOn2() {
		return on2;
	}

	public void setOn2(String on2) {
		this.on2 = on2;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getPow() {
		return pow;
	}

	public void setPow(String pow) {
		this.pow = pow;
	}

	public String getEng() {
		return eng;
	}

	public void setEng(String eng) {
		this.eng = eng;
	}

	public String getEn() {
		return en;
	}

	public void setEn(String en) {
		this.en = en;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public int getButtonId() {
		return buttonId;
	}

	public void setButtonId(int buttonId) {
		this.buttonId = buttonId;
	}

	public int getImageview() {
		return imageview;
	}

	public void setImageview(int imageview) {
		this.imageview = imageview;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
	}

	public void setLocalOnline(boolean isLocalOnline) {
		this.isLocalOnline = isLocalOnline;
	}
	
	/**
	 * Named with get rather than is, unlike isOnline, so code that looks for a boolean property by
	 * the is prefix will not find this one.
	 */
	public boolean getLocalOnline(){
		return isLocalOnline;
	}
	
	public long getProbeTime() {
		return probeTime;
	}

	public void setProbeTime(long probeTime) {
		this.probeTime = probeTime;
	}

	public String getSub_Id() {
		return sub_Id;
	}

	public void setSub_Id(String sub_Id) {
		this.sub_Id = sub_Id;
	}

	public String getSubDev() {
		return subDev;
	}

	public void setSubDev(String subDev) {
		this.subDev = subDev;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public boolean isLearn() {
		return isLearn;
	}

	public void setLearn(boolean isLearn) {
		this.isLearn = isLearn;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	@Override
	public String toString() {
		// Leaves out category, location, sublocation, images, keyname and isPasswordError, so two
		// items differing only in those print the same.
		return "DeviceItem [statelist=" + statelist + ", name=" + name
				+ ", code=" + code + ", serialNumber=" + serialNumber + ", ip="
				+ ip + ", ir_data=" + ir_data + ", on2=" + on2 + ", tm=" + tm
				+ ", ver=" + ver + ", pow=" + pow + ", eng=" + eng + ", en="
				+ en + ", num=" + num + ", buttonId=" + buttonId
				+ ", imageview=" + imageview + ", id=" + id + ", isOnline="
				+ isOnline + ", probeTime=" + probeTime + ", sub_Id=" + sub_Id
				+ ", isLocalOnline=" + isLocalOnline + ", subDev=" + subDev
				+ ", subType=" + subType + ", serverIp=" + serverIp + ", sign="
				+ sign + ", isLearn=" + isLearn + ", index=" + index
				+ ", key_position=" + key_position+", fv_status="+fv_status+", roomimg="+roomimg+" ,tablid="+tablid+", correspondlocation="+correspondlocation+"]";
	}

	
	
}
