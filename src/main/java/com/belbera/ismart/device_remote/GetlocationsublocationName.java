/*
 * Serializable holder that pairs a location string with a sublocation string, with package-private
 * fields, getters, setters and a toString.
 */
package com.belbera.ismart.device_remote;

import java.io.Serializable;

/**
 * 获取位置信息
 *
 */
public class GetlocationsublocationName implements Serializable {
        String location;
        String sublocation;

	public String getSublocation() {
		return sublocation;
	}

	public GetlocationsublocationName(String location, String sublocation) {
            this.location = location;
            this.sublocation = sublocation;
        }


	public void setSublocation(String sublocation) {
		this.sublocation = sublocation;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	@Override
	public String toString() {
		// The text is labelled LocationBean and lists both fields, for example "LocationBean
		// [location=a, sublocation=b]".
		return "LocationBean [location=" + location + ", sublocation=" + sublocation
				+ "]";
	}

}
