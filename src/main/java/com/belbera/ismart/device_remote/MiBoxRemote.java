/*
 * Drives a nine-key infrared remote screen whose keys are learned from a real remote and then
 * replayed. A tap on a key sets selectedKey to that key's index and calls IsSaveIr_data, which
 * reads the key table: a stored code is sent with sendIrData, otherwise IR_Study starts with the
 * learning dialog and countdown, and studySuccess later saves the captured ir_data under that same
 * selectedKey. One index is shared by selectedKey, buttonViewIds, positions and isLearned_list,
 * and it ties each key to its view, its stored row and its learned flag. isLearning redraws all
 * nine keys from the table on each resume. A long press offers to delete a learned key or to start
 * learning an unlearned one.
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
public class MiBoxRemote extends BaseSetRemoteKeyActivity{

	private static final String TAG = MiBoxRemote.class.getSimpleName();
	private ImageButton center_key, left_mibox, up_mibox, right_mibox,
			down_mibox, mibox_switch, mibox_goback;
	private Button mibox_menu, mibox_homepage;
	private int selectedKey = -1;
	/**
	 * One flag per key, indexed like buttonViewIds. init fills it with nine false values, and
	 * setbackgroundLearn and setbackgroundNoLearn keep it in step with the drawn backgrounds, so
	 * both setters need init to have run first.
	 */
	private List<Boolean> isLearned_list;
	/**
	 * Holds the rows last read from the key table; isLearning and IsSaveIr_data clear and refill
	 * it on each call.
	 */
	private List<DeviceItem> list = new ArrayList<DeviceItem>();
	private List<Integer> allButtonIds = new ArrayList<Integer>();
	private List<Integer> learnedButtonIds = new ArrayList<Integer>();
	/**
	 * Used only as the loop counter while IsSaveIr_data looks for the row of the tapped key.
	 */
	private int index;
	private Button remoteLearning_cancle;
	
	/**
	 * Value stored with each learned key, picked by the same index as buttonViewIds; for example
	 * selectedKey 0 (center_key) is saved with position "4" and selectedKey 5 (mibox_switch) with
	 * "5".
	 */
	private int[] positions = new int[] { 4, 3, 0, 1, 2, 5, 6, 7, 8 };
	/**
	 * The index into this array is the key number used everywhere else in the class, and stored
	 * rows are keyed by these view ids, so reordering it changes which flag, background and
	 * position each button gets.
	 */
	private int[] buttonViewIds = new int[] { R.id.center_key,
			R.id.left_mibox, R.id.up_mibox, R.id.right_mibox, R.id.down_mibox,
			R.id.mibox_switch, R.id.mibox_goback, R.id.mibox_homepage,R.id.mibox_menu };
	
	// 取消学习响应事件
	private View.OnClickListener Cancle_buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Stops the running study on the device and then lets the handler process
			// STUDY_CANCEL, the same pair of steps onStop uses.
			cancelStudy(DID, deviceId);
			mHandler.sendEmptyMessage(STUDY_CANCEL);
		}
	};
	
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Each case stores the key index first because studySuccess reads selectedKey after
			// the study finishes to know where to save the code.
			switch (arg0.getId()) {

			case R.id.center_key: {
				selectedKey = 0;
				IsSaveIr_data(arg0);
				break;
			}

			case R.id.left_mibox: {
				selectedKey = 1;
				IsSaveIr_data(arg0);

				break;
			}
			case R.id.up_mibox: {
				selectedKey = 2;
				IsSaveIr_data(arg0);
				break;
			}
			case R.id.right_mibox: {
				selectedKey = 3;
				IsSaveIr_data(arg0);
				break;
			}
			case R.id.down_mibox: {
				selectedKey = 4;
				IsSaveIr_data(arg0);
				break;
			}
			case R.id.mibox_switch: {
				selectedKey = 5;
				IsSaveIr_data(arg0);
				break;
			}

			case R.id.mibox_goback: {
				selectedKey = 6;
				IsSaveIr_data(arg0);
				break;
			}
			case R.id.mibox_homepage: {
				selectedKey = 7;
				IsSaveIr_data(arg0);
				break;
			}
			case R.id.mibox_menu: {
				selectedKey = 8;
				IsSaveIr_data(arg0);
				break;
			}

			default:
				break;
			}
		}
	};
	
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View arg0) {
			// The switch only sets selectedKey; the code below then uses the learned flag at that
			// index to choose between removing and adding.
			switch (arg0.getId()) {

			case R.id.center_key: {
				selectedKey = 0;
				break;
			}

			case R.id.left_mibox: {
				selectedKey = 1;
			}
				break;
			case R.id.up_mibox: {
				selectedKey = 2;
			}
				break;
			case R.id.right_mibox: {
				selectedKey = 3;
			}
				break;
			case R.id.down_mibox: {
				selectedKey = 4;
			}
				break;
			case R.id.mibox_switch: {
				selectedKey = 5;
			}
				break;

			case R.id.mibox_goback: {
				selectedKey = 6;
			}
				break;
			case R.id.mibox_homepage: {
				selectedKey = 7;
			}
				break;
			case R.id.mibox_menu: {
				selectedKey = 8;
			}
				break;

			default:
				break;
			}
			
			if (isLearned_list.get(selectedKey)) {
				// A learned key is deleted from the table by its view id, the same id studySuccess
				// saved it under, and is then redrawn as unlearned.
				showRemoveKeyDialog(arg0, selectedKey, new RemoveListener() {
					@Override
					public void sure(View v, int selectedKey) {
						RemoteDeviceManager.deleteRemoteKey(MiBoxRemote.this, v
								.getId(), tableName);
						setbackgroundNoLearn(selectedKey);
					}
				});
			} else {
				// For an unlearned key, confirming runs the same path as a tap, which starts
				// learning when the table has no row for this view id.
				showAddKeyDialog(arg0, new BaseSetRemoteKeyActivity.AddListener() {
					@Override
					public void sure(View view) {
						IsSaveIr_data(view);
					}
				});
				
			}
			
			// Returning true consumes the long press, so the tap listener does not also fire for
			// it.
			return true;
		}
	};

	/**
	 * Redraws every key from the key table. allButtonIds starts as all nine view ids and retainAll
	 * keeps only the learned ones; if retainAll removes nothing, all nine are learned and the else
	 * branch marks them all.
	 */
	private void isLearning() {
		allButtonIds.clear();
		for (int i = 0; i < buttonViewIds.length; i++) {
			allButtonIds.add(buttonViewIds[i]);
		}

		List<DeviceItem> queryAllRemoteKey = RemoteDeviceManager
				.queryAllRemoteKey(MiBoxRemote.this, tableName);

		list.clear();
		list.addAll(queryAllRemoteKey);

		if (list != null) {
			learnedButtonIds.clear();
			// 表中所有Id数据
			for (int i = 0; i < list.size(); i++) {
				learnedButtonIds.add(list.get(i).getButtonId());
			}
			// Example: with rows for up_mibox and mibox_menu, allButtonIds shrinks to those two
			// ids and retainAll returns true, so indexes 2 and 8 get the learned look while the
			// other seven are reset; with no rows the list empties and every key is reset.
			if (allButtonIds.retainAll(learnedButtonIds) == true) {
				for (int i = 0; i < buttonViewIds.length; i++) {
					if (allButtonIds.contains(buttonViewIds[i])) {
						setbackgroundLearn(i);
					} else {
						setbackgroundNoLearn(i);
					}
				}
			} else {
				for (int i = 0; i < buttonViewIds.length; i++) {
					setbackgroundLearn(i);
				}
			}

		} else {

			for (int i = 0; i < buttonViewIds.length; i++) {
				setbackgroundNoLearn(i);
			}

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Listens for system dialogs closing, so a home key press can release the socket opened on
		// the next line for the device at ip.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		RequestHelper.getInstance().createSocket(ip);
	};
	
	@Override
	protected void onStop() {
		// 退出此界面时需要结束学习
		cancelStudy(DID, deviceId);
		mHandler.sendEmptyMessage(STUDY_CANCEL);
		super.onStop();
		// Pairs with the registration in onStart; each start registers the receiver again.
		unregisterReceiver(mHomeKeyEventReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, so the drawn keys follow the stored table every time the screen
		// comes back.
		isLearning();
	}
	
	// 删除学习的按键
	public void remove(View view) {
		// Checks the in-memory flags, not the table, to decide whether there is anything to reset.
		if (isLearned_list.contains(true)) {
			showRemoveDialog();
		} else {
			ToastUtils.showToastShortOnce(getApplicationContext(),
					R.string.remind_has_no_irdata);
		}
	}
	
	private void showRemoveDialog() {
		new AlertDialog.Builder(this)
				.setTitle(getString(R.string.lngclkpop_tip))
				.setMessage(getString(R.string.reset_learned_key))
				.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {

						// Clears every stored key in this remote's table, then resets all nine
						// flags and backgrounds to match.
						RemoteDeviceManager.clearKeyTable(MiBoxRemote.this,
								tableName);

						for (int i = 0; i < buttonViewIds.length; i++) {
							setbackgroundNoLearn(i);
						}
					}

				}).setNegativeButton(getString(R.string.Cancel), null).show();
	}

	/**
	 * Marks key i as unlearned and switches its view to the drawable ending in 3. i must be 0 to
	 * 8, the indexes of buttonViewIds, because isLearned_list.set throws outside its nine entries.
	 */
	private void setbackgroundNoLearn(final int i) {
		isLearned_list.set(i, false);
		switch (i) {
		case 0:
			center_key.setBackgroundResource(R.drawable.center_key3);
			break;
		case 1:
			left_mibox.setBackgroundResource(R.drawable.left_mibox3);
			break;
		case 2:
			up_mibox.setBackgroundResource(R.drawable.up_mibox3);
			break;
		case 3:
			right_mibox.setBackgroundResource(R.drawable.right_mibox3);
			break;
		case 4:
			down_mibox.setBackgroundResource(R.drawable.down_mibox3);
			break;
		case 5:
			mibox_switch.setBackgroundResource(R.drawable.mibox_switch3);
			break;
		case 6:
			mibox_goback.setBackgroundResource(R.drawable.mibox_goback3);
			break;
		case 7:
			mibox_homepage.setBackgroundResource(R.drawable.mibox3);
			break;
		case 8:
			mibox_menu.setBackgroundResource(R.drawable.mibox3);
			break;
		}

	}

	/**
	 * Marks key i as learned and sets the plain drawable; the two text buttons at indexes 7 and 8
	 * also get white text.
	 */
	private void setbackgroundLearn(final int i) {
		isLearned_list.set(i, true);
		switch (i) {
		case 0:
			center_key.setBackgroundResource(R.drawable.center_key);
			break;
		case 1:
			left_mibox.setBackgroundResource(R.drawable.left_mibox);
			break;
		case 2:
			up_mibox.setBackgroundResource(R.drawable.up_mibox);
			break;
		case 3:
			right_mibox.setBackgroundResource(R.drawable.right_mibox);
			break;
		case 4:
			down_mibox.setBackgroundResource(R.drawable.down_mibox);
			break;
		case 5:
			mibox_switch.setBackgroundResource(R.drawable.mibox_switch);
			break;
		case 6:
			mibox_goback.setBackgroundResource(R.drawable.mibox_goback);
			break;
		case 7:
			mibox_homepage.setBackgroundResource(R.drawable.mibox);
			mibox_homepage.setTextColor(Color.WHITE);
			break;
		case 8:
			mibox_menu.setBackgroundResource(R.drawable.mibox);
			mibox_menu.setTextColor(Color.WHITE);
			break;
		}
	}
	/**
	 * Reads the table again on every tap, so a key learned or deleted since the last resume is
	 * seen, then either replays the stored code or starts learning.
	 */
	private void IsSaveIr_data(View view) {
		List<DeviceItem> queryAllRemoteKey2 = RemoteDeviceManager
				.queryAllRemoteKey(MiBoxRemote.this, tableName);
		list.clear();
		list.addAll(queryAllRemoteKey2);
		if (list != null) {
			learnedButtonIds.clear();
			for (int i = 0; i < list.size(); i++) {
				learnedButtonIds.add(list.get(i).getButtonId());
				System.out.println("\u00ef\u00bf\u00bd\u00d1\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b0\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdID\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"
						+ list.get(i).getButtonId());
			}
			if (learnedButtonIds.contains(view.getId())) {// 已经被学习过的按钮
				// Sends the ir_data of the first row whose button id matches the tapped view; the
				// loop breaks there, so later rows with the same id are never reached.
				for (index = 0; index < list.size(); index++) {
					if (view.getId() == list.get(index).getButtonId()) {

						sendIrData(DID,
								list.get(index).getIr_data());
						break;
					}
				}
			}
			else {// 未学习
				// The result arrives later through studySuccess, which relies on selectedKey still
				// holding this key's index; the dialog shown here carries the cancel button wired
				// in setListeners.
				IR_Study(DID, deviceId);
				dialog.show();
				mCountDownTimer.start();
			}
		}
		else {
			IR_Study(DID, deviceId);
			dialog.show();
			mCountDownTimer.start();
		}
	}
	
	@Override
	public void studySuccess() {
		RemoteDeviceManager.addRemoteKey(MiBoxRemote.this,
				buttonViewIds[selectedKey], ir_data, true, ""
						+ positions[selectedKey], tableName);
		dialog.dismiss();
		setbackgroundLearn(selectedKey);
	}

	/**
	 * Only the "homekey" reason releases the socket; "recentapps" is matched but does nothing, and
	 * any other reason is ignored.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";
		String SYSTEM_HOME_KEY_LONG = "recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					RequestHelper.getInstance().releaseSocket();

				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
				}
			}
		}
	};

	@Override
	public int setLayoutID() {
		return R.layout.mi_box_remote;
	}

	@Override
	public void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The dialog must be built before the next line can look up its cancel button inside it.
		dialog = new MyDialog(this, R.style.MyDialog);
		remoteLearning_cancle=(Button) dialog.findViewById(R.id.RemoteLearning_cancel);
		center_key = (ImageButton) findViewById(R.id.center_key);
		left_mibox = (ImageButton) findViewById(R.id.left_mibox);
		up_mibox = (ImageButton) findViewById(R.id.up_mibox);
		right_mibox = (ImageButton) findViewById(R.id.right_mibox);
		down_mibox = (ImageButton) findViewById(R.id.down_mibox);
		mibox_switch = (ImageButton) findViewById(R.id.mibox_switch);
		mibox_goback = (ImageButton) findViewById(R.id.mibox_goback);
		mibox_homepage = (Button) findViewById(R.id.mibox_homepage);
		mibox_menu = (Button) findViewById(R.id.mibox_menu);
		TextView toolbaridd = (TextView) findViewById(R.id.toolbaridd);
		toolbaridd.setText("Millet box");
	}

	@Override
	public void setListeners() {
		// All nine keys share one tap listener and one long press listener, and both tell keys
		// apart by view id.
		center_key.setOnClickListener(ButtonClickListener);
		left_mibox.setOnClickListener(ButtonClickListener);
		up_mibox.setOnClickListener(ButtonClickListener);
		right_mibox.setOnClickListener(ButtonClickListener);
		down_mibox.setOnClickListener(ButtonClickListener);
		mibox_switch.setOnClickListener(ButtonClickListener);
		mibox_goback.setOnClickListener(ButtonClickListener);
		mibox_homepage.setOnClickListener(ButtonClickListener);
		mibox_menu.setOnClickListener(ButtonClickListener);
		// The cancel button is looked up in the learning dialog, not in the activity layout.
		remoteLearning_cancle.setOnClickListener(Cancle_buttonClickListener);
		
		center_key.setOnLongClickListener(onLongClickListener);
		left_mibox.setOnLongClickListener(onLongClickListener);
		up_mibox.setOnLongClickListener(onLongClickListener);
		right_mibox.setOnLongClickListener(onLongClickListener);
		down_mibox.setOnLongClickListener(onLongClickListener);
		mibox_switch.setOnLongClickListener(onLongClickListener);
		mibox_goback.setOnLongClickListener(onLongClickListener);
		mibox_homepage.setOnLongClickListener(onLongClickListener);
		mibox_menu.setOnLongClickListener(onLongClickListener);

	}

	@Override
	public void init() {
		// Nine false flags, one per key, so the background setters can index them before the table
		// is read.
		isLearned_list = new ArrayList<Boolean>();
		for (int i = 0; i < 9; i++) {
			isLearned_list.add(false);
		}
		// 获取上个界面传过来的参数
		Intent t = getIntent();
		DID = t.getStringExtra("DID");
		ip = t.getStringExtra("IP");
		deviceId = t.getStringExtra("deviceId");
		System.out.println("\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdDID\u00ef\u00bf\u00bd\u00c7\u00a3\u00ef\u00bf\u00bd" + DID);
		String Id = t.getStringExtra("Id");
		// Each remote gets its own key table, named from DID without hyphens followed by Id; for
		// example DID "ab-12" and Id "7" give "ab127".
		tableName = DID.replace("-", "") + Id;
		RemoteDeviceManager.createKeyTable(MiBoxRemote.this, tableName);
	}
}
