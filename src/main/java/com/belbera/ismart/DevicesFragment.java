/*
 * Shows the configured sockets in a grid and keeps their online state current by probing them. It
 * opens a socket's control screen, or the add-device flow from the "000000" tile, when a tile is
 * tapped. onCreateView loads the list and the location flags, then processExtraData builds the
 * adapter over that same list from the host activity's extras. onResume refills the list from the
 * database and starts DeviceProbeHelper, whose callback writes online state, addresses and
 * password errors into the list; onPause stops probing. The adapter, click handlers, probe
 * callback and sendToken all share one list instance, so it is always cleared and refilled in
 * place, never replaced.
 */
package com.belbera.ismart;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class DevicesFragment extends BaseCommanFragment implements NLPullRefreshView.RefreshListener{
	View view;
	GridView gridView;
	Constant constant ;
	TextView textView,nosocketTextView;
	Bundle bundle;
	boolean locationfind;
	boolean sublocationfind = false;

	String deviceId;
	private List<DeviceItem> list = null;				//Device list
	private SocketDeviceAdapter adapter = null;		//Adapter
	private EditText name;								//Parameter name
	private String deviceName = null;
	private String deviceDid = null;
	private String deviceCode = null;
	private String adress;
	String type;//显示标示
	String dasghbord;//dagbord选择参数
	private String BROADCAST_IP;
	private static final String LANGUAGE = "language";
	private boolean isChinese;
	private NLPullRefreshView mPull_RefreshView;
	String packegeString = "com.zben.ieye";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.socketlist, null);
		gridView = (GridView) view.findViewById(R.id.GridView);
		constant=new Constant();
		LinearLayout linearLayout=(LinearLayout) view.findViewById(R.id.backgroungcolor);
		linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mPull_RefreshView = (NLPullRefreshView)view.findViewById(R.id.refreshRoot);
		nosocketTextView=(TextView)view.findViewById(R.id.nosocket);

		mPull_RefreshView.setRefreshListener(this);

		bundle = getArguments();
		isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(),"zh"));
		list = new ArrayList<DeviceItem>();
		// The stored devices are read before the list is cleared and refilled, so list keeps the
		// instance that processExtraData later hands to the adapter.
		List<DeviceItem> list1 = SocketDeviceManager.ConfiguredSocketsqueryAllDevice(getActivity(),isChinese);
		// Sets locationfind and sublocationfind, which the add tile's click handler checks before
		// it opens AddDeviceActivity.
		getlocation();
		list.clear();
		// Both values must be read before processExtraData: type is passed to the adapter, and the
		// long-click listener compares dasghbord with "0".
		this.dasghbord = Constant.getfromdagbord(getActivity());
		this.type = Constant.getcategoryname(getActivity());
		list.addAll(list1);
		Lg.i("", "list.size====>"+list.size());
		processExtraData();
		return view;
	}

	/*
	 Show a long toast message
	 */
	private void showmg(String msg){
		Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
	}

	/*
	 get type to Find Location
	 */
	private void getlocation(){
		// Scans every row of tbl_location. A row whose locationtype is "Location" sets
		// locationfind, and one with "Sublocation" sets sublocationfind. This method only ever
		// sets the flags to true. Any exception is caught and printed, which ends the scan and
		// leaves the flags as they were.
		String name = null;
		try{
			SQLiteDatabase mSQLiteDatabase;
			String sql = "Select * from tbl_location ";
			mSQLiteDatabase = DatabaseHelper.getInstance(getActivity()).getReadableDatabase();
			Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						int columnIndex = cursor.getColumnIndex("locationtype");
						Lg.d("Sqlite", "---------name----1-->" + name);
						// A null locationtype makes equals throw; the catch below swallows it, so
						// later rows are not checked.
						name = cursor.getString(columnIndex);
						if(name.equals("Location")){
							locationfind = true;
						}
						if(name.equals("Sublocation")){
							sublocationfind = true;
						}

					}
				}
				Lg.d("Sqlite", "---------name---2--->" + name);
				cursor.close();
				mSQLiteDatabase.close();
			}
			mSQLiteDatabase.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		Lg.d("Sqlite", "---------name---3--->" + (name == null?"null":name));
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with startProbe in onResume, so probing runs only while the fragment is in the
		// foreground.
		DeviceProbeHelper.getInstance().stopProbe();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A refresh still pending would toast with no activity once the fragment is gone.
		handler.removeMessages(1);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Drops the socket that RequestHelper holds, such as the local one a tile click opens with
		// createSocket before starting SocketActivity.
		RequestHelper.getInstance().releaseSocket();
		List<DeviceItem> list = SocketDeviceManager.ConfiguredSocketsqueryAllDevice(getActivity(),isChinese);
		// Refilled in place because the adapter and the probe callback keep a reference to this
		// list.
		this.list.clear();
		this.list.addAll(list);


		try {
			if (this.list.size() > 0){
				nosocketTextView.setVisibility(View.GONE);
				// The adapter is only built in processExtraData, and not when the extras reported
				// a configuration error, so it can still be null here.
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else{
				nosocketTextView.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex){
			ex.printStackTrace();
		}

		Log.i("", "size(): "+this.list.size());
		if(this.list.size()>0){
			// Each probe entry uses the socket's serial as deviceId and its code as key;
			// mIProbeCallBack matches results back to tiles by that deviceId.
			LinkedList<DeviceItemBean> mlist = new LinkedList<DeviceItemBean>();
			for (int i = 0; i < this.list.size(); i++) {
				DeviceItemBean mDeviceItemBean = new  DeviceItemBean.DeivceItemBuilder().deviceId(this.list.get(i).getSerialNumber()).key(this.list.get(i).getCode()).build();
				mlist.add(mDeviceItemBean);
			}
			DeviceProbeHelper.getInstance().startProbe(getActivity(), mlist, mIProbeCallBack);
		}	
		// The push token is registered again on every resume, even when the list is empty.
		sendToken();
	}

	/**
	 * pop-up menu to rename or delete a device
	 * @param position index of the device in the list
	 */
	private void showDeleteDialog(final int position){
		// Menu item 0 renames the device, item 1 deletes it, and item 2 (Cancel) only dismisses.
		// The position is fixed when the menu opens.
		name = new EditText(getActivity());
		new AlertDialog.Builder(getActivity()).setTitle(R.string.point_out).setItems(
				new String[]{getResources().getString(R.string.chang_name), getResources().getString(R.string.delete_device), getResources().getString(R.string.Cancel)}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(which==0){
							if(name != null){
								name = null;
							}
							name = new EditText(getActivity());
							name.setText(list.get(position).getName());
							DialogUtils.createDialog(getActivity(), name, R.string.new_name, android.R.drawable.ic_dialog_info, new DialogUtils.DialogListener() {

								@Override
								public void sure() {
									// The new name is written both to the list item and to the
									// database row keyed by serial; the code is stored unchanged.
									list.get(position).setName(name.getText().toString());
									SocketDeviceManager.updateDevice(getActivity(), list.get(position).getSerialNumber(), name.getText().toString(), list.get(position).getCode());
									Log.i("tab", "change name did is: " + list.get(position).getSerialNumber());
									adapter.notifyDataSetChanged();
								}
							});
						}else if(1 == which){
							DialogUtils.createDialog(getActivity(), null, R.string.confirm_delete_device, -1, new DialogUtils.DialogListener() {

								@Override
								public void sure() {
									// The table to drop is named by the serial with its dashes
									// removed, for example "AB-CD-EF" becomes "ABCDEF".
									// deleteDevice instead takes the serial exactly as stored.
									String did = list.get(position).getSerialNumber().replace("-", "");
									Log.i("tab", position+did);
									SocketDeviceManager.dropTable(getActivity(), did);
									SocketDeviceManager.deleteDevice(getActivity(), list.get(position).getSerialNumber());
									// The item is removed only after both database calls, and it
									// must come out of the shared list so the adapter and the next
									// token send no longer see it.
									list.remove(position);
									adapter.notifyDataSetChanged();
								}
							});
						}
					}
				}).show();
	}

	/**
	 * Reads the extras of the hosting activity and sets up the device grid
	 */
	private void processExtraData(){
		Intent intent = getActivity().getIntent();
		deviceName = intent.getStringExtra("NAME");
		deviceDid = intent.getStringExtra("DID");
		deviceCode = intent.getStringExtra("CODE");
		intent.getBooleanExtra("isRemote", false);
		intent.getBooleanExtra("isThird", false);

		Log.i("in", "deviceDid: " + deviceDid);
		// && binds before ||, so this branch runs when DID is absent, or when DID, NAME and CODE
		// are all present. For example, DID without NAME goes to the else branch and shows the
		// configuration-error toast.
		if(deviceDid==null || deviceName!=null && deviceCode!=null){//No add device, or one that Input_con stored: set adapter
			// Also set for an empty list, so that sockets added later show when onResume refills it
			adapter = new SocketDeviceAdapter(getActivity(), list,1,type);//Set Adapter
			adapter.setOnClick(click);
			adapter.setOnLongClick(longClickListener);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setAdapter(adapter);
			if(list.size()==0){
				nosocketTextView.setVisibility(View.VISIBLE);
			}
			// The phone id is read only on this path, so deviceId stays null when the extras
			// report a configuration error. SocketActivity receives it as "deviceId".
			getDeviceId();
		}else if(deviceName == null || deviceDid == null || deviceCode == null){

			Toast.makeText(getActivity(), R.string.remind_configErr, Toast.LENGTH_SHORT).show();
		}
	}

	/*
	 Get Phone ID
	 */
	private void getDeviceId(){
		TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission, and without it
		// throws SecurityException.
		deviceId = tm.getDeviceId();
	}


	private SocketDeviceAdapter.AdapterLongClickListener longClickListener = new SocketDeviceAdapter.AdapterLongClickListener() {
		@Override
		public boolean onLongClick(View v, int position) {
			// When dasghbord is "0" every tile can be long-pressed. Otherwise an add tile
			// ("000000") gets no menu; this list holds none, so its first tile is a real socket.
			if(dasghbord.equals("0")){
				showDeleteDialog(position);
			}else{
				if(!list.get(position).getSerialNumber().equals("000000")){
					showDeleteDialog(position);
				}
			}
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};

	/**
	 * Device onClickListener
	 */
	private SocketDeviceAdapter.AdapterClickListener click = new SocketDeviceAdapter.AdapterClickListener() {
		@Override
		public void onClick(View v, int position) {
			Log.i("json", "position-->"+position);
			// "000000" is the serial of the add tile.
			if(list.get(position).getSerialNumber().equals("000000")){
				// The location flags are read again so that locations added since onCreateView
				// count.
				getlocation();
				if(locationfind){
					if(sublocationfind){
						Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
						intent.putExtra("IP", BROADCAST_IP);
						startActivity(intent);
					}else{
						showmg("Please add sublocation first");
					}
				}else{
					showmg("Please add location first");
				}
			}else{
				Log.i("json", "position-->"+position);
				// Online state comes from the latest probe result; offline tiles fall through to
				// the toast, which names a wrong password when the probe reported one.
				if(list.get(position).isOnline()){
					
					adress = list.get(position).getIp();
					Intent intent = new Intent(getActivity(), SocketActivity.class);
					Log.i("json", "path1 !!");
					// PATH1 takes this tile's server address and is also where sendToken posts the
					// push token.
					Constant.PATH1 =list.get(position).getServerIp();
					Lg.d("", "-------Constant.PATH1------"+Constant.PATH1);
					// A device online locally gets its IP as an extra. Otherwise PATH switches to
					// the server address; on the local path PATH keeps its previous value.
					if(list.get(position).getLocalOnline()){
						intent.putExtra("IP", adress);
					} 
					else{
			
						Constant.PATH = Constant.PATH1;
					}
					Lg.e("", "-------ip-----------"+adress);
					Constant.IsLocal = !TextUtils.isEmpty(adress);//Judgment device is local
					Constant.DEVICE_IP = adress;
					Constant.DEVICE_ID = list.get(position).getSerialNumber();
					if(Constant.IsLocal){
						RequestHelper.getInstance().createSocket(adress);
					}
					intent.putExtra("name", list.get(position).getName());
					Lg.d("", "-------name-----------"+list.get(position).getName());
					intent.putExtra("did", list.get(position).getSerialNumber());
					intent.putExtra("code", list.get(position).getCode());
					intent.putExtra("path", Constant.PATH);
					intent.putExtra("deviceId", deviceId);
					intent.putExtra("subDev", "00");
					startActivity(intent);
				}else{
					ToastUtils.showToastShortOnce(getActivity(), list.get(position).isPasswordError() ? R.string.remind_offline_errorpwd : R.string.remind_offline);
				}

			}
		}
	};

	/**
	 * Updates the online state, addresses and password state of the listed devices from probe results
	 */
	public IProbeCallBack mIProbeCallBack  = new IProbeCallBack() {
		@Override
		public void onCallBack(List<DeviceItemBean> deviceBeans) {
			// An empty or null result leaves the list and the grid unchanged.
			if(deviceBeans == null || deviceBeans.size() == 0)
				return;
			try {
				for (int i = 0; i < deviceBeans.size(); i++) {
					// The shared list is locked for each bean while its matching entry is updated.
					// Only the first device with the same serial is changed, and beans with no
					// matching serial are ignored.
					synchronized (list) {
						for (int j = 0; j < list.size(); j++) {
							if (TextUtils.equals(deviceBeans.get(i).getDeviceId(), list.get(j).getSerialNumber())){
								list.get(j).setOnline(deviceBeans.get(i).isOnline());
								list.get(j).setIp(deviceBeans.get(i).getIp());
								list.get(j).setServerIp(deviceBeans.get(i).getServerIp());
								// The password flag is set only for ERROR_PASSWORD; any other
								// status clears it.
								list.get(j).setPasswordError(deviceBeans.get(i).getDeviceStatus() == DeviceStatus.ERROR_PASSWORD);
								Lg.e("FindBugs" , "------->"+deviceBeans.get(i).getDeviceStatus());
								break;
							}
						}
					
					}
				}
			}catch( Exception e) {
				e.printStackTrace();
			}
			try {
				// The grid must be redrawn on the UI thread. If the fragment is detached,
				// getActivity returns null and the resulting exception is caught below.
				DevicesFragment.this.getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (adapter != null){
							try {
								adapter.notifyDataSetChanged();
							} catch (Exception e){
								e.printStackTrace();
							}

						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};



	@Override
	public void onRefresh(NLPullRefreshView view) {
		//Send Token Method
		sendToken();
		// Message 1 ends the refresh after 3000 ms whatever the token request returns; onDestroy
		// removes it if it is still pending.
		handler.sendEmptyMessageDelayed(1 , 3000);
	}
	/*
	 update over
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mPull_RefreshView.finishRefresh();
			Toast.makeText(getActivity(), R.string.update_over, Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Registers the push token for every listed serial (this list has no add tile). The response is
	 * ignored.
	 */
	private void sendToken(){
		LinkedList<String> serialNumbers = new LinkedList<String>();
		String Token = XGPushConfig.getToken(getActivity());
		Log.i("", "Token2: "+Token);
		// An empty list still sends the request, with an empty serial list.
		if(list.size()>0){
			for (int i = 0; i < list.size(); i++) {
				serialNumbers.add(list.get(i).getSerialNumber());
			}
		}
		LinkedHashMap<String, Object> params = RequestParamsHelper.pushData(Token, "0" , serialNumbers);
		String param = new JsonBuilder(params).toString();
		// Both callbacks are empty, so a failed registration goes unreported and no result is
		// kept.
		RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {

			@Override
			public void onSuccess(int flag, JSONObject object) {
			}

			@Override
			public void onFailed(Exception e) {
			}
		});
	}
}
