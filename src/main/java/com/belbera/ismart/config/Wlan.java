/*
 * Shows the network setup screen with a fixed toolbar title and offers two handlers that each open
 * a different setup screen. Each handler starts its target and then finishes this activity.
 */
package com.belbera.ismart.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbera.ismart.R;

public class Wlan extends AddDeviceActivity {

	String type, category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlan);

		this.getIntent();

		TextView toolbar_title = (TextView) this.findViewById(R.id.toolbaridd);
		toolbar_title.setText("Network Configure");

	}

	public void configure(View v) {

		Intent add_intent = new Intent();
		add_intent.setClass(Wlan.this, Configure.class);
		startActivity(add_intent);
		// Finishing after startActivity takes this screen off the back stack, so Back from the
		// next screen skips it.
		this.finish();

	}

	public void AP_configure(View v) {

		Intent add_intent = new Intent();
		add_intent.setClass(Wlan.this, AP_configureTip.class);
		startActivity(add_intent);
		this.finish();
	}

	@Override
	public void go_back(View view) {
		
		finish();
	}

}
