/*
 * Shows a fixed grid of eleven device categories and turns a tap into either launching an outside
 * app or opening a configuration screen. onCreateView inflates the layout, hides the title bar,
 * reads the language flag and creates the empty list. Each onResume then refills that list and
 * attaches a new adapter whose click listener dispatches on grid position. Positions 0 and 1 open
 * an installed app or its store page. Positions 2 to 10 record the chosen category through
 * Constant.adddevice and swap in a configuration fragment on the back stack.
 */
package com.belbera.ismart;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class ConfigureDevices extends BaseCommanFragment {

	View view;
	GridView gridView;
	LinearLayout linearLayout;
	TextView deviceslistTextView;
	TextView textView;
	private List<DeviceItem> list = null;
	private staticdeviceadapter sadapter = null;
	private String deviceName = null;
	private String deviceDid = null;
	private String deviceCode = null;
	String packegeString = "com.zben.ieye";

	ArrayList<DeviceItem> deviceslist = null;

	private static final String KEY_CODE = "oneKeySet";
	private static final String LANGUAGE = "language";
	private String BROADCAST_IP;

	private EditText name;

	String deviceId;

	private String category;

	private boolean isChinese;
	boolean locationfind;
	boolean sublocationfind;

	/**
	 * Branches are keyed by index, so they must follow the order of adds in onResume. Moving an
	 * item there without moving its branch sends the tap to the wrong screen.
	 */
	private staticdeviceadapter.AdapterClickListener click = new staticdeviceadapter.AdapterClickListener() {

		@Override
		public void onClick(View v, int position) {
			Log.i("json", "position-->" + position);
			// The door bell app is launched at once on the UI thread, unlike the CCTV entry below.
			if (position == 0) {
				opendoorbell(getActivity(), "com.belbera.client");
			} else if (position == 1) {

				// The CCTV entry launches packegeString from a separate thread after a 50 ms
				// pause. The activity is taken before, as the fragment may be gone by then.
				final Context context = getActivity();
				Thread myThread = new Thread() {
					@Override
					public void run() {
						try {

							sleep(50);
							openwifialarm(context, packegeString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				myThread.start();
			} else if (position == 2) {
				// Each category branch calls Constant.adddevice before the fragment transaction,
				// with type "remote", the category name and fixed values. The third argument to
				// replace is only the fragment tag and can differ from the category, for example
				// "Fan List" for "Fan". addToBackStack lets Back return to this grid.
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "Air Conditioner",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Air Conditioner")
						.addToBackStack(null).commit();
			
			} else if (position == 3) {
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "Light Controller",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"Light Controller")
						.addToBackStack(null).commit();

			} else if (position == 4) {
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "Switches",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"Switches")
						.addToBackStack(null).commit();

			} else if (position == 5) {
				// Position 5 is the one branch that opens ConfigureDevicesFragment and passes the
				// type "socket" instead of "remote".
				Fragment fragment = new ConfigureDevicesFragment();
				Constant.adddevice(getActivity(), "socket", "Socket", "1",
						"select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"Sockets List")
						.addToBackStack(null).commit();
			} else if (position == 6) {
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "Curtain",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"Curtain")
						.addToBackStack(null).commit();
			} else if (position == 7) {
				
				
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "Speaker",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"Speaker")
						.addToBackStack(null).commit();
			} else if (position == 8) {
				
				
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "Fan",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"Fan List")
						.addToBackStack(null).commit();

			} else if (position == 9) {
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "A/V Devices",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"A/V Devices")
						.addToBackStack(null).commit();
			} else if (position == 10) {
				Fragment fragment = new ConfuigureRemoteDevices();
				Constant.adddevice(getActivity(), "remote", "Miscellaneous",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment,"Miscellaneous")
						.addToBackStack(null).commit();

			}

		}
	};
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means layout parameters on the layout's root element are
		// not applied.
		view = inflater.inflate(R.layout.devices_viewpager, null);
		gridView = (GridView) view.findViewById(R.id.GridView);
		linearLayout = (LinearLayout) view.findViewById(R.id.titlelayout);
		linearLayout.setVisibility(View.GONE);
		deviceslistTextView=(TextView)view.findViewById(R.id.deviceslist);
		deviceslistTextView.setText("Devices List");

		// Until a language is chosen, the preference follows the phone's language (SwitchSound).
		isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(),
				"zh"));

		// The list is created only here, so onResume depends on onCreateView having run first.
		deviceslist = new ArrayList<DeviceItem>();

		return view;
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Clearing before the adds keeps the list at eleven items on every resume; without it a
		// second resume would show twenty-two.
		deviceslist.clear();

		// Each item gets a label, a drawable and 0. The order of adds fixes the index the click
		// listener sees: device3 (air conditioner) is added third, so it is position 2 despite its
		// name.
		DeviceItem device = new DeviceItem("WiFi \nDoor Bell",R.drawable.wifi_doorbell1, 0);
		deviceslist.add(device);

		DeviceItem device1 = new DeviceItem("CCTV \nCamera",R.drawable.cctv_camera1, 0);
		deviceslist.add(device1);
		

		DeviceItem device3 = new DeviceItem("Air \nConditioner",R.drawable.air_conditioner1,0);
		deviceslist.add(device3);
		
		DeviceItem device4 = new DeviceItem("Light \nController",R.drawable.light_controller1, 0);
		deviceslist.add(device4);
		
		DeviceItem device2 = new DeviceItem("Switches",R.drawable.switches_1, 0);
		deviceslist.add(device2);
		
		
		DeviceItem device5 = new DeviceItem("Socket",R.drawable.sockets1, 0);
		deviceslist.add(device5);
		
		DeviceItem device6 = new DeviceItem("Curtain",R.drawable.curtain1, 0);
		deviceslist.add(device6);
		
		DeviceItem device7 = new DeviceItem("Speaker",R.drawable.audio_video, 0);
		deviceslist.add(device7);

		DeviceItem device8 = new DeviceItem("Fan",R.drawable.fan, 0);
		deviceslist.add(device8);
	
		DeviceItem device9 = new DeviceItem("A/V Devices",R.drawable.audio_video1, 0);
		deviceslist.add(device9);

		DeviceItem device10 = new DeviceItem("Miscellenous Devices",R.drawable.miscellaneous, 0);
		deviceslist.add(device10);


		// The list always holds eleven items at this point, so a new adapter is built and attached
		// on each resume. ColorDrawable(0) is fully transparent, so a tapped cell shows no
		// selector highlight.
		if (deviceslist.size() > 0) {
			sadapter = new staticdeviceadapter(getActivity(), deviceslist, 1);
			sadapter.setOnClick(click);
			gridView.setSelector(new ColorDrawable(0));
			gridView.setAdapter(sadapter);
		}

	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launchable activity, for
	 * example when it is not installed. The method then opens the store's market: URI, and falls
	 * back to the https store page if no app handles that scheme. When a launch intent exists,
	 * FLAG_ACTIVITY_NEW_TASK is added because the app is started through the passed context. Any
	 * exception from that start is only printed.
	 */
	private void opendoorbell(Context context, String packageName) {
		Intent localIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (localIntent == null) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName)));

			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ packageName)));
			}
		} else {
			try {
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(localIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Reads the telephony device identifier into the deviceId field; it needs a live activity for
	 * getSystemService.
	 */
	private void getDeviceId() {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();

	}
	/**
	 * Follows the same installed, market and web sequence as opendoorbell. It is public and runs
	 * on the CCTV thread, using the context captured before that thread started. The store
	 * fallbacks still go through the fragment's own startActivity.
	 */
	public void openwifialarm(Context context, String packageName) {
		Intent localIntent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (localIntent == null) {
			try {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + packageName)));

			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ packageName)));
			}
		} else {
			try {
				localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(localIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
