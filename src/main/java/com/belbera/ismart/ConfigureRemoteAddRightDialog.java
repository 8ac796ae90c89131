/*
 * Shows a list of remote types to add, filtered by the category that Constant.getremotetype
 * returns and labelled in Chinese or English according to the saved language, then opens the
 * matching setup screen on a tap. onCreate builds one row map per shown type and adds it to the RF
 * list, the IR list or both. The fifth character of the DID extra decides which of those two lists
 * backs the ListView. The click handler turns the tapped label back into a position in the ten
 * parallel arrays through matchclick and derives the index and image extras from that position.
 * Because of this, name_english, name, image and images must keep the same order.
 */
package com.belbera.ismart;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.device_remote.RemoteDeviceActivity;
import com.belbera.ismart.device_remote.RemoteSlaveUnitTip;

import java.util.ArrayList;
import java.util.HashMap;

public class ConfigureRemoteAddRightDialog extends Activity {
	private static final String TAG = ConfigureRemoteAddRightDialog.class.getSimpleName();

	private ArrayList<HashMap<String, Object>> ad1;
	private String[] name_chinese = new String[] { "??", "??", "????", "???",
			"????", "??TV", "???", "????1", "????2", "????3" };
	/**
	 * English labels, and also the lookup table for the fixed English row labels in the click
	 * handler, so its entries must match those strings exactly.
	 */
	private String[] name_english = new String[] { "Air conditioner",
			"Television", "Audio device", "Slave device", "Millet box",
			"Apple TV", "Custom", "Touch switch 1", "Touch switch 2",
			"Touch switch 3" };
	/**
	 * Filled in onCreate from one of the two label arrays. Its ten slots line up with image and
	 * images, so the loops assume every one of these arrays has at least ten entries.
	 */
	private String[] name = new String[10];
	/**
	 * Grey icons shown in the list rows, one per slot of name.
	 */
	int[] image = { R.drawable.air_conditioner, R.drawable.television,
			R.drawable.audio, R.drawable.slave_unit, R.drawable.mi_box,
			R.drawable.apple_tv, R.drawable.custom, R.drawable.icon_rf_one_gray,R.drawable.icon_rf_two_gray,R.drawable.icon_rf_three_gray };
	/**
	 * Lit icons passed on as RemoteImage, always taken from the slot before the RF shift: for
	 * example, Custom at 6 gives images[6] in both modes.
	 */
	int[] images = { R.drawable.air_conditioner_on, R.drawable.television_on,
			R.drawable.audio_on, R.drawable.slave_unit_on,
			R.drawable.mi_box_on, R.drawable.apple_tv_on ,R.drawable.custom_on,
					R.drawable.icon_rf_one, R.drawable.icon_rf_two, R.drawable.icon_rf_three};

	private String did;
	private String ip ;
	private String deviceId;
	private HashMap<String, Object> map1;
	private ListView list1;
	private SimpleAdapter listItemAdapter1;
	/** 是否为RF **/
	private boolean isRF = false;
	/**
	 * Rows that pass the i != 3 test. This list backs the ListView when isRF is true.
	 */
	private ArrayList<HashMap<String, Object>> RF_list;
	/**
	 * Rows that pass the test for i other than 7, 8 or 9. This list backs the ListView otherwise,
	 * so rows built on slots 7 to 9 (Dimmer, Curtain, Fan, Switch 1 to 3) never reach it.
	 */
	private ArrayList<HashMap<String, Object>> IR_list;
	/**
	 * Read once in onCreate. It must be non-null, since every branch of the loop calls
	 * equalsIgnoreCase on it.
	 */
	String categorytype;
	Constant constant;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android fixes the window features when the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		RF_list = new ArrayList<HashMap<String, Object>>();
		IR_list = new ArrayList<HashMap<String, Object>>();
		categorytype=Constant.getremotetype(getApplicationContext());
		// A missing preference falls back to zh, so Chinese labels are the default and any other
		// stored value selects English.
		String language = SwitchSound.getLanguagePrefs(this, "zh");
		if ("zh".equals(language)) {
			for (int i = 0; i < name.length; i++) {
				name[i] = name_chinese[i];
			}
		} else {
			for (int i = 0; i < name.length; i++) {
				name[i] = name_english[i];
			}
		}

		setContentView(R.layout.remote_add_right_dialog);
		TextView tv = (TextView)findViewById(R.id.toolbaridd);
		tv.setText("Add Remorter Device");
		
		Intent intent = getIntent();
		// did must be non-null and at least five characters long, or the substring call that picks
		// the mode throws.
		did = intent.getStringExtra("DID");
		ip = intent.getStringExtra("IP");
		deviceId = intent.getStringExtra("deviceId");

