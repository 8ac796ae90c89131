package com.belbera.ismart.dao;

import android.content.Context;

import com.belbera.ismart.R;
import com.belbera.ismart.device_remote.CustomKeyBean;

import java.util.List;

/**
 * The custom remote's keys. Row 0 is the placeholder row (images -1) and shows the "add" tile; the
 * others show their own template picture, learned or not, and their name.
 */
public class CustomkeyAdapter extends PopupWindowAdapter {

	public CustomkeyAdapter(Context context, List<CustomKeyBean> list) {
		super(context, list);
	}

	@Override
	int getImage(int position) {
		if (position == 0) {
			return R.drawable.tv_remote_add;
		}
		CustomKeyBean key = mList.get(position);
		return key.isLearn() ? key.getImg_learn() : key.getImg_nolearn();
	}
}
