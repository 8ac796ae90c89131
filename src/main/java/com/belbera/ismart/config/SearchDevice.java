/*
 * Searches the local network for devices while a round progress bar counts ticks of 50 ms, then
 * opens DeviceDidList with the devices found. search_device starts or stops both the
 * SearchLocalDevice search and the ticks. The callback collects devices into mList and list_did,
 * filtered by the stored category. updateThread and updateBarHandler hand each tick back and forth
 * on the main thread until the count reaches 100. Leaving the screen pushes progress past the
 * limit so that pending ticks stop.
 */
package com.belbera.ismart.config;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.Utils.WifiUtils;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.SearchLocalDevice;
import com.telbevan.telbevan.listener.ISearchCallBack;
import com.mining.app.zxing.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class SearchDevice extends AddDeviceActivity {
	private static final String TAG = SearchDevice.class.getSimpleName();
	private RoundProgressBar mypro;
	private ArrayList<DeviceItem> mList;// 搜索到的设备列表
	/**
	 * Ids already listed, so a device reported twice appears once.
	 */
	private List<String> list_did;
	private Button search_button;
	private int progress;
	Constant constant;
	String category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_device);

		mypro = (RoundProgressBar) findViewById(R.id.progressBar1);

		search_button = (Button) findViewById(R.id.search_device);
		TextView toolbaridd = (TextView) findViewById(R.id.toolbaridd);
		toolbaridd.setText("Intranet Search");
		constant = new Constant();

		// The stored category decides which kinds of device the search keeps.
		category = Constant.getcategoryname(getApplicationContext());
		WifiUtils localWifiUtils = new WifiUtils(SearchDevice.this);
		localWifiUtils.getConnectedInfo();
		localWifiUtils.getDhcpInfo();

		mList = new ArrayList<>();
		list_did = new ArrayList<>();

	}

	private boolean isSearching = false;

	/**
	 * The button toggles searching. Both paths first clear the results and reset the step counter.
	 * A stop removes the next tick, whether it waits as the runnable or as the delayed message.
	 */
	public void search_device(View view) {
		progress = 0;
		list_did.clear();
		mList.clear();
		if (isSearching) {
			isSearching = false;
			mypro.setProgress(0);
			updateBarHandler.removeCallbacksAndMessages(null);
			search_button.setBackgroundResource(R.drawable.bg_special_disease_circle);
			SearchLocalDevice.mInstance.stopSearch();
		} else {
			isSearching = true;
			updateBarHandler.post(updateThread);
			mypro.setVisibility(View.VISIBLE);
			search_button.setBackgroundResource(R.drawable.bg_special_circle);

			SearchLocalDevice.mInstance.startSearch(SearchDevice.this, mISearchCallBack);
		}
	}

	private ISearchCallBack mISearchCallBack = new ISearchCallBack() {
		@Override
		public void onSuccess(DeviceItemBean deviceItemBean) {
			String did = deviceItemBean.getDeviceId();
			String key = deviceItemBean.getKey();
			String ip = deviceItemBean.getIp();
			// 判断是否可以添加到列表
			if (did.substring(0, 2).equals("HD") && !list_did.contains(did)) {
				// A socket ('1') is kept only when category equals "socket" exactly. A remote
				// ('0') is kept only when category is not "socket" in any letter case. With a null
				// category nothing is kept; for example "HD0..." under "Socket" is dropped.
				if (did.substring(2, 3).equals("1")) {
					// 插座
					if (category != null) {
						if (category.equals("socket")) {
							DeviceItem item = new DeviceItem();
							item.setSerialNumber(did);
							item.setIp(ip);
							item.setCode(key);
							list_did.add(did);
							mList.add(item);
						}
					}
				} else if (did.substring(2, 3).equals("0")) {
					// 遥控器
					if (category != null) {
						if (category.equalsIgnoreCase("socket")) {

						} else {
							DeviceItem item = new DeviceItem();
							item.setSerialNumber(did);
							item.setIp(ip);
							item.setCode(key);
							list_did.add(did);
							mList.add(item);

						}
					}

				}

			}

		}

		@Override
		public void onFailed(Exception e) {
			e.printStackTrace();
		}
	};

	/**
	 * Shows the tick count from arg1 and posts the next tick at once; the 50 ms wait comes from
	 * the delayed send in updateThread.
	 */
	Handler updateBarHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mypro.setProgress(msg.arg1);
			// 不断的往进度队列里发送消息。
			updateBarHandler.post(updateThread);
		}
	};
	Runnable updateThread = new Runnable() {
		@Override
		public void run() {
			// Each tick sends its message 50 ms later, leaving the main thread free between ticks, so
			// 100 ticks take at least 5 s.
			progress++;
			Message msg = updateBarHandler.obtainMessage();
			msg.arg1 = progress;
			// Ticks 1 to 100 send a message. Tick 101, which follows the handling at 100, and any
			// tick after progress was set to 200 stop the search and reset the bar instead.
			if (progress < 101) {
				updateBarHandler.sendMessageDelayed(msg, 50);
			} else {
				SearchLocalDevice.mInstance.stopSearch();
				isSearching = false;
				mypro.setProgress(0);
				search_button.setBackgroundResource(R.drawable.bg_special_disease_circle);
			}
			// At 100 the search stops. Found devices go to DeviceDidList in a Bundle, after
			// Constant.addsubloc is called with an empty value and "unselect".
			if (progress == 100) {
				SearchLocalDevice.mInstance.stopSearch();
				if (mList != null && mList.size() != 0) {
					updateBarHandler.removeCallbacks(updateThread);
					Intent intent = new Intent(SearchDevice.this, DeviceDidList.class);
					Constant.addsubloc(getApplicationContext(), "", "unselect");

					Bundle bd = new Bundle();
					bd.putSerializable("List", mList);
					intent.putExtra("deviceInfo", bd);
					startActivity(intent);
				} else {
					ToastUtils.showToastShortOnce(SearchDevice.this, R.string.remind_deviceNotFound);
				}
			}

		}
	};

	@Override
	public void go_back(View v) {
		// Setting progress to 200 makes any pending tick take the stop branch.
		progress = 200;
		SearchLocalDevice.mInstance.stopSearch();
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or home with no repeat stops the search and finishes. Returning false leaves the
		// key to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME)) {
			if (event.getRepeatCount() == 0) {
				progress = 200;
				SearchLocalDevice.mInstance.stopSearch();
				finish();
			}
		}
		return false;
	}
}
