/*
 * Runs the pairing search for a slave unit. A press of the search button sends a pair request and
 * starts a progress ring that advances through a Handler, and a second press or the end of the
 * ring sends a cancel. If the pair reply has result "0", a background thread polls for the study
 * result every 2 s until isGetData turns true or 30 polls pass. A poll reply with wifi_cmd 6 opens
 * RemoteDeviceActivity for the found unit. The flags isSearch and isGetData and the counter
 * tickCount are shared by the button handlers, the ring loop, the request callbacks and the
 * polling thread.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.mining.app.zxing.view.RoundProgressBar;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteSlaveUnitSearch extends BaseCommonActivity {

	/**
	 * Taken from the launching intent; it is sent as the device id of every request and passed on
	 * to RemoteDeviceActivity.
	 */
	private String DID;
	private String ip;
	private String deviceId;
	/**
	 * True from a start press until a cancel press, onResume or a found unit; it decides whether
	 * the next press starts or cancels, and whether tick 101 sends a cancel.
	 */
	private boolean isSearch=false;
	/**
	 * Stop flag for the polling thread in getPair: startPair clears it, stopPair, a non-"0" pair
	 * reply or any poll reply sets it, and a study reply with Res 0 clears it again.
	 */
	private boolean isGetData=false;
	/**
	 * Ring position, 0 to 101 during a search; 200 is written to make the next tick leave the
	 * loop.
	 */
	private int tickCount;
	private RoundProgressBar mypro;
	private Button search_button;
	private static final String TAG = RemoteSlaveUnitSearch.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_slave_unit_search);
		Intent i=getIntent();
		DID=i.getStringExtra("DID");
		ip=i.getStringExtra("IP");
		deviceId=i.getStringExtra("deviceId");
		mypro=(RoundProgressBar) findViewById(R.id.progressBar1);
		search_button=(Button) findViewById(R.id.search_device);
		Log.i("cur","onCreate-->: "+ip);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Returning to this screen, for example from RemoteDeviceActivity, leaves the toggle idle,
		// so the next press starts a new search rather than cancelling.
		isSearch=false;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	/**
	 * Toggles the search. A second press cancels the pairing and removes the pending tick, whether
	 * it waits as the runnable or as the delayed message.
	 */
	public void search_device(View V)
	{
		if(isSearch)
		{
			isSearch=false;
			mypro.setProgress(0);
			updateBarHandler.removeCallbacksAndMessages(null);
			search_button.setBackgroundResource(R.drawable.bg_special_disease_circle);
			stopPair();
			
		}
		else
		{
			isSearch=true;
			// Reset before the first post, so the ring starts again from 1 even after a finished
			// or cancelled search.
			tickCount=0;
			mypro.setVisibility(View.VISIBLE);
			search_button.setBackgroundResource(R.drawable.bg_special_circle);
			startPair();
			System.out.println("\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d3\u00b4\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00df\u00b3\u00ef\u00bf\u00bd--------->>");
			updateBarHandler.post(updateThread);
			
		}

	}
	private void stopPair() {
		Lg.d(TAG, "------------stopPair()-----------");
		// Set first so the polling thread leaves its loop at its next check, because the empty
		// callbacks below ignore the cancel reply itself.
		isGetData = true;
		LinkedHashMap<String, Object> params = RequestParamsHelper
				.cancelRFPair(DID, deviceId);
		String param = new JsonBuilder(params).toString();

		// The request goes to the fixed Constant.DEVICE_IP and Constant.PATH1 rather than the ip
		// extra; ip is only logged and forwarded to RemoteDeviceActivity.
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
				.deviceId(DID).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1)
				.build();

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

	private void startPair() {
		Lg.d(TAG, "------------startPair()-----------");
		// Cleared before the request so a poll thread started by getPair can run; a failed request
		// starts no poll, while the ring keeps going until it times out.
		isGetData = false;
		LinkedHashMap<String, Object> params = RequestParamsHelper.rfPair(DID,
				deviceId);
		String param = new JsonBuilder(params).toString();

		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
				.deviceId(DID).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1)
				.build();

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

	public void go_back(View V)
	{
		// 200 makes the next tick of the ring take the stop branch instead of rescheduling; if
		// isSearch is still true, that tick also sends a cancel.
		tickCount=200;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press is handled, ending the ring like go_back. Returning
		// false in every case reports the key as not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)
				&& event.getRepeatCount() == 0) {
			tickCount=200;
			finish();
		}
		return false;
	}

	/**
	 * This handler and updateThread form the ring loop. Each message sets the progress and posts
	 * the runnable again, so the loop ends only when run() sends no message or Stop removes it.
	 */
	Handler updateBarHandler=new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			mypro.setProgress(msg.arg1);
			updateBarHandler.post(updateThread);

		}
	};

	/**
	 * Each tick adds one and sends its message 600 ms later, leaving the main thread free between
	 * ticks. A full ring of 100 ticks therefore takes at least 60 s, and on tick 101 the ring is
	 * reset and, unless a pairing ended the search, pairing is cancelled.
	 */
	Runnable updateThread=new Runnable(){
		@Override
		public void run() {
			System.out.println("----------Begin Thread");
			tickCount=tickCount+1;
			Message msg=updateBarHandler.obtainMessage();
			msg.arg1=tickCount;
			System.out.println("----------\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ca\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdi\u00ce\u00aa"+tickCount);
			if(tickCount<101)
			{
				updateBarHandler.sendMessageDelayed(msg, 600);
			}
			else
			{
				if(isSearch) stopPair();
				Log.i("cur","i=200: so stopPair");
				mypro.setProgress(0);
				search_button.setBackgroundResource(R.drawable.bg_special_disease_circle);
			}
			// Tick 100 still schedules its message above and also sends a cancel here whatever
			// isSearch is, so a full ring sends one cancel at tick 100 and, if isSearch is still
			// true, another at tick 101.
			if(tickCount==100)
			{
				stopPair();
			}
		}
	}; 

	private void getPair(JSONObject json) {
		// A null reply is ignored. A reply without a "result" key throws JSONException, which is
		// only printed, so no polling starts and isGetData stays false.
		if(json!=null)
		{
			try {
				if(json.getString("result").equals("0"))
				{
					new Thread(new Runnable(){
						@Override
						public void run() {
							// count bounds the loop at 30 polls, about 60 s with the 2 s sleep; it
							// is not raised when the sleep is interrupted, so that pass does not
							// count.
							int count = 0;
							// The request is built once and resent unchanged on every pass.
							LinkedHashMap<String, Object> params = RequestParamsHelper
									.getStudyResult(DID, deviceId, 1);					
							String param = new JsonBuilder(params).toString();
							DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
							.deviceId(DID).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1)
							.build();		
							while (isGetData == false && count < 30) {
								RequestHelper.getInstance().requestData(bean, param,
										new ResponseCallBack() {
											@Override
											public void onSuccess(int flag, JSONObject data) {
												onProbePairResult(data);
											}

											@Override
											public void onFailed(Exception e) {
											}
										});

								try {
									Thread.sleep(2000);
									count++;
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							
							}
						}
					}).start();
				}else{
					// Any result other than "0" stops polling before it starts, though the ring
					// keeps running.
					isGetData = true;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void onProbePairResult(JSONObject json) {
		if(json!=null)
		{
			// Set before the command is read, so any non-null reply stops polling unless
			// studyState clears the flag. For example, {"wifi_cmd":7,"Res":1} stops it and
			// {"wifi_cmd":7,"Res":0} keeps it running. A missing key throws after the flag is set,
			// so polling also stops.
			isGetData = true;
			try {

				int wifi_cmd=json.getInt("wifi_cmd");
				switch (wifi_cmd) {
				case 6:
					Lg.i(TAG, "\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c9\u00b9\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd--->");
					String subdev = json.getString("SubDev");
					String type = json.getString("type");
					onPairSuccess(type, subdev);

					break;
				case 7:

					studyState(json.getInt("Res"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	private void studyState(int Res) {
		switch (Res) {
		case 0:
			isGetData = false;
			break;

		default:
			break;

		}

	}

	private void onPairSuccess(String sub_type, String sub_Dev) {
		// A null type or sub-device opens nothing. A type outside "00" to "03" still starts
		// RemoteDeviceActivity, with only the four extras added below and no index, name or image.
		if(sub_type!=null&&sub_Dev!=null)
		{
			// Ends the ring loop at its next tick, without a cancel.
			isSearch=false;
			tickCount=200;
			Intent intent=new Intent(this,RemoteDeviceActivity.class);
			// Each known type gets an index, a display name and an image; for example, "01" sends
			// index 9 with the door name and the door_on image.
			if(sub_type.equals("03"))
			{
				Log.i("cur","onPairSuccess()->sub_type: "+sub_type+" "+System.currentTimeMillis());
				intent.putExtra("index", 11);
				intent.putExtra("RemoteName", getString(R.string.curtain_forbid));
				intent.putExtra("RemoteImage", R.drawable.curtain);

			}else if(sub_type.equals("00"))
			{
				intent.putExtra("index", 8);
				intent.putExtra("RemoteName", getString(R.string.socket_forbid));
				intent.putExtra("RemoteImage", R.drawable.socket_on);
			}else if(sub_type.equals("01"))
			{
				intent.putExtra("index", 9);
				intent.putExtra("RemoteName",getString(R.string.door_forbid));
				intent.putExtra("RemoteImage", R.drawable.door_on);
				Lg.v(TAG, "sub_Dev---" + sub_Dev);
			}else if(sub_type.equals("02"))
			{
				intent.putExtra("index", 10);
				Lg.v(TAG, "sub_Dev---" + sub_Dev);
				intent.putExtra("RemoteName","PIR");
				intent.putExtra("RemoteImage", R.drawable.pir_on);
			} 
			intent.putExtra("DID", DID);
			intent.putExtra("IP", ip);
			intent.putExtra("sub_type", sub_type);
			intent.putExtra("sub_Dev", sub_Dev);
			startActivity(intent);
		}
	}
}
