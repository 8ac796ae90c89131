/*
 * onCreate reads the extras, starts the picker at 0:00 and asks the device for any running delay;
 * showDelay copies that delay into the picker and toggle. delay_save turns hours and minutes into
 * seconds, sends the delay setting with a progress dialog shown, and only on a result of "0"
 * returns to the caller through backToCaller. Every other outcome dismisses the dialog and shows a
 * network-busy toast.
 */
package com.belbera.ismart.device_socket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.device_remote.RemoteSlaveUnit;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.telbevan.telbevan.util.JsonBuilder;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 延时设置: switches the socket on or off after hours:minutes (app_cmd 14, "dtm" in seconds, "on1"),
 * shows a running delay (29), and hands "DelayTime" (s) back to the FromActivity screen's onNewIntent.
 */
public class SocketDelayTimingActivity extends BaseCommonActivity {
	private static final String TAG = SocketDelayTimingActivity.class.getSimpleName();
	/**
	 * The id arrives under the extra "Did" but is sent back under "did".
	 */
	private String did, subDev, fromActivity;
	private TimePicker timePicker;
	private ToggleButton togBtn;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.socket_delay);
		((TextView) findViewById(R.id.toolbaridd)).setText(R.string.delay_title);
		Intent intent = getIntent();
		did = intent.getStringExtra("Did");
		subDev = intent.getStringExtra("subDev");
		fromActivity = intent.getStringExtra("FromActivity");
		timePicker = (TimePicker) findViewById(R.id.delay_picker);
		// The picker starts at 0:00; if no delay is running, showDelay leaves it there.
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(0);
		timePicker.setCurrentMinute(0);
		togBtn = (ToggleButton) findViewById(R.id.delay_on);
		// by default the delay switches the socket the other way
		togBtn.setChecked(!"1".equals(intent.getStringExtra("on")));

		// Only fills in the screen; a failure here is logged and the user just sees the defaults.
		request(RequestParamsHelper.getDelayTime(did, subDev, "0"), new ResponseCallBack() {

			@Override
			public void onSuccess(int flag, final JSONObject data) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDelay(data);
					}
				});
			}

			@Override
			public void onFailed(Exception e) {
				Lg.e(TAG, "getDelayTime-->" + e.getMessage());
			}
		});
	}

	public void go_back(View view) {
		finish();
	}

	public void delay_save(View view) {
		showProgressDialog();
		// Clearing focus commits a value still being typed into the picker before it is read.
		timePicker.clearFocus();
		// Hours and minutes become seconds; for example, 1:30 gives (1*60+30)*60 = 5400.
		final int delayTime = (timePicker.getCurrentHour() * 60 + timePicker.getCurrentMinute()) * 60;
		final String on1 = togBtn.isChecked() ? "1" : "0";
		request(RequestParamsHelper.delaySetting(did, subDev, on1, String.valueOf(delayTime)),
				new ResponseCallBack() {

					@Override
					public void onSuccess(int flag, final JSONObject data) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissProgressDialog();
								// Only a result of "0" counts as saved. A missing result reads as
								// an empty string through optString, so it takes the toast path.
								if ("0".equals(data.optString("result"))) {
									backToCaller(delayTime, on1);
								} else {
									ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_networkBusy);
								}
							}
						});
					}

					@Override
					public void onFailed(Exception e) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The failure path also dismisses the dialog, so the screen is
								// never left blocked.
								dismissProgressDialog();
								ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_networkBusy);
							}
						});
					}
				});
	}

	private void request(LinkedHashMap<String, Object> params, ResponseCallBack callBack) {
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did)
				.ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, new JsonBuilder(params).toString(), callBack);
	}

	private void showDelay(JSONObject data) {
		try {
			// dtm is in seconds and is split back into hours and minutes. For example, 5400 gives
			// 1:30, and 5430 also gives 1:30 because the leftover seconds are dropped.
			int dtm = data.getInt("dtm");
			// A dtm of zero or less leaves the picker at 0:00 and the toggle at its default.
			if (dtm > 0) {
				timePicker.setCurrentHour(dtm / 3600);
				timePicker.setCurrentMinute(dtm / 60 % 60);
				togBtn.setChecked("1".equals(data.getString("on1")));
			}
		} catch (JSONException e) {
			Lg.e(TAG, "showDelay-->" + e.getMessage());
		}
	}

	/** back to the screen that opened this one, with its own extras, as SocketActivity reads them */
	private void backToCaller(int delayTime, String on1) {
		// Any value of FromActivity other than "RemoteSlaveUnit", including a missing one, returns
		// to SocketActivity.
		Intent intent = new Intent(this, "RemoteSlaveUnit".equals(fromActivity) ? RemoteSlaveUnit.class
				: SocketActivity.class);
		// The original extras are copied first, so the puts below override any of them with the
		// same keys.
		intent.putExtras(getIntent());
		intent.putExtra("did", did);
		intent.putExtra("on1", on1);
		intent.putExtra("DelayTime", delayTime);
		// If the target screen is already in the task, the screens above it are finished and it
		// receives onNewIntent instead of a new instance being created.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		finish();
	}

	private void showProgressDialog() {
		// The dialog is built once and reused by later saves.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.delay_saving));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// Skips dismissing when the dialog was never shown or is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
}
