/*
 * Shows and controls one smart socket. It reads the device identifiers from the launching intent,
 * records the socket in a per-device table and loads its paired sub-devices into a list shared
 * with a DeviceAdapter. While the activity is started, a ProbeSwitchThread asks for the socket
 * status whenever three seconds have passed since the last command. Each reply goes through
 * onProbeSwitch into applyStatus, which posts numbered messages to mHandler so the button, power
 * reading, countdown and timing text change on the main thread. Tapping the button toggles the
 * relay through controlSwitch, a long press collects four spoken phrases into a stored voice
 * command, and pairing is started from the first list row and polled until a result arrives.
 */
package com.belbera.ismart.device_socket;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.DeviceAdapter;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_remote.RemoteSlaveUnit;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppression covers mHandler, an anonymous Handler subclass created during construction on
 * the main thread, which keeps a reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class SocketActivity extends BaseCommonActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = SocketActivity.class.getSimpleName();
	/**
	 * tv shows the device name, pow_tv the power reading, timing_tv the next timer time,
	 * mTimeOnOff whether that timer switches on or off, and mPowerUnit the unit label.
	 */
	private TextView tv, pow_tv, timing_tv, mTimeOnOff, mPowerUnit;
	private DeviceAdapter adapter = null;
	private List<DeviceItem> list = null;
	private Dialog dialog;
	private CustomDigitalClock remainTime;
	/**
	 * on, pow, on1, dtm and ntm hold the latest status values as fields because handler cases 300,
	 * 500 and 600 read them directly rather than from the message.
	 */
	private String on = "";
	private String pow = "";
	private String on1 = "";
	private String dtm = "";
	private String ntm = "";
	/**
	 * Delay in seconds from the "DelayTime" extra, or -1 when the extra is absent; case 900 turns
	 * it into an end time.
	 */
	private long delayTime;
	/**
	 * did is sent with every request and, with dashes removed, becomes tableName; subDev is reset
	 * to "00" on resume and after a deletion.
	 */
	private String did, name, code, ip, deviceId, subDev, path, tableName,
			ver,time_to_onOff;
	/**
	 * Starts at 0, becomes 1 after a status reply with wifi_cmd "12" or when a sub-device screen
	 * opens, and 2 after any other probe reply; delayRunnable and delay() act only once it is 1.
	 */
	private int Tag;
	private ProbeSwitchThread mProbeSwitchThread;
	/**
	 * Ends the pairing poll loop in getPair when true; startPair clears it and stopPair sets it.
	 */
	private boolean isGetData = false;
	private ImageButton device_control;
	/**
	 * isImageChange is true while the button is meant to show the on state, and the click handler
	 * chooses the command to send from it.
	 */
	private boolean isImageChange, mSoundOn;
	private ProgressDialog mProgressDialog;
	/**
	 * Set in onDestroy so that delayRunnable threads still waiting for Tag stop looping.
	 */
	private boolean isDestory = false;
	private MediaPlayer bell = null;
	
	/**
	 * Collects recognized phrases, each followed by a comma, while voicecount counts recognizer
	 * results up to four.
	 */
	StringBuilder stringBuilder;
	int voicecount = 0;

	/**
	 * The dialog is built once and reused, and a touch outside it does not close it.
	 */
	private void showPrograssDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.remind_getstateBusy));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}

	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	private void dismissPrograssDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * When true, onCreate performs a click on the switch button three seconds after creation.
	 */
	boolean fromvoice = false;

	/**
	 * Runs from both onCreate and onNewIntent. on1 keeps its previous value when the extra is
	 * missing. A positive delay posts message 900 to start the countdown, for example DelayTime 60
	 * gives an end time of now plus 60000 ms, while any other value clears the clock.
	 */
	private void processExtraData() {
		Intent intent = getIntent();
		if (intent.getStringExtra("on1") != null) {
			on1 = intent.getStringExtra("on1");
		}
		name = intent.getStringExtra("name");
		did = intent.getStringExtra("did");
		code = intent.getStringExtra("code");
		path = intent.getStringExtra("path");
		deviceId = intent.getStringExtra("deviceId");
		subDev = intent.getStringExtra("subDev");
		ip = intent.getStringExtra("IP");
		fromvoice = intent.getBooleanExtra("fromvoice", false);
		delayTime = intent.getIntExtra("DelayTime", -1);
		Log.e(TAG, "-------delayTime----1--->" + delayTime);
		if (delayTime > 0) {
			mHandler.sendEmptyMessage(900);
		} else {
			setdelayTime(0);
		}

		// With a null did, no table is created and tableName keeps its earlier value; a did of
		// "AB-12" gives table "AB12".
		if (did != null) {
			tableName = did.replace("-", "");
			SocketDeviceManager.createTable(this, tableName);
			SocketDeviceManager.AddSocket(getApplicationContext(), tableName,
					did, name, code);
		}
	}

	/**
	 * Constant.DEVICE_IP and DEVICE_ID are static, so they are saved here to survive a process
	 * restart and restored in onCreate.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("DEVICE_IP", Constant.DEVICE_IP);
		outState.putString("DEVICE_ID", Constant.DEVICE_ID);
		super.onSaveInstanceState(outState);
	}

	/**
	 * init() must run before processExtraData(), because processExtraData can call setdelayTime,
	 * which uses the remainTime view that init looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.socket);

		stringBuilder = new StringBuilder();

		TextView titleTextView = (TextView) findViewById(R.id.toolbaridd);
		titleTextView.setText(getResources().getString(
				R.string.socket_set_title));

		// Only non-empty saved values are restored, so a blank entry never overwrites a value
		// already set.
		if (savedInstanceState != null) {
			if (!TextUtils.isEmpty(savedInstanceState.getString("DEVICE_IP"))) {
				Constant.DEVICE_IP = savedInstanceState.getString("DEVICE_IP");
			}
			if (!TextUtils.isEmpty(savedInstanceState.getString("DEVICE_ID"))) {
				Constant.DEVICE_ID = savedInstanceState.getString("DEVICE_ID");
			}
		}
		Lg.d("test", "---onCreate---------DEVICE_IP--------------"
				+ Constant.DEVICE_IP);

		init();
		processExtraData();

		// The same list object is handed to the adapter, so later code edits it in place and then
		// calls notifyDataSetChanged.
		list = new ArrayList<>();
		List<DeviceItem> list1 = SocketDeviceManager.querySocketDevice(this,
				tableName);
		list.clear();
		list.addAll(list1);
		adapter = new DeviceAdapter(this, list, DeviceAdapter.RECT);
		Constant.PATH = path;
		isImageChange = true;

		device_control = (ImageButton) findViewById(R.id.device_control);
		device_control.setBackgroundResource(R.drawable.device_off);
		// Returning true consumes the long press, so no click or toggle follows the start of
		// speech recognition.
		device_control.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				googlevoiceon();
				return true;
			}
		});

		// By the time this runnable runs, the click listener below is attached, so the simulated
		// click toggles the relay just like a tap.
		if (fromvoice) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					device_control.performClick();
				}
			}, 3000);
		}

		device_control.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// After a 100 ms delay, the optional drip sound plays and the relay toggles: when
				// isImageChange is true it sends "0" and shows the off image, otherwise it sends
				// "1" and shows the on image. The image changes at once, and the next status poll
				// sets it to the reported state.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mSoundOn)
							SwitchSound.playMusic(bell, 0);
						if (isImageChange) {
							controlSwitch(did, subDev, "0", "0");
							isImageChange = false;
							device_control
									.setBackgroundResource(R.drawable.device_off);
						} else {
							controlSwitch(did, subDev, "1", "0");
							isImageChange = true;
							device_control
									.setBackgroundResource(R.drawable.device_on);
						}
					}
				}, 100);
			}
		});

		// The sound is loaded once here and released in onDestroy.
		if (bell == null)
			bell = SwitchSound.getSound(this, R.raw.drip);
		SwitchSound.setVolume(this, 3);
		mSoundOn = SwitchSound.getSoundOn(this, false);
	}

	private final int REQ_CODE_SPEECH_INPUT = 100;

	/**
	 * Every recognizer result raises voicecount, even when no data comes back. The first three
	 * phrases each prompt a repeat and restart recognition, and the fourth stores all four through
	 * addvoice and then resets. Saying "lamp on" four times stores "lamp on,lamp on,lamp on,lamp
	 * on,". Exceptions such as a missing result list are caught and printed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQ_CODE_SPEECH_INPUT:
			voicecount++;
			if (data != null) {
				try {
					ArrayList<String> result = data
							.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					if (result.get(0) != "") {

						String s = result.get(0);
						stringBuilder.append(s + ",");
						if (voicecount < 4) {
							Toast.makeText(getApplicationContext(),
									"Repeat same command", Toast.LENGTH_LONG)
									.show();
							googlevoiceon();

						} else {
							voicecount = 0;
							addvoice(stringBuilder.toString());
							stringBuilder.setLength(0);
						}
						Toast.makeText(getApplicationContext(),
								"" + result.get(0), Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			break;
		}
	}

	/**
	 * Asks for free-form recognition in the default locale with a 70 ms silence setting, and shows
	 * a toast when no activity can handle the request.
	 */
	private void googlevoiceon() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
				RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(
				RecognizerIntent.EXTRA_SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS,
				70);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());

		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
				getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);

		} catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(), "Not Supported",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Saves the phrase under this device's did and table together with its name and code.
	 */
	private void addvoice(String s) {
		SocketDeviceManager.AddvoiceCommand(getApplicationContext(), did,
				tableName, s, name, code);
	}

	/**
	 * Setting lastCommandTime first makes the probe thread wait three seconds before its next
	 * status request. The request goes out with the local device IP and the server path, and the
	 * reply is passed to onControlSwitch.
	 */
	private void controlSwitch(String did, String subdev, String on, String sk) {
		lastCommandTime = SystemClock.elapsedRealtime();
		Lg.d(TAG, "-----------controlSwitch()--------------");
		LinkedHashMap<String, Object> params = RequestParamsHelper
				.controlSwitch(did, subdev, on, sk);
		String param = new JsonBuilder(params).toString();
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
				.deviceId(did).ip(Constant.DEVICE_IP)
				.serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, param,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int flag, JSONObject data) {
						onControlSwitch(data);
					}

					@Override
					public void onFailed(Exception e) {
						e.printStackTrace();
					}
				});
	}

	/**
	 * A new poller starts only when none exists or the previous one was stopped, so two pollers
	 * never run at once. The thread keeps the did and subDev values it was given at this moment.
	 */
	private void probeSwitch(String did) {
		Lg.d(TAG, "-----------probeSwitch()--------------");
		if (mProbeSwitchThread == null || mProbeSwitchThread.isStopRunnable) {
			mProbeSwitchThread = new ProbeSwitchThread(did, subDev);
			mProbeSwitchThread.start();
		}
	}

	/**
	 * isGetData is set before the cancel request goes out, so the poll loop in getPair ends at its
	 * next check. The reply is ignored.
	 */
	private void stopPair() {
		Lg.d(TAG, "------------stopPair()-----------");
		isGetData = true;
		LinkedHashMap<String, Object> params = RequestParamsHelper
				.cancelRFPair(did, deviceId);
		String param = new JsonBuilder(params).toString();
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
				.deviceId(did).ip(Constant.DEVICE_IP)
				.serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, param,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int flag, JSONObject data) {
					}

					@Override
					public void onFailed(Exception e) {

					}
				});
	}

	/**
	 * Clearing isGetData lets the poll loop in getPair run, and updating lastCommandTime holds off
	 * status polling. A reply is handed to getPair.
	 */
	private void startPair() {
		lastCommandTime = SystemClock.elapsedRealtime();
		Lg.d(TAG, "------------startPair()-----------");
		isGetData = false;

		LinkedHashMap<String, Object> params = RequestParamsHelper.rfPair(did,
				deviceId);
		String param = new JsonBuilder(params).toString();

		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
				.deviceId(did).ip(Constant.DEVICE_IP)
				.serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, param,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int flag, JSONObject data) {
						getPair(data);
					}

					@Override
					public void onFailed(Exception e) {

					}
				});
	}

	/**
	 * Unlike the other requests, this one goes only to the server path through requestRemoteData,
	 * with no local IP. Its reply goes to getVersion.
	 */
	private void checkVersion(String did, String subdev) {
		Lg.d(TAG, "------------checkVersion-----------");
		LinkedHashMap<String, Object> params = RequestParamsHelper
				.getSoftVersion(did, subdev);
		String param = new JsonBuilder(params).toString();

		RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int flag, JSONObject data) {
						getVersion(data);
					}

					@Override
					public void onFailed(Exception e) {

					}
				});
	}

	/**
	 * Reloads the sub-devices from the table and marks each one online. Resetting subDev to "00"
	 * means pairing, which requires "00", and the screens opened from here address the main unit.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		List<DeviceItem> list1 = SocketDeviceManager.querySocketDevice(this,
				tableName);
		list.clear();
		list.addAll(list1);
		for (int i = 0; i < list.size(); i++) {
			list.get(i).setOnline(true);
		}
		subDev = "00";
		if (!TextUtils.isEmpty(name)) {
			tv.setText(name);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Registers the home-key receiver, restarts the poller if the receiver stopped it, reopens the
	 * socket to Constant.DEVICE_IP and asks for the version. The local name shadows the field.
	 * Because onResume runs next and sets the intent's name when it is non-empty, the stored name
	 * remains only when the intent gave none.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		probeSwitch(did);
		RequestHelper.getInstance().createSocket(Constant.DEVICE_IP);
		Lg.d("test", "-------------DEVICE_IP--------------"
				+ Constant.DEVICE_IP);
		Lg.d("test", "-------------DEVICE_ID--------------"
				+ Constant.DEVICE_ID);
		Lg.d("test",
				"-------------ip--- online-----------"
						+ RequestHelper.getInstance().isLocalConnected());
		checkVersion(did, subDev);

		String name = SocketDeviceManager.queryDeviceName(getApplicationContext(), Constant.DEVICE_ID);
		if (name != null)
			tv.setText(name);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Releases the sound, sets isDestory so waiting delayRunnable threads exit, and stops the
	 * poller.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHomeKeyEventReceiver);

		if (bell != null) {
			bell.stop();
			bell.release();
			bell = null;
		}

		isDestory = true;

		if (mProbeSwitchThread != null) {
			mProbeSwitchThread.stopRunnable();
		}
	}

	/**
	 * setIntent must come first so that processExtraData reads the new extras rather than the old
	 * ones.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		processExtraData();
	}
	
	/**
	 * When the system closes dialogs because the home key or the recent-apps key was pressed, this
	 * stops the poller and releases the socket. onStart later starts a fresh poller because the
	 * stopped thread reports isStopRunnable.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// home key
					if (mProbeSwitchThread != null) {
						mProbeSwitchThread.stopRunnable();
					}
					RequestHelper.getInstance().releaseSocket();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// long home key
					if (mProbeSwitchThread != null) {
						mProbeSwitchThread.stopRunnable();
					}
					RequestHelper.getInstance().releaseSocket();
				}
			}
		}
	};

	/**
	 * Turns a status reply into handler messages. on "1" gives 100 and "0" gives 200. A dtm above
	 * 0 gives 300 and any other number gives 400. A non-empty pow gives 500, and ntm always gives
	 * 600 after dashes become colons, so "08-30" shows as "08:30". A non-numeric dtm throws, and
	 * the exception is caught in onProbeSwitch.
	 */
	private void applyStatus(String on, String dtm, String pow, String ntm,String version) {
		ver = version;
		this.on = on;
		if (on != "") {
			if (on.equals("1")) {// 正在使用
				mHandler.sendEmptyMessage(100);
			} else if (on.equals("0")) {// 设备空闲
				mHandler.sendEmptyMessage(200);
			}
		}

		this.dtm = dtm;
		if (!TextUtils.isEmpty(dtm)) {
			if (Integer.parseInt(dtm) > 0) {
				mHandler.sendEmptyMessage(300);
			} else {
				mHandler.sendEmptyMessage(400);
			}
		}

		this.pow = pow;
		if (!TextUtils.isEmpty(pow)) {
			mHandler.sendEmptyMessage(500);
		}

		this.ntm = ntm.replace("-", ":");
		if (ntm != null) { // an empty ntm clears the text (case 600)
			mHandler.sendEmptyMessage(600);
		}
	}

	/**
	 * Bound to the main looper, so view updates requested from network callbacks and worker
	 * threads happen here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				device_control.setBackgroundResource(R.drawable.device_on);
				isImageChange = true;
				break;
			case 200:
				device_control.setBackgroundResource(R.drawable.device_off);
				isImageChange = false;
				break;
			// If a countdown is already running and dtm is within 2 of the clock's
			// getDistanceTime(), the clock is left alone so each poll does not restart it.
			// Otherwise the end time becomes now plus dtm seconds, so dtm "120" gives now plus
			// 120000 ms.
			case 300:
				if (remainTime.getEndTime() > 0) { 
					if (on1.equals("1")) {
						remainTime.setSwitch(true); 
					} else if (on1.equals("0")) {
						remainTime.setSwitch(false); 
					}

					long distanceTime = remainTime.getDistanceTime();
					long curTime = System.currentTimeMillis();
					if (Long.parseLong(dtm) - distanceTime <= 2
							&& distanceTime - Long.parseLong(dtm) <= 2) {
						return;
					}
					setdelayTime(Long.parseLong(dtm) * 1000 + curTime);
				} else {
					long curTime = System.currentTimeMillis();
					setdelayTime(Long.parseLong(dtm) * 1000 + curTime);
				}
				break;
			case 400:
				setdelayTime(0);
				break;
			// pow is reported in tenths, so "235" is shown as "23.5".
			case 500:
				pow_tv.setText(String.valueOf(Integer.parseInt(pow) / 10f));
				mPowerUnit.setText(R.string.powerUnit);
				break;
			// time_to_onOff picks the label, "1" for on and "0" for off, and an empty ntm clears
			// the label.
			case 600:
				timing_tv.setText(ntm);
				if (!TextUtils.isEmpty(ntm)) {
					if("1".equals(time_to_onOff)) {
						mTimeOnOff.setText(R.string.time_to_on);
					} else if("0".equals(time_to_onOff)) {
						mTimeOnOff.setText(R.string.time_to_off);
					}
				} else {
					mTimeOnOff.setText("");
				}
				break;
			// arg1 carries the list row, whose serial number and name are passed to the sub-device
			// screen.
			case 700:
				Tag = 1;
				int pos = msg.arg1;
				Intent intent = new Intent(SocketActivity.this,
						RemoteSlaveUnit.class);
				intent.putExtra("did", did);
				intent.putExtra("subDev", list.get(pos).getSerialNumber());
				intent.putExtra("IP", ip);
				intent.putExtra("name", list.get(pos).getName());
				startActivity(intent);
				break;
			case 800:
				ToastUtils.showToastShortOnce(getApplicationContext(),R.string.remind_offline);
				break;
			// Works like case 300 but uses the intent's delayTime. Falling through into default
			// has no effect because default only breaks.
			case 900:
				if (remainTime.getEndTime() > 0) {
					if (on1.equals("1")) {
						remainTime.setSwitch(true);
					} else if (on1.equals("0")) {
						remainTime.setSwitch(false);
					}
					long distanceTime = remainTime.getDistanceTime();
					long curTime = System.currentTimeMillis();
					if (delayTime - distanceTime <= 2
							&& distanceTime - delayTime <= 2) {
						return;
					}
					setdelayTime(delayTime * 1000 + curTime);

				} else {
					long curTime = System.currentTimeMillis();
					setdelayTime(delayTime * 1000 + curTime);
				}
			default:
				break;
			}
		};
	};
	/**
	 * Shared by the command methods and the probe thread, and each command or poll sets it to the
	 * current time.
	 */
	private long lastCommandTime = 0;

	/**
	 * Checks the clock every 100 ms and sends a status request once more than 3000 ms have passed
	 * since the last command or poll. Because a poll resets lastCommandTime itself, requests go
	 * out about every three seconds while no commands are sent. An interrupt ends the loop.
	 */
	private class ProbeSwitchThread extends Thread {
		boolean isStopRunnable = false;
		private String did;
		private String subDev;

		public ProbeSwitchThread(String did, String subDev) {
			this.did = did;
			this.subDev = subDev;
		}

		public void stopRunnable() {
			isStopRunnable = true;
		}

		@Override
		public void run() {
			while (!isStopRunnable) {
				// 距上次发命令超过3秒时请求一次设备状态
				if (SystemClock.elapsedRealtime() - lastCommandTime > 3000) {
					lastCommandTime = SystemClock.elapsedRealtime();
					LinkedHashMap<String, Object> params = RequestParamsHelper
							.getSocketStatus(did, subDev);
					String param = new JsonBuilder(params).toString();
					DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
							.deviceId(did).ip(Constant.DEVICE_IP)
							.serverIp(Constant.PATH1).build();
					RequestHelper.getInstance().requestData(bean, param,
							new ResponseCallBack() {

								@Override
								public void onSuccess(int flag, JSONObject data) {
									onProbeSwitch(data);
								}

								@Override
								public void onFailed(Exception e) {

								}
							});
				}
				try {
					Thread.sleep(100); // polls the clock, not the CPU
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	public void go_back(View V) {
		finish();
	}

	/**
	 * Shows the progress dialog and then, on a worker thread, waits until a status reply has set
	 * Tag to 1 before opening the timing screen.
	 */
	public void timing(View V) {
		showPrograssDialog();
		new Thread(new delayRunnable(new DoSomething() {

			@Override
			public void doSomthing() {
				dismissPrograssDialog();
				Intent intent = new Intent();
				intent.putExtra("Did", did);
				intent.putExtra("path", path);
				intent.putExtra("subDev", subDev);
				intent.putExtra("IP", ip);
				intent.setClass(SocketActivity.this, TimingActivity.class);
				startActivity(intent);
			}
		})).start();
	}

	/**
	 * Passes the last power reading as currPow, and opens PowerActivity only when did, subDev and
	 * pow are all non-null.
	 */
	public void energy_usage(View view) {
		showPrograssDialog();
		new Thread(new delayRunnable(new DoSomething() {

			@Override
			public void doSomthing() {
				if ((did != null) && (subDev != null) && (pow != null)) {
					dismissPrograssDialog();
					Intent intent = new Intent();
					intent.putExtra("path", path);
					intent.putExtra("did", did);
					intent.putExtra("IP", ip);
					intent.putExtra("subDev", subDev);
					intent.putExtra("currPow", pow);
					intent.setClass(SocketActivity.this, PowerActivity.class);
					startActivity(intent);
				}
			}
		})).start();
	}

	/**
	 * ver comes from the last status reply and is null until one arrives.
	 */
	public void socket_setting(View view) {
		showPrograssDialog();
		new Thread(new delayRunnable(new DoSomething() {

			@Override
			public void doSomthing() {
				dismissPrograssDialog();
				Intent intent = new Intent();
				intent.putExtra("Name", name);
				intent.putExtra("Did", did);
				intent.putExtra("IP", ip);
				intent.putExtra("Code", code);
				intent.putExtra("Ver", ver);
				intent.putExtra("subDev", subDev);
				intent.putExtra("Path", path);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("FromActivity", "SocketActivity");
				intent.setClass(SocketActivity.this, SocketSetting.class);
				startActivity(intent);
			}
		})).start();
	}

	/**
	 * The callback that delayRunnable runs once on its worker thread.
	 */
	public interface DoSomething {
		void doSomthing();
	}

	/**
	 * Checks Tag every 50 ms and runs the task once as soon as Tag is 1. If that never happens, it
	 * loops until onDestroy sets isDestory.
	 */
	private class delayRunnable implements Runnable {
		private DoSomething task;

		public delayRunnable(DoSomething task) {
			this.task = task;
		}

		@Override
		public void run() {
			while (!isDestory) {
				if (Tag == 1) {
					task.doSomthing();
					break;
				}
				try {
					Thread.sleep(50); // waits for the first status without spinning
				} catch (InterruptedException e) {
					break;
				}
			}
		}
	}

	/**
	 * Unlike the other buttons, this one does not wait: it does nothing until a status reply has
	 * set Tag to 1.
	 */
	public void delay(View V) {
		if (Tag == 1) {
			dismissPrograssDialog();
			Intent intent = new Intent(SocketActivity.this,
					SocketDelayTimingActivity.class);
			intent.putExtra("Did", did);
			intent.putExtra("IP", ip);
			intent.putExtra("path", path);
			intent.putExtra("on", on);
			intent.putExtra("code", code);
			intent.putExtra("deviceId", deviceId);
			intent.putExtra("subDev", subDev);
			intent.putExtra("FromActivity", TAG);
			intent.putExtra("name", name);
			startActivity(intent);
		}
	}

	/**
	 * Row 0 with serial "000000" is the pairing entry, and pairing starts only while subDev is
	 * "00". For any other row, a local connection opens the sub-device screen at once. Otherwise
	 * the server is asked for the sub-device's power info, and the screen opens only on result
	 * "0"; any other result or a failure shows the offline toast, and a null reply shows the
	 * network-busy toast.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, final int position,
			long arg3) {
		if (position == 0 && list.get(position).getSerialNumber().equals("000000")) {
			if (subDev.equals("00")) {
				startPair();
				dialog.show();
			}
		} else {
			if (RequestHelper.getInstance().isLocalConnected()) {
				Message msg = mHandler.obtainMessage(700, position, 0);
				mHandler.sendMessage(msg);
			} else {
				showPrograssDialog();
				LinkedHashMap<String, Object> params = RequestParamsHelper
						.getPowerInfoST(did, list.get(position)
								.getSerialNumber());
				String param = new JsonBuilder(params).toString();
				RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {
					@Override
					public void onSuccess(int flag, JSONObject data) {
						dismissPrograssDialog();
						try {
							if (data != null) {
								if (data.getString("result").equals("0")) {
									Message msg = mHandler.obtainMessage(700, position, 0);
									mHandler.sendMessage(msg);
								} else {
									mHandler.sendEmptyMessage(800);
									}
							}else{
								SocketActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ToastUtils.showToastShortOnce(getApplicationContext(),R.string.remind_networkBusy);
									}
								});
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailed(Exception e) {
						dismissPrograssDialog();
						mHandler.sendEmptyMessage(800);
					}
				});
			}
		}
	}

	/**
	 * Row 0 cannot be deleted, and returning true keeps the long press from also counting as a
	 * click.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
			final int position, long arg3) {
		if (position != 0) {
			showDeleteDialog(position);
		}
		return true;
	}

	/**
	 * 弹出是否删除设备的提示框
	 */
	private void showDeleteDialog(final int position) {
		new AlertDialog.Builder(this).setTitle("")
				.setMessage("")
				.setPositiveButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除数据库中指定设备
						SocketDeviceManager.deleteSocketDevice(
								SocketActivity.this, list.get(position)
										.getSerialNumber(), tableName);
						// 删除列表中指定设备
						list.remove(position);
						subDev = "00";
						adapter.notifyDataSetChanged();
					}
				}).setNegativeButton("", null).show();
	}

	/**
	 * The pairing dialog cannot be cancelled, so it closes only through its button, which cancels
	 * pairing, or through a pairing result.
	 */
	private void init() {
		tv = (TextView) findViewById(R.id.socket_name);
		pow_tv = (TextView) findViewById(R.id.text_power);
		timing_tv = (TextView) findViewById(R.id.text_time);
		mTimeOnOff = (TextView) findViewById(R.id.time_to_onOff);
		mTimeOnOff.setText("");
		mPowerUnit = (TextView) findViewById(R.id.power_unit);
		remainTime = (CustomDigitalClock) findViewById(R.id.count_down);

		dialog = new AlertDialog.Builder(this).setTitle("").setCancelable(false)
				.setMessage("")
				.setNegativeButton("", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						stopPair();
					}
				}).create();
	}

	/**
	 * The argument is an end time in epoch milliseconds, and callers pass 0 when there is no
	 * delay. The listener callbacks do nothing.
	 */
	private void setdelayTime(long delayTime) {
		remainTime.setEndTime(delayTime);
		remainTime.setClockListener(new CustomDigitalClock.ClockListener() {

			@Override
			public void timeEnd() {
			}

			@Override
			public void remainFiveMinutes() {
			}
		});
	}

	/**
	 * A wifi_cmd of "12" is a status reply. When the onoff array has several entries, only the
	 * last one's values are kept. A missing key throws before Tag is set, so Tag stays as it was
	 * and the error is logged.
	 */
	private void onProbeSwitch(JSONObject addresult) {
		if (addresult != null) {
			Lg.i(TAG, "-------onProbeSwitch-------" + addresult.toString());
			try {
				String wifi_cmd = addresult.getString("wifi_cmd");
				if ("12".equals(wifi_cmd)) {// 状态请求的回应
					String version = addresult.getString("ver");
					pow = addresult.getString("pow");
					JSONArray jsonArray = addresult.getJSONArray("onoff");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						on = item.getString("on");
						dtm = item.getString("dtm");
						ntm = item.getString("ntm");
						on1 = item.getString("on1");
						time_to_onOff = item.getString("time_to_onOff");
					}
					Tag = 1;
					applyStatus(on, dtm, pow, ntm,version);
				} else{
					Tag = 2;
				}
			} catch (Exception e) {
				Lg.e(TAG, "onProbeSwitch-->"+e.getMessage());
			}
		}
	}

	/**
	 * Only the result code is checked. The button image was already changed in the click handler,
	 * and the next poll shows the real state.
	 */
	private void onControlSwitch(JSONObject json) {
		if (json != null) {
			try { 
				int result = json.getInt("result");
				if (result != 0) {
					Lg.e(TAG, "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * On result "0", a worker thread asks for the pairing result every 3 s, up to 30 times or
	 * about 90 s, and stops once isGetData becomes true. Any other result sets isGetData so
	 * nothing is polled.
	 */
	private void getPair(JSONObject json) {
		if (json != null) {
			try {
				if (json.getString("result").equals("0")) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							int count = 0;
							lastCommandTime = SystemClock.elapsedRealtime();
							LinkedHashMap<String, Object> params = RequestParamsHelper
									.getStudyResult(did, deviceId, RequestParamsHelper.TYPE_IR);
							String param = new JsonBuilder(params).toString();
							DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
									.deviceId(did).ip(Constant.DEVICE_IP)
									.serverIp(Constant.PATH1).build();
							while (!isGetData && count < 30) {
								RequestHelper.getInstance().requestData(bean,
										param, new ResponseCallBack() {

											@Override
											public void onSuccess(int flag,
													JSONObject data) {
												onProbePairResult(data);
											}

											@Override
											public void onFailed(Exception e) {
											}
										});

								try {
									Thread.sleep(3000);
									count++;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}
					}).start();
				} else {
					isGetData = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Any non-null reply sets isGetData and ends the poll loop, unless studyState sets it back.
	 * wifi_cmd 6 reports a paired sub-device and 7 reports a study state.
	 */
	private void onProbePairResult(JSONObject json) {
		if (json != null) {
			isGetData = true;
			try {
				int wifi_cmd = json.getInt("wifi_cmd");
				switch (wifi_cmd) {
				case 6:
					String subdev = json.getString("SubDev");// 从机号
					String type = json.getString("type");
					onPairSuccess(type, subdev);
					break;
				case 7:
					int res = json.getInt("Res");
					studyState(res);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Res 0 clears isGetData so polling continues, 1 and 2 close the dialog, and 3 closes it and
	 * cancels pairing.
	 */
	private void studyState(int Res) {
		switch (Res) {
		case 0:
			isGetData = false;
			break;
		case 1:
			dialog.dismiss();
			break;
		case 2:
			dialog.dismiss();
			break;
		case 3:
			dialog.dismiss();
			stopPair();
			break;
		default:
		}
	}

	private void getVersion(JSONObject json) {
		if (json != null) {
			try {
				json.getInt("wifi_cmd");
				json.getInt("");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Locking the list keeps additions from network threads apart. A sub-device is added only when
	 * its serial number is not already listed, and each type from "00" to "03" maps to its own
	 * name string and stored type code, "8" to "11". For example, SubDev "A1" with type "02" is
	 * added as a pir entry with code "10", while unknown types add nothing. Pairing is then
	 * cancelled, and the dialog and list update on the main thread.
	 */
	private void onPairSuccess(String sub_type, String sub_Dev) {
		synchronized (list) {
			int pos = -1;
			for (int i = 0; i < list.size(); i++) {
				if (sub_Dev.equals(list.get(i).getSerialNumber())) {
					pos = i;
					break;
				}
			}
			if (-1 == pos) {
				if ("00".equals(sub_type)) {
					DeviceItem device = new DeviceItem(sub_Dev,
							getString(R.string.socket_forbid), "123456");
					list.add(device);
					list.get(list.size() - 1).setOnline(true);
					// 向数据库中添加该设备
					SocketDeviceManager.addSocketDevice(this, sub_Dev, getString(R.string.socket_forbid), "123456", "8", tableName);
				} else if ("01".equals(sub_type)) {
					DeviceItem device = new DeviceItem(sub_Dev,
							getString(R.string.door_forbid), "123456");
					list.add(device);
					list.get(list.size() - 1).setOnline(true);
					// 向数据库中添加该设备
					SocketDeviceManager.addSocketDevice(this, sub_Dev, getString(R.string.door_forbid), "123456", "9", tableName);
				} else if ("02".equals(sub_type)) {
					DeviceItem device = new DeviceItem(sub_Dev,
							getString(R.string.pir), "123456");
					list.add(device);
					list.get(list.size() - 1).setOnline(true);
					// 向数据库中添加该设备
					SocketDeviceManager.addSocketDevice(this, sub_Dev, getString(R.string.pir), "123456", "10", tableName);
				} else if ("03".equals(sub_type)) {
					DeviceItem device = new DeviceItem(sub_Dev,
							getString(R.string.curtain_forbid), "123456");
					list.add(device);
					list.get(list.size() - 1).setOnline(true);
					// 向数据库中添加该设备
					SocketDeviceManager.addSocketDevice(this, sub_Dev, getString(R.string.curtain_forbid), "123456", "11", tableName);
				}
			}

			stopPair();

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dialog.dismiss();
					adapter.notifyDataSetChanged();
				}
			});

		}
	}
}
