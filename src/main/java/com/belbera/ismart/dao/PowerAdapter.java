/*
 * Shows DeviceItem rows for the power screens in the shared grid item layout. The mType passed at
 * construction chooses between ACTUAL and MONTHLY rendering.
 */
package com.belbera.ismart.dao;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;

import java.util.List;

public class PowerAdapter extends BaseAdapter {
    private Context mContext;
    private List<DeviceItem> mDeviceList;
    private int mType;
    /** 功率 */
    public static final int ACTUAL = 1;
    /** 统计 */
    public static final int MONTHLY = 2;

    public PowerAdapter(Context context, List<DeviceItem> list, int type) {
        mContext = context;
        mDeviceList = list;
        mType = type;
    }

    @Override
    public int getCount() {
        // The list must not be null here, unlike in DeviceAdapter.
        return mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh view is inflated on every call; convertView is never reused.
        View view = null;

        switch (mType) {
        case ACTUAL: // 功率
            // ACTUAL returns the bare layout, with no name or image filled in.
            view = View.inflate(mContext, R.layout.gridview_item, null);
            break;

        case MONTHLY: // 统计
            view = View.inflate(mContext, R.layout.gridview_item, null);
            ImageView deviceImg = (ImageView) view.findViewById(R.id.gridview_img);
            TextView deviceTv = (TextView) view.findViewById(R.id.gridview_text);
            deviceTv.setText(mDeviceList.get(position).getName());
            // Each cell is a square of half the screen width minus 50 pixels. With SCREEN_WIDTH at
            // 1080, that gives 490 by 490.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(Constant.SCREEN_WIDTH / 2 - 50, Constant.SCREEN_WIDTH / 2 - 50);
            view.setLayoutParams(params);

            // Both states use the item's own image, so the online status does not change the icon.
            if (mDeviceList.get(position).isOnline()) {
                deviceImg.setBackgroundResource(mDeviceList.get(position).getImageview());
            } else {
                deviceImg.setBackgroundResource(mDeviceList.get(position).getImageview());
            }

            break;
        }
        return view;
    }
}
