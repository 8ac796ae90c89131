/*
 * Shows the remote sub-devices stored for one hub in a grid, opens a control screen for the tapped
 * one, and lets a long press rename or delete it. Intent extras flow through processExtraData,
 * which sets the hub DID, derives the table name and may insert a newly added sub-device. The grid
 * list is then reloaded from that table on create and on every resume. On each start a version
 * query is sent and, 400 ms later, a background thread polls the hub for temperature until a
 * reading arrives or the screen stops. Network replies reach the views only through the handler's
 * message codes, which update the temperature label, open the slave screen or show an offline
 * toast.
 */
package com.belbera.ismart.device_remote;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.RemoteDeviceAdapter;
import com.belbera.ismart.Utils.DialogUtils;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.device_socket.SocketSetting;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Taps on the grid arrive in onItemClick, and because the context menu is registered on the same
 * grid, long presses on a tile reach onCreateContextMenu.
 */
public class RemoteDeviceActivity extends BaseCommonActivity implements AdapterView.OnItemClickListener{
	
	private final static String TAG = "RemoteDeviceActivity";
	private String DID;
	private int RemoteImage;
	private String sub_type;
	private String sub_Dev;
	private GridView gridview = null;
	private String RemoteName = null;
	/**
	 * Last temperature reading as text. While it is null or empty the poll thread keeps running.
	 * Only getTempHum sets it and nothing clears it, so one reading ends polling for the life of
	 * the activity.
	 */
	private String temp;
	private RemoteDeviceAdapter adapter = null;
	/**
	 * Backing list shared with the adapter; it is cleared and refilled in place rather than
	 * replaced, so the adapter keeps the same reference.
	 */
	private List<DeviceItem> list = null;
	private DeviceItem mDeviceItem;
	/**
	 * Position of the socket tile whose local online check is pending; the reply reads it back to
	 * build message 700.
	 */
	private int click_index = -1;
	/**
	 * Set in onStop and cleared in onStart; the poll thread checks it once per 2-second round.
	 */
	private boolean isStopTemp = false;
	private boolean isChinese;
	private TextView tv_title;
	TextView textView;
	/**
	 * DID without hyphens, e.g. "AB-12-CD" gives "AB12CD". It names this hub's table of
	 * sub-devices and prefixes each sub-device's own table.
	 */
	private String tableName;
	private ProgressDialog mProgressDialog;
	private String deviceId;
	String Location,sublocation;
	private String ip;
	private TextView tv_temphum;

