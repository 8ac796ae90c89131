/*
 * Shows the AP configure tip screen on top of Wlan; tapping the next label opens AP_configure, and
 * go_back is overridden to only finish this screen.
 */
package com.belbera.ismart.config;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belbera.ismart.R;

public class AP_configureTip extends Wlan {

	private TextView next_tv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apconfig_tip);
		TextView tv=(TextView)findViewById(R.id.toolbaridd);
		tv.setText("AP Configure");
		next_tv=(TextView)findViewById(R.id.aptip_next);
		next_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(AP_configureTip.this,AP_configure.class));
				
			}
		});
		
	}
	@Override
	public void go_back(View v) {
		finish();
	}

	
}
