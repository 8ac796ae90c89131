/*
 * Shows the open, half and closed state of one curtain device and lets the user rename it. On each
 * resume it reads its identifiers from the intent, registers the Home-key receiver and opens the
 * local socket if needed. It then asks the device for its status with command "50". The response
 * callback turns status 0, 1 or 2 into message codes 100, 200 or 300, and the handler lights the
 * matching button image. A null response posts the failure toast instead.
 */
package com.belbera.ismart.device_remote;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.DialogUtils;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 窗帘遥控主界面
 */
public class CurtainRemote extends Activity {

	private static final String TAG = CurtainRemote.class.getSimpleName();
	/** 开窗帘按钮 */
	private ImageView mWindowOn;
	/** 关窗帘按钮 */
	private ImageView mWindowOff;
	/** 停止按钮 */
	private ImageView mWindowHalf;
	
	/** 窗帘名字 */
	private TextView mWindowName;
	/** 编辑窗帘名字按钮*/
	private RelativeLayout mWindowNameEditor;

	/** 设备Id */
	private String did;
	/** 客厅窗帘、卧室窗帘 */
	private String subDev;
	
	/** 当前设备的位置 */
	private int index;
	/** 当前设备的图片ID */
	private int imageView;
	
	/** 当前设备的IP */
	private String ip;
	
	// 失败
	private final int Failed = 1;
	
	/**
	 * 更新UI
	 */
	private Handler mHandler = new Handler() {
		// The handler is created on the main thread as a field, so the response callback reaches
		// the image views only through these messages.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:// 全开
				mWindowOn.setBackgroundResource(R.drawable.window_on_pressed);
				mWindowOff.setBackgroundResource(R.drawable.window_off_normal);
				mWindowHalf.setBackgroundResource(R.drawable.window_half_normal);
				break;
			case 200:// 半开
				mWindowOn.setBackgroundResource(R.drawable.window_on_normal);
				mWindowOff.setBackgroundResource(R.drawable.window_off_normal);
				mWindowHalf.setBackgroundResource(R.drawable.window_half_pressed);
				break;
			case 300:// 全关
				mWindowOn.setBackgroundResource(R.drawable.window_on_normal);
				mWindowOff.setBackgroundResource(R.drawable.window_off_pressed);
				mWindowHalf.setBackgroundResource(R.drawable.window_half_normal);
				break;
			case Failed:// 失败
				ToastUtils.showToastShortOnce(getApplicationContext(),R.string.remind_networkBusy);
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.curtain_remote);
		findViews();
		Log.i("cr", "onCreate()");
	}
	
	protected void onStart() {
		super.onStart();
	}
	
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mHomeKeyEventReceiver);
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.i("cr", "onResume()");
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		// Extras are reread on every resume, so a name stored back into the intent is shown again.
		porcessExtraData();
		
		// Creates the socket only when none is connected, since the Home-key receiver may have
		// released it.
		if(!RequestHelper.getInstance().isLocalConnected()){
			RequestHelper.getInstance().createSocket(ip);
		}
		// 获取窗帘状态
		getWindowStatus(did, subDev);
	}

	public void findViews() {
		mWindowOn = (ImageView) findViewById(R.id.window_on);
		mWindowOff = (ImageView) findViewById(R.id.window_off);
		mWindowHalf = (ImageView) findViewById(R.id.window_half);
		mWindowNameEditor = (RelativeLayout) findViewById(R.id.window_edit);
		mWindowName = (TextView)findViewById(R.id.window_name);
		// 修改遥控器名字
		mWindowNameEditor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final EditText name = new EditText(CurtainRemote.this);
				DialogUtils.createDialog(CurtainRemote.this, name, R.string.new_name, android.R.drawable.ic_dialog_info, new DialogUtils.DialogListener() {
					@Override
					public void sure() {
						// The device table name is the DID with hyphens removed, with nothing
						// appended.
						String tableName = did.replace("-", "");
                     RemoteDeviceManager.updateRemoteDevice(CurtainRemote.this, index, name.getText().toString(), imageView, tableName);
                     mWindowName.setText(name.getText().toString());
                     // Writing the new name back into the intent keeps the next onResume from
                     // restoring the old title through porcessExtraData.
                     getIntent().putExtra("Title", name.getText().toString());
					}
				});
			}
		});
	}

	public void porcessExtraData() {
		Intent intent = getIntent();
		String title = intent.getStringExtra("Title");
		did = intent.getStringExtra("DID");
		subDev = intent.getStringExtra("sub_Dev");
		// Missing "Id" or "imageView" extras default to 0.
		index = intent.getIntExtra("Id", 0);
		imageView = intent.getIntExtra("imageView", 0);
		ip = intent.getStringExtra("IP");
		Log.i("cr", "did: " + did + " subDev: " + subDev + " imageView: " + imageView+"ip: "+ip);
		mWindowName.setText(title);
	}

	/**
	 * 获取窗帘当前状态
	 */
	public void getWindowStatus(String did, String subDev) {
		// LinkedHashMap keeps the insertion order app_cmd, imei, SubDev when the map is handed to
		// JsonBuilder.
		LinkedHashMap<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("app_cmd", "50");
		params.put("imei", did);
		params.put("SubDev", subDev);
		String param = new JsonBuilder(params).toString();
		// The request is addressed with Constant.DEVICE_IP and Constant.PATH1, not the ip field
		// read from the intent.
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
		
		RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int flag, JSONObject data) {
				onGetStatusSuccess(data);
			}
			@Override
			public void onFailed(Exception e) {
				
			}
		});
	}

	/**
	 * 窗帘开、关、停网络请求成功后用作判断点亮得图片
	 * 
	 * @param jsonResult
	 *            返回的JSON格式的数据
	 */
	public boolean onGetStatusSuccess(JSONObject jsonResult) {

		// Returns false only for a null response. A missing or non-integer "status" is printed, no
		// message is sent, and the method still returns true.
		boolean flag = true;
		if (jsonResult == null) {
			Log.i("cr", "jsonResult: " + "null");
			flag = false;
			mHandler.sendEmptyMessage(Failed);
		} else {
			try {
				Log.i("cr", "jsonResult: " + jsonResult.toString());
				int mStatus = 0;
				mStatus = jsonResult.getInt("status");
				// Example: {"status":1} sends 200, which highlights only the half button. Values
				// other than 0, 1 or 2 change nothing.
				switch (mStatus) {
				case 0:
					mHandler.sendEmptyMessage(100);
					break;
				case 1:
					mHandler.sendEmptyMessage(200);
					break;
				case 2:
					mHandler.sendEmptyMessage(300);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}
	
	// 窗户设置按钮的监听器
	public void windowSettings(View v) {
		// The settings screen receives the DID under the lowercase key "did" and the sub-device
		// under "subDev".
		Intent intent = new Intent(this,WindowSettings.class);
		intent.putExtra("did", did);
		intent.putExtra("IP", ip);
		intent.putExtra("subDev", subDev);
		startActivity(intent);
	}
	
	public void go_back(View view) {
		finish();
	}
	
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				// The Home key releases the shared socket; onResume recreates it if it is no
				// longer connected.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// home key处理点
					RequestHelper.getInstance().releaseSocket();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 长按Home键或者 activity切换键处理点
				}
			}
		}
	};
}
