/*
 * Shows the slave search tip screen. It reads DID, IP and deviceId from its intent and, when the
 * next button is pressed, forwards them unchanged under the same keys to RemoteSlaveUnitSearch;
 * the back button just finishes.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.common.BaseCommonActivity;

public class RemoteSlaveUnitTip extends BaseCommonActivity {

	private String DID;
	private String ip;
	private String deviceId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_slave_unit_tip);
		TextView title=(TextView) findViewById(R.id.toolbaridd);
		title.setText("Slave device search");
		Intent i=getIntent();
		DID=i.getStringExtra("DID");
		ip=i.getStringExtra("IP");
		deviceId=i.getStringExtra("deviceId");
		System.out.println("\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00a3\u00ef\u00bf\u00bd\u00d8\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ca\u00be\u00d2\u00b3\u00ef\u00bf\u00bd\u00e6\u00a3\u00a1");
	}
	public void go_back(View V)
	{
		finish();
	}
	public void add_remote_slave_next(View V)
	{
		// The keys must match the ones RemoteSlaveUnitSearch.onCreate reads, and a missing extra
		// arrives there as null. This screen does not finish, so it stays beneath the search
		// screen.
		Intent intent=new Intent(this,RemoteSlaveUnitSearch.class);
		intent.putExtra("DID", DID);
		intent.putExtra("IP", ip);
		intent.putExtra("deviceId", deviceId);
		startActivity(intent);
	}
}
