/*
 * Shows the stored smart-socket devices in a pull-to-refresh grid and routes taps to the
 * add-device flow, to rename or delete dialogs, or to the device control screen. The list is
 * loaded from SocketDeviceManager when the view is created and again on every resume. Each resume
 * also starts a probe whose callback updates each item's online state, IPs and password flag off
 * the UI thread and then redraws on it; onPause stops that probe. Tapping the entry with serial
 * "000000" starts the add flow only once tbl_location holds both a Location and a Sublocation row.
 * Tapping an online device fills static Constant fields and opens SocketActivity, and each resume
 * and pull-to-refresh posts the push token with the listed serials to Constant.PATH1.
 */
package com.belbera.ismart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.Utils.DialogUtils;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.config.AddDeviceActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_socket.SocketActivity;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.helper.DeviceProbeHelper;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.IProbeCallBack;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.tencent.android.tpush.XGPushConfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class ConfigureDevicesFragment extends BaseCommanFragment implements NLPullRefreshView.RefreshListener {

	private static final String LANGUAGE = "language";

	/**
	 * Shared by the UI thread and the probe callback, which locks on it while copying probe
	 * results; it is cleared and refilled in place rather than replaced, so the adapter built over
	 * it sees each reload.
	 */
	private List<DeviceItem> list = null;

	View view;

	private SocketDeviceAdapter adapter = null;

	private String deviceName = null;

	private String deviceDid = null;

	private String deviceCode = null;

	private EditText name;

	Bundle bundle;

	private boolean isChinese;

	Constant constant;

	String type;

	boolean locationfind;

	/**
	 * Both location flags are only ever set to true by getlocation, so once a Location or
	 * Sublocation row has been seen the flag stays set for the life of the fragment.
	 */
	boolean sublocationfind = false;

	/**
	 * Holds the value of Constant.getfromdagbord; when it is "0" every grid position can be
	 * long-pressed, otherwise position 0 is left out.
	 */
	String dasghbord;

	private NLPullRefreshView mPull_RefreshView;

	private String BROADCAST_IP;

	private String adress;

	String deviceId;

	TextView textView;

	GridView gridView;

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there; any message, whatever its what value, ends the refresh animation
	 * and shows the update_over toast.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			mPull_RefreshView.finishRefresh();
			Toast.makeText(getActivity(), R.string.update_over, Toast.LENGTH_SHORT).show();
		}

	};

	/**
	 * Probe results are matched to list items by comparing the bean's device id with the item's
	 * serial number, stopping at the first match; beans with no matching item are ignored. The
	 * lock is taken per bean, so the UI thread can reload the list between beans.
	 */
	public IProbeCallBack mIProbeCallBack = new IProbeCallBack() {

		@Override
		public void onCallBack(final List<DeviceItemBean> alist) {

			if (alist == null || alist.size() == 0) {
				return;
			}
			try {
				for (int i = 0; i < alist.size(); i++) {
					synchronized (list) {

						for (int j = 0; j < list.size(); j++) {

							if (TextUtils.equals(alist.get(i).getDeviceId(), list.get(j).getSerialNumber())) {

								list.get(j).setOnline(alist.get(i).isOnline());

								list.get(j).setIp(alist.get(i).getIp());
								list.get(j).setServerIp(alist.get(i).getServerIp());
								// The password flag is true only for DeviceStatus.ERROR_PASSWORD;
								// the click handler later uses it to pick the offline toast text.
								list.get(j)
										.setPasswordError(alist.get(i).getDeviceStatus() == DeviceStatus.ERROR_PASSWORD);
								Lg.e("FindBugs", "------->" + alist.get(i).getDeviceStatus());
								break;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// The callback arrives off the UI thread, so the redraw is posted to it; if the
				// fragment has no activity at that moment, the resulting exception is caught here
				// and the redraw is skipped.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {

						if (adapter == null) {
							return;
						}
						try {
							adapter.notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Long-click listener of adapter
	 */
	private SocketDeviceAdapter.AdapterLongClickListener longClickListener = new SocketDeviceAdapter.AdapterLongClickListener() {

		@Override
		public boolean onLongClick(View v, int position) {

			// Example: with dasghbord "1", a long press on position 0 does nothing, while position
			// 2 opens the rename and delete dialog; with "0", both open it.
			if (dasghbord.equals("0")) {
				showDeleteDialog(position);
			} else {
				if (position != 0) {
					showDeleteDialog(position);
				}
			}
			return true;
		}
	};

	/**
	 * Click listener of adapter
	 */
	private SocketDeviceAdapter.AdapterClickListener click = new SocketDeviceAdapter.AdapterClickListener() {

		@Override
		public void onClick(View v, int position) {

			Log.i("json", "position-->" + position);
			// The "000000" serial marks the add-device entry rather than a real socket.
			// getlocation is run again here so that locations created since the view was built are
			// seen before the flags are tested.
			if (list.get(position).getSerialNumber().equals("000000")) {
				getlocation();
				if (locationfind) {
					if (sublocationfind) {
						final Intent intent = new Intent(getActivity(), AddDeviceActivity.class);

						intent.putExtra("IP", BROADCAST_IP);
						startActivity(intent);
					} else {

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Add Sublocation");
						builder.setMessage("Please Add Sublocation First");

						builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

								Fragment fragment = new CreateSublocation();

								WiFiSmart.fragmentManager.beginTransaction()

										.replace(R.id.container, fragment, "Create Location").addToBackStack(null)
										.commit();

							}
						});
						builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {

								dialog.cancel();

							}
						});
						builder.show();

					}

				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle("Add Location");
					builder.setMessage("Please Add Location First");

					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();

							Fragment fragment = new CreateLocation();

							WiFiSmart.fragmentManager.beginTransaction()

									.replace(R.id.container, fragment, "Create Location").addToBackStack(null).commit();

						}
					});
					builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							dialog.cancel();

						}
					});
					builder.show();

				}
			} else {

				Log.i("json", "position-->" + position);
				// Only an online device can be opened; an offline one shows a toast whose text
				// depends on whether the probe reported a wrong password.
				if (list.get(position).isOnline()) {

					adress = list.get(position).getIp();
					// 跳转页面

					Intent intent = new Intent(getActivity(), SocketActivity.class);

					Log.i("json", "path1 !!");
					// These static Constant fields are shared state set just before SocketActivity
					// starts. PATH1 always takes the device's server IP, while PATH is overwritten
					// with it only when the device is not reachable on the local network.
					Constant.PATH1 = list.get(position).getServerIp();

					Lg.d("", "-------Constant.PATH1------" + Constant.PATH1);
					if (list.get(position).getLocalOnline()) {
						intent.putExtra("IP", adress);
					} else {
						Constant.PATH = Constant.PATH1;
					}

					Lg.e("", "-------ip-----------" + adress);
					// An empty or null probe IP makes the connection remote; only a non-empty IP
					// opens a local socket, and onResume releases that socket when this screen
					// returns.
					Constant.IsLocal = !TextUtils.isEmpty(adress);

					Constant.DEVICE_IP = adress;

					Constant.DEVICE_ID = list.get(position).getSerialNumber();
					if (Constant.IsLocal) {
						RequestHelper.getInstance().createSocket(adress);
					}

					intent.putExtra("name", list.get(position).getName());

					Lg.d("", "-------name-----------" + list.get(position).getName());

					intent.putExtra("did", list.get(position).getSerialNumber());

					intent.putExtra("code", list.get(position).getCode());

					intent.putExtra("path", Constant.PATH);

					intent.putExtra("deviceId", deviceId);

					intent.putExtra("subDev", "00");
					startActivity(intent);

				} else {
					ToastUtils.showToastShortOnce(getActivity(),
							list.get(position).isPasswordError() ? R.string.remind_offline_errorpwd : R.string.remind_offline);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Set-up order matters: the list is created before getlocation and the Constant lookups,
		// and processExtraData must run last because it builds the adapter over the filled list
		// and reads type.
		view = inflater.inflate(R.layout.socketlist, null);
		gridView = (GridView) view.findViewById(R.id.GridView);
		isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
		constant = new Constant();
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.backgroungcolor);

		linearLayout.setBackgroundColor(getResources().getColor(R.color.white));

		mPull_RefreshView = (NLPullRefreshView) view.findViewById(R.id.refreshRoot);

		mPull_RefreshView.setRefreshListener(this);
		bundle = getArguments();

		isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
		list = new ArrayList<DeviceItem>();
		List<DeviceItem> list1 = SocketDeviceManager.queryAllDevice(getActivity(), isChinese);

		getlocation();

		list.clear();

		dasghbord = Constant.getfromdagbord(getActivity());

		type = Constant.getcategoryname(getActivity());

		list.addAll(list1);

		Lg.i("", "list.size====>" + list.size());
		processExtraData();

		return view;

	}

	/**
	 * Scans every tbl_location row and raises locationfind for locationtype "Location" and
	 * sublocationfind for "Sublocation". Any database error is caught and leaves the flags as they
	 * were.
	 */
	private void getlocation() {

		String name = null;
		try {
			DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getActivity());

			SQLiteDatabase sqliteDatabase = databaseHelper.getReadableDatabase();

			String sql = "Select * from tbl_location ";

			Cursor cursor = sqliteDatabase.rawQuery(sql, null);

			if (cursor != null) {

				if (cursor.getCount() != 0) {

					while (cursor.moveToNext()) {

						int nameindex = cursor.getColumnIndex("locationtype");
						Lg.d("Sqlite", "---------name----1-->" + name);
						name = cursor.getString(nameindex);

						if (name.equals("Location")) {
							locationfind = true;
						}
						if (name.equals("Sublocation")) {
							sublocationfind = true;
						}

					}
				}

				Lg.d("Sqlite", "---------name---2--->" + name);
				cursor.close();
				sqliteDatabase.close();
			}
			sqliteDatabase.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		Lg.d("Sqlite", "---------name---3--->" + name == null ? "null" : name);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the startProbe call in onResume, so probing runs only while the fragment is
		// in the foreground.
		DeviceProbeHelper.getInstance().stopProbe();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Drops any local socket opened by the click handler before the device list is reloaded.
		RequestHelper.getInstance().releaseSocket();

		List<DeviceItem> list1 = SocketDeviceManager.queryAllDevice(getActivity(), isChinese);

		list.clear();
		list.addAll(list1);
		
		try {
			if (list.size() > 0 && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		Log.i("", "size(): " + list.size());

		if (list.size() > 0) {
			// 打开探测
			LinkedList<DeviceItemBean> mlist = new LinkedList<>();

			for (int i = 0; i < list.size(); i++) {
				// Each probe bean carries the device's serial number as its id and its code as its
				// key; the same serial is how results are matched back in mIProbeCallBack.
				DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(list.get(i).getSerialNumber())
						.key(list.get(i).getCode()).build();
				mlist.add(bean);
			}
			DeviceProbeHelper.getInstance().startProbe(getActivity(), mlist, mIProbeCallBack);
		}
		sendToken();
	}

	/**
	 * 显示操作对话框
	 */
	private void showDeleteDialog(final int position) {

		name = new EditText(getActivity());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.point_out)
				.setItems(new String[] { getResources().getString(R.string.chang_name),
						getResources().getString(R.string.delete_device),
						getResources().getString(R.string.Cancel) }, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

								dialog.dismiss();
								if (which == 0) {
									if (name != null) {
										name = null;
									}

									name = new EditText(getActivity());

									name.setText(list.get(position).getName());

									DialogUtils.createDialog(getActivity(), name, R.string.new_name,
											android.R.drawable.ic_dialog_info, new DialogUtils.DialogListener() {

												@Override
												public void sure() {

													// The new name is written both to the in-memory item
													// and to storage, keyed by serial number, with the
													// existing code passed back unchanged.
													list.get(position).setName(name.getText().toString());
													SocketDeviceManager.updateDevice(getActivity(),
															list.get(position).getSerialNumber(),
															name.getText().toString(), list.get(position).getCode());
													Log.i("tab",
															"change name did is: " + list.get(position).getSerialNumber());

													adapter.notifyDataSetChanged();
												}
											});
								} else if (1 == which) {
									DialogUtils.createDialog(getActivity(), null, R.string.confirm_delete_device,
											-1, new DialogUtils.DialogListener() {

												@Override
												public void sure() {

													// Example: serial "AB-12-CD" gives table name
													// "AB12CD"; that per-device table is dropped before
													// the device row itself is deleted.
													String tableName = list.get(position).getSerialNumber().replace("-",
															"");
													Log.i("tab", position + tableName);
													SocketDeviceManager.dropTable(getActivity(), tableName);

													SocketDeviceManager.deleteDevice(getActivity(),
															list.get(position).getSerialNumber());
													// The item is removed from the list only after both
													// storage calls, and the adapter is notified so the
													// grid positions shift down.
													list.remove(position);

													adapter.notifyDataSetChanged();
												}
											});

								}
							}
						})
				.show();
	}

	/**
	 * <p>
	 * 处理通过 Intent 传递过来的值
	 * </p>
	 */
	private void processExtraData() {

		// The extras are read from the host activity's intent, not from the fragment arguments
		// stored in bundle.
		Intent intent = getActivity().getIntent();

		deviceName = intent.getStringExtra("NAME");

		deviceDid = intent.getStringExtra("DID");

		deviceCode = intent.getStringExtra("CODE");

		intent.getBooleanExtra("isRemote", false);

		intent.getBooleanExtra("isThird", false);

		Log.i("in", "deviceDid: " + deviceDid);

		// The stored list is shown without a DID extra, or with the DID, NAME and CODE of a device
		// that Input_con stored. When DID is present but NAME or CODE is missing, only an error
		// toast appears and no adapter is attached.
		if (deviceDid == null || deviceName != null && deviceCode != null) {
			if (list.size() > 0) {
				// With an empty list no adapter is attached, so adapter stays null and the probe
				// callback, rename and resume paths skip or guard their redraws.
				adapter = new SocketDeviceAdapter(getActivity(), list, 1, type);

				adapter.setOnLongClick(longClickListener);
				adapter.setOnClick(click);
				gridView.setSelector(new ColorDrawable(0));

				gridView.setAdapter(adapter);

			}
			getDeviceId();
		} else if (deviceName == null || deviceDid == null || deviceCode == null) {
			Toast.makeText(getActivity(), R.string.remind_configErr, Toast.LENGTH_SHORT).show();
		}
	}

	private void getDeviceId() {
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// deviceId is later sent to SocketActivity as the "deviceId" extra; it stays null when the
		// error branch below is taken.
		deviceId = tm.getDeviceId();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A refresh still pending would toast with no activity once the fragment is gone.
		handler.removeMessages(1);
	}

	@Override
	public void onRefresh(NLPullRefreshView view) {

		// The push request is sent right away, but the refresh ends on a fixed 3000 ms timer,
		// since the request callbacks do nothing.
		sendToken();
		handler.sendEmptyMessageDelayed(1, 3000);
	}

	/**
	 * Push Token
	 */
	private void sendToken() {

		// Serials are collected from index 1 onward. Example: a list of three devices sends two
		// serials; a list of one or none sends an empty list with the token.
		LinkedList<String> aList = new LinkedList<String>();
		String token = XGPushConfig.getToken(getActivity());
		Log.i("", "Token2: " + token);
		if (list.size() > 1) {
			for (int i = 1; i < list.size(); i++) {
				aList.add(list.get(i).getSerialNumber());
			}
		}
		LinkedHashMap<String, Object> params = RequestParamsHelper.pushData(token, "0", aList);
		String param = new JsonBuilder(params).toString();
		// The JSON built from pushData(token, "0", serials) is posted to Constant.PATH1, the
		// server IP most recently set by a device click; both outcomes are ignored.
		RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {

			@Override
			public void onSuccess(int flag, JSONObject data) {}

			@Override
			public void onFailed(Exception e) {}
		});
	}
}
