package com.belbera.ismart.dao;

import android.content.Context;

import com.belbera.ismart.device_remote.CustomKeyBean;

import java.util.List;

/**
 * The 12 slots of the TV "more" keys / number pad and the audio extra keys: name, learned or not.
 */
public class PopupWindowAdapter extends KeyGridAdapter<CustomKeyBean> {

	public PopupWindowAdapter(Context context, List<CustomKeyBean> list) {
		super(context, list);
	}

	@Override
	boolean isLearn(CustomKeyBean key) {
		return key.isLearn();
	}

	@Override
	String getName(CustomKeyBean key) {
		return key.getName();
	}
}
