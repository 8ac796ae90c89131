/*
 * Renders a list of DeviceItem rows in one of several layouts, picked by the type given at
 * construction. The types give a grid of device icons with names, timer rows showing a time, a
 * weekday summary and a state toggle, or message rows. getView chooses the branch from mType and
 * reuses recycled views through holder objects kept in each view's tag, then fills them from the
 * item at that position. Listeners registered through setOnClick and setOnLongClick are attached
 * to each grid icon and get that row's position back.
 */
package com.belbera.ismart.dao;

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

import com.belbera.ismart.R;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;

import java.util.Arrays;
import java.util.List;

@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
public class DeviceAdapter extends BaseAdapter
{
    private Context mContext;
    private List<DeviceItem> mDeviceList;
    // Holds one of the constants below and fixes the layout and image set for the adapter's whole
    // life. TIMING and PUSH_MESSAGE have their own layouts; the other four share the grid layout.
    private int mType;
    public static final int SOCKET_DEVICE = 1;
    public static final int RECT = 2;
    public static final int REMOTE = 3;
    public static final int TIMING = 4;
    public static final int REMOTE_DEVICE = 5;
    public static final int PUSH_MESSAGE = 6;

    public DeviceAdapter(Context context, List<DeviceItem> list, int type) {
        mContext = context;
        mDeviceList = list;
        mType = type;
    }

    @Override
    public int getCount() {
        // A null list shows as empty instead of throwing.
        return mDeviceList == null ? 0 : mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DeviceItem, so callers that need the item must read
        // mDeviceList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public interface AdapterLongClickListener {
        public boolean onLongClick(View view, int position);
    }

    public interface AdapterClickListener {
        public void onClick(View view, int position);
    }


    private AdapterLongClickListener longClickListener;
    private AdapterClickListener click;

