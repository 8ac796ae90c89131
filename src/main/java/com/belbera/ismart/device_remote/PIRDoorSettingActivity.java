/*
 * Shows a sub-device's id, name and version taken from the intent extras set by
 * PIRDoorRemoteActivity, and returns an edited name to that screen.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseActivity;

public class PIRDoorSettingActivity extends BaseActivity {
	private EditText edt_name;
	private TextView tv_did;
	private TextView tv_version;

	@Override
	public int setLayoutID() {
		return R.layout.acitivty_pir_door_setting;
	}

	@Override
	public void findViews() {
		edt_name = (EditText) findViewById(R.id.SocketName);
		tv_did = (TextView) findViewById(R.id.SocketDid);
		tv_version = (TextView) findViewById(R.id.version);
	}

	@Override
	public void setListeners() {
	}

	@Override
	public void init() {
		tv_did.setText(getIntent().getStringExtra("subDev"));
		edt_name.setText(getIntent().getStringExtra("name"));
		tv_version.setText(getIntent().getStringExtra("ver"));
	}

	public void go_back(View v) {
		this.finish();
	}

	/**
	 * An empty name only shows a toast and keeps the screen open; otherwise the name goes back
	 * under the "name" extra with RESULT_OK, which the caller's onActivityResult reads.
	 */
	public void Save_Setting(View v) {
		if (TextUtils.isEmpty(edt_name.getText().toString()))
			ToastUtils.showToastShortOnce(getApplicationContext(),
					"\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ce\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
		else {
			Intent intent = new Intent();
			intent.putExtra("name", edt_name.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
		}

	}
}
