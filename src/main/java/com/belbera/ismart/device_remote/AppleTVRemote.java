/*
 * Drives a six-key Apple TV remote screen whose key codes are learned from a physical remote and
 * kept in a per-device database table. Each key maps by index 0 to 5 to the arrays arr1 and
 * positions and to isLearned_list. On resume, the stored keys are read back to colour each button
 * as learned or not. A tap sends the stored code or starts learning. A long press offers to delete
 * or add a key. When learning succeeds, studySuccess stores the code under the index chosen by the
 * last tap. The socket to the device is opened in onStart and released on the Home key or in
 * onStop.
 */
package com.belbera.ismart.device_remote;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseSetRemoteKeyActivity;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.telbevan.telbevan.helper.RequestHelper;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class AppleTVRemote extends BaseSetRemoteKeyActivity {
	private static final String TAG = AppleTVRemote.class.getSimpleName();
	/**
	 * 0:左  1:上  2:右 3:下 4:暂停 5:菜单
	 */
	private int selectedIndex = -1;
	/**
	 * Loop index for the scan of stored keys in IsSaveIr_data; it has no meaning outside that
	 * loop.
	 */
	private int matchIndex;

	/**
	 * Holds the stored keys as last read from the table; list1 holds the candidate button ids and
	 * list2 holds the button ids that have a stored key.
	 */
	private List<DeviceItem> list = new ArrayList<DeviceItem>();
	private List<Integer> list1 = new ArrayList<Integer>();
	private List<Integer> list2 = new ArrayList<Integer>();
	private List<Boolean> isLearned_list;
	 
	/**
	 * Button view ids in selectedIndex order (left, up, right, down, pause, menu), so
	 * arr1[selectedIndex] is the id saved with a learned code.
	 */
	private int [] arr1 = new int[] {R.id.left_apple,R.id.up_apple,R.id.right_apple,R.id.down_apple,R.id.suspend_apple,R.id.apple_menu};
	/**
	 * Parallel to arr1: the value saved as text alongside each learned key, for example left
	 * (index 0) is saved with "3".
	 */
	private int [] positions = new int[] {3,0,1,2,5,4};
	
	/** 左导航按钮 */
	private	ImageButton left_apple;
	/** 上导航按钮 */
	private ImageButton up_apple;
	/** 右导航按钮 */
	private ImageButton right_apple;
	/** 下导航按钮 */
	private ImageButton down_apple;
	/** 暂停按钮 */
	private ImageButton suspend_apple;
	/**   菜单按钮   **/
	private Button apple_menu;
	
	private Button remoteLearning_cancle;

	// 取消学习按钮的监听器
	private View.OnClickListener Cancle_buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {// 用户中途放弃学习:应该发送退出学习模式的指令
			// 取消学习
			cancelStudy(DID, deviceId);
			// Same cancel-then-STUDY_CANCEL pair that onStop sends.
			mHandler.sendEmptyMessage(STUDY_CANCEL);

		}
	};

	// 其他控制键的监听器
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {
		// Sets selectedIndex before IsSaveIr_data because studySuccess later uses it to decide
		// which button the learned code belongs to.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.left_apple:// 左按钮
				selectedIndex = 0;
				IsSaveIr_data(v);
				break;

			case R.id.up_apple: // 上按钮
				selectedIndex = 1;
				IsSaveIr_data(v);
				break;
				
			case R.id.right_apple:// 右按钮
				selectedIndex = 2;
				IsSaveIr_data(v);
				break;
				
			case R.id.down_apple: // 下按钮
				selectedIndex = 3;
				IsSaveIr_data(v);
				break;
			case R.id.apple_menu:// 菜单按钮
				selectedIndex = 5;
				IsSaveIr_data(v);
				break;
			case R.id.suspend_apple: 	// 暂停按钮
				selectedIndex = 4;
				IsSaveIr_data(v);
				break;
			}
		}
	};
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.left_apple:// 左按钮
				selectedIndex = 0;
				break;
			case R.id.up_apple:// 上按钮
				selectedIndex = 1;
				break;
			case R.id.right_apple:// 右按钮
				selectedIndex = 2;
				break;
			case R.id.down_apple:// 下按钮
				selectedIndex = 3;
				break;
			case R.id.apple_menu:// 菜单按钮
				selectedIndex = 5;
				break;
			case R.id.suspend_apple:// 暂停按钮
				selectedIndex = 4;
				break;
			}
			/// 如果当前按钮已经被学习
			if (isLearned_list.get(selectedIndex)) {
				showRemoveKeyDialog(v, selectedIndex, new RemoveListener() {

					@Override
					public void sure(View v,int position) {
						// Deletes by the button's view id, the same id that studySuccess stores
						// through arr1.
						RemoteDeviceManager.deleteRemoteKey(AppleTVRemote.this, v.getId(), tableName);
						setbackgroundNoLearn(position);
					}
				});
			} else {//未学习
				showAddKeyDialog(v, new AddListener() {
					
					@Override
					public void sure(View v) {
						// Takes the same path as a normal tap: it sends the code if stored,
						// otherwise it starts learning.
						IsSaveIr_data(v);
					}
				});
				
			}
			
			// Returning true consumes the long press, so Android does not also deliver a click for
			// it.
			return true;
		}
	};
	

	
	@Override
	public int setLayoutID() {
		return R.layout.apple_tv_remote;
	}

	@Override
	public void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialog = new MyDialog(this,R.style.MyDialog);
		// The cancel button lives inside the learning dialog, so the dialog has to be created
		// before this lookup.
		remoteLearning_cancle = (Button) dialog.findViewById(R.id.RemoteLearning_cancel);
		
		left_apple = (ImageButton) findViewById(R.id.left_apple);
		 up_apple = (ImageButton) findViewById(R.id.up_apple);
		 right_apple = (ImageButton) findViewById(R.id.right_apple);
		 down_apple = (ImageButton) findViewById(R.id.down_apple);
		 suspend_apple = (ImageButton) findViewById(R.id.suspend_apple);
		 apple_menu = (Button) findViewById(R.id.apple_menu);
		 ((TextView)findViewById(R.id.toolbaridd)).setText("Apple Tv");
		
		
	}

	@Override
	public void setListeners() {
		left_apple.setOnClickListener(ButtonClickListener);
		up_apple.setOnClickListener(ButtonClickListener);
		right_apple.setOnClickListener(ButtonClickListener);
		down_apple.setOnClickListener(ButtonClickListener);
		suspend_apple.setOnClickListener(ButtonClickListener);
		apple_menu.setOnClickListener(ButtonClickListener);
		remoteLearning_cancle.setOnClickListener(Cancle_buttonClickListener);

		left_apple.setOnLongClickListener(onLongClickListener);
		up_apple.setOnLongClickListener(onLongClickListener);
		right_apple.setOnLongClickListener(onLongClickListener);
		down_apple.setOnLongClickListener(onLongClickListener);
		suspend_apple.setOnLongClickListener(onLongClickListener);
		apple_menu.setOnLongClickListener(onLongClickListener);
	
		
	}

	@Override
	public void init() {
		// Six entries, all false, are needed before any setbackground call, because those calls
		// use set(i) rather than add.
		isLearned_list = new ArrayList<Boolean>();
		for (int i = 0; i < 6; i++) {
			isLearned_list.add(false);
		}
		
		Intent intent = getIntent();
		DID = intent.getStringExtra("DID");
		ip  = intent.getStringExtra("IP");
		deviceId  = intent.getStringExtra("deviceId");

		System.out.println("\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdDID\u00ef\u00bf\u00bd\u00c7\u00a3\u00ef\u00bf\u00bd"+ DID);
		String id = intent.getStringExtra("Id");
		// Builds the key table name from the DID with hyphens removed plus the "Id" extra, e.g.
		// "ab-cd" and "7" give "abcd7". The intent must therefore carry a DID.
		tableName = DID.replace("-", "") + id;
		RemoteDeviceManager.createKeyTable(AppleTVRemote.this,tableName);	
	}

	
	/**
	 * Recolours all six buttons from the table. If list1 (all six ids) loses any entry when
	 * reduced to the stored ids, retainAll returns true and each button is set by membership.
	 * Example: only left and up are stored, so those two become learned and the other four not
	 * learned. If nothing was removed, every key is stored and all six are set learned.
	 */
	private void isLearning() {
		list1.clear();
		for (int i = 0; i < arr1.length; i++) {
			list1.add(arr1[i]);
		}
		List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this,tableName);
		 list.clear();
		 list.addAll(list3);
		if (list != null) {
			list2.clear();
			for (int i = 0; i < list.size(); i++) {
				list2.add(list.get(i).getButtonId());
			}
			if (list1.retainAll(list2)) {
				for (int i = 0; i < arr1.length; i++) {
					if (list1.contains(arr1[i])) {
						setbackgroundLearn(i);
					} else {
						setbackgroundNoLearn(i);
					}
				}
			} else {
				for (int i = 0; i < arr1.length; i++) {
					setbackgroundLearn(i);
				}
			}

		} else {
			for (int i = 0; i < arr1.length; i++) {
				setbackgroundNoLearn(i);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume so the colours follow the table after keys are learned or removed
		// elsewhere.
		isLearning();
	}

	/**
	 * 移除学习过的遥控按钮
	 * @param view
	 */
	public void remove(View view) {
		// The clear dialog is offered only when at least one key is currently marked learned.
		if (isLearned_list.contains(true)) {
			showRemoveDialog();
		} else {
			ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_has_no_irdata);
		}
	}

	private void showRemoveDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.lngclkpop_tip)
		.setMessage(R.string.reset_learned_key)
		.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// Empties the whole table, then resets all six buttons and their flags to not
				// learned.
				RemoteDeviceManager.clearKeyTable(AppleTVRemote.this,tableName);
				for (int i = 0; i < arr1.length; i++) {
					setbackgroundNoLearn(i);
				}
			}
			
			
		}).setNegativeButton(R.string.Cancel, null).show();
	}

	/**
	 * 把当前按键都设置为浅色（未学习）
	 */
	private void setbackgroundNoLearn(int i) {
		// Keeps the flag list in step with the drawable, since long press and remove read the
		// flags and not the view.
		isLearned_list.set(i, false);
		switch (i) {
		case 0:
			left_apple.setBackgroundResource(R.drawable.left_apple3);
			break;
		case 1:
			up_apple.setBackgroundResource(R.drawable.up_apple3);
			break;
		case 2:
			right_apple.setBackgroundResource(R.drawable.right_apple3);
			break;
		case 3:
			down_apple.setBackgroundResource(R.drawable.down_apple3);
			break;
		case 4:
			suspend_apple.setBackgroundResource(R.drawable.suspend_apple3);
			break;
		case 5:
			apple_menu.setBackgroundResource(R.drawable.apple_menu3);
			break;

		}
	}

	/**
	 * 把当前按键都设置为深色（已学习）
	 */
	private void setbackgroundLearn(int i) {
		isLearned_list.set(i, true);
		switch (i) {
		case 0:
			left_apple.setBackgroundResource(R.drawable.left_apple);
			break;
		case 1:
			up_apple.setBackgroundResource(R.drawable.up_apple);
			break;
		case 2:
			right_apple.setBackgroundResource(R.drawable.right_apple);
			break;
		case 3:
			down_apple.setBackgroundResource(R.drawable.down_apple);
			break;
		case 4:
			suspend_apple.setBackgroundResource(R.drawable.suspend_apple);
			break;
		case 5:
			apple_menu.setBackgroundResource(R.drawable.apple_menu);
			apple_menu.setTextColor(Color.WHITE);
			break;

		}
	}

	/**
	 * Reads the stored keys again on each call. If the tapped view's id has a stored code, it
	 * sends the first matching code to the device. Otherwise it starts learning, shows the
	 * learning dialog and starts the countdown.
	 */
	private void IsSaveIr_data(View v) {
		List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
		list.clear(); 
		list.addAll(list3);
		if (list != null) {
			list2.clear();
			for (int i = 0; i < list.size(); i++) {
				list2.add(list.get(i).getButtonId());
				System.out.println("\u00ef\u00bf\u00bd\u00d1\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b0\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdID\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"+list.get(i).getButtonId());
			}
			if (list2.contains(v.getId())) {
				for (matchIndex = 0; matchIndex < list.size(); matchIndex++) {
					if (v.getId() == list.get(matchIndex).getButtonId()) {
						sendIrData(DID, list.get(matchIndex).getIr_data());
						break;
					}
				}
			} else {
				IR_Study(DID, deviceId);
				// Shows the dialog only if it is not already up and the activity is not finishing,
				// which avoids showing a window on a dying activity.
				if (dialog != null && !dialog.isShowing() && !AppleTVRemote.this.isFinishing()) {
					dialog.show();
				}
				mCountDownTimer.start();
			}
		} else {
			IR_Study(DID, deviceId);
			if (dialog != null && !dialog.isShowing() && !AppleTVRemote.this.isFinishing()) {
				dialog.show();
			}
			mCountDownTimer.start();
		}
	}


	@Override
	public void studySuccess() {
		// Saves the learned code under the button id and positions value for selectedIndex, then
		// closes the dialog and marks the button learned.
		RemoteDeviceManager.addRemoteKey(this, arr1[selectedIndex], ir_data,true,""+positions[selectedIndex],tableName);
		dialog.dismiss();
		setbackgroundLearn(selectedIndex);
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
				// A Home press releases the shared socket; onStart creates it again from ip when
				// the activity returns.
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// home key处理点
					RequestHelper.getInstance().releaseSocket();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// 长按Home键或者 activity切换键处理点
				}
			}
		}
	};
	@Override
	protected void onStart() {
		super.onStart();
		// This registration is paired with the unregister in onStop, because unregistering a
		// receiver that is not registered throws.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		RequestHelper.getInstance().createSocket(ip);
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen cancels any learning in progress so the device does not stay in
		// learning mode.
		cancelStudy(DID, deviceId);
		mHandler.sendEmptyMessage(STUDY_CANCEL);
		super.onStop();
		unregisterReceiver(mHomeKeyEventReceiver);
	}
}
