/*
 * Names and saves a configured device, after checking the six-character code the user typed
 * against the one the device reported. onCreate takes the device id from a bean, from a "#"-split
 * result string or from a "did" extra, and showName fills the locked id field, a default or stored
 * name, and whether the device goes to the remote or the socket store. save validates the fields,
 * then adds the device or updates it if its serial number is already stored, and opens WiFiSmart
 * with the result.
 */
package com.belbera.ismart.config;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belbera.ismart.ErrorDialog;
import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.telbevan.telbevan.bean.DeviceItemBean;

import java.util.ArrayList;
import java.util.List;

public class Input_con extends AddDeviceActivity {

	private EditText deviceName;
	private EditText deviceDid;
	private EditText deviceCode;
	private String name;
	private String did;
	private String code;
	/**
	 * Code the device reported, taken from the "code" extra or from the bean's key; save refuses
	 * to store anything unless the typed code equals it.
	 */
	private String code2;
	private String result;
	private Intent intent;
	public ErrorDialog mDialog;
	private List<DeviceItem> DeviceList = null;
	/**
	 * Set by showName from the id's third character, and it picks RemoteDeviceManager or
	 * SocketDeviceManager in save.
	 */
	private boolean isRemote = false;
	private boolean isIntranet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.input_conn);
		deviceName = (EditText) findViewById(R.id.DeviceName);
		deviceDid = (EditText) findViewById(R.id.DeviceDid);
		deviceCode = (EditText) findViewById(R.id.DeviceCode);

		intent = getIntent();
		String did = intent.getStringExtra("did");
		code2 = intent.getStringExtra("code");

		DeviceItemBean deviceItemBean = (DeviceItemBean) getIntent()
				.getSerializableExtra("bean");
		// The sources are applied in order, so a later one overwrites an earlier one: a "did"
		// extra longer than two characters wins over the result string, which wins over the bean.
		if (deviceItemBean != null) {
			code2 = deviceItemBean.getKey();
			showName(deviceItemBean.getDeviceId());
		}

		result = intent.getStringExtra("result");
		if (result != null && result.contains("#")) {
			// Only the part after the first "#" is used as the id; a result such as "x#HD1abc"
			// shows "HD1abc".
			String[] result_msg = result.split("#");
			showName(result_msg[1]);
		}

		if (did != null && did.length() > 2) {
			isIntranet = true;
			showName(did);
		}

		DeviceList = new ArrayList<DeviceItem>();
		List<DeviceItem> list2 = SocketDeviceManager.queryAllDevice(
				Input_con.this, false);
		List<DeviceItem> list3 = RemoteDeviceManager.queryAllDevice(
				Input_con.this, false);
		DeviceList.clear();
		DeviceList.addAll(list2);
		DeviceList.addAll(list3);
	}

	private void showName(String did) {
		deviceDid.setText(did);

		// "1" marks a socket and "0" a remote, each looked up by id in its own store with a
		// default name when none is saved. Any other character leaves the name and isRemote as
		// they were.
		if (did.substring(2, 3).equals("1")) {

			String name = SocketDeviceManager.queryDeviceName(
					getApplicationContext(), did);

			deviceName.setText(name == null ? getString(R.string.socket_name): name);
			isRemote = false;
		} else if (did.substring(2, 3).equals("0")) {
			String name = RemoteDeviceManager.queryDeviceName(
					getApplicationContext(), did);
			deviceName.setText(name == null ? getString(R.string.remoter_name) : name);
			isRemote = true;
		}
		deviceDid.setFocusable(false);
		deviceDid.setFocusableInTouchMode(false);
	}

	public void cancel(View view) {
		this.onBackPressed();
	}

	public void save(View view) {
		name = deviceName.getText().toString();
		did = deviceDid.getText().toString();
		code = deviceCode.getText().toString();
		// Checks run in order: code length 6, then an "HD" prefix, then a match with code2. Each
		// failure stops with a toast or the error dialog, so a code of 5 characters never reaches
		// the comparison.
		if (!TextUtils.isEmpty(did) && !TextUtils.isEmpty(name)
				&& !TextUtils.isEmpty(code)) {

			if (code.length() != 6) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_PSWInputLength);
				return;
			}

			if (!did.startsWith("HD")) {
				Toast.makeText(Input_con.this,
						R.string.remind_deviceDIDInputErr, Toast.LENGTH_SHORT)
						.show();
				return;
			}

			if (TextUtils.isEmpty(code2) || !TextUtils.equals(code2, code)) {
				showErrorDialog();
				return;
			}
		} else {
			// Only the first empty field is reported, in the order name, did, code.
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_NameInputNull);
			} else if (TextUtils.isEmpty(did)) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_DidInputNull);
			} else if (TextUtils.isEmpty(code)) {
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_CodeInputNull);
			}
			return;
		}

		// pos stays -1 when no stored device has this serial number, which means a new record is
		// added instead of an existing one being updated.
		int pos = -1;
		for (int i = 0; i < DeviceList.size(); i++) {
			if (did.equals(DeviceList.get(i).getSerialNumber())) {
				pos = i;
				break;
			}
		}

		if (-1 == pos) {
			if (name == "" || did == "" || code == "") {
				return;
			}

			if (code2 == null) {
				Log.i("ing", "code2 is null!!!, config psw may wrong.");
				if (isRemote)
					RemoteDeviceManager.addDevice(getApplicationContext(), did,
							name, code);
				else {
					Log.i("code", "insert to db!");

					SocketDeviceManager.addDevice(getApplicationContext(), did,
							name, code);
				}

				startMainActivity();
			} else if (TextUtils.equals(code2, code)) {
				if (isRemote) {
					Log.i("code", "insert to db!");
					RemoteDeviceManager.addDevice(getApplicationContext(), did,
							name, code);
				} else {
					Log.i("code", "insert to db!");
					SocketDeviceManager.addDevice(getApplicationContext(), did,
							name, code);
				}
				startMainActivity();
			} else {
				Log.i("code", "code mismatch");
			}

			return;
		} else {
			// An existing serial number has its name and code overwritten in the store chosen by
			// isRemote, even if it was first saved in the other one.
			if (isRemote) {
				RemoteDeviceManager.updateDevice(getApplicationContext(), did,
						name, code);
			} else {
				SocketDeviceManager.updateDevice(getApplicationContext(), did,
						name, code);
			}
			startMainActivity();
			return;
		}
	}

	private void startMainActivity() {
		// Passing true to the socket query only serves to log the stored serial numbers before
		// leaving.
		List<DeviceItem> mlist = SocketDeviceManager.queryAllDevice(
				Input_con.this, true);
		for (int i = 0; i < mlist.size(); i++) {
			Lg.d("insert", "sqlite--did--"
					+ mlist.get(i).getSerialNumber());
		}
		Intent intent = new Intent(this, WiFiSmart.class);
		intent.putExtra("NAME", name);
		intent.putExtra("DID", did);
		intent.putExtra("CODE", code);
		intent.putExtra("isRemote", isRemote);
		// CLEAR_TOP makes an existing WiFiSmart in the task come forward with the activities above
		// it closed, so this form and the configuration screens before it go away.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		Log.i("in", "input_con: " + name + " " + did + " "
				+ isRemote);

		startActivity(intent);
	}

	public void showErrorDialog() {
		// One dialog is created on first use and reused; it is not shown while the activity is
		// finishing or while it is already visible, which avoids stacking dialogs on repeated
		// taps.
		if (this.mDialog == null)
			mDialog = new ErrorDialog(this);
		if (this.isFinishing() || mDialog.isShowing()) {

		} else
			mDialog.show();
	}

}
