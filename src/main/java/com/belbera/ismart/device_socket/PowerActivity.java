/*
 * onCreate shows the power passed in as currPow and builds two tiles, month at index 0 and total
 * at index 1. onStart sends the first request. Each reply reaches showReply on the UI thread,
 * which updates the views and then sends the next request: the power reply triggers the total
 * request, and the total reply triggers the month request. The chain stops at the month reply, at
 * a failed request, or at a malformed reply.
 */
package com.belbera.ismart.device_socket;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.PowerAdapter;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.telbevan.telbevan.util.JsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电量统计: the socket's current power (app_cmd 16, "pow" in 0.1 W), its total energy (17) and this
 * month's energy (28), both "eng" in Wh. One request after the other: the SDK keeps only the
 * newest of the requests waiting for the device.
 */
public class PowerActivity extends BaseCommonActivity {
	private static final String TAG = PowerActivity.class.getSimpleName();
	private String did, subDev;
	private TextView powTv;
	/**
	 * Backs the grid; showReply writes to these items by position, so the order set in onCreate
	 * must match.
	 */
	private List<DeviceItem> list;
	private PowerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.power);
		((TextView) findViewById(R.id.toolbaridd)).setText(R.string.power_title);
		Intent intent = getIntent();
		did = intent.getStringExtra("did");
		subDev = intent.getStringExtra("subDev");
		powTv = (TextView) findViewById(R.id.power_current);
		showPower(intent.getStringExtra("currPow"));

		list = new ArrayList<DeviceItem>();
		// Must stay at index 0, because showReply writes the month energy to item 0 and the total
		// to item 1.
		list.add(new DeviceItem(getString(R.string.power_month), R.drawable.socket_on, 0));
		list.add(new DeviceItem(getString(R.string.power_total), R.drawable.socket_on, 1));
		adapter = new PowerAdapter(this, list, PowerAdapter.MONTHLY);
		((GridView) findViewById(R.id.power_grid)).setAdapter(adapter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Placed in onStart, so every return to the screen starts the whole request chain again.
		request(RequestParamsHelper.getPowerInfo(did, subDev));
	}

	/**
	 * Requests energy from the first of the current month up to today. For example, on the 17th
	 * the range runs from the 1st to the 17th of the same month. The US locale keeps the digits
	 * ASCII.
	 */
	private void requestMonth() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		Calendar cal = Calendar.getInstance();
		String today = format.format(cal.getTime());
		// Today is formatted before this line moves the calendar back to the 1st; swapping the two
		// steps would make both dates the 1st.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		String phoneCode = null;
		try {
			// Without phone-state permission this throws SecurityException. phoneCode then stays
			// null and is still passed to the request.
			phoneCode = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			Lg.e(TAG, "no phone code: " + e.getMessage());
		}
		request(RequestParamsHelper.getEnergeData0toData1(did, phoneCode,
				format.format(cal.getTime()), today));
	}

	public void go_back(View view) {
		finish();
	}

	private void request(LinkedHashMap<String, Object> params) {
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did)
				.ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, new JsonBuilder(params).toString(),
				new ResponseCallBack() {

					@Override
					public void onSuccess(int flag, final JSONObject data) {
						// Posted to the UI thread because showReply changes views and notifies the
						// adapter.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showReply(data);
							}
						});
					}

					@Override
					public void onFailed(Exception e) {
						// A failure is only logged, so the rest of the chain never runs and the
						// tiles keep their last text.
						Lg.e(TAG, "request failed: " + e.getMessage());
					}
				});
	}

	private void showReply(JSONObject data) {
		try {
			int wifi_cmd = data.getInt("wifi_cmd");
			if (wifi_cmd == 16) {
				showPower(data.getString("pow"));
				// Sent only after the power reply, because the device keeps only the newest
				// waiting request and sending both at once would drop one.
				request(RequestParamsHelper.getPowerByImei(did, subDev));
			} else if (wifi_cmd == 17 || wifi_cmd == 28) {
				int label = wifi_cmd == 28 ? R.string.power_month : R.string.power_total;
				// eng is in Wh and is divided by 1000. For example, eng 2500 gives 2.5 in the
				// power_energy text for the month or total tile.
				list.get(wifi_cmd == 28 ? 0 : 1).setName(getString(R.string.power_energy,
						getString(label), data.getDouble("eng") / 1000));
				adapter.notifyDataSetChanged();
				// Only the total reply asks for the month; the month reply ends the chain, so the
				// requests cannot loop.
				if (wifi_cmd == 17) {
					requestMonth();
				}
			}
		} catch (JSONException e) {
			// A missing wifi_cmd, pow or eng lands here, and the chain stops.
			Lg.e(TAG, "showReply-->" + e.getMessage());
		}
	}

	private void showPower(String pow) {
		if (!TextUtils.isEmpty(pow)) {
			// pow is in tenths of a watt, so "1234" shows as 123.4 followed by the unit.
			powTv.setText(Integer.parseInt(pow) / 10f + " " + getString(R.string.powerUnit));
		}
	}
}
