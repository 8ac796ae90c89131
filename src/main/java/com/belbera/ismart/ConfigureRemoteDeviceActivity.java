/*
 * Shows a grid of remote-control entries stored for one hub device and opens the matching control
 * screen when one is tapped. processExtraData reads the hub's DID from the launching intent,
 * derives the table name from it and may store a new remote; onCreate and onResume then reload
 * that table into the one list instance the adapter holds. Taps are routed by each item's image
 * resource to a remote activity, while socket items first run an online check whose answer comes
 * back through mHandler. mHandler also shows the temperature, which a background poll fetches from
 * onStart until a reading arrives or onStop sets isStopTemp. Long-press offers rename and delete
 * for every grid position except 0, which is the add entry.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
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
import android.widget.Toast;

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
import com.belbera.ismart.device_remote.AirConditionerRemote;
import com.belbera.ismart.device_remote.AppleTVRemote;
import com.belbera.ismart.device_remote.AudioRemote;
import com.belbera.ismart.device_remote.CurtainRemote;
import com.belbera.ismart.device_remote.CustomerRemote;
import com.belbera.ismart.device_remote.MiBoxRemote;
import com.belbera.ismart.device_remote.PIRDoorRemoteActivity;
import com.belbera.ismart.device_remote.RFOneRemoteActivity;
import com.belbera.ismart.device_remote.RFThreeRemoteActivity;
import com.belbera.ismart.device_remote.RFTwoRemoteActivity;
import com.belbera.ismart.device_remote.RemoteSlaveUnit;
import com.belbera.ismart.device_remote.TelevisionRemote;
import com.belbera.ismart.device_socket.SocketSetting;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the grid's item-click listener, so taps arrive in onItemClick.
 */
