/*
 * Shows a list of DeviceItem as grid cells holding an icon and a name, for adapter types 1, 2, 3
 * and 5. The type is fixed at construction. Click and long-click listeners are set later, and each
 * set refreshes the adapter so cells already on screen pick them up. getweek turns a day index
 * into a localized weekday name.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbera.ismart.communication.DeviceItem;

import java.util.List;

@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
public class staticdeviceadapter extends BaseAdapter {

	// Values for the type passed to the constructor; getView fills cells only for SOCKET_DEVICE,
	// REMOTE, RECT and REMOTE_DEVICE.
	public final static int TIMING = 4; // 定时
	public final static int REMOTE = 3; // 主机远程插座
	public final static int RECT = 2; // 电量插排
	public final static int SOCKET_DEVICE = 1; // 智能插座
	public final static int REMOTE_DEVICE = 5; // 远程控制点插座
	public final static int PUSH_MESSAGE = 6;

	private Context mContext;
	private List<DeviceItem> mDeviceList;
	private int mType;
	private AdapterClickListener click;
	private AdapterLongClickListener longClickListener;

	public staticdeviceadapter(Context context, List<DeviceItem> list, int type) {
		mContext = context;
		mDeviceList = list;
		mType = type;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return mDeviceList == null ? 0 : mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the DeviceItem; items must be looked up in the list by
		// position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The position is captured at each bind. The listener's return value decides whether the long
	// press is consumed.
	private void setOnItemLongClick(ImageView iv,
			AdapterLongClickListener l, final int position) {
		// 长按事件
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return l.onLongClick(v, position);
			}
		});
	}

	private void setOnItemClick(ImageView iv, AdapterClickListener l,
			final int position) {
		// 点击事件
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				l.onClick(v, position);
			}
		});
	}

	// The refresh rebinds visible cells so they receive the new listener.
	public void setOnClick(AdapterClickListener listener) {
		this.click = listener;
		this.notifyDataSetChanged();
	}

	public void setOnLongClick(AdapterLongClickListener listener) {
		this.longClickListener = listener;
		this.notifyDataSetChanged();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// For any other type, the given convertView is returned as it is, with no inflation or
		// binding.
		if (mType == SOCKET_DEVICE
				|| mType == REMOTE|| mType == RECT
				|| mType == REMOTE_DEVICE) {
			GridViewHolder viewholder = null;

			// Recycled cells take their holder from the view tag and skip findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.devicelayout, parent, false);
				viewholder = new GridViewHolder();
				viewholder.deviece_iv = (ImageView) convertView
						.findViewById(R.id.gridview_img);
				viewholder.deviece_tv = (TextView) convertView
						.findViewById(R.id.gridview_text);
				convertView.setTag(viewholder);
			} else {
				viewholder = (GridViewHolder) convertView.getTag();
			}

			viewholder.deviece_tv.setText(mDeviceList.get(position).getName());
			viewholder.deviece_iv.setImageResource(mDeviceList.get(position)
					.getImageview());
			// Listeners are reattached on every bind; otherwise recycled cells would report their
			// old position.
			if (longClickListener != null) {
				this.setOnItemLongClick(viewholder.deviece_iv,
						longClickListener, position);
			}
			if (click != null) {
				this.setOnItemClick(viewholder.deviece_iv, click, position);
			}
		} 
		return convertView;
	}

	private static class GridViewHolder {
		ImageView deviece_iv;
		TextView deviece_tv;
	}

	private static class MessageViewHolder {
		TextView textView;
		ImageView imagView;
	}

	private static class ListViewHolder {
		ToggleButton tobtn;
		TextView timeTv;
		TextView weekTv;
	}

	public interface AdapterClickListener {
		public void onClick(View v, int position);
	}

	public interface AdapterLongClickListener {
		public boolean onLongClick(View v, int position);
	}

	// Maps 0 to Sunday through 6 to Saturday, each with a trailing space so names can be joined;
	// for example, getweek(1) gives the Monday string plus " ". Any other value returns null.
	public String getweek(int n) {
		String selectweek = null;
		switch (n) {
		case 0:
			selectweek = mContext.getString(R.string.sunday) + " ";
			break;
		case 1:
			selectweek = mContext.getString(R.string.monday) + " ";
			break;
		case 2:
			selectweek = mContext.getString(R.string.tuesday) + " ";
			break;
		case 3:
			selectweek = mContext.getString(R.string.wednesday) + " ";
			break;
		case 4:
			selectweek = mContext.getString(R.string.thursday) + " ";
			break;
		case 5:
			selectweek = mContext.getString(R.string.friday) + " ";
			break;
		case 6:
			selectweek = mContext.getString(R.string.saturday) + " ";
			break;
		}
		return selectweek;
	}

}