	/**
	 * The handler is created in a field initializer on the main thread, so handleMessage runs
	 * there; worker threads and request callbacks post codes here instead of touching views. The
	 * codes are 100 to show the temperature, 200 to start polling, 700 to open the slave screen
	 * for the position in arg1, and 800 for an offline toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					tv_temphum.setVisibility(View.VISIBLE);
					// Appends the degree Celsius sign to the raw reading, so "25" shows as 25
					// followed by that sign.
					tv_temphum.setText(temp + "\u2103");
					break;
				case 200:
					checkTempHum(DID,"00");
					break;
				// Posted only after a socket online check returned result "0". arg1 is the grid
				// position, used to read the tapped row's id, sub type, sub-device code and name.
				case 700:
					int position = msg.arg1;
					Intent intent = new Intent(RemoteDeviceActivity.this,RemoteSlaveUnit.class);
					intent.putExtra("Id", "" + list.get(position).getId());
					intent.putExtra("sub_type", list.get(position).getSubType());
					intent.putExtra("sub_Dev", list.get(position).getSubDev());
					intent.putExtra("name", list.get(position).getName());
					intent.putExtra("DID", DID);
					intent.putExtra("IP", ip);
					intent.putExtra("deviceId",deviceId);
					intent.putExtra("Title", list.get(position).getName());
					startActivity(intent);
					break;
				case 800:
					ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_offline);
					break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_device);
		textView = (TextView) findViewById(R.id.toolbaridd);
		textView.setText("Add Remote Device");
		// The second setText replaces the first, so the toolbar shows the stored remote location.
		textView.setText(Constant.getremoteloc(getApplicationContext()));
		list = new ArrayList<DeviceItem>();
		tv_title = (TextView) findViewById(R.id.text);
		// Must run before the list load below, because it sets tableName and may add the new
		// sub-device row that the load should include.
		processExtraData();
		// The flag chooses the language of the names returned by configureddevices; "zh" is the
		// default passed to the preference lookup.
		isChinese = "zh".equals(SwitchSound.getLanguagePrefs(this, "zh"));
		List<DeviceItem> list1 = RemoteDeviceManager.configureddevices(this,tableName, isChinese, Constant.getremotetype(getApplicationContext()));
		list.clear();
		list.addAll(list1);
		gridview = (GridView) findViewById(R.id.GridView2);
		gridview.setSelector(new ColorDrawable(0));
		gridview.setOnItemClickListener(this);
		registerForContextMenu(gridview);
		adapter = new RemoteDeviceAdapter(this, list,3);
		gridview.setAdapter(adapter);
		// Uses the telephony service; the resulting id is forwarded to child screens as the
		// "deviceId" extra.
		getPhoneDeviceId();
		tv_temphum = (TextView)findViewById(R.id.tv_temphum);
		
	}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent lets processExtraData read the new extras instead of those
		// the activity was created with. onResume then reloads the grid, so an added sub-device
		// appears.
		setIntent(intent);
		processExtraData();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The "00" sub-device code here is also used for the temperature poll and the socket
		// settings screen; the reply is parsed by getVersion.
		checkVersion(DID,"00");
		// The temperature poll starts 400 ms after the version query, and again after a stop.
		isStopTemp = false;
		mHandler.sendEmptyMessageDelayed(200, 400l);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The poll thread sees this at its next loop check, so it ends within one 2-second sleep.
		isStopTemp = true;
	}
	
	private void processExtraData() {
		Intent intent = getIntent();
		// A DeviceItem extra sets both the item and the title. A "title_tv" extra, if present,
		// then overrides that title.
		if (intent != null && intent.getSerializableExtra("DeviceItem") != null) {
			mDeviceItem = (DeviceItem) intent.getSerializableExtra("DeviceItem");
			tv_title.setText(mDeviceItem.getName());
		}
		if (intent.getStringExtra("title_tv") != null) {
			tv_title.setText(intent.getStringExtra("title_tv"));
		}
		RemoteName = intent.getStringExtra("RemoteName");
		Log.i("cur", "RemoteName-->: " + RemoteName);
		Location = intent.getStringExtra("location");
		sublocation = intent.getStringExtra("sublocation");
		RemoteImage = intent.getIntExtra("RemoteImage", 0);
		ip = intent.getStringExtra("IP");
		// The IP from the intent is replaced by Constant.DEVICE_IP, so every later request and
		// extra uses that address.
		ip=Constant.DEVICE_IP;
		DID = intent.getStringExtra("DID");
		if (mDeviceItem == null && DID != null) {
			// Opened without the hub's DeviceItem (from an add list or a pairing): its stored row.
			mDeviceItem = new DeviceItem(DID, RemoteDeviceManager.queryDeviceName(this, DID), RemoteDeviceManager.queryDeviceCode(this, DID));
		}
		sub_type = intent.getStringExtra("sub_type");
		sub_Dev = intent.getStringExtra("sub_Dev");
		// Defaults to 0 when the intent carries no index; it is stored with any new row.
		int index = intent.getIntExtra("index", 0);
		if (DID != null) {
			// The table is created before the query below reads from it.
			tableName = DID.replace("-", "");
			RemoteDeviceManager.createTable(this, tableName);
		}
		List<DeviceItem> alist = RemoteDeviceManager.configureddevices(this,
				tableName, isChinese, Constant.getremotetype(getApplicationContext()));
		// Scans the stored rows for one whose sub-device code equals the incoming sub_Dev. A match
		// means the device was already added, so delivering the same intent again inserts no
		// duplicate row. A null sub_Dev never matches.
		boolean hasSlaveDevice = false;
		for (int i1 = 0; i1 < alist.size(); i1++) {
			if (alist.get(i1).getSubDev() != null && alist.get(i1).getSubDev().equals(sub_Dev)) {
				hasSlaveDevice = true;
				break;
			}
		}
		// A row is written only when the intent names a remote and its sub-device is not yet
		// stored.
		if (RemoteName != null && !hasSlaveDevice) {
			RemoteDeviceManager.addRemoteDevice(this,
					RemoteName, RemoteImage, sub_Dev, sub_type,
					index, tableName, Constant.getremotetype(getApplicationContext()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume picks up rows added or changed by child screens, and
		// notifyDataSetChanged redraws the grid from the refilled list.
		List<DeviceItem> list1 = RemoteDeviceManager.configureddevices(this,tableName, isChinese, Constant.getremotetype(getApplicationContext()));
		list.clear();
		list.addAll(list1);
		adapter.notifyDataSetChanged();
		Log.i(Constant.TAG, "RemoteDeviceActivity\u00ef\u00bf\u00bd\u00d0\u00b4\u00ef\u00bf\u00bd\u00ca\u00b1RemoteName\u00ce\u00aa" + RemoteName);
	}

	public void go_back(View V) {
		this.finish();
	}
	/**
	 * Opens the add dialog with the hub DID, IP and phone id; rows it stores in the hub's table
	 * appear on the next onResume.
	 */
	public void remote_add(View view) {
		Intent intent = new Intent(this,RemoteAddRightDialog.class);
		intent.putExtra("DID", DID);
		intent.putExtra("IP", ip);
		intent.putExtra("deviceId",deviceId);
		startActivity(intent);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The placeholder row (no image) gets no menu.
		if (list.get(info.position).getImageview() != -1) {
			menu.setHeaderTitle(R.string.lngclkpop_tip);
			// Item ids 0, 1 and 2 are matched in onContextItemSelected. Id 2 has no case there, so
			// Cancel only closes the menu.
			menu.add(0, 0, 0, R.string.chang_name);
			menu.add(0, 1, 0, R.string.delete_device);
			menu.add(0, 2, 0, R.string.Cancel);
		}
	}
	
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Declared final so the dialog callbacks can use it after this method returns.
		final int position = menuInfo.position;
		switch (item.getItemId()) {
			case 0:
				// The edit field starts with the current name. On confirm the new name is written
				// to the list item and to the table row, with the id and image unchanged.
				final EditText name = new EditText(RemoteDeviceActivity.this);
				name.setText(list.get(position).getName());
				DialogUtils.createDialog(RemoteDeviceActivity.this, name,R.string.new_name, android.R.drawable.ic_dialog_info, new DialogUtils.DialogListener() {
					@Override
					public void sure() {
						list.get(position).setName(name.getText().toString());
						RemoteDeviceManager.updateRemoteDevice(
								RemoteDeviceActivity.this,
								list.get(position).getId(),
								name.getText().toString(),
								list.get(position).getImageview(),
								tableName);
						adapter.notifyDataSetChanged();
					}
				});
			break;
	
			case 1:
				DialogUtils.createDialog(RemoteDeviceActivity.this,null, R.string.confirm_delete_device,
						-1, new DialogUtils.DialogListener() {
					@Override
					public void sure() {
						// Deletes the row, then drops the sub-device's own table, named tableName
						// plus the id; e.g. "AB12CD" with id 5 gives "AB12CD5". The id must be
						// read before list.remove below, which shifts later items down.
						RemoteDeviceManager.deleteRemoteDevice(RemoteDeviceActivity.this, list.get(position).getId(), tableName);
						String key_tableName = DID.replace("-", "")+ list.get(position).getId();
						RemoteDeviceManager.dropTable(RemoteDeviceActivity.this, key_tableName);
						list.remove(position);
						adapter.notifyDataSetChanged();
					}
				});
			break;
		}
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// "Id" goes out as a string on every branch; the curtain branch replaces it with the raw
		// id value.
		Intent intent = new Intent();
		intent.putExtra("Id", "" + list.get(position).getId());
		// The tile's image resource selects the control screen; an image matching no case does
		// nothing.
		switch (list.get(position).getImageview()) {
			case R.drawable.television_on:
				intent.setClass(RemoteDeviceActivity.this, TelevisionRemote.class);
				startIntent(intent,position);
				break;
				
			case R.drawable.air_conditioner_on:
				intent.putExtra("IP", ip);
				intent.setClass(RemoteDeviceActivity.this, AirConditionerRemote.class);
				startIntent(intent, position);
				break;
				
			case R.drawable.audio_on:
				intent.setClass(RemoteDeviceActivity.this, AudioRemote.class);
				startIntent(intent, position);
				break;
				
			case R.drawable.curtain:
				intent.setClass(RemoteDeviceActivity.this, CurtainRemote.class);
				intent.putExtra("sub_type",list.get(position).getSubType());
				intent.putExtra("sub_Dev",list.get(position).getSubDev());
				intent.putExtra("Id", list.get(position).getId());
				intent.putExtra("imageView", list.get(position).getImageview());
				startIntent(intent, position);
				break;
	
			case R.drawable.mi_box_on:
				intent.setClass(RemoteDeviceActivity.this, MiBoxRemote.class);
				startIntent(intent, position);
				break;
	
			case R.drawable.apple_tv_on:
				intent.setClass(RemoteDeviceActivity.this, AppleTVRemote.class);
				startIntent(intent, position);
				break;
	
			case R.drawable.custom_on:
				intent.setClass(RemoteDeviceActivity.this, CustomerRemote.class);
				startIntent(intent, position);
				break;
				
	
	     // The socket tile first asks whether the device is online. A null ip picks the server
	     // route, otherwise the local one. The screen opens later via handler code 700, or code
	     // 800 shows the offline toast.
	     case R.drawable.socket_on:
		      showPrograssDialog();
		      if(ip==null){
		    	  netCheckIsOnline(position,DID,list.get(position).getSubDev());
		      }else{
		    	  localCheckIsOnline(position,DID,list.get(position).getSubDev());
		      }
	     break;
			
			case R.drawable.pir_on:
				intent.setClass(RemoteDeviceActivity.this,PIRDoorRemoteActivity.class);
				intent.putExtra("sub_type", list.get(position).getSubType());
				intent.putExtra("sub_Dev", list.get(position).getSubDev());
				intent.putExtra("name", list.get(position).getName());
				intent.putExtra("IP", ip);
				startIntent(intent, position);
				break;
				
			case R.drawable.door_on:
				intent.setClass(RemoteDeviceActivity.this,PIRDoorRemoteActivity.class);
				intent.putExtra("sub_type", list.get(position).getSubType());
				intent.putExtra("sub_Dev", list.get(position).getSubDev());
				
				Lg.v(TAG,sub_Dev+"------------------->"+list.get(position).getSubDev());
				
				intent.putExtra("name", list.get(position).getName());
				intent.putExtra("IP", ip);
				startIntent(intent, position);
				break;
				
			case R.drawable.icon_rf_one:
				intent.setClass(RemoteDeviceActivity.this,RFOneRemoteActivity.class);
				intent.putExtra("cat_name", list.get(position).getCategory());
				startIntent(intent, position);
				break;
				
			case R.drawable.icon_rf_two:
				intent.setClass(RemoteDeviceActivity.this,RFTwoRemoteActivity.class);
				intent.putExtra("cat_name", list.get(position).getCategory());
				startIntent(intent, position);
				break;
				
			case R.drawable.icon_rf_three:
				String cat_name = list.get(position).getCategory();
				intent.setClass(RemoteDeviceActivity.this,RFThreeRemoteActivity.class);
				intent.putExtra("cat_name", cat_name);
				startIntent(intent, position);
				break;
		}
	}

	/**
	 * Adds the extras that every control screen opened from the grid receives; Title is the tapped
	 * tile's name.
	 */
	private void startIntent(Intent intent, int position) {
		intent.putExtra("DID", DID);
		intent.putExtra("IP", ip);
		intent.putExtra("deviceId",deviceId);
		intent.putExtra("Title", list.get(position).getName());
		intent.putExtra("location", Location);
		intent.putExtra("sublocation", sublocation);
		startActivity(intent);
	}
	
	private void localCheckIsOnline(final int position,String did,String subdev){
		click_index = position;
		Time time = new Time();
		time.setToNow();
		// Builds a local timestamp as year-MM-dd-HH-mm-ss-weekday. Time.month counts from 0, hence
		// the +1, and %1$02d pads to two digits, so month index 2 becomes "03".
		String currTime = time.year + "-" + String.format("%1$02d", time.month + 1) + "-"
				+ String.format("%1$02d", time.monthDay) + "-" + String.format("%1$02d", time.hour) + "-"
				+ String.format("%1$02d", time.minute) + "-" + String.format("%1$02d", time.second) + "-" + time.weekDay;
	     LinkedHashMap<String, Object> params = RequestParamsHelper.localCheckIsOnline(did,subdev,currTime);
	     String param = new JsonBuilder(params).toString();
	       // Sent straight to the device at ip. Result "0" means online and posts 700; any other
	       // result posts 800.
	       RequestHelper.getInstance().requestLocalData(ip, param,new ResponseCallBack() {
				@Override
				public void onSuccess(int flag,JSONObject jsonObject) {
				  dismissPrograssDialog();
					try {
						if (jsonObject.getString("result").equals("0")){
							Message msg = mHandler.obtainMessage(700, click_index, 0);
							mHandler.sendMessage(msg);
						} else {
							mHandler.sendEmptyMessage(800);
						}
					} catch (JSONException e) {
						// A reply without a "result" key ends here after the dialog is already
						// closed, so no screen or toast follows.
						e.printStackTrace();
					}
				}
				
				// A failed request only closes the dialog; no toast or navigation follows.
				@Override
				public void onFailed(Exception e) {
					dismissPrograssDialog();
				}
			});
	}
	
	/**
	 * Follows the same flow as localCheckIsOnline, but sends a power-info request through the
	 * server at Constant.PATH1 and uses the captured position directly instead of click_index.
	 */
	private void netCheckIsOnline(final int position,String did,String subdev) {
		LinkedHashMap<String, Object> params = RequestParamsHelper.getPowerInfoST(did,subdev);
		String param = new JsonBuilder(params).toString();
		RequestHelper.getInstance().requestRemoteData(Constant.PATH1,param,new ResponseCallBack() {
				@Override
				public void onSuccess(int flag,JSONObject jsonObject) {
					dismissPrograssDialog();
					Log.v(TAG, "------"+jsonObject.toString());
					try {
						if (jsonObject.getString("result").equals("0")){
							Message msg = mHandler.obtainMessage(700, position, 0);
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(800);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
				@Override
				public void onFailed(Exception e) {
					dismissPrograssDialog();
			}
		});
	}
	
	/**
	 * The dialog is built once and reused across taps; touching outside it does not close it.
	 */
	private void showPrograssDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(RemoteDeviceActivity.this);
			mProgressDialog.setMessage(getString(R.string.remind_getstateBusy));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}
	
	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	private void dismissPrograssDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	private void  getPhoneDeviceId(){  
	    TelephonyManager tm = (TelephonyManager) this  
	            .getSystemService(Context.TELEPHONY_SERVICE);  
	    deviceId = tm.getDeviceId();    
	}

	/**
	 * Opens socket settings for sub-device "00", passing the name, serial number, IP, code and
	 * version held in mDeviceItem.
	 */
	public void socket_setting(View view) {
		Intent intent = new Intent();
		Lg.i(TAG, "SocketActivity\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dd\u00b5\u00ef\u00bf\u00bddeviceId\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd--"+deviceId);
		Lg.i(TAG, "SocketActivity\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00d2\u00aa\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00dd\u00b5\u00ef\u00bf\u00bdmDeviceItem\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd--"+mDeviceItem.toString());
		// Relies on mDeviceItem: the launching intent's DeviceItem extra, else the hub's stored row.
		intent.putExtra("Name", mDeviceItem.getName());
		intent.putExtra("Did", mDeviceItem.getSerialNumber());
		intent.putExtra("IP", mDeviceItem.getIp());
		intent.putExtra("Code", mDeviceItem.getCode());
		intent.putExtra("Ver", mDeviceItem.getVer());
		intent.putExtra("Path", Constant.PATH);
		intent.putExtra("deviceId",deviceId);
		intent.putExtra("subDev", "00");
		intent.putExtra("FromActivity", "RemoteDeviceActivity");
		intent.setClass(RemoteDeviceActivity.this,SocketSetting.class);
		startActivity(intent);
	}
    
	private void checkVersion(final String did,final String subdev) {
		LinkedHashMap<String, Object> params = RequestParamsHelper.getSoftVersion(did,subdev);
		String param = new JsonBuilder(params).toString();
		// The bean carries the hub id, Constant.DEVICE_IP and the server path Constant.PATH1 for
		// requestData.
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did)
	    		 .ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, param,new ResponseCallBack() {
					@Override
					public void onSuccess(int flag,JSONObject data) {
						getVersion(data);
					}
					@Override
					public void onFailed(Exception e) {
					}
				});
	}
	
	private void checkTempHum(final String did,final String subdev) {
		// Runs on its own thread because the loop sleeps between rounds.
		new Thread(new Runnable() {
			@Override
			public void run() {
		        LinkedHashMap<String, Object> params = RequestParamsHelper.GetTempHum(did,subdev);
				String param = new JsonBuilder(params).toString();
				// The request parameters and bean are built once and reused in every round.
				DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did)
			    		 .ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
		    // poll every 2 seconds until a temperature arrives or the activity stops
		    while (TextUtils.isEmpty(temp)&& !isStopTemp) {
				RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
				@Override
				public void onSuccess(int flag,JSONObject data) {
					getTempHum(data);
				}
				@Override
				public void onFailed(Exception e) {
				}
			});
			  try {
				  Thread.sleep(2000);
			   } catch (InterruptedException e) {
				  e.printStackTrace();
			   }
		     }
	       }
		}).start();
	}
	
	private void getVersion(JSONObject json) {
		if (json != null) {
			try {
				// getInt throws if a key is missing or not numeric; the catch only logs, leaving
				// the version unchanged.
				int wifimd = json.getInt("wifi_cmd");
				int suc = json.getInt("suc");
				// Only a wifi_cmd 10 reply with suc 0 updates the stored version; anything else is
				// ignored, as is a reply on a screen opened without a DID.
				if (wifimd == 10 && suc == 0 && mDeviceItem != null) {
					mDeviceItem.setVer(json.getString("ver"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getTempHum(JSONObject json) {
		if (json != null) {
			try {
				int wifimd = json.getInt("wifi_cmd");
				int suc = json.getInt("suc");
				// Only a wifi_cmd 23 reply with suc 0 stores a reading. Posting 100 moves the
				// label update onto the main thread, and the now non-empty temp ends the poll
				// loop.
				if (wifimd == 23 && suc == 0) {
					temp = json.getString("temp");
					mHandler.sendEmptyMessage(100);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
