/*
 * Lists push-message history for a device. On each resume it reads the did, subDev and IP extras,
 * gets the push token, attaches a fresh empty list and adapter, and posts a JSON request with
 * app_cmd 54 to Constant.PATH1. On success, showMsgHistoryList splits the time_history value into
 * list items and sends message 200 to the handler, which refreshes the adapter and dismisses the
 * busy dialog. A null result sends message 100, which shows that dialog. A long press opens a
 * confirmation dialog.
 */
package com.belbera.ismart.device_remote;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belbera.ismart.R;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.DeviceAdapter;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageQuery extends Activity implements AdapterView.OnItemLongClickListener {

	private ListView mMsgListView = null;
	private String did;
	private String subDev;
	private String token;
	private String ip;
	private DeviceAdapter adapter = null;
	private List<DeviceItem> list = null;
	private static final String TAG = MessageQuery.class.getSimpleName();
	private ProgressBar processBar;
	private Dialog outage_dialog;

	/**
	 * Created as a field of the activity, so it handles messages on the main thread and view
	 * updates go through it whatever thread the response callback runs on.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The busy dialog is shown only while the activity is not finishing and the dialog is
			// not already showing.
			case 100:
				if (null != outage_dialog && !isFinishing()
						&& !outage_dialog.isShowing()) {
					outage_dialog.show();
				}

				break;

			case 200:
				adapter.notifyDataSetChanged();
				outage_dialog.dismiss();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message);

		findViews();
		processBar = new ProgressBar(this);
		// Built in onCreate, before onResume sends the request, so both handler cases can use it.
		outage_dialog = new AlertDialog.Builder(this).setTitle(
				getString(R.string.remind_networkBusy)).setView(processBar)
				.create();
	}

	public void findViews() {
		mMsgListView = (ListView) findViewById(R.id.msglist);
		mMsgListView.setOnItemLongClickListener(this);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		processExtraData();

		getPushMsgHistory();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void processExtraData() {
		Intent i = getIntent();
		did = i.getStringExtra("did");
		subDev = i.getStringExtra("subDev");
		ip = i.getStringExtra("IP");
		// The push token is sent as the tok field of the request.
		token = XGPushConfig.getToken(this);
		Log.i(TAG, "token: " + token);

		// A new list and adapter on every resume mean the history is rebuilt from the server
		// response each time.
		list = new ArrayList<DeviceItem>();
		adapter = new DeviceAdapter(this, list, 6);
		mMsgListView.setAdapter(adapter);
	}

	public void getPushMsgHistory() {
		// 请求的数据整理成JSON格式的数据
		LinkedHashMap<String, Object> request = new LinkedHashMap<String, Object>();
		// LinkedHashMap keeps insertion order, so the JSON lists the keys in this order.
		request.put("app_cmd", "54");
		request.put("imei", did);
		request.put("SubDev", subDev);
		request.put("tok", token);
		Log.i(TAG, request.toString());

		// 发送请求，获取数据
		Log.i(TAG, "send http request!");
		String param = new JsonBuilder(request).toString();

		RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param,
				new ResponseCallBack() {

					@Override
					public void onSuccess(int flag, JSONObject data) {
						showMsgHistoryList(data);
					}

					// On failure nothing is sent to the handler, and the list stays empty as
					// processExtraData left it.
					@Override
					public void onFailed(Exception e) {
					}
				});

	}

	public boolean showMsgHistoryList(JSONObject jsonResult) {
		if (jsonResult == null) {
			Log.i(TAG, "jsonResult: null");
			mHandler.sendEmptyMessage(100);
			return false;
		}

		try {
			Log.i(TAG, "jsonResult: " + jsonResult.toString());
			// A missing time_history key throws JSONException, which is caught below; no handler
			// message is sent then.
			String status = jsonResult.getString("time_history");
			// Drops the first and last characters, for example "[a,b]" becomes "a,b" and yields
			// items "a" and "b". "[]" or an empty value yields no item.
			String msgTemp = status.length() < 2 ? "" : status.substring(1, status.length() - 1);
			Log.i(TAG, "msgTemp: " + msgTemp + "status:" + status);

			// Splits on bare commas with no trimming; for example, "a, b" yields "a" and " b".
			String[] msgHistory = msgTemp.isEmpty() ? new String[0] : msgTemp.split(",");
			list.clear();
			for (int i = 0; i < msgHistory.length; i++) {
				list.add(new DeviceItem(msgHistory[i]));
			}
			for (int i = 0; i < list.size(); i++) {
				Log.i(TAG, list.get(i).getSerialNumber());
			}

			mHandler.sendEmptyMessage(200);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Returns true for any non-null input, including one whose parsing failed.
		return true;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		showDeleteDialog(position);
		return true;
	}

	public void showDeleteDialog(final int position) {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lngclkpop_tip))
				.setMessage(getString(R.string.del_msg))
				.setPositiveButton(getString(R.string.ensure),
						new DialogInterface.OnClickListener() {// 确定按钮

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								sendDeleteMsg();
							}
						})
				.setNegativeButton(getString(R.string.Cancel), null).show();

	}

	public void sendDeleteMsg() {

	}

	public void go_back(View V) {
		finish();
	}
}
