/*
 * Shows a slave device's id, version and name from the extras subDev, Ver and Name, and lets the
 * name be edited. On save it returns the name as "name" with RESULT_OK and finishes. An empty name
 * shows a toast and keeps the screen open, and back finishes without setting a result.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseActivity;

public class SlaveSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_did, tv_version;
	private EditText edt_name;

	private RelativeLayout rlyt_savesetting;

	@Override
	public int setLayoutID() {
		return R.layout.activity_slave_setting;
	}

	@Override
	public void findViews() {
		edt_name = (EditText) findViewById(R.id.SocketName);

		tv_did = (TextView) findViewById(R.id.SocketDid);
		tv_version = (TextView) findViewById(R.id.version);

		rlyt_savesetting = (RelativeLayout) findViewById(R.id.rlyt_save_setting);
	}

	@Override
	public void setListeners() {
		rlyt_savesetting.setOnClickListener(this);
	}

	@Override
	public void init() {
		String did = getIntent().getStringExtra("subDev");
		String name = getIntent().getStringExtra("Name");
		String ver = getIntent().getStringExtra("Ver");
		tv_did.setText(did);
		tv_version.setText(ver);
		edt_name.setText(name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlyt_save_setting:
			// TextUtils.isEmpty is true only for null or zero length, so a name made only of
			// spaces is accepted.
			if (TextUtils.isEmpty(edt_name.getText())) {
				ToastUtils.showToastShortOnce(getApplicationContext(),
						"\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ce\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd!");
				return;
			}
			// Only the name is returned; the id and version are for display only.
			Intent intent = new Intent();
			intent.putExtra("name", edt_name.getText().toString());
			setResult(RESULT_OK, intent);
			finish();
			break;

		}

	}

	
	public void go_back(View v)
	{
		finish();
	}
}
