/*
 * Shows the remote device types that can be added and opens the matching setup screen for the
 * tapped row. Each row map is built from entries at the same position in the parallel name, image
 * and images arrays. The list shown is the RF subset or the IR subset, chosen from the DID. The
 * click handler maps the row position back to an array position and starts RemoteDeviceActivity
 * with index, name and "on" image; the IR slave device row opens RemoteSlaveUnitTip instead.
 */
package com.belbera.ismart.device_remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.common.SwitchSound;

import java.util.ArrayList;
import java.util.HashMap;

public class RemoteAddRightDialog extends Activity {
	private static final String TAG = RemoteAddRightDialog.class
			.getSimpleName();

	private ListView list1;
	private SimpleAdapter listItemAdapter1;
	private ArrayList<HashMap<String, Object>> RF_list, IR_list, ad1;
	private HashMap<String, Object> map1;
	private String did;
	private String deviceId;
	private String ip;
	
	/**
	 * Ten entries each, aligned by position with image and images; name receives one of the two
	 * arrays in onCreate.
	 */
	private String[] name_chinese = new String[] { "", "",
			"", "", "", "", "", "", "", "" };
	private String[] name_english = new String[] { "Air conditioner", "Television", "Audio device",
			"Slave device", "Millet box", "Apple TV", "Custom",
			"Touch switch 1", "Touch switch 2",  "Touch switch 3"  };

	private String[] name = new String[10];
	/**
	 * image holds the icons shown in the list; images holds the "on" variants passed to the next
	 * screen.
	 */
	int image[] = { R.drawable.air_conditioner, R.drawable.television,
			R.drawable.audio, R.drawable.slave_unit, R.drawable.mi_box,R.drawable.apple_tv,
			R.drawable.custom, R.drawable.icon_rf_one_gray,R.drawable.icon_rf_two_gray,R.drawable.icon_rf_three_gray };
	int images[] = { R.drawable.air_conditioner_on, R.drawable.television_on,
			R.drawable.audio_on, R.drawable.slave_unit_on, R.drawable.mi_box_on,R.drawable.apple_tv_on,
			R.drawable.custom_on, R.drawable.icon_rf_one, R.drawable.icon_rf_two, R.drawable.icon_rf_three };

	private boolean isRF = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		RF_list = new ArrayList<HashMap<String, Object>>();
		IR_list = new ArrayList<HashMap<String, Object>>();

		// The stored language preference decides which name array fills name.
		if ("".equals(SwitchSound.getLanguagePrefs(this, ""))) {
			for (int i = 0; i < name.length; i++) {
				name[i] = name_chinese[i];
			}
		} else {
			for (int i = 0; i < name.length; i++) {
				name[i] = name_english[i];
			}

		}

		this.setContentView(R.layout.remote_add_right_dialog);

		TextView title;
		 title = (TextView)findViewById(R.id.toolbaridd);
		 title.setText("Add Remorter Device");
		 
		Intent intent = getIntent();
		did = intent.getStringExtra("DID");
		ip = intent.getStringExtra("IP");
		deviceId = intent.getStringExtra("deviceId");

		list1 = (ListView) findViewById(R.id.listview1);
		ad1 = new ArrayList<HashMap<String, Object>>();

		for (int i = 0; i < name.length; i++) {

			map1 = new HashMap<String, Object>();

			map1.put("remote", image[i]);
			map1.put("ItemsName", name[i]);
			map1.put("icon", R.drawable.arrow);
			// The RF list drops entry 3, "Slave device", and keeps 9 rows; the IR list drops
			// entries 7 to 9, the touch switches, and keeps 7. Both lists share the same map
			// objects.
			if (i != 3)
				RF_list.add(map1);
			if (i != 7 && i != 8 && i != 9)
				IR_list.add(map1);

			ad1.add(map1);
		}

		// DID must be non-null and at least five characters long for the substring check below.
		Lg.v(TAG, "--did--"+did);
		// the fifth character of the DID marks an RF device
		isRF = did.substring(4, 5).equals("2");

		if (isRF) {
			listItemAdapter1 = new SimpleAdapter(this, RF_list,
					R.layout.row1,
					new String[] { "remote", "ItemsName", "icon" },
					new int[] { R.id.remote, R.id.itemname, R.id.icon });
		} else {
			listItemAdapter1 = new SimpleAdapter(this, IR_list,
					R.layout.row1,
					new String[] { "remote", "ItemsName", "icon" },
					new int[] { R.id.remote, R.id.itemname, R.id.icon });
		}

		list1.setAdapter(listItemAdapter1);

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (isRF) {

					Intent it = new Intent();
					it.putExtra("DID", RemoteAddRightDialog.this.did);
					it.setClass(RemoteAddRightDialog.this,
							RemoteDeviceActivity.class);
					// RF rows 0 to 2 match array positions 0 to 2 with index position+1. Rows 3 to
					// 5 shift by one past the dropped slave device and get index position+2. Rows
					// 6 to 8 are the touch switches and get index position+7. Row 7 gives "Touch
					// switch 2", images[8] and index 14.
					if(3==position|| 4==position || 5==position)
					{
						
						it.putExtra("index", position+2);
						it.putExtra("RemoteName",
								RemoteAddRightDialog.this.name[position +1]);
						it.putExtra("RemoteImage",
								RemoteAddRightDialog.this.images[position + 1]);
					}else if(6==position|| 7==position || 8==position){
						
						it.putExtra("RemoteName",
								RemoteAddRightDialog.this.name[position +1]);
						it.putExtra("RemoteImage",
								RemoteAddRightDialog.this.images[position + 1]);
						it.putExtra("index", position+7);
					}else{
						it.putExtra("RemoteName",
								RemoteAddRightDialog.this.name[position]);
						it.putExtra("RemoteImage",
								RemoteAddRightDialog.this.images[position]);
						it.putExtra("index", position+1);
					}

					startActivity(it);

				} else {
					// IR rows keep array order, so the row position is the array position; row 3
					// is the slave device, which needs the IP and deviceId extras.
					if (3 == position) {
						Intent it = new Intent();
						it.putExtra("index", 4);
						it.putExtra("IP", RemoteAddRightDialog.this.ip);
						it.putExtra("DID", RemoteAddRightDialog.this.did);
						it.putExtra("deviceId",
								RemoteAddRightDialog.this.deviceId);
						it.setClass(RemoteAddRightDialog.this,
								RemoteSlaveUnitTip.class);
						startActivity(it);
					} else {

						Intent it = new Intent();
						it.putExtra("index", position + 1);
						it.putExtra("RemoteName",
								RemoteAddRightDialog.this.name[position]);
						it.putExtra("RemoteImage",
								RemoteAddRightDialog.this.images[position]);

						it.putExtra("DID", RemoteAddRightDialog.this.did);
						it.setClass(RemoteAddRightDialog.this,
								RemoteDeviceActivity.class);
						startActivity(it);
					}

				}

			}
		});

	}

	/**
	 * Closes this screen and returns to the previous one.
	 */
	public void go_back(View V) {
		finish();
	}

}
