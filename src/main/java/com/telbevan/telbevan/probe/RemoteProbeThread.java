/*
 * While the shared device list is non-empty, checks each device's remote online state every 3
 * seconds. If any device lacks a server address, one request with app_cmd "101" and all device ids
 * goes to AppConfig.queryServerUrl, and the returned IPs become http URLs on the beans. Each
 * device with a URL is then checked by a signed request to its own server, and the replies update
 * the beans' remote, overall and status fields in place. IProbeCallBack receives the whole list
 * when a device's state changes, and on every third failed server lookup.
 */
package com.telbevan.telbevan.probe;

import android.text.TextUtils;

import com.lib.util.Signer;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.common.LoopThread;
import com.telbevan.telbevan.net.http.HttpCallback;
import com.telbevan.telbevan.net.http.HttpRequests;
import com.telbevan.telbevan.util.JsonBuilder;
import com.telbevan.telbevan.util.Logger;
import com.telbevan.telbevan.listener.IProbeCallBack;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远程搜索
 */
public final class RemoteProbeThread extends LoopThread {
	private static final String TAG = "UnitProbeThread";

	/**
	 * Counts failed server lookups; any successful lookup resets it to 0.
	 */
	private int failCount;// 查询服务器地址失败次数
	/**
	 * Keyed by device id; a "0" reply resets the entry, and so does reaching 3.
	 */
	private HashMap<String, Integer> remoteFailCounts = new HashMap<String, Integer>();// 每台设备查询失败次数

	private LinkedList<String> deviceIds;
	private LinkedList<String> serverIps;

	private LinkedList<DeviceItemBean> devices;
	private IProbeCallBack callback;

	public RemoteProbeThread(LinkedList<DeviceItemBean> devices, IProbeCallBack callback) {
		this.devices = devices;
		this.callback = callback;
	}

	@Override
	public final void runLoop() throws InterruptedException {
		// The list is the caller's own object, re-read on every pass, so devices added or removed
		// elsewhere change the next pass.
		while (devices != null && devices.size() != 0) {
			/***************** 第一步，收集设备id与已知的服务器地址 *************************/
			if (deviceIds == null) {
				deviceIds = new LinkedList<String>();
			} else {
				deviceIds.clear();
			}
			if (serverIps == null) {
				serverIps = new LinkedList<String>();
			} else {
				serverIps.clear();
			}
			for (int i = 0; i < devices.size(); i++) {
				if (!TextUtils.isEmpty(devices.get(i).getDeviceId())) {
					deviceIds.add(devices.get(i).getDeviceId());
				}
				if (!TextUtils.isEmpty(devices.get(i).getServerIp())) {
					serverIps.add(devices.get(i).getServerIp());
				}
			}
			// Each device adds at most one entry to serverIps, so equal sizes mean every device
			// already has a URL. With 3 devices and 2 URLs, the lookup runs instead.
			if (devices.size() == serverIps.size()) {
				/***************** 第三步，直接发送，查询后台设备是否在线 *************************/
				for (int i = 0; i < devices.size(); i++) {
					queryRemoteStatus(devices.get(i));
				}
				sleep(3 * 1000);
				continue;
			}
			LinkedList<String> list = deviceIds;
			
			/***************** 第二步，查询后台服务器ip *************************/
			LinkedHashMap<String, Object> jsonMap = new LinkedHashMap<String, Object>();
			jsonMap.put("app_cmd", "101");
			if (list != null && list.size() > 0) {
				// With no non-empty ids, the "list" key is omitted from the request.
				jsonMap.put("list", new JSONArray(list));
			}
			HttpRequests.sendRequest(AppConfig.queryServerUrl, new JsonBuilder(jsonMap).toString(), new HttpCallback() {

				@Override
				public void receiveSuccess(JSONObject jsonObj) {
					failCount = 0;
					HashMap<String, String> serverIpById = new HashMap<String, String>();
					try {
						JSONArray ipArray = jsonObj.getJSONArray("serverip");
						JSONArray deivcesArray = jsonObj.getJSONArray("list");
						if (ipArray != null) {
							Logger.d(TAG, "-------serverip------>" + ipArray.toString());
						}
						// The arrays pair by index: the i-th id in "list" maps to the i-th IP in
						// "serverip". A missing array throws a JSONException that is caught,
						// leaving the beans unchanged and unchecked for this pass.
						for (int i = 0; i < ipArray.length(); i++) {
							serverIpById.put(deivcesArray.getString(i), ipArray.getString(i));
						}

						for (int i = 0; i < devices.size(); i++) {
							// Ids absent from the reply get "", so the next pass runs the lookup
							// again and queryRemoteStatus treats the device as having no server.
							if (TextUtils.isEmpty(serverIpById.get(devices.get(i).getDeviceId()))) {
								devices.get(i).setServerIp("");
							} else {
								devices.get(i).setServerIp(buildUrl(serverIpById.get(devices.get(i).getDeviceId())));
							}
							queryRemoteStatus(devices.get(i));
						}
					} catch (JSONException e) {
					}
				}

				@Override
				public void receiveFailed(String errorMsg) {
					failCount++;
					// On the third consecutive failure, every bean loses its server address, goes
					// remote offline and falls back to local online state, then the callback runs.
					// The count restarts, so the next report needs three more failures.
					if (failCount >= 3) {
						failCount = 0;
						// The list's monitor is held while all beans are rewritten and the
						// callback runs.
						synchronized (devices) {
							for (int i = 0; i < devices.size(); i++) {
								devices.get(i).setServerIp(null);
								devices.get(i).setRemoteOnline(false);
								devices.get(i).setOnline(devices.get(i).isLocalOnline());
							}
							if (callback != null) {
								callback.onCallBack(devices);
							}
						}
					}
				}
			});
			sleep(3 * 1000);
		}
	}

