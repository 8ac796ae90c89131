/*
 * Binds a list of DeviceItem objects to rows whose layout depends on the type code given to the
 * constructor. The four device types get grid cells with a name and an online-status image, TIMING
 * gets time-and-weekday rows, and PUSH_MESSAGE gets message rows. getView fills each row through a
 * view holder kept in the view's tag, so recycled views skip the findViewById lookups. Click and
 * long-click listeners are kept in fields and attached to a cell's image only when that cell is
 * bound, which is why their setters force a refresh.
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

@SuppressLint({"ViewHolder", "SimpleDateFormat"})
public class RoomFragmentadapter extends BaseAdapter {
	private List<DeviceItem> mDeviceList;
	private Context mContext;
	// Layout selector fixed at construction, expected to be one of the constants below; getView
	// branches on it for every row.
	private int mType;
	public static final int SOCKET_DEVICE = 1;
	public static final int RECT = 2;
	public static final int REMOTE = 3;
	public static final int TIMING = 4;
	public static final int REMOTE_DEVICE=5;
	public static final int PUSH_MESSAGE=6;
	private AdapterLongClickListener longClickListener;
	private AdapterClickListener click;
	
// Receives the tapped view and the adapter position captured when that cell was last bound.
public interface AdapterClickListener {

public void onClick(View v, int position);
}
	
public interface AdapterLongClickListener {

public boolean onLongClick(View view, int position);
}
// Wraps the adapter listener so the position captured at bind time is passed along with the view;
// the wrapper returns the listener's result, so that result decides whether the long press is
// consumed.
private void setOnItemLongClick(ImageView iv, AdapterLongClickListener l, int position) {
	
View.OnLongClickListener longClick = new View.OnLongClickListener() {

@Override
public boolean onLongClick(View v) {

return l.onLongClick(v, position);
}
};

iv.setOnLongClickListener(longClick);

}
private void setOnItemClick(ImageView iv, AdapterClickListener l, int position) {
	View.OnClickListener click = new View.OnClickListener() {
		public void onClick(View v) {
			l.onClick(v, position);
		}
	};
	iv.setOnClickListener(click);
}

// The list is stored by reference, so later changes to it appear only after notifyDataSetChanged.
public RoomFragmentadapter(Context context, List<DeviceItem> deviceList,
		int type) {
		this.mContext = context;
		this.mDeviceList = deviceList;
		this.mType = type;
		}
	
@Override
public int getCount() {
	// A null list gives zero rows instead of an exception.
	return mDeviceList == null ? 0 : mDeviceList.size();
	}
	
	@Override
	public Object getItem(int position) {
	// Returns the position boxed as an Integer, not the DeviceItem, so callers that need the item
	// must index their own list.
	return position;
	}
	
	@Override
	public long getItemId(int position) {
	return position;
	}
	
	// Refreshing makes the visible rows rebind, and binding is when the new listener gets attached
	// to each cell's image.
	public void setOnClick(AdapterClickListener l) {
		this.click = l;
		super.notifyDataSetChanged();
		}
	public void setOnLongClick(AdapterLongClickListener l) {
		this.longClickListener = l;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mType == SOCKET_DEVICE || mType == REMOTE_DEVICE || mType == RECT || mType == REMOTE) {
			GridViewHolder viewholder;
			if (convertView == null) {
				// Passing the parent with false takes its layout params without adding the view,
				// which AdapterView requires.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
				viewholder = new GridViewHolder();
				viewholder.deviece_iv = (ImageView)convertView.findViewById(R.id.gridview_img);
				viewholder.deviece_tv = (TextView)convertView.findViewById(R.id.gridview_text);				
				convertView.setTag(viewholder);
			} else {
				viewholder = (GridViewHolder) convertView.getTag();
			}
			viewholder.deviece_tv.setText(mDeviceList.get(position).getName());
			viewholder.deviece_tv.setText(mDeviceList.get(position).getName());
			showImage(mDeviceList.get(position).getCategory(), viewholder.deviece_iv, mDeviceList.get(position).isOnline(), position);
			// Listeners are reattached on every bind so a recycled view reports the position it
			// currently shows, not the one it was created for.
			if (longClickListener != null) {
				setOnItemLongClick(viewholder.deviece_iv, longClickListener, position);
				}
				
				if (click != null) {	
					setOnItemClick(viewholder.deviece_iv, click, position);
				}	
				} else if (mType == TIMING) {
					ListViewHolder viewholder;
					if (convertView == null) {
						convertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item, parent, false);
						viewholder = new ListViewHolder();
						viewholder.timeTv = (TextView) convertView.findViewById(R.id.selectTime);
						viewholder.weekTv = (TextView) convertView.findViewById(R.id.selectWeek);
						viewholder.tobtn = (ToggleButton) convertView.findViewById(R.id.tog_btn);
						convertView.setTag(viewholder);
					} else {
						viewholder = (ListViewHolder) convertView.getTag();
					}
					// The toggle only displays state; turning off click and focus keeps it from
					// taking taps and focus away from the list row.
					viewholder.tobtn.setClickable(false);
					viewholder.tobtn.setFocusable(false);
					viewholder.tobtn.setFocusableInTouchMode(false);
					
					Log.i("tst","adpater runs!!");
		
					String select_week = "";
					// On2 holds the enabled flag as "1"/"01" or "0"/"00"; any other value leaves
					// the toggle's checked state as it was.
					if (mDeviceList.get(position).getOn2().equals("1")
						|| mDeviceList.get(position).getOn2().equals("01")) {
					viewholder.tobtn.setChecked(true);
					} else if (mDeviceList.get(position).getOn2().equals("0")
					|| mDeviceList.get(position).getOn2().equals("00")) {
					viewholder.tobtn.setChecked(false);
					}
					int n;
					if (mDeviceList.get(position).getTm() != null) {
						// format: hour-minute[-weekday...]
						String[] week_number = mDeviceList.get(position).getTm().split("-");
						String hours = null;
						
						// Example: Tm "7-5-1-3" splits into ["7","5","1","3"] and shows "07:05",
						// because %1$02d pads to two digits; a non-numeric hour or minute throws
						// NumberFormatException.
						hours =String.format("%1$02d", Integer.valueOf(week_number[0])) + ":"
								+ String.format("%1$02d", Integer.valueOf(week_number[1]));

						viewholder.timeTv.setText(hours);
						Log.i("tst","timeTv.set time: "+hours);
						Log.i(Constant.TAG, "???week_number??????=====" + week_number.length);
						// Only an hour and a minute, with no weekday tokens, means a one-off
						// timer.
						if (2 == week_number.length) {
							select_week = mContext.getString(R.string.single_time);
						} else {
							int[] weeknumber = null;
							// Weekday tokens start at index 2, so "7-5-1-3" gives {1,3}. An empty
							// token, as in "7-5--2", writes -1 into slot 0. After sorting, -1
							// comes first and the row shows single_time.
							weeknumber = new int[week_number.length - 2];
							for (n = 0; n < weeknumber.length; n++) {
								if (!"".equals(week_number[n + 2])) {
									weeknumber[n] = Integer.valueOf(week_number[n + 2]);
									Log.i(Constant.TAG, "?????????=====" + weeknumber[n]);
								} else {
									weeknumber[0] = -1;
								}
							}
							Arrays.sort(weeknumber);
							// Seven entries are shown as every day, whatever their values.
							if (weeknumber.length == 7) {
								select_week = mContext.getString(R.string.every_day);
							} else {
								// This branch and the final one both join every sorted day name:
								// {3,1} sorts to {1,3} and reads as the Monday then the Wednesday
								// string, each followed by a space.
								if (weeknumber[0] == 0) {
									for (n = 0; n < weeknumber.length; n++) {
										select_week = select_week + getweek(weeknumber[n]);
									}
								} else if (-1 == weeknumber[0]) {
									select_week = mContext.getString(R.string.single_time);
								} else {
									for (int number : weeknumber) {
										select_week = select_week + getweek(number);
									}
								}
								Log.i(Constant.TAG, "?????select_week =====" + select_week);
								Log.i("tst","timeTv.set week: "+select_week);
							}
						}
					} else {
						Log.i(Constant.TAG, "???mDeviceList???????");
						Log.i("tst","single_time!!");
						select_week = mContext.getString(R.string.single_time);
						}
						viewholder.weekTv.setText(select_week);
						
			} else if(mType == PUSH_MESSAGE){
				MessageViewHolder msgViewHolder;
				if (convertView == null) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item, parent, false);
					msgViewHolder = new MessageViewHolder();
					msgViewHolder.imagView= (ImageView) convertView.findViewById(R.id.window_msg_img);
					msgViewHolder.textView= (TextView) convertView.findViewById(R.id.window_msg_txt);
					convertView.setTag(msgViewHolder);
				} else {
					msgViewHolder = (MessageViewHolder) convertView.getTag();
				}
				// Only a non-empty serial number fills the row; otherwise the text and image keep
				// whatever the view already held.
				if(mDeviceList.get(position).getSerialNumber()!=null&&!"".equals(mDeviceList.get(position).getSerialNumber())){
					msgViewHolder.textView.setText(mDeviceList.get(position).getSerialNumber());
					msgViewHolder.imagView.setBackgroundResource(R.drawable.msg_item_normal);
				}
			}
			return convertView;
			}
			
			// Picks the image background from category and online flag. "socket" uses the socket
			// images, and any other non-null category uses the remote images. A null category sets
			// nothing. n is only logged.
			private void showImage(String category, ImageView iv, boolean online, int n) {
			Log.i("isonline", "list ????????---->" + n+"online: "+online);
			if (category != null) {
			if (category.equals("socket")) {
				iv.setBackgroundResource(online ? R.drawable.socket_image_on : R.drawable.socket_image_off);
				} else {
				iv.setBackgroundResource(online ? R.drawable.remoteonline : R.drawable.remoteoffline);
				}
				}
			}
			private static class GridViewHolder {
				ImageView deviece_iv;
				TextView deviece_tv;
				}
				private static class ListViewHolder {
					TextView timeTv;
					TextView weekTv;
					ToggleButton tobtn;
					}
					
					private static class MessageViewHolder{
						ImageView imagView;
						TextView textView;
					}
					// Maps 0 to Sunday through 6 to Saturday, each with a trailing space so names
					// can be joined directly; any other value returns null.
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