    // Wraps the caller's listener so that it also receives the row position captured at bind time.
    private void setOnItemLongClick(ImageView iv, final AdapterLongClickListener l, final int position) {
        iv.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return l.onLongClick(v, position);
            }
        });
    }

    private void setOnItemClick(ImageView iv, final AdapterClickListener l, final int position) {
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                l.onClick(v, position);
            }
        });
    }

    // Notifying the data set makes visible rows rebind, and that rebind is where the new listener
    // gets attached to their icons.
    public void setOnClick(AdapterClickListener l) {
        click = l;
        this.notifyDataSetChanged();
    }

    public void setOnLongClick(AdapterLongClickListener l) {
        this.longClickListener = l;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // All four grid types share one layout and holder; only the icon source differs, and
        // showImage chooses it.
        if (mType == SOCKET_DEVICE
                || REMOTE_DEVICE == mType
                || RECT == mType
                || REMOTE == mType) {
            GridViewHolder viewholder;
            // A recycled view already carries its holder in the tag, so findViewById runs only
            // when a new view is inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
                viewholder = new GridViewHolder();
                viewholder.deviece_iv = (ImageView) convertView.findViewById(R.id.gridview_img);
                viewholder.deviece_tv = (TextView) convertView.findViewById(R.id.gridview_text);
                convertView.setTag(viewholder);
            } else {
                viewholder = (GridViewHolder) convertView.getTag();
            }

            viewholder.deviece_tv.setText(mDeviceList.get(position).getName());
            // 添加设备图片
            if (position == 0) {
                // Position 0 is the add-device tile: it gets a fixed image instead of an online or
                // offline one.
                viewholder.deviece_iv.setBackgroundResource(R.drawable.add_device);
            } else {
                viewholder.deviece_tv.setText(mDeviceList.get(position).getName());
                showImage(viewholder.deviece_iv, mDeviceList.get(position).isOnline(), position);
            }
            // Listeners are set on every bind because a recycled icon still holds the handler and
            // position of the row it showed before.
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

            // The toggle only shows the timer state and does not react to clicks.
            viewholder.tobtn.setClickable(false);
            viewholder.tobtn.setFocusable(false);
            viewholder.tobtn.setFocusableInTouchMode(false);

            Log.i("", "adpater runs!!");

            String select_week = "";

            // An on2 value of "1" or "01" checks the toggle, and "0" or "00" clears it. Any other
            // value leaves the toggle as the recycled view had it.
            if ((mDeviceList.get(position).getOn2().equals("1"))
                    || (mDeviceList.get(position).getOn2().equals("01"))) {
                viewholder.tobtn.setChecked(true);
            } else if ((mDeviceList.get(position).getOn2().equals("0"))
                    || (mDeviceList.get(position).getOn2().equals("00"))) {
                viewholder.tobtn.setChecked(false);
            }

            if (mDeviceList.get(position).getTm() != null) {
                // tm holds hour and minute followed by weekday numbers, all separated by dashes.
                // For example, "8-5-1-3" shows 08:05 with the Monday and Wednesday names. "8-5"
                // has only two parts and shows the single-time text.
                String[] week_number = (mDeviceList.get(position).getTm()).split("-");
                // %1$02d pads each number to two digits, so 8 and 5 become 08:05.
                String time = String.format("%1$02d", Integer.valueOf(week_number[0])) + ":"
                        + String.format("%1$02d", Integer.valueOf(week_number[1]));
                viewholder.timeTv.setText(time);
                Log.i("", "timeTv.set time: " + time);
                Log.i(Constant.TAG, "" + week_number.length);
                if (2 == week_number.length) {
                    select_week = mContext.getString(R.string.single_time);
                } else {
                    // Day numbers start after the two time fields. An empty entry sets the first
                    // slot to -1 instead of filling its own slot. For example, "8-5--1" gives [-1,
                    // 1] after sorting, and the leading -1 then selects the single-time text.
                    int[] weeknumber = new int[week_number.length - 2];
                    for (int i = 0; i < weeknumber.length; i++) {
                        if (!(week_number[i + 2].equals(""))) {
                            weeknumber[i] = Integer.valueOf(week_number[i + 2]);
                            Log.i(Constant.TAG, "" + weeknumber[i]);
                        } else
                            weeknumber[0] = -1;
                    }
                    // Sorting lists the day names from Sunday to Saturday, whatever order tm gives
                    // them in.
                    Arrays.sort(weeknumber);

                    // Any seven entries count as every day; the numbers themselves are not
                    // checked.
                    if (weeknumber.length == 7) {
                        select_week = mContext.getString(R.string.every_day);
                    } else {
                        // Both day branches join the names of all sorted numbers, and getweek
                        // gives each name its trailing space.
                        if (weeknumber[0] == 0) {
                            for (int i = 0; i < weeknumber.length; i++) {
                                select_week += getweek(weeknumber[i]);
                            }
                        } else if (-1 == weeknumber[0]) {
                            select_week = mContext.getString(R.string.single_time);
                        } else {
                            for (int k : weeknumber) {
                                select_week += getweek(k);
                            }
                        }

                        Log.i(Constant.TAG, "" + select_week);
                        Log.i("", "" + select_week);
                    }

                }
            } else {
                Log.i(Constant.TAG, "");
                Log.i("", "single_time!!");
                // A null tm shows the single-time text; timeTv is not set in this case.
                select_week = mContext.getString(R.string.single_time);
            }
            viewholder.weekTv.setText(select_week);
        } else if (mType == PUSH_MESSAGE) {
            MessageViewHolder msgViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.msg_item, parent, false);
                msgViewHolder = new MessageViewHolder();
                msgViewHolder.imagView = (ImageView) convertView.findViewById(R.id.window_msg_img);
                msgViewHolder.textView = (TextView) convertView.findViewById(R.id.window_msg_txt);
                convertView.setTag(msgViewHolder);
            } else {
                msgViewHolder = (MessageViewHolder) convertView.getTag();
            }
            // Only rows with a non-empty serial number are filled, with the serial as text and the
            // normal message image.
            if (mDeviceList.get(position).getSerialNumber() != null && !"".equals(mDeviceList.get(position).getSerialNumber())) {
                msgViewHolder.textView.setText(mDeviceList.get(position).getSerialNumber());
                msgViewHolder.imagView.setBackgroundResource(R.drawable.msg_item_normal);
            }
        }
        return convertView;
    }

    // b is the item's online state. Each fixed grid type has its own on and off drawables, while
    // REMOTE uses the item's own image in both states.
    private void showImage(ImageView view, boolean b, int position) {
        Log.i("isonline", "" + position + "online: " + b);
        if (mType == SOCKET_DEVICE) {
            view.setBackgroundResource(b ? R.drawable.socket_image_on : R.drawable.socket_image_off);
        } else if (mType == REMOTE_DEVICE) {
            view.setBackgroundResource(b ? R.drawable.remoteonline : R.drawable.remoteoffline);
        } else if (mType == RECT) {
            view.setBackgroundResource(b ? R.drawable.socket_on : R.drawable.socket_off);
        } else if (mType == REMOTE) {
            view.setBackgroundResource(b ? mDeviceList.get(position).getImageview() :
                    mDeviceList.get(position).getImageview());
        }
    }

    // Maps 0 to 6 onto Sunday to Saturday, each name with a trailing space for joining. Any other
    // number returns null.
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

    // Each holder caches the child views of one inflated row and is stored in that row's tag.
    private static class GridViewHolder {
        ImageView deviece_iv;
        TextView deviece_tv;
    }

    private static class ListViewHolder
    {
        TextView timeTv;
        TextView weekTv;
        ToggleButton tobtn;
    }

    private static class MessageViewHolder
    {
        ImageView imagView;
        TextView textView;
    }
}
