/*
 * Runs AP-mode Wi-Fi configure: onCreate puts the connected SSID in the name field, and a button
 * press starts ApConfigureHelper with the entered name and code, then drives a Handler loop that
 * ticks the progress bar. Each tick rereads the SSID, re-adds the saved network when the phone has
 * no Wi-Fi info or is not on a "MyHome" network, and once the helper callback has set did, stops
 * the configure and opens Input_con with did and code. The loop, the button and the back paths
 * share progress, isApConfigure and the static did.
 */
package com.belbera.ismart.config;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.WifiUtils;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.ApConfigureHelper;
import com.telbevan.telbevan.listener.ConfigureListener;
import com.mining.app.zxing.view.RoundProgressBar;

import java.util.List;

public class AP_configure extends Activity {
	/**
	 * Static, so the value is shared by every instance. onResume clears it while no configure runs,
	 * so an id from an earlier run cannot start navigation.
	 */
	private static String did = null;
	/**
	 * Saved when a configure starts, so each tick can re-add the same network the user entered.
	 */
	private String send_ssid;
	private String send_password;
	private RoundProgressBar mypro;
	/**
	 * Tick counter for the loop: 100 means the configure has failed, and any value set above 100
	 * ends the loop on its next tick.
	 */
	private int progress;
	private Button ap_config;
	private EditText editText_name, editText_code;
	
	private WifiUtils localWifiUtils;
	private String code;
	private String ssid;
	/**
	 * True from start until success, failure or a stopping press; onResume keeps did only while
	 * this is true.
	 */
	private boolean isApConfigure = false;

	/** Callback interface of AP Config module */
	private ConfigureListener mApConfigCallback = new ConfigureListener() {
		@Override
		public void onSuccess(DeviceItemBean itemBean) {
			// did and code are only stored here; the next tick of the progress loop reads them and
			// does the navigation.
			did = itemBean.getDeviceId();
			code = itemBean.getKey();
		}

		// Does nothing, so a failed configure keeps ticking until progress reaches 100.
		@Override
		public void onFailed(Exception e) {
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ap_configure);
		TextView tv=(TextView)findViewById(R.id.toolbaridd);
		tv.setText("AP Configure");
		mypro = (RoundProgressBar) findViewById(R.id.progressBar);
		ap_config = (Button) findViewById(R.id.ap_config);
		ap_config.setOnClickListener(new sendBroadcast());
		
		editText_name = (EditText) findViewById(R.id.name);
		editText_code = (EditText) findViewById(R.id.code);

		localWifiUtils = new WifiUtils(this);
		localWifiUtils.getConnectedInfo();
		if (localWifiUtils.getConnectedSSID() != null) {
			// Strips double quotes from the reported SSID so the "MyHome" prefix test and the name
			// field see the bare name.
			ssid = localWifiUtils.getConnectedSSID().replace("\"", "");
		}
		editText_name.setText(ssid);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reset before a visit with no configure running, so a fresh run starts with no device; a
		// running configure keeps the device it found.
		if (!isApConfigure) {
			did = null;
		}
		Log.i("ap", "onResume: " + did + " " + System.currentTimeMillis());
	}