		list1 = (ListView) findViewById(R.id.listview1);
		ad1 = new ArrayList<HashMap<String, Object>>();

		// Only the branch whose category matches adds rows. An unknown category leaves both lists
		// empty, so the list shows nothing.
		for (int i = 0; i < name.length; i++) {
			map1 = new HashMap<String, Object>();
			// 基于不同的类别，放入不同的集合中
			if(categorytype.equalsIgnoreCase("Air Conditioner")){
				map1.put("remote", image[0]);
				map1.put("ItemsName", name[0]);
				map1.put("icon", R.drawable.arrow);
				if (i != 3) {
					RF_list.add(map1);
				}
				if (i != 7 && i != 8 && i != 9) {
					IR_list.add(map1);
				}
				ad1.add(map1);
				break;
			}else if(categorytype.equalsIgnoreCase("Light Controller")){
				// Dimmer uses slot 9, so it passes the RF test but not the IR test and appears
				// only in RF mode. Curtain and Fan below behave the same way.
				if(i == 9){
					map1.put("remote", image[i]);
					map1.put("ItemsName", "Dimmer");
					map1.put("icon", R.drawable.arrow);
					
					if (i != 3) {
						RF_list.add(map1);
					}
					if (i != 7 && i != 8 && i != 9) {
						IR_list.add(map1);
					}
					ad1.add(map1);
				}	
			}else if(categorytype.equalsIgnoreCase("Curtain")){
				if(i == 9){
					map1.put("remote", image[i]);
					map1.put("ItemsName", "Curtain");
					map1.put("icon", R.drawable.arrow);
					
					if (i != 3) {
						RF_list.add(map1);
					}
					if (i != 7 && i != 8 && i != 9) {
						IR_list.add(map1);
					}
					ad1.add(map1);
				}	
			}else if(categorytype.equalsIgnoreCase("Switches")){
				// Slots 7, 8 and 9 give the Switch 1 to 3 rows, which again appear in RF mode
				// only.
				if( i == 9 || i== 7 ||i ==8){
					if(i == 7 ){
					map1.put("ItemsName", "Switch 1");	
					}
					else if(i == 8){
						map1.put("ItemsName", "Switch 2");
					}else if(i == 9){
						map1.put("ItemsName", "Switch 3");
					}
						map1.put("remote", image[i]);
						map1.put("icon", R.drawable.arrow);
					
					if (i != 3) {
						RF_list.add(map1);
					}
					if (i != 7 && i != 8 && i != 9) {
						IR_list.add(map1);
					}
					ad1.add(map1);
				}	
			}else if(categorytype.equalsIgnoreCase("Fan")){
				if(i == 9){
					map1.put("remote", image[i]);
					map1.put("ItemsName", "Fan");
					map1.put("icon", R.drawable.arrow);
					
					if (i != 3) {
						RF_list.add(map1);
					}
					if (i != 7 && i != 8 && i != 9) {
						IR_list.add(map1);
					}
					ad1.add(map1);
				}	
			}else if(categorytype.equalsIgnoreCase("A/V Devices")){
				// Slots 1, 2, 4 and 5 pass both tests, so these rows show in either mode.
				if(i == 1||i == 2||i == 4||i == 5){
				map1.put("remote", image[i]);
				map1.put("ItemsName", name[i]);
				map1.put("icon", R.drawable.arrow);
				
				if (i != 3) {
					RF_list.add(map1);
				}
				if (i != 7 && i != 8 && i != 9) {
					IR_list.add(map1);
				}
				ad1.add(map1);
			    }	
			}else if(categorytype.equalsIgnoreCase("Speaker")){
				if(i == 2){
				map1.put("remote", image[i]);
				map1.put("ItemsName", name[i]);
				map1.put("icon", R.drawable.arrow);
				
				if (i != 3) {
					RF_list.add(map1);
				}
				if (i != 7 && i != 8 && i != 9) {
					IR_list.add(map1);
				}
				ad1.add(map1);
			    }	
			}else if(categorytype.equalsIgnoreCase("Miscellaneous")){
				// Custom at slot 6 passes both tests, like Speaker's slot 2 above.
				if(i == 6){
				map1.put("remote", image[6]);
				map1.put("ItemsName", name[6]);
				map1.put("icon", R.drawable.arrow);
				if (i != 3) {
					RF_list.add(map1);
				}
				if (i != 7 && i != 8 && i != 9) {
					IR_list.add(map1);
				}
				ad1.add(map1);
			    }	
			}
			
			
			
		}
		Lg.v(TAG, "--did--" + did);
		// 2 at index 4 means RF, and any other character means IR.
		isRF = did.substring(4, 5).equals("2");
		if (isRF) {
			// Both adapters bind the same three keys to the row1 views, so every row map needs
			// remote, ItemsName and icon.
			listItemAdapter1 = new SimpleAdapter(this, RF_list,
					R.layout.row1, new String[] { "remote", "ItemsName",
							"icon" }, new int[] { R.id.remote, R.id.itemname,
							R.id.icon });
		} else {
			listItemAdapter1 = new SimpleAdapter(this, IR_list,
					R.layout.row1, new String[] { "remote", "ItemsName",
							"icon" }, new int[] { R.id.remote, R.id.itemname,
							R.id.icon });
		}