	private void queryRemoteStatus(final DeviceItemBean device) {
		// A device without a server address gets no request. It is only marked offline, with a
		// callback, if it was remote online.
		if (device == null || TextUtils.isEmpty(device.getServerIp())) {
			if (device.isRemoteOnline()) {
				device.setRemoteOnline(false);
				device.setOnline(device.isLocalOnline());
				if (callback != null) {
					callback.onCallBack(devices);
				}
			}
			return;
		}
		// The request body is the value Signer.sign derives from the device id and key, posted to
		// the URL built by buildUrl.
		String Signature = Signer.sign(device.getDeviceId(), device.getKey());
		HttpRequests.sendRequest(device.getServerIp(), Signature, new HttpCallback() {

			@Override
			public void receiveSuccess(JSONObject jsonObj) {
				if (jsonObj != null) {
					String result;
					try {
						result = jsonObj.getString("result");
						// Reply "0" clears the failure count and sets NOMORAL. The callback fires
						// only when the device turns from offline to online.
						if (TextUtils.equals(result, "0")) {
							// success
							remoteFailCounts.put(device.getDeviceId(), 0);
							if (!device.isRemoteOnline()) {
								device.setRemoteOnline(true);
								device.setOnline(true);
								device.setDeviceStatus(DeviceStatus.NOMORAL);
								if (callback != null) {
									callback.onCallBack(devices);
									Logger.v("FindBugs", "-----RemoteOnline-------0--->");
								}
							}
						} else if (TextUtils.equals(result, "2")) {
							// password error
							if (!device.isRemoteOnline() && device.getDeviceStatus() == DeviceStatus.ERROR_PASSWORD) {
								// The device is already reported offline with a wrong password, so
								// the callback is not repeated.
								return;
							}
							// A password error does not change the failure count.
							device.setRemoteOnline(false);
							device.setOnline(device.isLocalOnline());
							device.setDeviceStatus(DeviceStatus.ERROR_PASSWORD);
							if (callback != null) {
								callback.onCallBack(devices);
								Logger.v("FindBugs", "-----RemoteOnline-------2--->");
							}
						} else {
							// Any other result counts as a failure. Replies "1", "1", "1" give
							// counts 1, 2, 3; the third resets the count to 0 and marks the device
							// offline if it was online.
							int remoteFailCount = countFailure(device.getDeviceId());
							if (remoteFailCount >= 3) {
								remoteFailCounts.put(device.getDeviceId(), 0);
								if (device.isRemoteOnline()) {
									device.setRemoteOnline(false);
									device.setOnline(device.isLocalOnline());
									if (callback != null) {
										callback.onCallBack(devices);
										Logger.v("FindBugs", "-----RemoteOnline-------1--->");
									}
								}
							}
						}
					} catch (JSONException e) {
					}
				}
			}

			@Override
			public void receiveFailed(String errorMsg) {
				// Transport failures share the counter used for unexpected results, so mixed
				// failures add up toward 3.
				int remoteFailCount = countFailure(device.getDeviceId());
				if (remoteFailCount >= 3) {
					remoteFailCounts.put(device.getDeviceId(), 0);
					if (device.isRemoteOnline()) {
						device.setRemoteOnline(false);
						device.setOnline(device.isLocalOnline());
						if (callback != null) {
							callback.onCallBack(devices);
							Logger.v("FindBugs", "-----RemoteOnline-------errorMsg--->");
						}
					}
				}
			}
		});
	}

	/** One more failed check of the device: its count of failures in a row. */
	private int countFailure(String deviceId) {
		// A device with no entry starts at 1; an entry of 2 becomes 3.
		Integer count = remoteFailCounts.get(deviceId);
		count = count == null ? 1 : count + 1;
		remoteFailCounts.put(deviceId, count);
		return count;
	}

	private static String buildUrl(String ip) {
		StringBuilder sb = new StringBuilder();
		sb.append("http://").append(ip).append(":").append(AppConfig.serverPort);
		return sb.toString();
	}
}
