/*
 * Backs a grid of configured devices. Position 0 always shows the add tile, and every other cell
 * shows its item's name with an icon chosen from the item's category and stored drawable id. Cells
 * are drawn only when the adapter was built with type REMOTE. Tap and long-press callbacks
 * registered through setOnClick and setOnLongClick are attached to each cell's image inside
 * getView, so they take effect on the next bind, which the setters force with
 * notifyDataSetChanged.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.ismart.communication.DeviceItem;

import java.util.List;

@SuppressLint({ "ViewHolder", "SimpleDateFormat" })
public class Configuredremoteadapter extends BaseAdapter {
    private Context mContext;
    private List<DeviceItem> mDeviceList;
    private AdapterLongClickListener longClickListener;
    private AdapterClickListener click;
    private int mType;
    // Only this type value makes getView inflate and fill a cell.
    public static final int REMOTE = 3;
    // Caches the two child views of a cell so findViewById runs only when the cell is inflated,
    // not on each reuse.
    private static class GridViewHolder {
        TextView deviece_tv;
        ImageView deviece_iv;
    }
    // Receives the adapter position captured at bind time, and its boolean is returned from the
    // image's own long-click listener.
    public static interface AdapterLongClickListener {
        boolean onLongClick(View v, int pos);
    }
    public static interface AdapterClickListener {
        void onClick(View v, int pos);
    }

    public Configuredremoteadapter(Context context, List<DeviceItem> list, int type) {
        mContext = context;
        mDeviceList = list;
        mType = type;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return (mDeviceList == null)?0:mDeviceList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the DeviceItem, so callers that need the item must
        // index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Each bind replaces the listener on the recycled image, so the captured position always
    // matches the row last bound to it.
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

    public void setOnClick(AdapterClickListener l) {
        this.click = l;
        // Listeners are attached only inside getView, so the visible cells are rebound here to
        // pick up the new one.
        this.notifyDataSetChanged();
    }

    /**
     * 长按事件的监听
     */
    public void setOnLongClick(AdapterLongClickListener l) {
        this.longClickListener = l;
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder viewholder;
        // For any other type nothing is inflated, and convertView is returned as it was passed in,
        // possibly null.
        if (mType == REMOTE) {
            if (convertView == null) {
                // Inflated with attachToRoot false, because the grid adds the cell to itself.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
                viewholder = new GridViewHolder();
                viewholder.deviece_iv = (ImageView) convertView.findViewById(R.id.gridview_img);
                viewholder.deviece_tv = (TextView) convertView.findViewById(R.id.gridview_text);
                convertView.setTag(viewholder);
            } else {
                viewholder = (GridViewHolder) convertView.getTag();
            }
            viewholder.deviece_tv.setText(mDeviceList.get(position).getName());
            String categorytype = mDeviceList.get(position).getCategory();
            // Position 0 is always the add tile, whatever its item holds, and it skips the
            // category icons.
            if (position == 0) {
                viewholder.deviece_iv.setBackgroundResource(R.drawable.add_device);
            }else if(categorytype != null){
            	if(categorytype.equalsIgnoreCase("Air Conditioner")){
            		viewholder.deviece_iv.setBackgroundResource(R.drawable.air_conditioner_on);
            	}else if(categorytype.equalsIgnoreCase("Light Controller")){
            		// For Light Controller, Curtain, Switches and Fan, the stored drawable id
            		// picks the icon. icon_rf_three maps to the category's own 60 icon,
            		// icon_rf_one and icon_rf_two are shown as they are, and other ids set
            		// nothing.
            		if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_three ){
            		viewholder.deviece_iv.setBackgroundResource(R.drawable.light_controller_60);
            	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_one ){
            		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);	
            	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_two ){
            		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);	
            	}
            	}else if(categorytype.equalsIgnoreCase("Curtain")){
            		if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_three ){
            		viewholder.deviece_iv.setBackgroundResource(R.drawable.curtain_60);
            	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_one ){
            		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);	
            	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_two ){
            		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);	
            	}
            	}else if(categorytype.equalsIgnoreCase("Switches")){
            		if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_three ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.switch_60);
                	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_one ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);	
                	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_two ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);	
                	}
            	}else if(categorytype.equalsIgnoreCase("Fan")){
            		if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_three ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.fan_60);
                	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_one ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);	
                	}else if(mDeviceList.get(position).getImageview() == R.drawable.icon_rf_two ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);	
                	}
            	}else if(categorytype.equalsIgnoreCase("A/V Devices")){
            		// A/V Devices accepts any of four lit icons and shows whichever one the item
            		// stores.
            		if(R.drawable.audio_on == mDeviceList.get(position).getImageview() ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.audio_on);
                	}else if(R.drawable.mi_box_on == mDeviceList.get(position).getImageview() ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.mi_box_on);	
                	}else if(R.drawable.television_on == mDeviceList.get(position).getImageview()){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.television_on);	
                	}else if(R.drawable.apple_tv_on == mDeviceList.get(position).getImageview()){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.apple_tv_on);	
                	}
            	}else if(categorytype.equalsIgnoreCase("Speaker")){
            		if(R.drawable.audio_on == mDeviceList.get(position).getImageview() ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.audio_on);
                	}
            	}else if(categorytype.equalsIgnoreCase("Miscellaneous")){
            		if(R.drawable.custom_on == mDeviceList.get(position).getImageview() ){
                		viewholder.deviece_iv.setBackgroundResource(R.drawable.custom_on);
                	}
            	}
            	
            	
            	// Listeners are attached here and again below. setOnClickListener and
            	// setOnLongClickListener replace the previous listener, so the repeat leaves one
            	// of each.
            	if (longClickListener != null ) {
                    setOnItemLongClick(viewholder.deviece_iv, longClickListener, position);
                }
                if (click != null ) {
                    setOnItemClick(viewholder.deviece_iv, click, position);
                }
            }
          
            // This runs for every position, including the add tile and items with a null category,
            // so the callbacks must also handle position 0.
            if (longClickListener != null ) {
                setOnItemLongClick(viewholder.deviece_iv, longClickListener, position);
            }
            if (click != null ) {
                setOnItemClick(viewholder.deviece_iv, click, position);
            }
        }
        return convertView;
    }
}