public class ConfigureRemoteDeviceActivity extends BaseCommonActivity
        implements
        AdapterView.OnItemClickListener{
	private static final String TAG = "RemoteDeviceActivity";

	private GridView gridview = null;
	private String RemoteName = null;
	private int RemoteImage;
	private Configuredremoteadapter adapter = null;

	private List<DeviceItem> list = null;
	TextView textView;

	private DeviceItem mDeviceItem;
	/**
	 * Written on the main thread by onStart and onStop and read by the polling thread in
	 * checkTempHum; volatile makes a stop visible to that loop.
	 */
	private volatile boolean isStopTemp;
	private TextView tv_title;
	/**
	 * The DID with its dashes removed, for example "AB-12-CD" becomes "AB12CD"; it stays unset
	 * when the DID is null or "000000".
	 */
	private String tableName;
	private String ip;
	private  String DID;
	/**
	 * Holds the first temperature from a wifi_cmd 23 reply and is never cleared here, so once it
	 * is set, any later poll started by onStart exits at once.
	 */
	private String temp;

	private String sub_Dev;
	private String sub_type;
	private String deviceId;
	private boolean isChinese;
	private TextView tv_temphum;
	/**
	 * Holds the tapped position so the asynchronous callback in localCheckIsOnline can send it as
	 * arg1 of MSG_DEVICE_ON.
	 */
	private int click_index = -1;
	private ProgressDialog mProgressDialog;

	private static final int MSG_DEVICE_ON = 700;
	private static final int MSG_DEVICE_OFFLINE = 800;
	private static final int MSG_UPDATE_TEMP = 100;
	private static final int MSG_GET_TEMP = 200;

	@SuppressLint("HandlerLeak")
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MSG_UPDATE_TEMP:
				tv_temphum.setVisibility(View.VISIBLE);
				tv_temphum.setText(temp + "\u2103");
				break;
			case MSG_GET_TEMP:
				checkTempHum(DID, "00");
				break;
			case MSG_DEVICE_ON:
				// arg1 is the grid position that the online check sent, and the item is looked up
				// in list when the message is handled.
				int position = msg.arg1;
				// An online socket opens RemoteSlaveUnit with the same extras startIntent adds,
				// plus the item's sub-type, sub-device and name.
				Intent intent = new Intent(ConfigureRemoteDeviceActivity.this, RemoteSlaveUnit.class);
				intent.putExtra("Id", "" + list.get(position).getId());
				intent.putExtra("sub_type", list.get(position).getSubType());
				intent.putExtra("sub_Dev", list.get(position).getSubDev());
				intent.putExtra("name", list.get(position).getName());
				intent.putExtra("DID", DID);
				intent.putExtra("IP", ip);
				intent.putExtra("deviceId", deviceId);
				intent.putExtra("Title",list.get(position).getName());
				ConfigureRemoteDeviceActivity.this.startActivity(intent);
				break;
			case MSG_DEVICE_OFFLINE:
				ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_offline);
				break;
			}
		}
	};

	/**
	 * Request code for the speech recogniser, matched again in onActivityResult.
	 */
	private final int REQ_CODE_SPEECH_INPUT = 100;

	/**
	 * Gathers each recognised phrase, each followed by a comma, across the repeated prompts; it is
	 * never reset in this class.
	 */
	StringBuilder stringBuilder;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.remote_device);
		textView = (TextView)findViewById(R.id.toolbaridd);
		textView.setText("Add Remote Device");
		list = new ArrayList<DeviceItem>();
		tv_title = (TextView) findViewById(R.id.text);
		// Runs before the first query so tableName is set and any remote named in the intent is
		// already stored.
		processExtraData();
		stringBuilder = new StringBuilder();
		// The stored language preference defaults to "zh", so names are requested in Chinese
		// unless another language was saved.
		isChinese = "zh".equals(SwitchSound.getLanguagePrefs(this, "zh"));
		List<DeviceItem> list1;
		    list1 = RemoteDeviceManager.withoutConfigurequeryAllRemoteDevice(this, tableName, isChinese,
		            Constant.getremotetype(getApplicationContext()));


		// Refills the existing list instead of replacing it, because the adapter keeps this same
		// instance.
		list.clear();
		list.addAll(list1);

		gridview = (GridView) findViewById(R.id.GridView2);		  
		// A transparent selector hides the default highlight on the grid cells.
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));                       
		gridview.setOnItemClickListener(this);
		// Makes a long-press on a grid cell call onCreateContextMenu.
		registerForContextMenu(gridview);
		adapter = new Configuredremoteadapter(this,list,Configuredremoteadapter.REMOTE);

		gridview.setAdapter(adapter);
		// The phone's device id is passed on to each child screen as "deviceId".
		getPhoneDeviceId();
		tv_temphum = (TextView)findViewById(R.id.tv_temphum);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent inside processExtraData return the new intent rather than the
		// first one; onResume then reloads the list.
		setIntent(intent);
		processExtraData();
	}
	/**
	 * Receiving speech input
	 * */
	public int finalvoiceposition =0;
	/**
	 * Counts accepted recognitions; the user is asked again until four have been gathered.
	 */
	public int voicecount = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQ_CODE_SPEECH_INPUT && resultCode == RESULT_OK && data != null)
		{
			// Trace: results one to three each append a phrase and relaunch the recogniser, and
			// the fourth passes all four phrases, such as "on,on,on,on,", to addvoice.
			voicecount = voicecount+1;
			// The best match comes first.
			ArrayList<String> result = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if(result.get(0)!="")
			{
				String s = result.get(0);
				stringBuilder.append(s + ",");
				if(voicecount < 4)
				{
					Toast.makeText(getApplicationContext(), "Repeat same command", Toast.LENGTH_LONG).show();
					googlevoiceon();
				}else{
					addvoice(stringBuilder.toString());
				}

				Toast.makeText(getApplicationContext(), ""+result.get(0), Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Stores the joined phrases against the item at finalvoiceposition, which
	 * onContextItemSelected sets each time a menu entry is chosen.
	 */
	private void addvoice(String s)
	{
		RemoteDeviceManager.AddVoiceCommand(getApplicationContext(), list.get(finalvoiceposition).getId(), s, tableName);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Cleared before the poll is scheduled, because onStop leaves it true.
		isStopTemp = false;
		checkVersion(DID, "00");
        // After 400 ms MSG_GET_TEMP starts checkTempHum for sub-device "00".
        mHandler.sendEmptyMessageDelayed(MSG_GET_TEMP, 400);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStopTemp = true;
	}


	private void processExtraData() {
		Intent intent = getIntent();
		// The DeviceItem extra is optional; when title_tv is present it overrides the title set
		// from the item.
		if (intent != null && intent.getSerializableExtra("DeviceItem")!=null) {
			mDeviceItem = (DeviceItem) intent.getSerializableExtra("DeviceItem");
			tv_title.setText(mDeviceItem.getName());
		}
		if (intent.getStringExtra("title_tv")!=null) {
			tv_title.setText(intent.getStringExtra("title_tv"));
		}   
		RemoteName = intent.getStringExtra("RemoteName");
		Log.i("cur", "RemoteName-->: "+RemoteName);
		RemoteImage = intent.getIntExtra("RemoteImage", 0);

		intent.getStringExtra("PATH");
		ip = intent.getStringExtra("IP");
		ip = Constant.DEVICE_IP;
		DID = intent.getStringExtra("DID");
		sub_type = intent.getStringExtra("sub_type");
		sub_Dev = intent.getStringExtra("sub_Dev");
		int index = intent.getIntExtra("index", 0);

		// A DID of "000000" creates no table and leaves tableName as it was.
		if (DID != null && !DID.equals("000000")) {
			tableName = DID.replace("-", "");
			RemoteDeviceManager.createTable(this, tableName);
		}


		List<DeviceItem> alist =

				 RemoteDeviceManager.withoutConfigurequeryAllRemoteDevice(this,
						tableName, isChinese, Constant.getremotetype(getApplicationContext()));

		// Only add the remote if no device with the same slave id exists yet
		boolean hasSlaveDevice = false;
		// Rows with a null sub-device are skipped; if sub_Dev "03" is already stored, the remote
		// is not added again, so an intent delivered a second time through onNewIntent adds no
		// duplicate.
		for (int i = 0; i < alist.size(); i++) {
			if (alist.get(i).getSubDev() != null && alist.get(i).getSubDev().equals(sub_Dev)) {
				hasSlaveDevice = true;
				break;
			}
		}
		// Intents without RemoteName only open the list and add nothing.
		if (RemoteName != null && !hasSlaveDevice) {
			RemoteDeviceManager.addRemoteDevice(this,RemoteName, RemoteImage, sub_Dev,sub_type,index, tableName,
					Constant.getremotetype(getApplicationContext()));
		}		
	}

	@Override
	protected void onResume() {
		// Reloads on each return, since the add dialog or a child screen may have changed the
		// table.
		super.onResume();

		List<DeviceItem> list1;

		    list1 = RemoteDeviceManager.withoutConfigurequeryAllRemoteDevice(this, tableName, isChinese,
		            Constant.getremotetype(getApplicationContext()));


		list.clear();
		list.addAll(list1);
		if(adapter != null)
			adapter.notifyDataSetChanged();

		Log.i(Constant.TAG, "RemoteDeviceActivity????RemoteName?"+RemoteName);
	}

	public void go_back(View V){
		finish();
	}

	
	/**
	 * Opens the add dialog with the hub's DID, IP and phone id; tapping grid position 0 reaches it
	 * as well.
	 */
	public void remote_add(View v) {		

		Intent intent = new Intent(this,ConfigureRemoteAddRightDialog.class);	
		intent.putExtra("DID", DID);
		intent.putExtra("IP", ip);
		intent.putExtra("deviceId", deviceId);
		startActivity(intent);
	}

	@Override  
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The first item is the "add" entry and gets no context menu
		if(info.position==0){  

		}else{  
			menu.setHeaderTitle(R.string.lngclkpop_tip);
			// Item ids 0, 1 and 2 are the cases that onContextItemSelected switches on.
			menu.add(0, 0, 0, R.string.chang_name);  
			menu.add(0, 1, 0, R.string.delete_device);  
			menu.add(0,2,0,R.string.Cancel);	
		}  
	}  

	@Override  
	public boolean onContextItemSelected(MenuItem item) {  
		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();  
		final int position = menuInfo.position;  
		// Also records the position for a later addvoice call.
		finalvoiceposition = menuInfo.position;
		switch (item.getItemId()) {  
		case 0:                      
			final EditText name=new EditText(ConfigureRemoteDeviceActivity.this);
			name.setText(list.get(position).getName());
			// Rename shows an EditText filled with the current name; on confirm it updates both
			// the list entry and the stored row, keeping the image.
			DialogUtils.createDialog(ConfigureRemoteDeviceActivity.this, name, R.string.new_name, android.R.drawable.ic_dialog_info, new DialogUtils.DialogListener() {
				@Override
				public void sure() {
					list.get(position).setName(name.getText().toString());
					RemoteDeviceManager.updateRemoteDevice(ConfigureRemoteDeviceActivity.this, list.get(position).getId(),
							name.getText().toString(), list.get(position).getImageview(),tableName);
					adapter.notifyDataSetChanged();
				}
			});


			break;  
		case 1:                       
			DialogUtils.createDialog(ConfigureRemoteDeviceActivity.this, null, R.string.confirm_delete_device, -1, new DialogUtils.DialogListener() {
				@Override
				public void sure() {
					// The id is read before list.remove; the per-remote table dropped next is
					// named from the DID without dashes plus the id, for example "AB-12" and id 5
					// give "AB125".
					RemoteDeviceManager.deleteRemoteDevice(ConfigureRemoteDeviceActivity.this, list.get(position).getId(),tableName);
					String key_tableName = DID.replace("-", "")+list.get(position).getId();
					RemoteDeviceManager.dropTable(ConfigureRemoteDeviceActivity.this, key_tableName);
					list.remove(position);
					adapter.notifyDataSetChanged();
				}
			});
			break;  

		case 2:    
			break;  
		}  
		return super.onContextItemSelected(item);   
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the add entry, not a stored remote.
		if(position == 0){
			remote_add(view);
		}else{			
			
			Intent intent = new Intent();
			intent.putExtra("Id", "" + list.get(position).getId());
			String cat_name;
			// The screen is chosen by the item's image resource id; an image not listed here opens
			// nothing.
			switch(list.get(position).getImageview()){
			case R.drawable.audio_on:
				intent.setClass(this, AudioRemote.class);
				// startIntent adds the shared DID, IP, phone id and title extras before starting.
				this.startIntent(intent, position);
				break;
			case R.drawable.television_on:
				intent.setClass(this, TelevisionRemote.class);
				this.startIntent(intent, position);
				break;
			case R.drawable.apple_tv_on:
				intent.setClass(this,AppleTVRemote.class);
				this.startIntent(intent, position);
				break;
			case R.drawable.mi_box_on:
				intent.setClass(this, MiBoxRemote.class);
				this.startIntent(intent, position);
				break;
			case R.drawable.air_conditioner_on:
				intent.putExtra("IP", ip);
				intent.setClass(this, AirConditionerRemote.class);
				this.startIntent(intent, position);
				break;
			case R.drawable.custom_on:
				intent.setClass(this, CustomerRemote.class);
				this.startIntent(intent, position);
				break;				

			case R.drawable.pir_on:
				intent.setClass(this, PIRDoorRemoteActivity.class);
				intent.putExtra("sub_type", list.get(position).getSubType());
				intent.putExtra("sub_Dev", list.get(position).getSubDev());
				intent.putExtra("name", list.get(position).getName());
				intent.putExtra("IP", ip);
				this.startIntent(intent, position);
				break;
				
			case R.drawable.door_on:
				intent.setClass(this, PIRDoorRemoteActivity.class);
				intent.putExtra("sub_type", list.get(position).getSubType());
				intent.putExtra("sub_Dev", list.get(position).getSubDev());
				Lg.v(TAG, sub_Dev + "------------------->" + list.get(position).getSubDev());
				intent.putExtra("name", list.get(position).getName());
				intent.putExtra("IP", ip);
				this.startIntent(intent, position);
				break;
			case R.drawable.curtain:
				intent.setClass(this, CurtainRemote.class);
				intent.putExtra("sub_type", list.get(position).getSubType());
				intent.putExtra("sub_Dev", list.get(position).getSubDev());
				intent.putExtra("Id",list.get(position).getId());
				intent.putExtra("imageView",list.get(position).getImageview());
				this.startIntent(intent, position);
				break;
				
			case R.drawable.icon_rf_one:
				cat_name = list.get(position).getCategory();
				intent.setClass(this, RFOneRemoteActivity.class);
				intent.putExtra("cat_name", cat_name);
				this.startIntent(intent, position);
				break;	
				
			case R.drawable.icon_rf_two:
				cat_name = list.get(position).getCategory();
				intent.setClass(this, RFTwoRemoteActivity.class);
				intent.putExtra("cat_name", cat_name);
				this.startIntent(intent, position);
				break;
				
			case R.drawable.icon_rf_three:
				cat_name = list.get(position).getCategory();
				intent.setClass(this, RFThreeRemoteActivity.class);
				intent.putExtra("cat_name", cat_name);
				this.startIntent(intent, position);
				break;
			case R.drawable.socket_on:
				// The progress dialog stays up until a callback dismisses it; with no IP the check
				// goes through the server path, otherwise through the local network.
				showPrograssDialog();
				if (ip == null) {
					netCheckIsOnline(position, DID, list.get(position).getSubDev());
				} else {
					localCheckIsOnline(position, DID, list.get(position).getSubDev());
				}
				break;
			default:
				break;

			}  
		}
	}

	/**
	 * Adds the extras every remote screen gets, with the title taken from the item name.
	 */
	private void startIntent(Intent intent,int position){
		intent.putExtra("DID", DID);
		intent.putExtra("IP", ip);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("Title", list.get(position).getName());
		startActivity(intent);
	}


	/**
	 * Starts free-form recognition in the default locale; if no recogniser activity exists, a
	 * toast appears and no result arrives.
	 */
	private void googlevoiceon()
	{
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT,getString(R.string.speech_prompt));
		try {
			startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
		}catch (ActivityNotFoundException a) {
			Toast.makeText(getApplicationContext(),"Not Supported",Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * Asks the device over the local network whether the slave unit is online.
	 */
	private void localCheckIsOnline(int position, String did, String subdev) {
		// Stored in a field because the callback needs the position after this method returns.
		click_index = position;
		Time time = new Time();
		time.setToNow();
		// Builds year-MM-DD-hh-mm-ss-weekday; Time.month is zero-based, so +1 is added and
		// zero-padded, for example month 0 gives "01", while weekDay stays unpadded.
		String currTime = time.year + "-"
				+ String.format("%1$02d", time.month + 1) + "-"
				+ String.format("%1$02d", time.monthDay) + "-"
				+ String.format("%1$02d", time.hour) + "-"
				+ String.format("%1$02d", time.minute) + "-"
				+ String.format("%1$02d", time.second) + "-" + time.weekDay;
		LinkedHashMap<String, Object> params = RequestParamsHelper.localCheckIsOnline(did, subdev, currTime);
		String param = new JsonBuilder(params).toString();
		new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(ip).build();
		// A "result" of "0" means online and sends MSG_DEVICE_ON; any other value, or a failed
		// request, shows the offline toast; the dialog closes in every case.
		RequestHelper.getInstance().requestLocalData(ip, param, new ResponseCallBack() {
			@Override
			public void onSuccess(int flag, JSONObject jsonObject) {
				dismissPrograssDialog();
				try {
					String result = jsonObject.getString("result");
					if (result.equals("0")) {
						Message msg = mHandler.obtainMessage(MSG_DEVICE_ON, click_index, 0);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(MSG_DEVICE_OFFLINE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed(Exception e) {
				dismissPrograssDialog();
				mHandler.sendEmptyMessage(MSG_DEVICE_OFFLINE);
			}
		});
	}

	/**
	 * Asks the server at Constant.PATH1 for power info; the position is captured as final for the
	 * callback instead of going through click_index.
	 */
	private void netCheckIsOnline(final int position, String did, String subdev) {
		LinkedHashMap<String, Object> params = RequestParamsHelper.getPowerInfoST(did, subdev);
		String param = new JsonBuilder(params).toString();
		RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {
			@Override
			public void onSuccess(int flag, JSONObject jsonObject) {
				dismissPrograssDialog();
				Log.v(TAG, "------"+jsonObject.toString());
				try {
					String result = jsonObject.getString("result");
					if (result.equals("0")) {
						Message msg = mHandler.obtainMessage(MSG_DEVICE_ON, position, 0);
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(MSG_DEVICE_OFFLINE);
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
	 * The dialog is created once, reused for later checks and cannot be closed by touching outside
	 * it.
	 */
	private void showPrograssDialog() {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setMessage(getString(R.string.remind_getstateBusy));
			mProgressDialog.setCanceledOnTouchOutside(false);
		}
		mProgressDialog.show();
	}

	/**
	 * isShowing guards against a late callback dismissing a dialog that is already closed.
	 */
	private void dismissPrograssDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	private void getPhoneDeviceId() {
	    // getDeviceId needs the READ_PHONE_STATE permission.
	    TelephonyManager tm = (TelephonyManager)getSystemService(
	                        Context.TELEPHONY_SERVICE);
        deviceId = tm.getDeviceId(); 
		 
	}


	/**
	 * Opens the settings for the hub itself with sub-device "00"; mDeviceItem must be set, which
	 * happens only when the launching intent carried a DeviceItem.
	 */
	public void socket_setting(View view){
		Intent intent = new Intent();
		Lg.i(TAG, "SocketActivity????????deviceId??--" + deviceId);
		Lg.i(TAG, "SocketActivity????????mDeviceItem??--" + mDeviceItem.toString());
		intent.putExtra("Name", mDeviceItem.getName());
		intent.putExtra("Did", mDeviceItem.getSerialNumber());
		intent.putExtra("IP", mDeviceItem.getIp());
		intent.putExtra("Code", mDeviceItem.getCode());
		intent.putExtra("Ver", mDeviceItem.getVer());
		intent.putExtra("Path", Constant.PATH);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("subDev", "00");
		intent.putExtra("FromActivity", "RemoteDeviceActivity");
		intent.setClass(this, SocketSetting.class);
		startActivity(intent);
	}

	/**
	 * The bean carries both the local device IP and the server path, and a reply is passed to
	 * getVersion; failures are ignored.
	 */
	private void checkVersion(String did, String subdev){
		LinkedHashMap<String, Object> params = RequestParamsHelper.getSoftVersion(did, subdev);
		String param = new JsonBuilder(params).toString();
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP)
				.serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
			@Override
			public void onSuccess(int flag, JSONObject data) {
				getVersion(data);
			}

			@Override
			public void onFailed(Exception e) {
			}
		});
	}

	/**
	 * Loops on a new thread, sending one request every 2 s until temp is non-empty or isStopTemp
	 * is set; for example, if the third reply sets temp, the loop ends at its next check after the
	 * sleep.
	 */
	private void checkTempHum(final String did, final String subdev){
		new Thread(new Runnable() {
			@Override
			public void run() {
				LinkedHashMap<String, Object> params = RequestParamsHelper.GetTempHum(did, subdev);
				String param = new JsonBuilder(params).toString();
				DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP)
						.serverIp(Constant.PATH1).build();
				// Poll until a temperature arrives or the activity stops
				while (TextUtils.isEmpty(temp) && !isStopTemp) {
					RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
						@Override
						public void onSuccess(int flag, JSONObject data) {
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


	/**
	 * Updates the version only for a wifi_cmd 10 reply with suc 0, which needs mDeviceItem set; a
	 * missing key raises JSONException, which is printed and ignored.
	 */
	private void getVersion(JSONObject json){
		if(json != null){
			try {
				int wifimd = json.getInt("wifi_cmd");
				int suc = json.getInt("suc");
				if(wifimd == 10 && suc == 0){
					mDeviceItem.setVer(json.getString("ver"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Accepts only a wifi_cmd 23 reply with suc 0; setting temp also ends the polling loop in
	 * checkTempHum.
	 */
	private void getTempHum(JSONObject json) {
		if (json != null) {
			try {
				int wifimd = json.getInt("wifi_cmd");
				int suc = json.getInt("suc");
				if (wifimd == 23 && suc == 0) {
					temp = json.getString("temp");
					// Posted through mHandler: this callback may run off the main thread, and the text
					// view must be touched on the main thread.
					mHandler.sendEmptyMessage(MSG_UPDATE_TEMP);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