		list1.setAdapter(listItemAdapter1);

		list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				int matchclick;
				TextView nameView = (TextView) view.findViewById(R.id.itemname);
				String name = nameView.getText().toString();
				 // Displayed labels that are not entries of name are translated into English ones,
				 // looked up in name_english, since these labels are English in either language.
				 // Dimmer, Fan and Curtain all share the Touch switch 3 slot.
				 if(name.equals("Switch 3")){
						matchclick = matchclick(name_english, "Touch switch 3");
					}else if(name.equals("Switch 2")){
						matchclick = matchclick(name_english, "Touch switch 2");
					}else if(name.equals("Switch 1")){
						matchclick = matchclick(name_english, "Touch switch 1");
					}else if(name.equals("Dimmer")){
						matchclick = matchclick(name_english, "Touch switch 3");
					}else if(name.equals("Fan")){
						matchclick = matchclick(name_english, "Touch switch 3");
					}else if(name.equals("Curtain")){
						matchclick = matchclick(name_english, "Touch switch 3");
					}else{
						// The local name shadows the field, hence the qualified reference to the
						// label array for the current language.
						matchclick = matchclick(ConfigureRemoteAddRightDialog.this.name, name);	
					}
				
				if (isRF) {
					// The RF list has no "Slave device", so from position 3 on it is one behind.
					if (matchclick >= 3) {
						matchclick = matchclick - 1;
					}
				Intent intent = new Intent();
					intent.putExtra("DID", did);
					intent.setClass(ConfigureRemoteAddRightDialog.this,
							ConfigureRemoteDeviceActivity.class);
					// The +1 on images undoes the shift, so the image comes from the original
					// slot. For example, Apple TV (5, shifted to 4) sends index 6 and images[5],
					// and Touch switch 2 (8, shifted to 7) sends index 14 and images[8].
					if (3 == matchclick || 4 == matchclick || 5 == matchclick) {
						intent.putExtra("index", matchclick + 2);
						intent.putExtra("RemoteName", name);
						intent.putExtra("RemoteImage", images[(matchclick + 1)]);
					}else if(6 ==  matchclick|| 7 == matchclick || 8 == matchclick){
						intent.putExtra("RemoteName", name);
						intent.putExtra("RemoteImage", images[matchclick + 1]);
						intent.putExtra("index",matchclick+7);
						
					}else {
						// Slots 0 to 2 are not shifted. For example, Audio device at 2 sends index
						// 3 and images[2].
						intent.putExtra("RemoteName", name);
						intent.putExtra("RemoteImage", images[matchclick]);
						intent.putExtra("index",matchclick+1);
					}
					
					ConfigureRemoteAddRightDialog.this.startActivity(intent);
				}else {
					Intent intent = new Intent();
					// Slot 3 opens a tip screen, with the IP and deviceId extras, instead of a
					// device screen.
					if (3 == matchclick) {
						intent.putExtra("index", 4);
						intent.putExtra("IP",ip);
						intent.putExtra("DID", did);
						intent.putExtra("deviceId", deviceId);
						
						intent.setClass(ConfigureRemoteAddRightDialog.this,
								RemoteSlaveUnitTip.class);
						startActivity(intent);
					}else {
						
					// Here index is the slot plus one. For example, Television at 1 sends index 2
					// and images[1].
					intent.putExtra("index", matchclick + 1);
					intent.putExtra("RemoteName", name);
					intent.putExtra("RemoteImage", images[matchclick]);
					intent.putExtra("DID", did);
					intent.setClass(ConfigureRemoteAddRightDialog.this,
							RemoteDeviceActivity.class);
					ConfigureRemoteAddRightDialog.this.startActivity(intent);
					}
				}
			}
		});
	}

	/**
	 * Returns the position of choose in name: "Audio device" gives 2 and "Custom" 6. With no
	 * match the loop ends at name.length, 10. A null element in name throws.
	 */
	public static int matchclick(String[] name, String choose) {
		int m = 0;
		for (String s : name) {
			// equals is called on each element rather than on choose, so a null choose never
			// matches and the method returns 10.
			if (s.equals(choose)) {
				break;
			}
			m++;
		}

		return m;
	}

	/**
	 * Closes the dialog. It takes a View so that it has the signature of a click handler.
	 */
	public void go_back(View V) {

		finish();

	}

}
