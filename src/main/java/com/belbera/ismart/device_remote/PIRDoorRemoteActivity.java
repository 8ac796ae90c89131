/*
 * Shows one sub-device's arming state as a toggle button and lets the user arm or disarm it. While
 * the screen is started, a background thread asks for the arming state every three seconds.
 * processAraming reads each reply, stores the state in isOn and posts message 100 or 200 to
 * mHandler, which redraws the button on the main thread. A click sends the opposite of isOn
 * through setArming, and the settings screen opened by socket_setting can return a new name for
 * the label.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.common.BaseActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PIRDoorRemoteActivity extends BaseActivity {
	
	private final static String TAG = PIRDoorRemoteActivity.class.getSimpleName();
	private String did;
	private String subDev;
	private String subType;
	private String name;
	private String ip;
	private String ver;
	private TextView tv_socketName;
	private ImageButton imgbtn_control;
	private boolean isControl = false;
	private boolean isStopCheck = false;
	/**
	 * Volatile because it is written on the main thread and read in the poll loop's condition.
	 */
	private volatile Thread checkThread;
	
	@Override
	public int setLayoutID() {
		return R.layout.activity_pir_door_remote;
	}

	@Override
	public void findViews() {
		imgbtn_control = (ImageButton) findViewById(R.id.device_control);
		tv_socketName = (TextView) findViewById(R.id.socket_name);
	}

	/**
	 * Last arming state reported by the device; it is written from the poll response callback and
	 * read on each click.
	 */
	private boolean isOn = false;
	@Override
	public void setListeners() {
		imgbtn_control.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// "0" disarms and "1" arms, chosen as the opposite of the last reported state; the
				// icon is drawn from isOn as it stands, and a later poll reply redraws it from the
				// device's state.
				setArming(isOn ? "0" : "1");
				setBackgroundColor(isOn);
			}
		});
	}
	
	private void setBackgroundColor(boolean isOn) {
		imgbtn_control.setBackgroundResource(isOn? R.drawable.device_on : R.drawable.device_off);
	}

	@Override
	public void init() {
		did = getIntent().getStringExtra("DID");
		ip = getIntent().getStringExtra("IP");
		subDev = getIntent().getStringExtra("sub_Dev");
		subType = getIntent().getStringExtra("sub_type");
		name = getIntent().getStringExtra("name");
		tv_socketName.setText(name);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Cleared before checkArming so the new poll thread's loop condition passes.
		isStopCheck = false;
		checkArming();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The poll thread stops at its next loop check, after at most one three-second sleep.
		isStopCheck = true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is the one socket_setting uses; only the label text is updated.
		if(1 == requestCode && resultCode == RESULT_OK && data != null) {
			tv_socketName.setText(data.getStringExtra("name"));
		}		
	}
	
	public void go_back(View v) {
		finish();
	}

	public void socket_setting(View v) {
		Intent intent = new Intent(PIRDoorRemoteActivity.this, PIRDoorSettingActivity.class);
		intent.putExtra("subDev", subDev);
		intent.putExtra("name", name);
		intent.putExtra("ver", ver);
		// The result comes back in onActivityResult with request code 1.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * Created on the main thread, so messages posted from response callbacks redraw the button
	 * there: 100 means disarmed and 200 armed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				setBackgroundColor(false);
				break;
			case 200:
				setBackgroundColor(true);
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Polls the arming state every 3 seconds on a background thread. The loop ends on the first
	 * check after onStop sets isStopCheck or a later onStart starts the next poll thread.
	 */
	private void checkArming() {
		checkThread = new Thread() {

			public void run() {
				// The request body and target are built once and reused for every poll.
				LinkedHashMap<String, Object> params = RequestParamsHelper
						.getArmingDisarming(did, subDev);
				String param = new JsonBuilder(params).toString();
				DeviceItemBean deviceItem = new DeviceItemBean.DeivceItemBuilder()
						.deviceId(did).ip(Constant.DEVICE_IP)
						.serverIp(Constant.PATH1).build();
				while(!isStopCheck && checkThread == this) {
					RequestHelper.getInstance().requestData(deviceItem, param, new ResponseCallBack() {
						
						@Override
						public void onSuccess(int flag, JSONObject data) {
							processAraming(data);
						}
						
						@Override
						public void onFailed(Exception arg0) {
							
						}
					});
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

		};
		checkThread.start();
	}
	
	private void setArming(String arming) {
		LinkedHashMap<String, Object> params = RequestParamsHelper
				.setArmingDisarming(did, subDev, arming);
		String param = new JsonBuilder(params).toString();
		DeviceItemBean deviceItem = new DeviceItemBean.DeivceItemBuilder()
				.deviceId(did).ip(Constant.DEVICE_IP)
				.serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(deviceItem, param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int flag, JSONObject data) {
				controlAraming(data);
			}
			
			@Override
			public void onFailed(Exception arg0) {
				
			}
		});
		
		
	}
		
	/**
	 * Only replies with wifi_cmd 56 are read. For example, a reply with arming 1 sets isOn true
	 * and posts 200, while arming 0 sets it false and posts 100.
	 */
	private void processAraming(JSONObject json) {
		try {
			if(json==null) return;
			if(json.getInt("wifi_cmd") != 56) return;
			if(json.getInt("arming") == 0) {
				isOn = false;
				mHandler.sendEmptyMessage(100);
			}else {
				isOn = true;
				mHandler.sendEmptyMessage(200);
			}
			// ver is read after the state, so a reply without it still updates the button before
			// the JSONException is caught; ver is then passed on to the settings screen.
			ver = json.getString("ver");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Accepts only wifi_cmd 55 replies and then just clears isControl; the button is not redrawn
	 * from this reply.
	 */
	private void controlAraming(JSONObject json) {
		try {
			if(json==null) return;
			if(json.getInt("wifi_cmd") != 55) return;
				isControl = false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
