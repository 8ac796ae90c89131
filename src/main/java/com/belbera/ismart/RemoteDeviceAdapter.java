/*
 * Binds a list of DeviceItem objects to views in one of three layouts, chosen once by the type
 * given to the constructor. The four device types get a grid cell with a name and an online or
 * offline image. TIMING gets a row with a time, a weekday summary and a read-only toggle, and
 * PUSH_MESSAGE gets a message row. Each layout reuses recycled views through a holder object kept
 * in the view's tag. Listeners set through setOnClick and setOnLongClick are attached to each grid
 * image whenever a cell is bound.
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
public class RemoteDeviceAdapter extends BaseAdapter {

	// Values for mType; getView and showImage compare against these to pick the layout and the
	// drawables.
	public static final int SOCKET_DEVICE = 1;
	public static final int RECT = 2;
	public static final int REMOTE = 3;
	public static final int TIMING = 4;
	public static final int REMOTE_DEVICE = 5;
	public static final int PUSH_MESSAGE = 6;

	private Context mContext;
	private List<DeviceItem> mDeviceList;
	private int mType;
	private AdapterLongClickListener longClickListener;
	private AdapterClickListener click;

	public RemoteDeviceAdapter(Context context, List<DeviceItem> list, int type) {
		mContext = context;
		mDeviceList = list;
		mType = type;
	}

	@Override
	public int getCount() {
		// A null list is treated as an empty one, so the view shows no rows instead of failing.
		return mDeviceList == null ? 0 : mDeviceList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position index itself, not the DeviceItem, so callers that need the item
		// must look it up in their own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// The listener captures the position at bind time and is set again on every bind, so a
	// recycled image reports the row it now shows.
	private void setOnItemLongClick(ImageView iv,
			final AdapterLongClickListener longClickListener, final int position) {
		iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return longClickListener.onLongClick(v, position);
			}
		});

	}

	private void setOnItemClick(ImageView iv,
			final AdapterClickListener clickListener, final int position) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onClick(v, position);
			}
		});

	}

	public void setOnClick(AdapterClickListener clickListener) {
		this.click = clickListener;
		// Refreshing the data makes already visible cells bind again, which is when the new
		// listener gets attached to them.
		this.notifyDataSetChanged();
	}

	public void setOnLongClick(AdapterLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListViewHolder viewholder;
		GridViewHolder gviewhodler;

		// These four types share one grid layout and differ only in the drawables that showImage
		// chooses.
		if (mType == SOCKET_DEVICE || mType == REMOTE_DEVICE || mType == RECT || mType == REMOTE) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.gridview_item, parent, false);
				gviewhodler = new GridViewHolder();
				gviewhodler.deviece_iv = (ImageView) convertView
						.findViewById(R.id.gridview_img);
				gviewhodler.deviece_tv = (TextView) convertView
						.findViewById(R.id.gridview_text);
				convertView.setTag(gviewhodler);
			} else {
				gviewhodler = (GridViewHolder) convertView.getTag();
			}

			gviewhodler.deviece_tv.setText(mDeviceList.get(position).getName());

			gviewhodler.deviece_tv.setText(mDeviceList.get(position).getName());
			showImage(gviewhodler.deviece_iv, mDeviceList.get(position)
					.isOnline(), position);

			if (longClickListener != null) {
				setOnItemLongClick(gviewhodler.deviece_iv, longClickListener,
						position);
			}

			if (click != null) {
				setOnItemClick(gviewhodler.deviece_iv, click, position);
			}

		} else if (mType == TIMING) {

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.listview_item, parent, false);
				viewholder = new ListViewHolder();
				viewholder.timeTv = (TextView) convertView
						.findViewById(R.id.selectTime);
				viewholder.weekTv = (TextView) convertView
						.findViewById(R.id.selectWeek);
				viewholder.tobtn = (ToggleButton) convertView.findViewById(R.id.tog_btn);
				convertView.setTag(viewholder);
			} else {
				viewholder = (ListViewHolder) convertView.getTag();
			}

			// The toggle cannot be pressed or focused, so it only shows the timer state and
			// touches go to the list row.
			viewholder.tobtn.setClickable(false);
			viewholder.tobtn.setFocusable(false);
			viewholder.tobtn.setFocusableInTouchMode(false);

			Log.i("tst", "adpater runs!!");
			String select_week = "";
			// "1" or "01" checks the toggle and "0" or "00" clears it; any other value leaves it
			// as it was, which on a recycled row is the previous row's state.
			if (mDeviceList.get(position).getOn2().equals("1") || mDeviceList.get(position).getOn2().equals("01")) {
				viewholder.tobtn.setChecked(true);
			} else if (mDeviceList.get(position).getOn2().equals("0") || mDeviceList.get(position).getOn2().equals("00")) {
				viewholder.tobtn.setChecked(false);
			}
			if (mDeviceList.get(position).getTm() != null) {

				// Timing string: hour-minute followed by optional weekday numbers
				String[] week_number = mDeviceList.get(position).getTm()
						.split("-");
				// The first two dash-separated fields are zero-padded as hour and minute, for
				// example "8-5-1-3" gives "08:05" with weekdays 1 and 3; a field that is not a
				// number throws NumberFormatException.
				String time = String.format("%1$02d",
						Integer.valueOf(week_number[0]))
						+ ":"
						+ String.format("%1$02d",
								Integer.valueOf(week_number[1]));

				viewholder.timeTv.setText(time);
				Log.i("tst","timeTv.set time: " + time);

				Log.i(Constant.TAG, "???week_number??????====="
						+ week_number.length);

				// Only hour and minute are present, so the timer is shown as a one-time timer.
				if (2 == week_number.length) {
					select_week = mContext.getString(R.string.single_time);
				} else {
					// One slot for each field after hour and minute. String.split drops trailing
					// empty fields, so an empty field can only come from the middle: "8-5--3"
					// gives slots {-1, 3}.
					int[] weeknumber = new int[week_number.length - 2];
					int i = 0;
					for (i = 0; i < weeknumber.length; i++) {
						if (!"".equals(week_number[i + 2])) {
							weeknumber[i] = Integer
									.valueOf(week_number[i + 2]);
							Log.i(Constant.TAG, "?????????=====" + weeknumber[i]);
						} else {
							weeknumber[0] = -1;
						}
					}
					// Sorting puts Sunday (0) first, and it puts a -1 marker first so the check
					// below can find it.
					Arrays.sort(weeknumber);

					// Seven entries mean every day, whatever the values are.
					if (weeknumber.length == 7) {
						select_week = mContext.getString(R.string.every_day);
					} else {
						// For {0, 2, 4} this builds the Sunday, Tuesday and Thursday names, each
						// followed by a space.
						if (weeknumber[0] == 0) {
							for (i = 0; i < weeknumber.length; i++) {
								String week = getweek(weeknumber[i]);
								select_week += week;
							}
						} else {
							// -1 marks an empty weekday entry, meaning a one-time timer
							if (-1 == weeknumber[0]) {
								select_week = mContext
										.getString(R.string.single_time);
							} else {
								for (int x : weeknumber) {
									String week = getweek(x);
									select_week += week;
								}
							}
						}
						Log.i(Constant.TAG, "?????select_week ====="
								+ select_week);
						Log.i("tst", "timeTv.set week: " + select_week);
					}

				}
			} else {

				Log.i(Constant.TAG, "???mDeviceList???????");
				Log.i("tst","single_time!!");
				// A timer with no time string is shown as a one-time timer.
				select_week = mContext.getString(R.string.single_time);

			}

			viewholder.weekTv.setText(select_week);

		} else if (mType == PUSH_MESSAGE) {

			MessageViewHolder msgViewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.msg_item, parent, false);
				msgViewHolder = new MessageViewHolder();
				msgViewHolder.imagView = (ImageView) convertView
						.findViewById(R.id.window_msg_img);
				msgViewHolder.textView = (TextView) convertView
						.findViewById(R.id.window_msg_txt);
				convertView.setTag(msgViewHolder);
			} else {
				msgViewHolder = (MessageViewHolder) convertView.getTag();
			}

			// The text and background are set only for a non-empty serial number; otherwise a
			// recycled row keeps what it showed before.
			if (mDeviceList.get(position).getSerialNumber() != null
					&& !"".equals(mDeviceList.get(position).getSerialNumber())) {
				msgViewHolder.textView.setText(mDeviceList.get(position)
						.getSerialNumber());
				msgViewHolder.imagView.setBackgroundResource(R.drawable.msg_item_normal);
			}
		}

		return convertView;
	}

	// Sets the image background for the adapter type; REMOTE uses the item's own image resource
	// whether or not it is online.
	private void showImage(ImageView view, boolean online, int position) {
		Log.i("isonline", "list ????????---->" + position +"online: "+ online);

		if (mType == SOCKET_DEVICE) {
			view.setBackgroundResource(online ? R.drawable.socket_image_on
					: R.drawable.socket_image_off);
		} else if (mType == REMOTE_DEVICE) {
			view.setBackgroundResource(online ? R.drawable.remoteonline
					: R.drawable.remoteoffline);
		} else if (mType == RECT) {
			view.setBackgroundResource(online ? R.drawable.socket_on
					: R.drawable.socket_off);
		} else if (mType == REMOTE) {
			view.setBackgroundResource(online ? mDeviceList.get(position)
					.getImageview() : mDeviceList.get(position).getImageview());
		}
	}

	// Caches the child views of a grid cell so that a recycled cell skips findViewById.
	private static class GridViewHolder {
		private ImageView deviece_iv;
		private TextView deviece_tv;
	}

	private static class ListViewHolder {
		private TextView timeTv, weekTv;
		private ToggleButton tobtn;
	}

	private static class MessageViewHolder {
		private ImageView imagView;
		private TextView textView;
	}

	// Gets the clicked view and its row position; the boolean it returns becomes the result of the
	// image's long-click handler.
	public interface AdapterLongClickListener {
		public boolean onLongClick(View view, int position);
	}

	public interface AdapterClickListener {

		public void onClick(View view, int position);

	}

	// Maps 0 to Sunday through 6 to Saturday as localized names with a trailing space, so the
	// names can be joined directly; any other value returns null.
	public String getweek(int day) {
		String selectweek = null;
		switch (day) {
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
		default:
			break;
		}
		return selectweek;
	}

}
