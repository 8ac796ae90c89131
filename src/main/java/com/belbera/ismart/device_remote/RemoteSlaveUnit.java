/*
 * Shows one remote sub-device's switch screen: it reads the device and sub-device ids from the
 * intent, checks once whether the device is online (directly over its IP if one was passed,
 * otherwise through the server), and polls the device's status every three seconds on a background
 * thread. Each status reply is parsed into the shared string fields and turned into messages for
 * mHandler, which updates the on/off image, countdown clock, power and timer text on the main
 * thread. Tapping the central button sends a switch command while polling is paused. The timing,
 * settings and power buttons wait on a background thread until Tag becomes 1 before opening their
 * screens.
 */
package com.belbera.ismart.device_remote;

import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseActivity;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.device_socket.CustomDigitalClock;
import com.belbera.ismart.device_socket.PowerActivity;
import com.belbera.ismart.device_socket.SocketDelayTimingActivity;
import com.belbera.ismart.device_socket.TimingActivity;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSlaveUnit extends BaseActivity {
	private static final String TAG = RemoteSlaveUnit.class.getSimpleName();
	/**
	 * Last status read from the device: on is the switch state, dtm the countdown in seconds, pow
	 * the raw power value, on1 the countdown direction, on2 the timer action and ntm the timer
	 * text. Most start as "", but on2 and ver start as null.
	 */
	private String on = "", pow = "", on1 = "",on2,dtm = "", ntm = "",ver;
	private TextView pow_tv, timing_tv;
	private ImageButton power_image,device_control;
	private CustomDigitalClock remainTime;
	private String did,deviceId, subDev, ip;
	/**
	 * Stays 0 until the online check or a status reply with wifi_cmd "12" sets it to 1; any other
	 * wifi_cmd sets it to 2. delay() and every delayRunnable act only while it is 1.
	 */
	private int Tag;
	private TextView tv_socket_name;
	/**
	 * True while the "on" image is shown; set by mHandler 100/200, by the click handler and when
	 * the countdown ends.
	 */
	private boolean isImageChange;
	// 铃声
	private boolean mSoundOn = false;
	private MediaPlayer bell = null;
	/**
	 * Set in onDestroy so that any delayRunnable still waiting for Tag exits its loop.
	 */
	private boolean isDestory = false;
	private ProbeSwitchThread mInfoThread;
	private boolean isChinese;
	private ProgressDialog mProgressDialog;

	@Override
	public int setLayoutID() {
		return R.layout.remote_slave_unit;
	}

	@Override
	public void findViews() {
		pow_tv = (TextView) findViewById(R.id.text_power);
		timing_tv = (TextView) findViewById(R.id.text_time);
		tv_socket_name = (TextView) findViewById(R.id.socket_name);
		power_image = (ImageButton) findViewById(R.id.power_image);
		remainTime = (CustomDigitalClock) findViewById(R.id.count_down);
		device_control = (ImageButton) findViewById(R.id.device_control);
		device_control.setBackgroundResource(R.drawable.device_off);
		// 中央控制图标
		device_control.setClickable(false);
		device_control.setFocusable(false);
	
	}

	@Override
	public void setListeners() {
		device_control.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Runs 100 ms after the tap and toggles from the state currently shown, not from a
				// confirmed device state: if the "off" image is shown it sends "1", otherwise "0".
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (isImageChange) {
							controlSwitch(did, subDev, "0", "0");
							isImageChange = false;
							device_control.setBackgroundResource(R.drawable.device_off);
							if (mSoundOn) {
								SwitchSound.playMusic(bell, 0);
							}
						} else {
							controlSwitch(did, subDev, "1", "0");
							device_control.setBackgroundResource(R.drawable.device_on);
							if (mSoundOn) {
								SwitchSound.playMusic(bell, 0);
							}
							isImageChange = true;
						}}
						}, 100);
				
			}
		});
	
		
		power_image.setOnClickListener(power_listener);

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (bell != null) {
			bell.stop();
			bell.release();
			bell = null;
		}
		isDestory = true;
		stopProbe();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Delay in seconds from SocketDelayTimingActivity; -1 when the extra is missing. A
		// positive value restarts the countdown through message 800, and zero or less clears it.
		delayTime = intent.getIntExtra("DelayTime", -1);
		Log.e(TAG, "-------delayTime----1--->" + delayTime);
		if (delayTime > 0) {
			mHandler.sendEmptyMessage(800);
		} else {
			setdelayTime(0);
		}
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		// The lowercase "did" and "subDev" extras, when present, override "DID" and "sub_Dev".
		did = intent.getStringExtra("DID");
		if (intent.getStringExtra("did") != null) {
			did = intent.getStringExtra("did");
		}
		 ip = intent.getStringExtra("IP");
		subDev = intent.getStringExtra("sub_Dev");
		if (intent.getStringExtra("subDev") != null) {
			subDev = intent.getStringExtra("subDev");
		}
		String name = intent.getStringExtra("name");
		tv_socket_name.setText(name);
		deviceId = intent.getStringExtra("deviceId");

		// 音乐
		if (bell == null) {
			// Created only once and released in onDestroy.
			bell = SwitchSound.getSound(this, R.raw.drip);
		}
		// set volume
		SwitchSound.setVolume(this, AudioManager.STREAM_MUSIC);
		mSoundOn = SwitchSound.getSoundOn(this, false);
		// 判断当前的语言环境
		isChinese = "".equals(Locale.getDefault().getLanguage());

	}

	@Override
	protected void onStart() {
		super.onStart();
		// init runs on every onStart, so the extras are read again and the name label is reset
		// each time the screen comes back.
		this.init();
		// onStop drops the polling thread, so each start creates and starts a new one.
		startProbe();
		Lg.v(TAG, "" + ip);
		// A passed IP selects the direct local check; without one the server is asked.
		if (ip != null) {
			localCheckIsOnline(did, subDev);
		} else {
			netCheckIsOnline(did, subDev);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		stopProbe();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 matches the startActivityForResult call in socket_setting.
		if (requestCode == 0 && RESULT_OK == resultCode && data != null) {
			tv_socket_name.setText(data.getStringExtra("name"));
		}
	}

	public void timing(View V) {
		showPrograssDialog();
		// The dialog stays up until the device has been reported online (Tag 1). If that never
		// happens, the waiting thread only ends when the activity is destroyed.
		new Thread(new delayRunnable(new DoSomething() {

			@Override
			public void doSomthing() {
				dismissPrograssDialog();
				Intent intent = new Intent(RemoteSlaveUnit.this,TimingActivity.class);
				intent.putExtra("Did", did);
				intent.putExtra("subDev", subDev);
				intent.putExtra("IP", ip);
				startActivity(intent);
			}
		})).start();
		
	}

	// setting
	// 设置
	public void socket_setting(View view) {
		showPrograssDialog();
		new Thread(new delayRunnable(new DoSomething() {
			
			@Override
			public void doSomthing() {
				dismissPrograssDialog();
				Intent intent = new Intent(RemoteSlaveUnit.this,SlaveSettingActivity.class);
				intent.putExtra("Name", tv_socket_name.getText());
				intent.putExtra("subDev", subDev);
				intent.putExtra("Ver", ver);
				startActivityForResult(intent, 0);	
			}
		})).start();

	}

	// delay
	public void delay(View V) {
		// Taps are ignored until the device has been reported online.
		if (1 == Tag) {
			Intent intent = new Intent(this, SocketDelayTimingActivity.class);
			intent.putExtra("Did", did);
			intent.putExtra("IP", ip);
			intent.putExtra("on", on);
			intent.putExtra("subDev", subDev);
			intent.putExtra("FromActivity", TAG);
			startActivity(intent);
		}
	}
	// 显示加载框
	private void showPrograssDialog() {
		// Created on first use and reused afterwards.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.remind_getstateBusy));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}
	
	// 关闭加载框
	private void dismissPrograssDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	private void localCheckIsOnline(String did, String subdev) { 
		Time t=new Time();
		t.setToNow(); // 取得系统时间。 

		int year = t.year; 
		int month = t.month; 
		int date = t.monthDay; 
		int hour = t.hour; // 0-23 
		int minute = t.minute; 
		int second = t.second; 
		int day=t.weekDay;  
		// Builds year-MM-dd-HH-mm-ss-weekday. Time.month is zero-based, so month 0 with monthDay 5
		// gives "01-05". weekDay counts from Sunday as 0.
		String currTime = year+"-"+String.format("%1$02d", month + 1)+"-"+ String.format("%1$02d", date)+"-"+
		String.format("%1$02d", hour)+"-"+ String.format("%1$02d", minute)+"-"+
		String.format("%1$02d", second)+"-"+day;
			LinkedHashMap<String, Object> params = RequestParamsHelper.localCheckIsOnline(did, subdev,currTime);
			String param = new JsonBuilder(params).toString();
			//request data from local remote
			RequestHelper.getInstance().requestLocalData(ip, param, new ResponseCallBack() {
	
				@Override
				public void onSuccess(int flag, JSONObject object) {
					dismissPrograssDialog();
					try {
						// A result of "0" means online and sets Tag to 1 through msocketHandler;
						// any other result shows the offline toast.
						if (object.getString("result").equals("0")) {
							msocketHandler.sendEmptyMessage(100);
						} else {
							msocketHandler.sendEmptyMessage(200);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onFailed(Exception exception) {
					
				}
			});
		
	}

	private void netCheckIsOnline(String did, String subdev) { 
	
			// The server check uses the power-info request, with the same result handling as the
			// local check.
			LinkedHashMap<String, Object> params = RequestParamsHelper.getPowerInfoST(did, subdev);
			String param = new JsonBuilder(params).toString();
			RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {
	
				@Override
				public void onSuccess(int flag, JSONObject returnJson) {
					dismissPrograssDialog();
					Log.v(TAG, "------" + returnJson.toString());
					try {
						if (returnJson.getString("result").equals("0")) {
							msocketHandler.sendEmptyMessage(100);
	
						} else {
							msocketHandler.sendEmptyMessage(200);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	
				@Override
				public void onFailed(Exception exception) {
					dismissPrograssDialog();
				}
			});
			
		

	}

	private void controlSwitch(String did, String subdev, String on, String sk) {
		Lg.d(TAG, "-----------controlSwitch()--------------");
		// Polling is paused while the command is in flight. It is resumed on both success and
		// failure, so a failed request does not leave polling stopped.
		pauseProbe();
		LinkedHashMap<String, Object> params = RequestParamsHelper.controlSwitch(did, subdev, on, sk);
		String param = new JsonBuilder(params).toString();
		// The request goes to Constant.DEVICE_IP and the server path, not to the ip read from the
		// intent.
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int flag, JSONObject jsonObject) {
				onControlSwitch(jsonObject);
				restartProbe();
			}
			
			@Override
			public void onFailed(Exception exception) {
				restartProbe();
			}
		});
	}

	private void startProbe() {
		// A Java Thread can be started only once. stopProbe nulls the field so that a fresh thread
		// is built here, and the isAlive check skips start() on a thread already running.
		if (mInfoThread == null) {
			mInfoThread = new ProbeSwitchThread(did,subDev);
		}
		if (mInfoThread != null && !mInfoThread.isAlive()) {
			mInfoThread.start();
		}
		// Clears any pause left over from controlSwitch.
		mInfoThread.startProble();
	}
	
	private void stopProbe() {
		// Only sets a flag, so the old thread finishes its current sleep of up to 3 s before
		// exiting.
		if (mInfoThread != null && mInfoThread.isAlive()) {
			mInfoThread.stopRunnable();
		}
		mInfoThread = null;
	}
	
	private void pauseProbe() {
		if (mInfoThread != null && mInfoThread.isAlive()) {
			mInfoThread.stopProble();
		}
	}

	private void restartProbe() {
		if (mInfoThread != null && mInfoThread.isAlive()) {
			mInfoThread.startProble();
		}
	}

	/**
	 * Handles online-check results on the main thread: 100 marks the device usable, and 200 toasts
	 * that it is offline.
	 */
	private Handler msocketHandler = new Handler() {

		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 100:
				Tag = 1;
				break;
			case 200:
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_offline);
				break;

			}
		}
	};

	// 中央控制
	private Handler mHandler = new Handler() {
		// Codes: 100 on image, 200 off image, 300 countdown from dtm, 400 clear countdown, 500
		// power text, 600 timer text, 800 countdown from delayTime. Codes with no case here are
		// ignored.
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
			case 300:
				// While a countdown is running, the clock is only reset if it differs from dtm by
				// more than 2. With dtm "60", a distance of 59 is left alone, while 50 resets the
				// end to now plus 60000 ms.
				if (remainTime.getEndTime() > 0) {// 正在倒计时
					if (on1.equals("1")) {
						remainTime.setSwitch(true);
					} else if (on1.equals("0")) {
						remainTime.setSwitch(false);
					}

					long howTime = remainTime.getDistanceTime();
					long curTime = System.currentTimeMillis();
					if (Long.parseLong(dtm) - howTime <= 2
							&& howTime - Long.parseLong(dtm) <= 2) {
					} else {
						setdelayTime(Long.parseLong(dtm) * 1000 + curTime);
					}
				} else {
					long curTime = System.currentTimeMillis();
					setdelayTime(Long.parseLong(dtm) * 1000 + curTime);
				}

				break;

			case 400:
				setdelayTime(0);
				break;

			case 500:

				// Raw power is in tenths: "235" shows 23.5.
				pow_tv.setText(Integer.parseInt(pow) / 10.0F + "");

				break;

			case 600:

				// Both on2 branches set the same text; an empty ntm clears the label.
				timing_tv.setText(ntm);
				// 开关定时

				if (!TextUtils.isEmpty(ntm)) {
					if ("1".equals(on2)) {
						timing_tv.setText(ntm + "");
					} else if ("0".equals(on2)) {
						timing_tv.setText(ntm + "");
					}
				} else {
					timing_tv.setText("");
				}

				break;
				// 进入延时开启的时候调用
			case 800:
				Log.e(TAG, "-------delayTime----800--");
				Log.e(TAG, "-------delayTime----1--->" + delayTime);
				if (remainTime.getEndTime() > 0) {// 正在倒计时
					if (on1.equals("1")) {
						remainTime.setSwitch(true);
					} else if (on1.equals("0")) {
						remainTime.setSwitch(false);
					}

					long howTime = remainTime.getDistanceTime();
					long curTime = System.currentTimeMillis();
					// Same tolerance of 2 as message 300, but measured against the delay passed in
					// onNewIntent.
					if (delayTime - howTime <= 2 && howTime - delayTime <= 2) {
					} else {
						setdelayTime(delayTime * 1000 + curTime);
					}
				} else {
					long curTime = System.currentTimeMillis();
					setdelayTime(delayTime * 1000 + curTime);
				}

				break;
			}
		}
	};

	/**
	 * Called from the polling callback. It only stores the values and posts messages, so every
	 * view change happens on the main thread in mHandler.
	 */
	private void applyStatus(String on, String dtm, String pow, String ntm) {

		this.on = on; // 开关
		if (on != "") {
			if (on.equals("1")) {
				mHandler.sendEmptyMessage(100);
			} else if (on.equals("0")) {
				mHandler.sendEmptyMessage(200);
			}
		}

		this.dtm = dtm; // 倒计时
		if (!TextUtils.isEmpty(dtm)) {
			// A non-numeric dtm throws here. The exception is caught and logged by onProbeSwitch's
			// catch, and the remaining fields are skipped for that reply.
			if (Integer.parseInt(dtm) > 0) {
				mHandler.sendEmptyMessage(300);
			} else {
				mHandler.sendEmptyMessage(400);
			}
		}

		this.pow = pow; // 当前功率
		if (!TextUtils.isEmpty(pow)) {
			mHandler.sendEmptyMessage(500);
		}

		// A reply such as "08-30" is shown as "08:30".
		this.ntm = ntm.replace("-", ":"); // 开关定时时间
		if (ntm != "") {
			mHandler.sendEmptyMessage(600);
		}
	}

	private long delayTime;

	private void setdelayTime(long delayTime) {

		// Takes an absolute end time in milliseconds, and 0 clears the clock. The listener is
		// replaced on each call; when the time ends it only shows the "on" image and sends no
		// request.
		remainTime.setEndTime(delayTime);

		remainTime.setClockListener(new CustomDigitalClock.ClockListener() {

			@Override
			public void timeEnd() {
				device_control.setBackgroundResource(R.drawable.device_on);
				isImageChange = true;
			}

			@Override
			public void remainFiveMinutes() {
			}
		});

	}


	public void go_back(View V) {
		finish();
	}

	private void onControlSwitch(JSONObject result) {
		if (result == null) {
			return;
		}
		
		try {
			// Only reads the result; the image is set by the click handler and refreshed by the
			// next status reply.
			int addresult = result.getInt("result");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void onProbeSwitch(JSONObject addresult) {
		if (addresult != null) {
			mHandler.sendEmptyMessage(700);
			Lg.i(TAG, "-------onProbeSwitch-------"+addresult.toString());
			try {
				// wifi_cmd "12" is a status reply. When the onoff array has several entries, each
				// one overwrites the fields, so the last entry wins.
				String wifi_cmd = addresult.getString("wifi_cmd");
				if ("12".equals(wifi_cmd)) { //获取状态
					pow = addresult.getString("pow");  //当前功率
					ver = addresult.getString("ver");
					JSONArray jsonArray = addresult.getJSONArray("onoff");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						on = jsonObject.getString("on");
						dtm = jsonObject.getString("dtm");
						ntm = jsonObject.getString("ntm");
						on1 = jsonObject.getString("on1");
						on2 = jsonObject.getString("on2");
					}
					applyStatus(on, dtm, pow, ntm);
					Tag = 1;
				}else { // 开关控制
					
					// Any other reply sets Tag to 2, which blocks delay() and the waiting buttons
					// until the next status reply.
					Tag = 2;
				}
			} catch (Exception e) {
				Lg.e(TAG, "onProbeSwitch-->" + e.getMessage());
			}
		}
	}
	
	/**
	 * Polling loop with two flags: isStopProbe skips requests without ending the loop (used while
	 * a command is sent), and isStopRunnable ends the loop.
	 */
	private class ProbeSwitchThread extends Thread {
		private String did;
		private String subDev;
		boolean isStopProbe = false;
		boolean isStopRunnable = false;
		public ProbeSwitchThread(String did,String subDev) {
			this.did = did;
			this.subDev = subDev;
		}
		
		public void stopProble() {
			isStopProbe = true;
		}
		
		public void startProble() {
			isStopProbe = false;
		}
		
		public void stopRunnable() {
			isStopRunnable = true;
		}

		@Override
		public void run() {
			int count = 0;

			// One status request about every 3 s. Requests are asynchronous, so replies can arrive
			// out of step with the loop.
			while (!isStopRunnable) {
				if (count == 0 ) {
					Log.v(TAG, "-------probe--------"  );
				}
				count++;
				
				if (!isStopProbe) {
					Log.v(TAG, "-------probe--------" + count);
					
					LinkedHashMap<String, Object> params = RequestParamsHelper.getSocketStatus(did, subDev);
					String param = new JsonBuilder(params).toString();
					DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
					RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {

						@Override
						public void onSuccess(int flag, JSONObject jsonObject) {
							onProbeSwitch(jsonObject);
							Log.v(TAG, "-------probe--------" + jsonObject.toString());
						}

						@Override
						public void onFailed(Exception exception) {

						}
					});
				}
				try {
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					// An interrupt ends polling.
					break;
				}

			}
		}
	}
	

	/**
	 * Action run by delayRunnable once the device has been reported online.
	 */
	public interface DoSomething{
		public void doSomthing();
	}
	
	private View.OnClickListener power_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showPrograssDialog();
			new Thread(new delayRunnable(new DoSomething() {

				@Override
				public void doSomthing() {
					// Returns before dismissing, so the dialog stays shown if any id is missing.
					if (did == null || subDev == null || pow == null) {
						return;
					}
					dismissPrograssDialog();

					if (did != null && subDev != null && pow != null) {
						Intent intent = new Intent();
						intent.putExtra("did", did);
						intent.putExtra("IP", ip);
						intent.putExtra("subDev", subDev);
						intent.putExtra("currPow", pow);
						intent.setClass(RemoteSlaveUnit.this, PowerActivity.class);
						startActivity(intent);
					}
					
				}
			})).start();
			
			
			
		};

	};
	
	/**
	 * Spins on its own thread until Tag is 1, then runs the action once. If the activity is
	 * destroyed first, it exits without running the action.
	 */
	private class delayRunnable implements Runnable {
		private DoSomething action;
		public delayRunnable(DoSomething action){
			this.action = action;
		}
		
		@Override
		public void run() {
			while(!isDestory){
				if(Tag== 1){
					action.doSomthing();
					return;
				}
				
				
			}
		}
		
	}
	
}
