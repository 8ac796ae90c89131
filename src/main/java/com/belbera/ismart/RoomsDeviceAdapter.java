/*
 * Binds DeviceItem objects to rows chosen by the type code given at construction. Room cells show
 * "location : name" over a background image decoded from Base64, TIMING rows show a time and its
 * weekdays, and PUSH_MESSAGE rows show a serial number. getView reuses rows through view holders
 * kept in the view tag. Three listeners can be set: click and long-click on a cell's device image,
 * and a background-edit click on a separate image. Their setters store them and refresh the data,
 * so rows rebind and attach them.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;

import java.util.Arrays;
import java.util.List;

@SuppressLint({"ViewHolder", "SimpleDateFormat"})
public class RoomsDeviceAdapter extends BaseAdapter {
	private List<DeviceItem> mDeviceList;
	private Context mContext;
	// Layout selector compared against the constants below in every getView call.
	private int mType;
	public static final int SOCKET_DEVICE = 1;
	public static final int RECT = 2;
	public static final int REMOTE = 3;
	public static final int TIMING = 4;
	public static final int REMOTE_DEVICE=5;
	public static final int PUSH_MESSAGE=6;
	private AdapterLongClickListener longClickListener;
	private AdapterClickListener click;
	// The background-edit handler reads this field when a tap happens, so replacing it also
	// changes what already-bound cells call.
	private BackgroundClickListener backgroundClickListener;

	public interface AdapterClickListener {
		public void onClick(View v, int position);
	}
	
	public interface AdapterLongClickListener {
		public boolean onLongClick(View view, int position);
	}
	// Callback for the background-edit image, given the tapped view and the position bound to that
	// cell.
	public interface BackgroundClickListener{
		public void setClick(View view,int position);
	}
	// The click parameter is not used. The handler calls the backgroundClickListener field when
	// tapped, while the position is still captured per bind.
	private void setClick(ImageView deviece_iv,
			BackgroundClickListener click, final int position) {
		View.OnClickListener click1=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backgroundClickListener.setClick(v, position);
			}
		};
		deviece_iv.setOnClickListener(click1);
		
	}
	
	
	// Passes the captured position to the adapter listener; its boolean result decides whether the
	// long press is consumed.
	private void setOnItemLongClick(ImageView iv, AdapterLongClickListener l, final int position) {
	View.OnLongClickListener longClick = new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return l.onLongClick(v, position);
			}
		};
		iv.setOnLongClickListener(longClick);
}

	private void setOnItemClick(ImageView iv, AdapterClickListener l, final int position) {
	View.OnClickListener click = new View.OnClickListener() {
			public void onClick(View v) {
		l.onClick(v, position);
		}
	};
		iv.setOnClickListener(click);
}

	// The list is stored by reference, not copied; edits to it appear after notifyDataSetChanged.
	public RoomsDeviceAdapter(Context context, List<DeviceItem> deviceList,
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
		// Returns the boxed position, not the DeviceItem.
		return position;
}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setOnClick(AdapterClickListener l) {
		this.click = l;
		super.notifyDataSetChanged();
		}
	public void setOnLongClick(AdapterLongClickListener l) {
		this.longClickListener = l;
		super.notifyDataSetChanged();
		}
	// Refreshing rebinds visible rows, and binding is what attaches this listener to each cell's
	// edit image.
	public void setClick(BackgroundClickListener l) {
		this.backgroundClickListener = l;
		super.notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (mType == SOCKET_DEVICE || mType == REMOTE_DEVICE || mType == RECT || mType == REMOTE) {
			GridViewHolder viewholder;
			if (convertView == null) {
				// The room cell layout carries the background container and the edit image in
				// addition to the device image and text.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.roomgriditem, parent, false);
				viewholder = new GridViewHolder();
				viewholder.deviece_iv = (ImageView)convertView.findViewById(R.id.gridview_img);
				viewholder.deviece_tv = (TextView)convertView.findViewById(R.id.gridview_text);
				viewholder.edtbackground=(ImageView)convertView.findViewById(R.id.changbackground);
				viewholder.roombackground=(LinearLayout)convertView.findViewById(R.id.roombackground);
				convertView.setTag(viewholder);
			} else {
				viewholder = (GridViewHolder) convertView.getTag();
			}
			// Example: location "Kitchen" and name "Lamp" show as "Kitchen : Lamp".
			viewholder.deviece_tv.setText(mDeviceList.get(position).getCorrespondlocation()+" : "+mDeviceList.get(position).getName());
			// room background is stored as a Base64-encoded image
			String img=mDeviceList.get(position).getRoomimg();
			// A null or empty image means no custom background, also on a recycled row. Decoding
			// errors are caught and printed so the row still renders its text and handlers.
			viewholder.roombackground.setBackgroundDrawable(null);
			if (img!=null) {
					try {
						if(!img.equals("")){
							// Base64.DEFAULT decoding throws IllegalArgumentException on malformed
							// input, and the catch below handles that.
							byte[] encodeByte = Base64.decode(img, Base64.DEFAULT);
							Bitmap bitmap= BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
							// The one-argument BitmapDrawable constructor is deprecated and does
							// not take density from the context's resources.
							BitmapDrawable background = new BitmapDrawable(bitmap);
							viewholder.roombackground.setBackgroundDrawable(background);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (longClickListener != null) {
				setOnItemLongClick(viewholder.deviece_iv, longClickListener, position);
			}
				
			if (click != null) {	
				setOnItemClick(viewholder.deviece_iv, click, position);
			}
			// This listener goes on the edit image rather than the device image, so the two images
			// respond to taps separately.
			if(backgroundClickListener != null){
				setClick(viewholder.edtbackground,backgroundClickListener,position);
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
			// The toggle only displays state; with click and focus off it cannot take taps from
			// the list row.
			viewholder.tobtn.setClickable(false);
			viewholder.tobtn.setFocusable(false);
			viewholder.tobtn.setFocusableInTouchMode(false);
		
			Log.i("tst","adpater runs!!");
		
			String select_week = "";
			// "1"/"01" checks the toggle and "0"/"00" clears it; any other On2 value leaves the
			// toggle's state as it was.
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
				
				// Example: Tm "21-0-6" gives hour 21 and minute 0, shown as "21:00"; a non-numeric
				// token throws NumberFormatException.
				hours =String.format("%1$02d", Integer.valueOf(week_number[0])) + ":"
					+ String.format("%1$02d", Integer.valueOf(week_number[1]));

				viewholder.timeTv.setText(hours);
				Log.i("tst","timeTv.set time: "+hours);
				Log.i(Constant.TAG, "???week_number??????=====" + week_number.length);
				// Without weekday tokens the timer is treated as a one-off.
				if (2 == week_number.length) {
					select_week = mContext.getString(R.string.single_time);
				} else {
					int[] weeknumber = null;
					// Weekday tokens follow hour and minute, so "21-0-6-0" gives {6,0}. An empty
					// token writes -1 into slot 0, and once sorted first that selects single_time.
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
					// Seven weekday entries are shown as every day, whatever their values.
					if (weeknumber.length == 7) {
						select_week = mContext.getString(R.string.every_day);
					} else {
						// Both joining branches append the sorted day names in order: {6,0} sorts
						// to {0,6} and reads as Sunday then Saturday.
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
			// The row is filled only for a non-empty serial number; otherwise the recycled view
			// keeps its previous text and image.
			if(mDeviceList.get(position).getSerialNumber()!=null&&!"".equals(mDeviceList.get(position).getSerialNumber())){
				msgViewHolder.textView.setText(mDeviceList.get(position).getSerialNumber());
				msgViewHolder.imagView.setBackgroundResource(R.drawable.msg_item_normal);
				}
		}
		return convertView;
}
	

	// Maps 0 through 6 to Sunday through Saturday, each followed by a space for joining; values
	// outside that range return null.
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
					
	// getView fills only deviece_iv, deviece_tv, edtbackground and roombackground; the other
	// fields are left null.
	private static class GridViewHolder {
		ImageView deviece_iv;
		TextView deviece_tv;
		TextView sublocation;
		ImageView edtbackground;
		LinearLayout roombackground;
		TextView devicename;
		TextView locationtv;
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
						
}