	// Handler
	Handler updateBarHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// After drawing the tick, posts the runnable straight away, so each step costs one 600
			// ms delay: progress 1 runs at once and progress 100 about 99 × 600 ms ≈ 59 s later.
			mypro.setProgress(msg.arg1);
			// 再次调用线程Runnable来跟新程序
			updateBarHandler.post(updateThread);
		}
	};
	// 更新进度条的线程
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			progress++;
			Message msg = updateBarHandler.obtainMessage();
			msg.arg1 = progress;
			if (progress < 101) {
				// At 100 no further message is queued, so the loop stops here after reporting
				// failure and resetting the button.
				if (progress == 100) {
					isApConfigure = false;
					mypro.setProgress(0);
					Toast.makeText(AP_configure.this,R.string.remind_configFail,
							Toast.LENGTH_SHORT).show();
					ap_config.setBackgroundResource(R.drawable.bg_special_disease_circle);
					ApConfigureHelper.getInstance().stopApConfigure();
				} else {
					// The next tick comes 600 ms later, leaving the main thread free between ticks.
					updateBarHandler.sendMessageDelayed(msg, 600);

					localWifiUtils.getConnectedInfo();
					if (localWifiUtils.getConnectedSSID() != null) {
						ssid = localWifiUtils.getConnectedSSID().replace("\"", "");
					}
				// Off the device network or with no Wi-Fi info, the app tries to reconnect to the
				// user's network using the SSID and password saved at start.
				if (WifiUtils.getWifiInfo() == null||ssid.startsWith("MyHome") ==false) {
						System.out.println("----------\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ca\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00cf\u00bf\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00cb\u00a3\u00ef\u00bf\u00bd");
						localWifiUtils.getConfiguration();
						localWifiUtils.IsConfiguration(send_ssid);
						List<ScanResult> scanResults = localWifiUtils.getScanResults();
						localWifiUtils.AddWifiConfig(scanResults, send_ssid, send_password);
					}
					if (did != null) {
						// 传数据到输入连接的界面
						ApConfigureHelper.getInstance().stopApConfigure();
						isApConfigure = false;
						Intent intent = new Intent(AP_configure.this, Input_con.class);
						intent.putExtra("did", did);
						intent.putExtra("code", code);
						startActivity(intent);
						// The message queued above still fires once; its run sees 201 and takes
						// the final branch, which resets the bar and stops the helper again.
						progress = 200;
					}
				}
			} else {
				// Reached when progress was pushed past 100, by success or a back action; no
				// message is queued, so the loop ends.
				mypro.setProgress(0);
				ApConfigureHelper.getInstance().stopApConfigure();
				ap_config.setBackgroundResource(R.drawable.bg_special_disease_circle);
			}
		}
	};

	/**
	 * Queued ticks are not removed here; setting progress to 200 makes the next one take the final
	 * branch instead of carrying on.
	 */
	public void go_back(View v) {
		progress = 200;				
		ApConfigureHelper.getInstance().stopApConfigure();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)&& event.getRepeatCount() == 0) {
			progress = 200;				
			ApConfigureHelper.getInstance().stopApConfigure();
			finish();
		}
		// Returns false for every key, so the event is not reported as consumed even after back
		// finishes the activity.
		return false;
	}

	/**
	 * The button toggles. It starts only when the SSID starts with "MyHome" and the name field is
	 * not empty, and a second press stops a running configure and removes its next tick, whether it
	 * waits as the runnable or as the delayed message.
	 */
	public class sendBroadcast implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			localWifiUtils.getConnectedInfo();
			if (localWifiUtils.getConnectedSSID()!= null) {
				ssid = localWifiUtils.getConnectedSSID().replace("\"", "");
			}

			if (ssid != null && ssid.startsWith("MyHome")&& editText_name.getText().toString().length() != 0) {
				// Reset before the start or stop branch runs, so a new run always counts from 0.
				progress = 0;
				localWifiUtils.getDhcpInfo();
				WifiUtils.getConnectedGateWay();

				String routerId = editText_name.getText().toString();
				String code = editText_code.getText().toString();

				// get AP status
				if (isApConfigure) {
					isApConfigure = false;
					mypro.setProgress(0);
					// Removing all callbacks and messages clears both the posted runnable and the
					// delayed message, ending the loop at once.
					updateBarHandler.removeCallbacksAndMessages(null);
					ap_config.setBackgroundResource(R.drawable.bg_special_disease_circle);
					ApConfigureHelper.getInstance().stopApConfigure();
				} else {
					ApConfigureHelper.getInstance().startApConfigure(AP_configure.this, routerId, code, mApConfigCallback);
					send_ssid = routerId;
					send_password = code;
					isApConfigure = true;
					// Posting the runnable begins the tick loop; the bar and button then show the
					// running state.
					updateBarHandler.post(updateThread);
					mypro.setVisibility(View.VISIBLE);
					ap_config.setBackgroundResource(R.drawable.bg_special_circle);
				}
			} else {
				// Even when the SSID check fails, a press still stops a running configure; only
				// when none is running does it show the Wi-Fi error.
				if (isApConfigure) {
					isApConfigure = false;
					mypro.setProgress(0);
					updateBarHandler.removeCallbacksAndMessages(null);
					ap_config.setBackgroundResource(R.drawable.bg_special_disease_circle);
					ApConfigureHelper.getInstance().stopApConfigure();
				} else {
					Toast.makeText(AP_configure.this,R.string.remind_wifiConnectedErr, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

}
