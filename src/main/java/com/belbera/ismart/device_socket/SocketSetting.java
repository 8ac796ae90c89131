/*
 * Shows and edits the settings of a socket or remote device, choosing its mode from the
 * "FromActivity" extra ("SocketActivity" or "RemoteDeviceActivity"). onCreate reads the launch
 * extras, fills the name, id and version views, and copies path and did into the static Constant
 * fields. onStart reloads the stored name. onResume re-reads the device code and asks the server
 * for the current version, which reaches the screen through mHandler. Saving writes the name
 * through the matching device manager and opens that device's screen, while new_version checks for
 * a firmware update and confirms it with a dialog.
 */
package com.belbera.ismart.device_socket;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_remote.RemoteDeviceActivity;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.helper.UpdateHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.telbevan.telbevan.listener.UpdateVersionListener;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketSetting extends BaseCommonActivity {
	private static final String TAG = "SocketSetting";
	/**
	 * Request code for the ChangeKey screen; onActivityResult accepts a result only when it
	 * matches.
	 */
	private static final int reqCode = 1;
	private String path;
	private String did;
	private String ip;
	private String FromActivity;
	private String ver1, ver2,code;
	private TextView verTv;
	private TextView tv_title;
	private EditText nameTv;
	/**
	 * "00" shows did and enables the change-key row; any other value is shown in its place.
	 */
	private String subDev = null;
	private String hw;// 硬件编号
	private String deviceId;
	
	/**
	 * Created on the thread that builds the activity, so its messages run there: 1 shows the
	 * up-to-date toast, 2 the network-busy toast, 3 copies ver1 into verTv.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(getApplicationContext(), R.string.remind_isNewestVersion, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), R.string.remind_networkBusy, Toast.LENGTH_SHORT).show();
				break;
			case 3:
				verTv.setText(ver1);
				break;
			}
		}
	};
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.socket_setting);
		TextView textView = (TextView) findViewById(R.id.toolbaridd);
		textView.setText(getResources().getString(
				R.string.socket_setting_title));
		Intent intent = this.getIntent();
		FromActivity = intent.getStringExtra("FromActivity");
		String name = intent.getStringExtra("Name");
		did = intent.getStringExtra("Did");
		ip = intent.getStringExtra("IP");
		ver1 = intent.getStringExtra("Ver");
		path = intent.getStringExtra("Path");
		code = intent.getStringExtra("Code");
		subDev = intent.getStringExtra("subDev");
		deviceId = intent.getStringExtra("deviceId");
		Lg.i(TAG, "Did--->"+did+"-----FromActivity-->"+FromActivity+"---code=-->"+code);
		tv_title = (TextView) findViewById(R.id.tv_title);
		nameTv = (EditText) findViewById(R.id.SocketName);
		TextView didTv = (TextView) findViewById(R.id.SocketDid);
		verTv = (TextView) findViewById(R.id.version);
		RelativeLayout change_key = (RelativeLayout) findViewById(R.id.change_key);
		// Starts non-clickable; only the branches below enable it, and the listener is attached
		// only if one of them did.
		change_key.setClickable(false);
		LinearLayout socket_setting = (LinearLayout) findViewById(R.id.socket_setting);
		nameTv.setText(name);
		// The name starts non-focusable so the keyboard stays hidden; a click on it makes it
		// editable, and a touch on the outer layout makes it read-only again.
		nameTv.setFocusable(false);
		nameTv.setFocusableInTouchMode(false);
		nameTv.setOnClickListener(new View.OnClickListener() {
			
			
			@Override
			public void onClick(View v) {
				nameTv.setFocusable(true);
				nameTv.setFocusableInTouchMode(true);
				nameTv.requestFocus();
				
			}
		});
		verTv.setText(ver1);
		// Publishes path and did through shared static fields.
		Constant.PATH = path;
		Constant.DID = did;
		if ("SocketActivity".equals(FromActivity)) {
			tv_title.setText(getString(R.string.socket_sets));
			// The code from the intent is replaced by the one stored for this did.
			code = SocketDeviceManager.queryDeviceCode(getApplicationContext(), did);
			if (subDev != null) {
				if (subDev.equals("00")) {
					didTv.setText(did);
					change_key.setClickable(true);
				} else {
					didTv.setText(subDev);
				}
			}
		} else if ("RemoteDeviceActivity".equals(FromActivity)) {
			code = RemoteDeviceManager.queryDeviceCode(getApplicationContext(), did);
			tv_title.setText(getString(R.string.remoter_sets));
			change_key.setClickable(true);
			didTv.setText(did);
		}
		if (change_key.isClickable()) {
			change_key.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("FromActivity", FromActivity);
					intent.putExtra("code", code);
					intent.putExtra("path", path);
					intent.putExtra("did", did);
					intent.putExtra("IP", ip);
					intent.putExtra("Name", nameTv.getText().toString());
					intent.setClass(SocketSetting.this, ChangeKey.class);
					// ChangeKey may hand back a new code, picked up in onActivityResult.
					startActivityForResult(intent, reqCode);
				}
			});
		}
		socket_setting.setOnTouchListener(new View.OnTouchListener() {
			
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				nameTv.setFocusable(false);
				nameTv.setFocusableInTouchMode(false);
				// Returning false leaves the touch unconsumed, so the layout's other handling
				// still runs.
				return false;
			}
		});
		
		
	}

	public void go_back(View V) {

		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == reqCode && resultCode == Activity.RESULT_OK) {
			code = data.getStringExtra("code");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
			// Runs each time the screen returns to the foreground, so the code reflects whatever
			// is stored now.
			if ("SocketActivity".equals(FromActivity)) {
				code = SocketDeviceManager.queryDeviceCode(getApplicationContext(), did);
			} else if ("RemoteDeviceActivity".equals(FromActivity)) {
				code = RemoteDeviceManager.queryDeviceCode(getApplicationContext(), did);
			}

			// The version request is keyed by did and subDev.
			String params = new JsonBuilder(RequestParamsHelper.getSoftVersion(did, subDev)).toString();
			RequestHelper.getInstance().requestRemoteData(Constant.PATH1, params,
					new ResponseCallBack() {

						@Override
						public void onSuccess(int flag, JSONObject data) {
							try {
								ver1 = data.getString("ver");
								// The view is updated through mHandler rather than from inside the
								// callback.
								mHandler.sendEmptyMessage(3);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailed(Exception e) {
						}
					});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs after onCreate and before onResume; a stored name overrides the one from
		// the intent, and null leaves it as is.
		String name = SocketDeviceManager.queryDeviceName(getApplicationContext(), Constant.DEVICE_ID);
		if(name != null)
		nameTv.setText(name);
	}

	/**
	 * Takes a View so it can serve as a layout click handler. In socket mode, subDev "00" renames
	 * both the device and its socket entry under did; any other subDev renames only the socket
	 * entry under subDev. The last argument is did with hyphens removed, so "AB-CD" becomes
	 * "ABCD". SocketActivity is then started with the current name, ids and code.
	 */
	public void Save_Setting(View view) {
		if ("SocketActivity".equals(FromActivity)) {
			if (subDev.equals("00")) {
				SocketDeviceManager.updateDeviceName(this, did, nameTv.getText().toString());
				SocketDeviceManager.updateSocketDeviceName(this, did,nameTv.getText().toString(),did.replace("-", ""));
			} else {
				SocketDeviceManager.updateSocketDeviceName(this, subDev,nameTv.getText().toString(),did.replace("-", ""));
			}
			Log.i(Constant.TAG, "did------>"+did);
			Log.i(Constant.TAG, "subDev------>"+subDev);
			Intent intent = new Intent(this, SocketActivity.class);
			intent.putExtra("name", nameTv.getText().toString());
			intent.putExtra("did", did);
			intent.putExtra("IP", ip);
			intent.putExtra("path", path);
			intent.putExtra("code", code);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("subDev", subDev);
			startActivity(intent);
		} else if ("RemoteDeviceActivity".equals(FromActivity)) {
			// Remote mode renames the device under did and opens RemoteDeviceActivity with the new
			// name as "title_tv".
			RemoteDeviceManager.updateDevice(this, did, nameTv.getText().toString());
			Intent intent = new Intent(this, RemoteDeviceActivity.class);
			intent.putExtra("title_tv", nameTv.getText().toString());
			intent.putExtra("DID", did);
			startActivity(intent);
		}
	}

	/**
	 * Asks the update helper about did's firmware: no update goes to handler message 1, a failure
	 * to message 2, and a newer version opens a confirmation dialog.
	 */
	public void new_version(View v) {
		Lg.d("test", "-----url----->"+Constant.PATH1);
		UpdateHelper.mInstance.updateDeviceVersion(Constant.PATH1, did, new UpdateVersionListener() {
			
			@Override
			public void onNotRequired() {
				mHandler.sendEmptyMessage(1);
			}
			
			@Override
			public void onNeedUpdate(String oldVersion, String newVersion) {
				// The message appends the new version and " ?" to the localized prompt.
				new AlertDialog.Builder(SocketSetting.this)
				.setTitle(SocketSetting.this.getString(R.string.lngclkpop_tip))
				.setMessage(SocketSetting.this.getString(R.string.update_lastest_ver)+newVersion+" ?")
				.setPositiveButton(SocketSetting.this.getString(R.string.ensure), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Sends the update command only when the positive button is pressed; the
						// negative button just closes the dialog.
						UpdateHelper.mInstance.sendUpdateCpmmand(Constant.PATH1,did);
					}
				}).setNegativeButton(SocketSetting.this.getString(R.string.Cancel), null).show();
				
			}
			
			@Override
			public void onFailed(Exception e) {
				mHandler.sendEmptyMessage(2);
			}
		});
	}

}
