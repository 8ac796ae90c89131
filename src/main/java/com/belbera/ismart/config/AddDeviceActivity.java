/*
 * Offers the ways to add a device, one click handler per layout button. Each handler starts its
 * own screen and finishes this activity, so going back from that screen does not land here. Only
 * wlan_configure forwards the "IP" extra this activity was launched with, to SearchDevice.
 */
package com.belbera.ismart.config;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.constant.Constant;

public class AddDeviceActivity extends FragmentActivity {
	private String BROADCAST_IP;
	Constant constant;

	TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_device);
		Intent intent = getIntent();
		textView=(TextView)findViewById(R.id.toolbaridd);
		textView.setText("Add Device");

		// Null when the launcher passed no "IP" extra; the value is forwarded unchanged by
		// wlan_configure.
		BROADCAST_IP = intent.getStringExtra("IP");
		constant = new Constant();


	}

	public void network_configure(View view) {

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), Wlan.class);
		startActivity(intent);
		// Finishing after startActivity removes this menu from the back stack; each handler below
		// does the same.
		finish();
	}

	public void wlan_configure(View view) {
		Intent intent = new Intent();
		intent.putExtra("IP", BROADCAST_IP);
		intent.setClass(getApplicationContext(), SearchDevice.class);
		startActivity(intent);
		finish();
	}

	public void qrcode_configure(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), QrcodeScan.class);
		startActivity(intent);
		finish();
	}

	public void input_configure(View view) {
		Intent i = new Intent(getApplicationContext(), RemoteInputConfig.class);
		startActivity(i);
		finish();

	}

	public void go_back(View view) {
		finish();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.second, menu);
		return true;
	}

}
