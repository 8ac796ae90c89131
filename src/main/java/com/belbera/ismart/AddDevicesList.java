/*
 * Shows a grid of eleven device categories and sends a tap on each one to the matching screen or
 * external app. onCreateView inflates the layout and creates the empty list. Each onResume refills
 * that list in a fixed order and attaches a new staticdeviceadapter whose click listener is the
 * field click. The listener maps the tapped position to an action, so the order of items in
 * onResume and the branches in onClick must be kept in step. Positions 0 and 1 open another
 * installed app or its store page, and the rest call Constant.adddevice and replace the container
 * fragment through the shared WiFiSmart.fragmentManager.
 */
package com.belbera.ismart;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class AddDevicesList extends BaseCommanFragment {

	View view;
	TextView deviceslistTextView;
	TextView textView;
	GridView gridView;
	private List<DeviceItem> list = null;
	/**
	 * Rebuilt on every onResume, so it holds the adapter for the current grid contents.
	 */
	private staticdeviceadapter sadapter = null;
	private String deviceName = null;
	private String deviceDid = null;
	private String deviceCode = null;
	private String BROADCAST_IP;
	private String category;
	private boolean isChinese;
	private static final String LANGUAGE = "language";
	LinearLayout linearLayout;
	private static final String KEY_CODE = "oneKeySet";
	/**
	 * Package launched for the CCTV Camera tile at position 1; it is passed to openwifialarm.
	 */
	String packegeString = "com.zben.ieye";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.devices_viewpager, null);
		gridView = (GridView) view.findViewById(R.id.GridView);
		linearLayout = (LinearLayout) view.findViewById(R.id.titlelayout);
		// The title row in this layout stays hidden, so only the grid and the list label are
		// shown.
		linearLayout.setVisibility(View.GONE);
		deviceslistTextView = (TextView) view.findViewById(R.id.deviceslist);
		deviceslistTextView.setText("Devices List");
		// Until a language is chosen, the preference follows the phone's language (SwitchSound).
		isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(),
				"zh"));

		// Created empty here and filled in onResume, which the fragment lifecycle runs after
		// onCreateView, so the list is not null when onResume clears it.
		deviceslist = new ArrayList<DeviceItem>();
		return view;
	}

	/**
	 * Holds the grid entries; the index of each entry is the position value the click listener
	 * receives.
	 */
	ArrayList<DeviceItem> deviceslist = null;

	@Override
	public void onResume() {
		super.onResume();

		// Clearing first keeps the list at eleven items each time the fragment resumes, for
		// example after returning from a back-stack entry; without it the entries would be added
		// again.
		deviceslist.clear();
		DeviceItem device = new DeviceItem("WiFi \nDoor Bell",
				R.drawable.wifi_doorbell1, 0);
		deviceslist.add(device);

		DeviceItem device1 = new DeviceItem("CCTV \nCamera",
				R.drawable.cctv_camera1, 0);
		deviceslist.add(device1);

		DeviceItem device3 = new DeviceItem("Air \nConditioner",
				R.drawable.air_conditioner1, 0);
		deviceslist.add(device3);

		DeviceItem device4 = new DeviceItem("Light \nController",
				R.drawable.light_controller1, 0);
		deviceslist.add(device4);

		DeviceItem device2 = new DeviceItem("Switches", R.drawable.switches_1,
				0);
		deviceslist.add(device2);

		DeviceItem device5 = new DeviceItem("Socket", R.drawable.sockets1, 0);
		deviceslist.add(device5);

		DeviceItem device6 = new DeviceItem("Curtain", R.drawable.curtain1, 0);
		deviceslist.add(device6);

		DeviceItem device7 = new DeviceItem("Speaker", R.drawable.audio_video,
				0);
		deviceslist.add(device7);

		DeviceItem device8 = new DeviceItem("Fan", R.drawable.fan, 0);
		deviceslist.add(device8);

		DeviceItem device9 = new DeviceItem("A/V Devices",
				R.drawable.audio_video1, 0);
		deviceslist.add(device9);

		DeviceItem device10 = new DeviceItem("Miscellaneous Devices",
				R.drawable.miscellaneous, 0);
		deviceslist.add(device10);

		// The list always has eleven items at this point, so the adapter is set on every resume.
		if (deviceslist.size() > 0) {
			sadapter = new staticdeviceadapter(getActivity(), deviceslist, 1);
			sadapter.setOnClick(click);
			// A transparent selector stops the grid from drawing its default highlight over the
			// tapped tile.
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setAdapter(sadapter);
		}
	}

	String deviceId;

	/**
	 * Stores the identifier that TelephonyManager reports in the deviceId field.
	 */
	private void getDeviceId() {
		TelephonyManager tm = (TelephonyManager) getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
	}

	private staticdeviceadapter.AdapterClickListener click = new staticdeviceadapter.AdapterClickListener() {
		@Override
		public void onClick(View v, int position) {
			// Positions run from 0 to 10 in the order the items were added in onResume; any other
			// value matches no branch and does nothing.
			Log.i("json", "position-->" + position);
			if (position == 0) {
				// The doorbell app is launched straight away on the calling thread, with no delay,
				// unlike position 1.
				opendoorbell(getActivity(), "com.belbera.client");
			} else if (position == 1) {
				// The camera app is opened after a 50 ms delay on a separate thread. Any exception
				// there is only printed. The activity is taken before, as the fragment may be gone
				// by then.
				final Context context = getActivity();
				Thread thread = new Thread() {
					@Override
					public void run() {
						try {
							sleep(50);
							openwifialarm(context, packegeString);
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				};
				thread.start();
			} else if (position == 2) {
				Fragment fragment = new RemoteDevicesFragment();
				// Constant.adddevice gets the kind "remote", the category name and the fixed
				// values "1", "select" and "" before the transaction runs; the same name is also
				// used as the fragment tag.
				Constant.adddevice(getActivity(), "remote", "Air Conditioner",
						"1", "select", "");
				// addToBackStack lets the back key return to this list, which runs onResume again
				// and rebuilds the grid.
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Air Conditioner")
						.addToBackStack(null).commit();
			} else if (position == 3) {
				Fragment fragment = new RemoteDevicesFragment();
				Constant.adddevice(getActivity(), "remote", "Light Controller",
						"1", "select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Light Controller")
						.addToBackStack(null).commit();
			} else if (position == 4) {
				Fragment fragment = new RemoteDevicesFragment();
				Constant.adddevice(getActivity(), "remote", "Switches", "1",
						"select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Switches")
						.addToBackStack(null).commit();
			} else if (position == 5) {
				// Sockets differ from the other categories: they use DevicesFragment with the kind
				// "socket", and the tag "Sockets List" does not match the category name.
				Fragment fragment = new DevicesFragment();
				Constant.adddevice(getActivity(), "socket", "Socket", "1",
						"select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Sockets List")
						.addToBackStack(null).commit();
			} else if (position == 6) {
				Fragment fragment = new RemoteDevicesFragment();
				Constant.adddevice(getActivity(), "remote", "Curtain", "1",
						"select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Curtain")
						.addToBackStack(null).commit();
			} else if (position == 7) {
				Fragment fragment = new RemoteDevicesFragment();
				Constant.adddevice(getActivity(), "remote", "Speaker", "1",
						"select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Speaker")
						.addToBackStack(null).commit();
			} else if (position == 8) {
				Fragment fragment = new RemoteDevicesFragment();
				Constant.adddevice(getActivity(), "remote", "Fan", "1",
						"select", "");
				// The tag "Fan List" differs from the name "Fan" passed to Constant.adddevice.
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "Fan List")
						.addToBackStack(null).commit();
			} else if (position == 9) {
				Fragment fragment = new RemoteDevicesFragment();
				Constant.adddevice(getActivity(), "remote", "A/V Devices", "1",
						"select", "");
				WiFiSmart.fragmentManager.beginTransaction()
						.replace(R.id.container, fragment, "A/V Devices")
						.addToBackStack(null).commit();
			} else if (position == 10) {
				Fragment fragment = new RemoteDevicesFragment();
				Constant.adddevice(getActivity(), "remote",
						"Miscellaneous Devices", "1", "select", "");
				WiFiSmart.fragmentManager
						.beginTransaction()
						.replace(R.id.container, fragment,
								"Miscellaneous Devices").addToBackStack(null)
						.commit();
			}
		}
	};

	// WiFi Door Bell start
	private void opendoorbell(Context context, String packageName) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity, and that null selects the store branch below.
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			try {
				// The market: URI opens the store app for the package; if no app handles that
				// scheme, ActivityNotFoundException leads to the https store page instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anf) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ packageName)));
			}
		} else {
			try {
				// FLAG_ACTIVITY_NEW_TASK starts the other app in its own task rather than on top
				// of this one; any failure to start it is only printed.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// WiFi Door Bell end

	// WiFi Alarm start
	public void openwifialarm(Context context, String packageName) {
		// Follows the same steps as opendoorbell: it launches the installed app, or else opens its
		// store page through market: and then https. It is public and receives the context that
		// was captured before the delay thread started.
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(packageName);
		if (intent == null) {
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + packageName)));
			} catch (ActivityNotFoundException anf) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id="
								+ packageName)));
			}
		} else {
			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
