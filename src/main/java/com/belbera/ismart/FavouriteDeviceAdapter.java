/*
 * Binds a list of DeviceItem objects to rows in one of three layouts, picked by the type given to
 * the constructor: a grid tile for the socket, rect and remote types, a timer row for TIMING, and
 * a message row for PUSH_MESSAGE. getView inflates a layout only when no recycled view is offered.
 * It keeps the row's child views in a holder stored as the view's tag and rebinds that holder on
 * every call. Click and long-click callbacks are kept in fields and attached to each tile's image
 * as it is bound. getweek turns day numbers into the labels shown on timer rows.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;

import java.util.Arrays;
import java.util.List;

@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
public class FavouriteDeviceAdapter extends BaseAdapter {
	// View modes passed to the constructor as type; with any other value getView returns the
	// offered view untouched, which is null on first use.
	public static final int SOCKET_DEVICE = 1;
	public static final int RECT = 2;
	public static final int REMOTE = 3;// 普通遥控
	public static final int TIMING = 4; // 定时
	public static final int REMOTE_DEVICE = 5;
	public static final int PUSH_MESSAGE = 6;// 推送消息

	// Held by reference, not copied, so getCount follows the caller's later changes once
	// notifyDataSetChanged is called; a null list counts as zero rows.
	private List<DeviceItem> mDeviceList;
	private Context mContext;
	// Set only in the constructor, so every row uses the same layout and a recycled view always
	// carries the holder class that getView casts its tag to.
	private int mType;
	private AdapterLongClickListener longClick;
	private AdapterClickListener click;

	public FavouriteDeviceAdapter(Context context,
			List<DeviceItem> list, int type) {
		this.mContext = context;
		this.mDeviceList = list;
		this.mType = type;
	}

	public interface AdapterLongClickListener {
		boolean onLongClick(View view, int position);
	}

	public interface AdapterClickListener {
		void onClick(View view, int position);
	}

	@Override
	public int getCount() {
		return this.mDeviceList == null ? 0 : this.mDeviceList.size();
	}

	// Returns the boxed position rather than the DeviceItem, so callers of getItem get an Integer.
	@Override
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Wraps the listener so it receives the position bound at this call; because image views are
	// recycled, each bind replaces the listener left from an earlier position.
	private void setOnItemLongClick(final ImageView iv,
			final AdapterLongClickListener listener, final int position) {
		iv.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return listener.onLongClick(v, position);
			}
		});
	}

	private void setOnItemClick(final ImageView iv,
			final AdapterClickListener listener, final int position) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onClick(v, position);
			}
		});
	}

	// notifyDataSetChanged makes visible rows rebind, which is where listeners are attached;
	// passing null leaves listeners already set on rows in place, since getView attaches only
	// non-null ones.
	public void setOnClick(AdapterClickListener click) {
		this.click = click;
		notifyDataSetChanged();
	}

	public void setOnLongClick(AdapterLongClickListener longClick) {
		this.longClick = longClick;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GridViewHolder gvh;
		ListViewHolder lvh;
		MessageViewHolder mvh;
		if (mType == SOCKET_DEVICE || mType == REMOTE_DEVICE || mType == RECT
				|| mType == REMOTE)// 添加遥控点 或 开关列表
		{
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.favouritegriditem, parent, false);
				gvh = new GridViewHolder();

				gvh.deviece_iv = (ImageView) convertView
						.findViewById(R.id.gridview_img);
				gvh.deviece_tv = (TextView) convertView
						.findViewById(R.id.gridview_text);
				gvh.locationtv = (TextView) convertView
						.findViewById(R.id.fv_locid);
				gvh.sublocation = (TextView) convertView
						.findViewById(R.id.fv_subloc);
				gvh.devicename = (TextView) convertView
						.findViewById(R.id.serialno);
				convertView.setTag(gvh);
			} else {
				gvh = (GridViewHolder) convertView.getTag();
			}
			gvh.deviece_tv.setText(mDeviceList.get(position).getName());

			boolean online = mDeviceList.get(position).isOnline();
			// The serial "000000" marks the add-device tile: its icon and name are hidden and no
			// other field is bound.
			if (mDeviceList.get(position).getSerialNumber().equals("000000")) {// SERIALNO_ADDDEVICE
				// 加号图标消失
				gvh.deviece_iv.setImageResource(R.drawable.add_device_off);
				gvh.deviece_iv.setVisibility(View.GONE);
				gvh.deviece_tv.setVisibility(View.GONE);
			} else {
				// A recycled add-tile row is shown again, without its plus icon.
				gvh.deviece_iv.setImageDrawable(null);
				gvh.deviece_iv.setVisibility(View.VISIBLE);
				gvh.deviece_tv.setVisibility(View.VISIBLE);
				gvh.deviece_tv.setText(mDeviceList.get(position).getName());
				gvh.locationtv.setText(mDeviceList.get(position).getLocation());
				gvh.sublocation.setText(mDeviceList.get(position)
						.getSublocation());
				gvh.devicename.setText(mDeviceList.get(position)
						.getSerialNumber());

				// The category is compared ignoring case: "Socket" gives the socket on/off pair
				// and any other value the remote pair, each picked by online; a null category sets
				// no background.
				String category = mDeviceList.get(position).getCategory();
				if (category != null) {
					if (category.equalsIgnoreCase("Socket")) {
						gvh.deviece_iv
								.setBackgroundResource(online ? R.drawable.socket_image_on
										: R.drawable.socket_image_off);
					} else {
						gvh.deviece_iv
								.setBackgroundResource(online ? R.drawable.remoteonline
										: R.drawable.remoteoffline);
					}
				}
			}

			if (longClick != null) {
				setOnItemLongClick(gvh.deviece_iv, longClick, position);
			}
			if (click != null) {
				setOnItemClick(gvh.deviece_iv, click, position);
			}
		} else if (mType == TIMING)// 定时器页面
		{
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item, parent, false);
				lvh = new ListViewHolder();
				lvh.timeTv = (TextView) convertView.findViewById(R.id.selectTime);
				lvh.weekTv = (TextView) convertView.findViewById(R.id.selectWeek);
				lvh.tobtn = (ToggleButton) convertView.findViewById(R.id.tog_btn);
				convertView.setTag(lvh);

			} else {
				lvh = (ListViewHolder) convertView.getTag();
			}
			// The toggle only shows state; making it non-clickable and non-focusable lets taps
			// reach the list row instead of the button.
			lvh.tobtn.setClickable(false);
			lvh.tobtn.setFocusable(false);
			lvh.tobtn.setFocusableInTouchMode(false);
			Log.i("", "adpater runs!!");

			String select_week = "";
			// On2 carries the enabled flag as "1"/"01" or "0"/"00"; any other value leaves the
			// checked state from the recycled row.
			if (mDeviceList.get(position).getOn2().equals("1")
					|| mDeviceList.get(position).getOn2().equals("01")) {
				lvh.tobtn.setChecked(true);
			} else if (mDeviceList.get(position).getOn2().equals("0")
					|| mDeviceList.get(position).getOn2().equals("00")) {
				lvh.tobtn.setChecked(false);
			}
			// Without a Tm string the day text reads single time and the time text is not set.
			if (mDeviceList.get(position).getTm() == null) {
				Log.i(Constant.TAG, "???mDeviceList???????");
				Log.i("", "single_time!!");
				select_week = mContext.getString(R.string.single_time);
			} else {

				// Tm is dash-separated: hour, minute, then day numbers 0 to 6 starting from
				// Sunday. For example, "7-5-1-3" shows 07:05, and days 1 and 3, once sorted, give
				// the Monday and Wednesday labels.
				String week_number[] = mDeviceList.get(position).getTm()
						.split("-");
				String time = String.format("%1$02d", Integer.valueOf(week_number[0]))
						+ ":" + String.format("%1$02d", Integer.valueOf(week_number[1]));
				lvh.timeTv.setText(time);
				Log.i("", "timeTv.set time: " + time);
				Log.i(Constant.TAG, "???week_number??????=====" + week_number.length);
				if ( 2 == week_number.length){
					select_week = mContext.getString(R.string.single_time);
				}else{
					// Holds only the day fields. An empty field leaves its own slot at 0 and
					// writes -1 to the first slot, and sorting then moves -1 to the front.
					int weeknumber[] = new int[week_number.length - 2];
					for (int i = 0; i < weeknumber.length; i++) {
						if (!"".equals(week_number[i + 2])) {
							weeknumber[i] = Integer.valueOf(week_number[i + 2]);
							Log.i(Constant.TAG, "" +weeknumber[i]);
						}
						else{
							weeknumber[0] = -1;
						}
					}
					Arrays.sort(weeknumber);
					// Seven day fields read as every day whatever their values, and this check
					// comes before the -1 check.
					if( weeknumber.length == 7){
						select_week = mContext.getString(R.string.every_day);
					}else{
						// 最小为0 即为周日-周六
						if ( weeknumber[0] == 0){
							 // This branch and the last one both join the sorted labels, so a set
							 // that includes Sunday lists it first.
							 for(int i = 0;i < weeknumber.length;i++){
								 select_week += getweek(weeknumber[i]);
							 }
						}
						else if(-1 == weeknumber[0]){
							// A -1 left by an empty day field turns the whole row into single
							// time.
							select_week = mContext.getString(R.string.single_time);
						}
						else{
							for(int j : weeknumber){
								select_week += getweek(j);
							}
						}
						Log.i(Constant.TAG, "?????select_week =====" + select_week );
						Log.i("", "" + select_week);
					}

				}

			}

			lvh.weekTv.setText(select_week);
		} else if (mType == PUSH_MESSAGE)// 推送消息页面
		{
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.msg_item, parent, false);
				mvh = new MessageViewHolder();
				mvh.imagView = (ImageView) convertView
						.findViewById(R.id.window_msg_img);
				mvh.textView = (TextView) convertView
						.findViewById(R.id.window_msg_txt);
				convertView.setTag(mvh);
			} else {
				mvh = (MessageViewHolder) convertView.getTag();
			}

			// A null or empty serial returns the row without setting its text or background.
			if (mDeviceList.get(position).getSerialNumber() == null
					|| "".equals(mDeviceList.get(position).getSerialNumber()))
				return convertView;

			// The message text shown is the item's serial number field.
			mvh.textView.setText(mDeviceList.get(position).getSerialNumber());

			mvh.imagView.setBackgroundResource(R.drawable.msg_item_normal);

		}
		return convertView;
	}

	// Sets the icon background from the type and online state; for REMOTE both states use the
	// item's own image resource.
	private void showImage(ImageView view, boolean online, int position) {
		Log.i("isonline", "list ????????---->" + position + "online: " + online);
		if (mType == SOCKET_DEVICE) {
			// 换灯光图标
			view.setBackgroundResource(online ? R.drawable.socket_image_on
					: R.drawable.socket_image_off);
		} else if (mType == REMOTE_DEVICE) {
			view.setBackgroundResource(online ? R.drawable.remoteonline
					: R.drawable.remoteoffline);
		} else if (mType == RECT) {
			// 换灯光图标
			view.setBackgroundResource(online ? R.drawable.socket_on
					: R.drawable.socket_off);
		} else if (mType == REMOTE) {
			view.setBackgroundResource((online) ? mDeviceList.get(position)
					.getImageview() : mDeviceList.get(position).getImageview());
		}
	}

	// Maps 0 through 6 to the Sunday through Saturday labels, each with a trailing space so that
	// joined labels stay apart; any other number returns null.
	public String getweek(int i) {
		String selectweek = null;
		switch (i) {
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

	// Caches findViewById results for one inflated grid tile; the other two holders do the same
	// for their layouts.
	private static class GridViewHolder {
		ImageView deviece_iv;
		TextView deviece_tv;
		TextView locationtv;
		TextView sublocation;
		TextView devicename;
	}

	private static class ListViewHolder {
		TextView timeTv;
		TextView weekTv;
		ToggleButton tobtn;
	}

	private static class MessageViewHolder {
		ImageView imagView;
		TextView textView;
	}

}
