/*
 * Runs one-key Wi-Fi configuration of a device for the phone's current network, with a 120-second
 * countdown shown on a ring. onCreate fills the locked SSID field and restores its saved password,
 * and the start button toggles between starting and stopping ConfigureHelper. Helper callbacks,
 * timer ticks and the timeout all post messages to updateBarHandler, which alone resets the
 * button, the ring and IsConfig on Success or Failed. A successful result whose device kind
 * matches the chosen category opens RemoteInputConfig with the bean. onStop saves the typed
 * password under the SSID.
 */
package com.belbera.ismart.config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.Utils.WifiUtils;
import com.belbera.ismart.constant.Constant;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.ConfigureHelper;
import com.telbevan.telbevan.listener.ConfigureListener;
import com.mining.app.zxing.view.RoundProgressBar;

@SuppressLint("HandlerLeak")
public class Configure extends Wlan {
	private Button startConfig;
	private EditText editText1, editText2;
	private RoundProgressBar mypro;

	private WifiUtils localWifiUtils;
	private String ssid;

	/**
	 * Message codes for updateBarHandler: Success and Failed end a run, and Progress carries the
	 * tick count in arg1.
	 */
	private static final int Success = 1;
	private static final int Failed = 2;
	private static final int Progress = 3;
	/**
	 * Counts timer ticks since the last start, one per second, so 120 ticks fill the ring, whose
	 * maximum is also 120.
	 */
	private int ProgressNum;
	/**
	 * Name of the preferences file that maps each SSID to itself and "_" plus the SSID to its
	 * password.
	 */
	private static final String KEY_CODE = "oneKeySet";
	private String TAG = "Configure";

	/**
	 * True while a configuration run is active; the button handler reads it to choose between
	 * start and stop.
	 */
	private boolean IsConfig = false;
	boolean isremote = false;
	String categoryname;
	Constant constant;

	private ConfigureListener mConfigureListener = new ConfigureListener() {
		@Override
		public void onSuccess(DeviceItemBean bean) {
			mCountDownTimer.cancel();
			// The third character of the device id gives its kind: "1" is accepted only when the
			// category is "socket", and "0" only when it is not. For example, "HD1..." under
			// "socket" goes on to RemoteInputConfig. An id shorter than three characters throws
			// StringIndexOutOfBoundsException here.
			if (bean.getDeviceId().substring(2, 3).equals("1")) {
				if (categoryname != null && categoryname.equals("socket")) {
					isremote = true;
				}
			} else if (bean.getDeviceId().substring(2, 3).equals("0")) {
				if (categoryname != null && !categoryname.equalsIgnoreCase("socket")) {
					isremote = true;
				}

			}

			if (isremote) {
				Intent resultIntent = new Intent();
				resultIntent.putExtra("bean", bean);
				resultIntent.setClass(Configure.this,
						RemoteInputConfig.class);
				startActivity(resultIntent);
				// Success resets the controls and stops the helper before this activity finishes.
				updateBarHandler.sendEmptyMessage(Success);
				finish();
			} else {
				updateBarHandler.sendEmptyMessage(Failed);
			}

		}

		@Override
		public void onFailed(Exception exception) {
			// Cancelling stops further ticks; the failure is reported as a timeout is, which resets
			// the button and the ring and stops the helper.
			mCountDownTimer.cancel();
			updateBarHandler.sendEmptyMessage(Failed);
		}
	};

	/**
	 * Ticks each second for 120 seconds; reaching the end without a result is reported as Failed.
	 */
	private CountDownTimer mCountDownTimer = new CountDownTimer(1000 * 120,
			1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			ProgressNum = ProgressNum + 1;

			Message msg = updateBarHandler.obtainMessage();
			msg.what = Progress;
			msg.arg1 = ProgressNum;
			updateBarHandler.sendMessage(msg);
		}

		@Override
		public void onFinish() {
			updateBarHandler.sendEmptyMessage(Failed);
		}
	};

	private long testTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setTitle(R.string.one_key_config);
		setContentView(R.layout.configure);
		final TextView textView = (TextView) findViewById(R.id.toolbaridd);
		textView.setText("One Key Configure");
		constant = new Constant();
		categoryname = Constant.getcategoryname(getApplicationContext());

		mypro = (RoundProgressBar) findViewById(R.id.progressBar1);
		mypro.setMax(120);
		editText1 = (EditText) findViewById(R.id.name);
		editText2 = (EditText) findViewById(R.id.code);

		startConfig = (Button) findViewById(R.id.startconfig);
		startConfig.setOnClickListener(new sendBroadcast());

		localWifiUtils = new WifiUtils(this);
		localWifiUtils.getConnectedInfo();
		localWifiUtils.getDhcpInfo();

		// The SSID is read only once and kept unquoted, so it can be shown and used as a
		// preferences key.
		if (localWifiUtils.getConnectedSSID() != null) {
			ssid = localWifiUtils.getConnectedSSID();
			ssid = ssid.replace("\"", "");
		}

		editText1.setText(ssid);

		// restore the password last saved for this SSID
		SharedPreferences mWiFiSetKey = getSharedPreferences(KEY_CODE, 0);
		if (ssid != null) {
			// A password is restored only when the SSID was saved by onStop, because the entry
			// under the SSID holds the SSID itself.
			if (ssid.equals(mWiFiSetKey.getString(ssid, null))) {
				editText2.setText(mWiFiSetKey.getString("_" + ssid, null));
			}
		}
		editText1.setFocusable(false);
	}

	@Override
	public void go_back(View v) {
		mypro.setProgress(0);
		mCountDownTimer.cancel();
		ConfigureHelper.getInstance().stopConfigure();
		startConfig.setBackgroundResource(R.drawable.bg_special_disease_circle);
		IsConfig = false;
		Configure.this.finish();
	}

	Handler updateBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Success:

				IsConfig = false;

				mypro.setProgress(0);
				startConfig
						.setBackgroundResource(R.drawable.bg_special_disease_circle);

				ConfigureHelper.getInstance().stopConfigure();
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_configOK);
				break;

			case Failed:

				IsConfig = false;
				mypro.setProgress(0);
				startConfig
						.setBackgroundResource(R.drawable.bg_special_disease_circle);

				ConfigureHelper.getInstance().stopConfigure();

				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_configFail);
				break;

			case Progress:
				mypro.setProgress(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	public class sendBroadcast implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			String name = String.valueOf(editText1.getText());
			String psw = String.valueOf(editText2.getText());
			if (IsConfig) {
				ConfigureHelper.getInstance().stopConfigure();
				mCountDownTimer.cancel();
				mypro.setProgress(0);
				startConfig
						.setBackgroundResource(R.drawable.bg_special_disease_circle);
			} else {
				ConfigureHelper.getInstance().startConfigure(Configure.this,
						name, psw, mConfigureListener);
				testTime = SystemClock.elapsedRealtime();
				mCountDownTimer.start();
				// Reset after start() and before any tick is handled, so the ring counts up from
				// 1.
				ProgressNum = 0;
				startConfig
						.setBackgroundResource(R.drawable.bg_special_circle);
			}

			IsConfig = !IsConfig;

		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		SharedPreferences mWiFiSetKey = getSharedPreferences(KEY_CODE, 0);
		SharedPreferences.Editor editor = mWiFiSetKey.edit();
		editor.putString(ssid, ssid);
		editor.putString("_" + ssid, editText2.getText().toString());
		editor.commit();
	}
}
