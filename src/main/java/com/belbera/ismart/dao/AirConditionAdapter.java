package com.belbera.ismart.dao;

import android.content.Context;

import com.belbera.ismart.communication.DeviceItem;

import java.util.List;

/**
 * The air conditioner's extra "More" keys: name is the mode_template picked when it was learned.
 */
public class AirConditionAdapter extends KeyGridAdapter<DeviceItem> {

	public AirConditionAdapter(Context context, List<DeviceItem> list) {
		super(context, list);
	}

	@Override
	boolean isLearn(DeviceItem key) {
		return key.isLearn();
	}

	@Override
	String getName(DeviceItem key) {
		return key.getName();
	}
}
