/*
 * Lists serial numbers of discovered devices, passed in the "deviceInfo" bundle under "List", and
 * lets the user pick one to configure. Each row shows a serial number with an arrow icon, bound
 * through a SimpleAdapter. A tap opens RemoteInputConfig with the chosen device's serial number
 * and code, but only when the third character of the serial number is "0" or "1"; any other value
 * shows an invalid-id toast. The activity also gathers the devices already stored by both managers
 * into DeviceList.
 */
package com.belbera.ismart.config;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.belbera.ismart.R;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceDidList extends SearchDevice{
	private ListView mListView;
	private ArrayList<HashMap<String, Object>> maps;
	private ArrayList<DeviceItem> list;
	private SimpleAdapter listItemAdapter1;
	private List<DeviceItem> DeviceList = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_didlist);
		Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("deviceInfo");
		// The bundle must hold a serializable DeviceItem list; a missing bundle or list throws
		// here, before any row is built.
		list = (ArrayList<DeviceItem>) bundle.getSerializable("List");
		maps = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < list.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Rows keep the order of the passed list, so the click position indexes straight back
			// into the list.
			map.put("ItemsName", list.get(i).getSerialNumber());
			map.put("icon", R.drawable.arrow);
			maps.add(map);
		}

		mListView = (ListView) findViewById(R.id.device_didlist);
		listItemAdapter1 = new SimpleAdapter(this, maps, R.layout.row,
				new String[] { "ItemsName", "icon" }, new int[] {
						R.id.itemname, R.id.icon });
		mListView.setAdapter(listItemAdapter1);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {	
				// The third character of the serial number selects the device kind. "0" and "1"
				// are the two kinds RemoteInputConfig handles, and a serial number shorter than
				// three characters throws.
				if(list.get(position).getSerialNumber().substring(2, 3).equals("0") || list.get(position).getSerialNumber().substring(2, 3).equals("1")){
				Intent intent = new Intent();
				intent.putExtra("did", list.get(position).getSerialNumber());
				intent.putExtra("code", list.get(position).getCode());
				intent.setClass(DeviceDidList.this, RemoteInputConfig.class);
				startActivity(intent);
				}
				
				else{				
					Toast.makeText(DeviceDidList.this, R.string.remind_deviceIDInvalid,
							Toast.LENGTH_SHORT).show();
					return;
				}
				
			}
		});

		DeviceList = new ArrayList<DeviceItem>();
		// Passing false asks each manager for its full list of stored devices; both are merged
		// into DeviceList, which is logged by size.
		List<DeviceItem> list2 = SocketDeviceManager.queryAllDevice(DeviceDidList.this, false);
		List<DeviceItem> list3 = RemoteDeviceManager.queryAllDevice(DeviceDidList.this, false);
		Log.i("long", "list2: " + list2.size());
		Log.i("long", "list3: " + list3.size());
		DeviceList.clear();
		DeviceList.addAll(list2);
		DeviceList.addAll(list3);
	}

	@Override
	public void go_back(View v) {

		this.finish();

	}
}
