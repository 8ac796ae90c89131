/*
 * BaseAdapter for a grid of remote devices: each cell shows a DeviceItem's name and an icon chosen
 * from its category and stored image resource id. getView only builds cells when the adapter type
 * is REMOTE. Click and long-click callbacks are stored through setters and attached in getView to
 * each cell's icon, together with that cell's position. Callers get positions rather than items
 * back, so they must index their own list.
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

@SuppressLint({"ViewHolder", "SimpleDateFormat"})
@SuppressWarnings("deprecation")
public class allremotedevicesadapter extends BaseAdapter {
	private Context mContext;
	public static final int REMOTE = 3;
	private List<DeviceItem> mDeviceList;
	private int mType;

	// The list is kept by reference, not copied.
	public allremotedevicesadapter(Context context, List<DeviceItem> deviceList, int type) {
		mContext = context;
		mDeviceList = deviceList;
		mType = type;
	}

	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return mDeviceList == null ? 0 : mDeviceList.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, boxed, not the DeviceItem; getItemId also uses the
		// position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	// Callbacks receive the tapped view and its position, which the caller maps to its own device
	// list.
	public static interface AdapterLongClickListener {
		public boolean onLongClick(View v, int position);
	}

	public static interface AdapterClickListener {
		public void onClick(View v, int position);
	}

	// The position is captured when the cell is bound; because cells are recycled, each getView
	// sets a new listener and overwrites the one left by the previous device.
	private void setOnItemLongClick(final ImageView iv, final AdapterLongClickListener longClickListener, final int position) {
		iv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				return longClickListener.onLongClick(v, position);
			}
		});
	}

	private void setOnItemClick(final ImageView iv, final AdapterClickListener clickListener, final int position) {
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clickListener.onClick(v, position);
			}
		});
	}

	private AdapterClickListener click;

	// Listeners are only attached in getView, so notifyDataSetChanged rebinds the visible cells to
	// pick up the new callback; setOnLongClick does the same.
	public void setOnClick(AdapterClickListener clickListener) {
		click = clickListener;
		notifyDataSetChanged();
	}

	private AdapterLongClickListener longClickListener;

	public void setOnLongClick(AdapterLongClickListener longClickListener) {
		this.longClickListener = longClickListener;
		notifyDataSetChanged();
	}

	@SuppressWarnings("ResourceType")
	public View getView(int position, View convertView, ViewGroup parent)
	{

		if (mType == REMOTE)
		{

			GridViewHolder viewholder;
			// A new cell is inflated once and its two views are cached in the tag; a recycled cell
			// reuses them.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_item, parent, false);
				viewholder = new GridViewHolder();
				viewholder.deviece_iv = (ImageView) convertView.findViewById(R.id.gridview_img);
				viewholder.deviece_tv = (TextView) convertView.findViewById(R.id.gridview_text);
				convertView.setTag(viewholder);

			} else
			{
				viewholder = (GridViewHolder) convertView.getTag();
			}
			viewholder.deviece_tv.setText(mDeviceList.get(position).getName());
			String categorytype = mDeviceList.get(position).getCategory();
			boolean check = mDeviceList.get(position).isOnline();
			// With a null category neither the icon nor the listeners are set, so a recycled cell
			// keeps what its previous device left.
			if(categorytype != null) {
				// Categories match ignoring case; an air conditioner always gets the same icon
				// whatever its stored image id.
				if(categorytype.equalsIgnoreCase("Air Conditioner")){
					viewholder.deviece_iv.setBackgroundResource(R.drawable.air_conditioner_on);

				}else if(categorytype.equalsIgnoreCase("Light Controller")){
					// For lights, curtains, switches and fans, icon_rf_three maps to the
					// category's own picture and icon_rf_one or icon_rf_two is shown as is; any
					// other id leaves the background unchanged.
					if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_three){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.light_controller_60);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_one){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_two){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);
					}

				}
				else if(categorytype.equalsIgnoreCase("Curtain")){
					if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_three){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.curtain_60);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_one){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_two){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);
					}
				}
				else if(categorytype.equalsIgnoreCase("Switches")){
					if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_three){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.switch_60);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_one){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_two){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);
					}

				}
				else if(categorytype.equalsIgnoreCase("Fan")){
					if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_three){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.fan_60);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_one){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_one);
					}else if(mDeviceList.get(position).getImageview()==R.drawable.icon_rf_two){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.icon_rf_two);
					}

				}
				else if(categorytype.equalsIgnoreCase("A/V Devices")){
					// For A/V devices the stored id is used directly when it is one of the four
					// known pictures; speakers and miscellaneous devices accept just one id each.
					if(R.drawable.audio_on==mDeviceList.get(position).getImageview()){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.audio_on);
					}else if(R.drawable.mi_box_on==mDeviceList.get(position).getImageview()){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.mi_box_on);
					}else if(R.drawable.television_on==mDeviceList.get(position).getImageview()){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.television_on);
					}else if(R.drawable.apple_tv_on==mDeviceList.get(position).getImageview()){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.apple_tv_on);
					}

				}
				else if(categorytype.equalsIgnoreCase("Speaker")){
					if(R.drawable.audio_on==mDeviceList.get(position).getImageview()){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.audio_on);
					}

				}
				else if(categorytype.equalsIgnoreCase("Miscellaneous")){
					if(R.drawable.custom_on==mDeviceList.get(position).getImageview()){
						viewholder.deviece_iv.setBackgroundResource(R.drawable.custom_on);
					}

				}

				// Listeners are attached only when set and only for cells with a category, so a
				// callback registered later needs the rebind that its setter triggers.
				if (longClickListener != null) {
					// set list view  item long click.
					setOnItemLongClick(viewholder.deviece_iv, longClickListener, position);
				}
				if (click != null) {
					// set list view  item click.
					setOnItemClick(viewholder.deviece_iv, click, position);
				}

			}

		}
		return convertView;
	}

	private static class GridViewHolder {
		ImageView deviece_iv;
		public TextView deviece_tv;
	}
}
