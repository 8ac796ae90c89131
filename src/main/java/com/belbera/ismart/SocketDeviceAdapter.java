/*
 * Binds each DeviceItem of the caller's list to a recycled gridview_item tile, picking the image
 * from the serial number and the online state. The list is held by reference, so callers change it
 * themselves and then call notifyDataSetChanged(). The click and long-click listeners can be set
 * at any time. Each is attached to a tile's image together with that tile's row position, so
 * callers look the item up in their own list.
 */
package com.belbera.ismart;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.ismart.communication.DeviceItem;

import java.util.List;

/**
 * Socket tiles of DevicesFragment and ConfigureDevicesFragment: the "000000" row is the add tile,
 * every other row a socket shown on or off by its online state. The type and category the callers
 * pass (1, "socket") name that grid and pick nothing else.
 */
public class SocketDeviceAdapter extends BaseAdapter {
	private Context mContext;
	private List<DeviceItem> mDeviceList;
	private AdapterClickListener click;
	private AdapterLongClickListener longClickListener;

	public interface AdapterClickListener {
		void onClick(View v, int position);
	}

	public interface AdapterLongClickListener {
		boolean onLongClick(View v, int position);
	}

	public SocketDeviceAdapter(Context context, List<DeviceItem> list, int type, String category) {
		mContext = context;
		// Not copied: later changes the caller makes to this list show after
		// notifyDataSetChanged().
		mDeviceList = list;
	}

	public void setOnClick(AdapterClickListener l) {
		click = l;
		// Rebinds the visible tiles so that they get the new listener at once.
		notifyDataSetChanged();
	}

	public void setOnLongClick(AdapterLongClickListener l) {
		longClickListener = l;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid instead of failing.
		return mDeviceList == null ? 0 : mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DeviceItem; callers index their own list instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GridViewHolder viewholder;
		// Inflates a tile only when none is free to recycle, and keeps its views in the tag so
		// that later binds skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
			viewholder = new GridViewHolder();
			viewholder.deviece_iv = (ImageView) convertView.findViewById(R.id.gridview_img);
			viewholder.deviece_tv = (TextView) convertView.findViewById(R.id.gridview_text);
			convertView.setTag(viewholder);
		} else {
			viewholder = (GridViewHolder) convertView.getTag();
		}
		DeviceItem item = mDeviceList.get(position);
		viewholder.deviece_tv.setText(item.getName());
		// The add tile is picked by this serial number alone; its online flag is not read.
		if ("000000".equals(item.getSerialNumber())) {
			viewholder.deviece_iv.setBackgroundResource(R.drawable.add_device);
		} else {
			viewholder.deviece_iv.setBackgroundResource(item.isOnline() ? R.drawable.socket_image_on
					: R.drawable.socket_image_off);
		}
		// set again on every bind: a recycled tile still holds the listener of its old position
		if (click != null) {
			viewholder.deviece_iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// position is final, so each listener reports the row it was bound for.
					click.onClick(v, position);
				}
			});
		}
		if (longClickListener != null) {
			viewholder.deviece_iv.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The caller's return value decides whether the long press is consumed, so
					// that no normal click follows it.
					return longClickListener.onLongClick(v, position);
				}
			});
		}
		return convertView;
	}

	private static class GridViewHolder {
		ImageView deviece_iv;
		TextView deviece_tv;
	}
}
