/*
 * Drives an audio device remote made of 15 fixed buttons and a 12-slot "more" popup grid; tapping
 * a key sends its stored infrared code, or starts learning one when none is stored. Learned keys
 * live in a per-device key table whose name init builds from the launching intent. onResume reads
 * that table through isLearning and refreshWindowList to pick button backgrounds and fill popup
 * slots. A click records keyIndex or the popup index plus isClickMore, starts a study, and
 * studySuccess later saves the result under the view id or under a "window" sign. onStart opens
 * the socket and registers the home-key receiver; onStop cancels any study and unregisters it.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.DialogUtils;
import com.belbera.ismart.Utils.ScreenUtils;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseSetRemoteKeyActivity;
import com.belbera.ismart.common.CommonUtils;
import com.belbera.ismart.common.StudyDialog;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.dao.PopupWindowAdapter;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.telbevan.telbevan.helper.RequestHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频设备
 */
@SuppressLint("HandlerLeak")
public class AudioRemote extends BaseSetRemoteKeyActivity {

	private static final String TAG = AudioRemote.class.getSimpleName();

	/**
	 * Each key view below has one entry in arr1 and one case in both background switches, except
	 * audio_more, which only opens the popup grid.
	 */
	private ImageButton audio_switch;
	private ImageButton mute;
	private Button menu;
	private Button sound_channel;
	private ImageButton go_back;
	private ImageButton stop;
	private ImageButton previous;
	private ImageButton next;
	private ImageButton loop;
	private ImageButton set;
	private ImageButton audio_more;
	private ImageButton suspend;
	private ImageButton rewind;
	private ImageButton void_add;
	private ImageButton fast_forward;
	private ImageButton void_sub;

	/**
	 * Found inside the learning dialog's layout rather than the activity's, so findViews must
	 * build that dialog before looking this up.
	 */
	private Button remoteLearning_cancle;

	/**
	 * One learned flag per keyIndex, written only by setbackgroundLearn and setbackgroundNoLearn;
	 * remove and the long-click listener read it instead of querying the table.
	 */
	private List<Boolean> isLearned_list;
	private int result1;
	private int searchIndex;
	/**
	 * Anchor view for showAtLocation when the popup grid is shown centred.
	 */
	private LinearLayout root;

	// 已学习的按键数据
	private List<DeviceItem> list = new ArrayList<DeviceItem>();
	/**
	 * Scratch lists rebuilt on each use: list1 holds the arr1 view ids and list2 the button ids
	 * read from the key table, so membership tests compare view ids.
	 */
	private List<Integer> list1 = new ArrayList<Integer>();
	private List<Integer> list2 = new ArrayList<Integer>();

	private static final String SIGN_WINDOW = "window";
	/**
	 * The order must match the keyIndex values set in both click listeners and the cases in
	 * setbackgroundLearn/setbackgroundNoLearn. arr1[keyIndex], positions[keyIndex] and
	 * isLearned_list[keyIndex] all describe the same button.
	 */
	private int[] arr1 = { R.id.audio_switch, R.id.mute, R.id.menu, R.id.sound_channel, R.id.go_back, R.id.stop,
			R.id.previous, R.id.next, R.id.loop, R.id.set, R.id.suspend, R.id.rewind, R.id.void_add, R.id.fast_forward,
			R.id.void_sub, };

	/**
	 * Maps each keyIndex to the position string stored with a learned key. Indices 0–9 map to
	 * themselves, but suspend (keyIndex=10) is stored as "15", rewind (keyIndex=11) as "14", and
	 * void_add (keyIndex=12) as "11".
	 */
	private int[] positions = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 15, 14, 11, 12, 13, };
	/**
	 * Stays -1 until a main-button click or long click sets it; studySuccess uses it to index
	 * arr1, positions and the background switch, so a study result needs a prior main-button
	 * press.
	 */
	private int keyIndex = -1;

	private View.OnClickListener Cancle_buttonClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancels the pending study and then posts STUDY_CANCEL to the shared handler, the same
			// sequence onStop uses.
			cancelStudy(DID, deviceId);
			mHandler.sendEmptyMessage(STUDY_CANCEL);
		}
	};
	/**
	 * Popup slot picked by the last grid tap or long tap; the rename, save and delete paths read
	 * it when they run, and it forms the stored sign "window" + index.
	 */
	private int index = -1;
	private boolean isClickMore;
	private PopupWindowAdapter mPopupWindowAdapter;
	/**
	 * Main keys set keyIndex and go through IsSaveIr_data's send-or-learn step. audio_more instead
	 * rebuilds the slot list from the table, shows the popup and only then sets isClickMore, so
	 * later study results go to a popup slot.
	 */
	private View.OnClickListener ButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isClickMore = false;
			switch (v.getId()) {
			case R.id.audio_switch:
				keyIndex = 0;
				IsSaveIr_data(v);
				break;
			case R.id.mute:
				keyIndex = 1;
				IsSaveIr_data(v);
				break;
			case R.id.menu:
				keyIndex = 2;
				IsSaveIr_data(v);
				break;
			case R.id.sound_channel:
				keyIndex = 3;
				IsSaveIr_data(v);
				break;
			case R.id.go_back:
				keyIndex = 4;
				IsSaveIr_data(v);
				break;
			case R.id.stop:
				keyIndex = 5;
				IsSaveIr_data(v);
				break;
			case R.id.previous:
				keyIndex = 6;
				IsSaveIr_data(v);
				break;
			case R.id.next:
				keyIndex = 7;
				IsSaveIr_data(v);
				break;
			case R.id.loop:
				keyIndex = 8;
				IsSaveIr_data(v);
				break;
			case R.id.set:
				keyIndex = 9;
				IsSaveIr_data(v);
				break;
			case R.id.audio_more: {
				refreshWindowList();// 更新窗口列表显示
				showCenterWindow();
				isClickMore = true;
				break;
			}
			case R.id.suspend:
				keyIndex = 10;
				IsSaveIr_data(v);
				break;
			case R.id.rewind:
				keyIndex = 11;
				IsSaveIr_data(v);
				break;
			case R.id.void_add:
				keyIndex = 12;
				IsSaveIr_data(v);
				break;
			case R.id.fast_forward:
				keyIndex = 13;
				IsSaveIr_data(v);
				break;
			case R.id.void_sub:
				keyIndex = 14;
				IsSaveIr_data(v);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Long press chooses a dialog by the stored learned flag: a learned key can be removed, an
	 * unlearned one can be added. Returning true consumes the event, so the plain click handler
	 * does not also run.
	 */
	private View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			isClickMore = false;
			switch (v.getId()) {
			case R.id.audio_switch:
				keyIndex = 0;
				break;
			case R.id.mute:
				keyIndex = 1;
				break;
			case R.id.menu:
				keyIndex = 2;
				break;
			case R.id.sound_channel:
				keyIndex = 3;
				break;
			case R.id.go_back:
				keyIndex = 4;
				break;
			case R.id.stop:
				keyIndex = 5;
				break;
			case R.id.previous:
				keyIndex = 6;
				break;
			case R.id.next:
				keyIndex = 7;
				break;
			case R.id.loop:
				keyIndex = 8;
				break;
			case R.id.set:
				keyIndex = 9;
				break;
			case R.id.suspend:
				keyIndex = 10;
				break;
			case R.id.rewind:
				keyIndex = 11;
				break;
			case R.id.void_add:
				keyIndex = 12;
				break;
			case R.id.fast_forward:
				keyIndex = 13;
				break;
			case R.id.void_sub:
				keyIndex = 14;
				break;
			default:
				break;
			}
			// keyIndex must already hold this button's index. Every view this listener is attached to
			// matches a case above.
			if (isLearned_list.get(keyIndex)) {
				showRemoveKeyDialog(v, keyIndex, new RemoveListener() {

					@Override
					public void sure(View v, int position) {
						// Deletes by view id, the same value studySuccess stores as the button id,
						// then clears the flag and background for that index.
						RemoteDeviceManager.deleteRemoteKey(AudioRemote.this, v.getId(), tableName);
						setbackgroundNoLearn(position);
					}
				});
			} else {
				showAddKeyDialog(v, new AddListener() {

					@Override
					public void sure(View v) {
						// Runs the same send-or-learn step as a normal click for this button.
						IsSaveIr_data(v);
					}
				});
			}
			return true;
		}
	};
	/**
	 * Marks each main button learned or unlearned depending on whether its view id appears among
	 * the table's button ids.
	 */
	private void isLearning() {
		// 获得数据，跟按钮id对比
		list1.clear();
		for (int i = 0; i < arr1.length; i++) {
			list1.add(arr1[i]);
		}
		// 获取数据库中学过的按钮
		List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
		list.clear();
		list.addAll(list3);
		if (list != null) {
			list2.clear();
			for (int i = 0; i < list.size(); i++) {
				list2.add(list.get(i).getButtonId());
			}
			// retainAll returns true when it removed anything. If the table holds only the ids of
			// audio_switch and mute, 13 ids are dropped, so indices 0 and 1 are marked learned and
			// the rest unlearned. If all 15 ids are present, nothing is removed and every button
			// is marked learned.
			if (list1.retainAll(list2) == true) {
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
		isLearning();
		refreshWindowList();// 更新列表中的红外库
	}

	/**
	 * 对比，看更多功能是否有接收到数据
	 */
	private boolean isHasMoreKey() {
		boolean focus = false;
		if (list_window != null) {
			for (int i = 0; i < list_window.size(); i++) {
				focus = list_window.get(i).isLearn();
				if (focus) {
					break;
				}
			}
		}
		return focus;
	}

	/**
	 * Listens for the system close-dialogs broadcast; only its "reason" extra tells a home press
	 * from the recent-apps gesture.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
		String SYSTEM_REASON = "reason";
		String SYSTEM_HOME_KEY = "homekey";// home key
		String SYSTEM_HOME_KEY_LONG = "recentapps";// long home key

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
					// home key处理点
					RequestHelper.getInstance().releaseSocket();
				} else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
					// long press home key or activity switch
				}
			}
		}
	};

	/*
	 * 删除接口
	 */
	public void remove(View V) {
		boolean flag = !isLearned_list.contains(true);// 判断主界面按钮是否学过
		if (flag && !isHasMoreKey()) {
			ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_has_no_irdata);
		} else {
			showRemoveDialog();
		}
	}

	/**
	 * 设置列表子项名称的Dialog
	 */
	private void showSetKeynameDialog(final String ir_data) {
		final EditText name = new EditText(AudioRemote.this);
		name.setText(R.string.custom);
		DialogUtils.createDialog(AudioRemote.this, name, R.string.new_key_name, -1, new DialogUtils.DialogListener() {

			@Override
			public void sure() {
				String nam = name.getText().toString();
				// For index 3 the sign is "window3"; refreshWindowList later parses the number
				// after "window" to put the row back in the same slot.
				String sign = SIGN_WINDOW + AudioRemote.this.index;
				list_window.get(index).setName(nam);
				list_window.get(index).setLearn(list_window.get(index).isLearn());
				list_window.get(index).setIr_data(ir_data);

				// 根据sign查询红外库，找到对应红外的键值
				List<DeviceItem> mlist = RemoteDeviceManager.queryAllRemoteKey(getApplicationContext(), tableName);
				boolean isHasSign = false;
				// 已存在该sign则更新，否则新增
				for (int i = 0; i < mlist.size(); i++) {
					if ((SIGN_WINDOW + AudioRemote.this.index).equals(mlist.get(i).getSign())) {
						isHasSign = true;
						break;
					}
				}
				if (isHasSign) {
					RemoteDeviceManager.updateRemoteKey(AudioRemote.this, sign, nam, ir_data, list_window.get(index)
							.isLearn(), tableName);
				} else {
					// Key value for a new row: index 3 gives "1003" and index 11 gives "1011", so
					// every slot from 0 to 11 gets a four-character value.
					String s = index < 10 ? ("100" + index) : ("10" + index);
					RemoteDeviceManager.addRemoteKey(AudioRemote.this, sign, list_window.get(index).getName(),
							ir_data, list_window.get(index).isLearn(), s, tableName);
				}
				mPopupWindowAdapter.notifyDataSetChanged();
				CommonUtils.hideSoftInput(AudioRemote.this, name);
				refreshWindowList();
			}
		});
	}

	/**
	 * Confirm dialog that empties the key table, marks all 15 main buttons unlearned and reloads
	 * the popup slots.
	 */
	private void showRemoveDialog() {
		new AlertDialog.Builder(AudioRemote.this).setTitle(R.string.lngclkpop_tip)
				.setMessage(R.string.reset_learned_key)
				.setPositiveButton(R.string.ensure, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// 清空按键数据
						RemoteDeviceManager.clearKeyTable(AudioRemote.this, tableName);
						for (int i = 0; i < arr1.length; i++) {
							setbackgroundNoLearn(i);
						}
						refreshWindowList();
					}
				}).setNegativeButton(R.string.Cancel, null).show();
	}

	/**
	 * 窗口列表各置位
	 * 
	 */
	private void reSetWindowList() {

		if (list_window == null) {
			list_window = new ArrayList<CustomKeyBean>();
			for (int i = 0; i < 12; i++) {
				CustomKeyBean bean = new CustomKeyBean();
				bean.setLearn(false);
				bean.setName("\u00ef\u00bf\u00bd\u00d4\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
				list_window.add(bean);
			}
		} else {
			for (int i = 0; i < 12; i++) {
				list_window.get(i).setLearn(false);
				list_window.get(i).setName("\u00ef\u00bf\u00bd\u00d4\u00b6\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd");
				list_window.get(i).setIr_data("");
			}
		}
	}

	/**
	 * 设置未学习的界面
	 * 
	 * @param i
	 */
	private void setbackgroundNoLearn(int i) {
		isLearned_list.set(i, false);
		switch (i) {
		case 0:
			audio_switch.setBackgroundResource(R.drawable.tv_switch3);
			break;
		case 1:
			mute.setBackgroundResource(R.drawable.mute3);
			break;
		case 2:
			menu.setBackgroundResource(R.drawable.button3);
			break;
		case 3:
			sound_channel.setBackgroundResource(R.drawable.button3);
			break;
		case 4:
			go_back.setBackgroundResource(R.drawable.go_back3);
			break;
		case 5:
			stop.setBackgroundResource(R.drawable.stop3);
			break;
		case 6:
			previous.setBackgroundResource(R.drawable.previous3);
			break;
		case 7:
			next.setBackgroundResource(R.drawable.next3);
			break;
		case 8:
			loop.setBackgroundResource(R.drawable.loop3);
			break;
		case 9:
			set.setBackgroundResource(R.drawable.set3);
			break;
		case 10:
			suspend.setBackgroundResource(R.drawable.suspend3);
			break;
		case 11:
			rewind.setBackgroundResource(R.drawable.rewind3);
			break;
		case 12:
			void_add.setBackgroundResource(R.drawable.void_add3);
			break;
		case 13:
			fast_forward.setBackgroundResource(R.drawable.fast_forward3);
			break;
		case 14:
			void_sub.setBackgroundResource(R.drawable.void_sub3);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置学习后的界面
	 * 
	 * @param i
	 */
	private void setbackgroundLearn(int i) {
		isLearned_list.set(i, true);
		switch (i) {
		case 0:
			audio_switch.setBackgroundResource(R.drawable.tv_switch);
			break;
		case 1:
			mute.setBackgroundResource(R.drawable.mute);
			break;
		case 2:
			menu.setBackgroundResource(R.drawable.share_button);
			menu.setTextColor(Color.BLACK);
			break;
		case 3:
			sound_channel.setBackgroundResource(R.drawable.share_button);
			sound_channel.setTextColor(Color.BLACK);
			break;
		case 4:
			go_back.setBackgroundResource(R.drawable.goback);
			break;
		case 5:
			stop.setBackgroundResource(R.drawable.stop);
			break;
		case 6:
			previous.setBackgroundResource(R.drawable.previous);
			break;
		case 7:
			next.setBackgroundResource(R.drawable.next);
			break;
		case 8:
			loop.setBackgroundResource(R.drawable.loop);
			break;
		case 9:
			set.setBackgroundResource(R.drawable.set);
			break;
		case 10:
			suspend.setBackgroundResource(R.drawable.suspend);
			break;
		case 11:
			rewind.setBackgroundResource(R.drawable.rewind);
			break;
		case 12:
			void_add.setBackgroundResource(R.drawable.void_add);
			break;
		case 13:
			fast_forward.setBackgroundResource(R.drawable.fast_forward);
			break;
		case 14:
			void_sub.setBackgroundResource(R.drawable.void_sub);
			break;
		default:
			break;
		}
	}

	/**
	 * 刷新PopupWindow中已经学习的红外
	 * 
	 */
	private void refreshWindowList() {
		if (list_window == null) {
			list_window = new ArrayList<CustomKeyBean>();
		}
		list_window.clear();

		for (int j = 0; j < 12; j++) {
			CustomKeyBean bean = new CustomKeyBean();
			bean.setLearn(false);
			bean.setName(getString(R.string.tv_more_custom));
			list_window.add(bean);
		}

		// 根据sign恢复窗口列表中的数据
		List<DeviceItem> alist = RemoteDeviceManager.queryAllRemoteKey(this, tableName);
		int list_index;
		for (int i = 0; i < alist.size(); i++) {
			if (alist.get(i).getSign() == null) {
				continue;
			}
			// Skips rows with no sign or with nothing after the "window" prefix, such as rows that
			// hold main-button keys.
			if (alist.get(i).getSign().length() <= SIGN_WINDOW.length()) {
				continue;
			}
			// "window7" gives slot 7; the suffix must parse as an int from 0 to 11 or the parse or
			// the get throws.
			list_index = Integer.parseInt(alist.get(i).getSign().substring(SIGN_WINDOW.length()));
			list_window.get(list_index).setName(alist.get(i).getName());
			list_window.get(list_index).setLearn(alist.get(i).isLearn());
			list_window.get(list_index).setIr_data(alist.get(i).getIr_data());
		}
		// 修改更多背景色
		audio_more.setBackgroundResource(isHasMoreKey() ? R.drawable.audio_more1 : R.drawable.audio_more3);
	}

	/**
	 * 判断按钮是否已学习：根据id查询数据库，已学习则发送对应的红外数据，否则启动单个学习
	 */
	private void IsSaveIr_data(View v) {
		List<DeviceItem> list3 = RemoteDeviceManager.queryAllRemoteKey(this, tableName); // 以前学过的数据
		list.clear();
		list.addAll(list3);
		if (list != null) {
			list2.clear();
			for (int i = 0; i < list.size(); i++) {
				list2.add(list.get(i).getButtonId()); // 得到硬件库中所有的按钮id
				System.out.println("\u00ef\u00bf\u00bd\u00d1\u00b1\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00c4\u00b0\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdID\u00ef\u00bf\u00bd\u00ef\u00bf\u00bd"
						+ list.get(i).getButtonId());// 查看硬件库中所有变量的id值；
			}
			if (list2.contains(v.getId())) {// 得到按钮id,与数据库中的id对比
				for (searchIndex = 0; searchIndex < list.size(); searchIndex++) {
					// 判断已学习过，按下与之对应的按钮
					if (v.getId() == list.get(searchIndex).getButtonId()) {
						sendIrData(DID, list.get(searchIndex).getIr_data());
						break;
					}
				}
			} else {// 直接学习
				// Learning start: asks the device to study, shows the waiting dialog and starts
				// the timeout timer; the result arrives through studySuccess, and the dialog's
				// cancel button or onStop ends it.
				IR_Study(DID, deviceId);
				dialog.show();
				mCountDownTimer.start();
			}
		} else {
			IR_Study(DID, deviceId);
			dialog.show();
			mCountDownTimer.start();
		}
	}

	/**
	 * Created lazily once by createPopupWidow and reused on later opens.
	 */
	private PopupWindow window;

	private List<CustomKeyBean> list_window;

	/**
	 * Builds the popup grid on the shared slot list: tapping a slot sends its code or starts
	 * learning it, long press opens the study dialog, and the cancel text closes the popup.
	 */
	private void createPopupWidow() {
		window = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.comm_popupwindow, null);
		window.setContentView(view);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		// Sized to three quarters of the screen in each direction.
		window.setWidth(ScreenUtils.getScreenWidth(this) * 3 / 4);
		window.setHeight(ScreenUtils.getScreenHeight(this) * 3 / 4);
		window.setFocusable(true);

		GridView gv_popup = (GridView) view.findViewById(R.id.gv_popupwindow);
		gv_popup.setSelector(new ColorDrawable(0x000000));
		mPopupWindowAdapter = new PopupWindowAdapter(this, list_window);
		gv_popup.setAdapter(mPopupWindowAdapter);
		gv_popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Set before branching so that studySuccess and the rename dialog later act on
				// this slot.
				index = position;
				// 已学习，直接发送数据
				if (list_window.get(position).isLearn()) {
					sendIrData(DID, list_window.get(position).getIr_data());
				} else {
					// 去学习
					IR_Study(DID, deviceId);
					dialog.show();
					mCountDownTimer.start();
				}
			}
		});
		gv_popup.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;
				// Long press opens a dialog whose action deletes a learned slot or learns an empty
				// one.
				showStudyDialog(list_window.get(position).isLearn());
				return true;
			}
		});
		TextView cancel_tv = (TextView) view.findViewById(R.id.tv_more_cancel);
		cancel_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (null != window && window.isShowing()) {
					window.dismiss();
				}
			}
		});
	}

	/**
	 * Built once in showStudyDialog; its callbacks read index when they fire, not when the dialog
	 * was made.
	 */
	private StudyDialog mDialog;

	private void showCenterWindow() {
		if (null == window) {
			createPopupWidow();
		}
		window.showAtLocation(root, Gravity.CENTER, 0, 0);
	}

	/**
	 * Reuses the one study dialog and only changes its action title to match the slot's learned
	 * state.
	 */
	private void showStudyDialog(boolean isLearn) {
		if (mDialog == null) {
			mDialog = new StudyDialog(this, new StudyDialog.OnChangeName() {

				@Override
				public void changName() {
					mDialog.dismiss();
					// Renaming goes through the same save path as a fresh study result, with the
					// slot's own ir_data.
					showSetKeynameDialog(list_window.get(index).getIr_data());
				}
			}, new StudyDialog.onProcessStudy() {

				@Override
				public void onProcess() {
					mDialog.dismiss();
					if (list_window.get(index).isLearn()) {
						// Deletes by the slot's sign, then resets and reloads the slots and tells
						// the adapter the data changed.
						RemoteDeviceManager.deleteRemoteKey(AudioRemote.this, SIGN_WINDOW + index, tableName);
						reSetWindowList();
						refreshWindowList();// 刷新显示
						mPopupWindowAdapter.notifyDataSetChanged();
					} else {
						IR_Study(DID, deviceId);
						dialog.show();
						mCountDownTimer.start();
					}
				}
			});
		}
		mDialog.setProcessTitle(isLearn ? getString(R.string.del_learned) : getString(R.string.add_learned));
		mDialog.show();
	}

	@Override
	public void studySuccess() {
		dialog.dismiss();
		// isClickMore decides where a study result goes. When true, it fills popup slot index;
		// when false, it fills main button keyIndex. Main-button clicks and long clicks reset it to
		// false, and only opening the "more" window sets it to true.
		if (isClickMore) {
			list_window.get(index).setLearn(true);
			showSetKeynameDialog(ir_data);
		} else {
			// Stores the key under the button's view id and its positions[] string. For example,
			// rewind (keyIndex=11) is saved with arr1[11] and "14".
			RemoteDeviceManager.addRemoteKey(this, arr1[keyIndex], ir_data, true, positions[keyIndex] + "", tableName);
			setbackgroundLearn(keyIndex);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 注册home监听
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		RequestHelper.getInstance().createSocket(ip);
	}

	@Override
	protected void onStop() {
		// Cancels any running study and posts STUDY_CANCEL before super.onStop, as the learning
		// dialog's cancel button does, then unregisters the receiver registered in onStart.
		cancelStudy(DID, deviceId);
		mHandler.sendEmptyMessage(STUDY_CANCEL);
		super.onStop();
		// 反注册home监听
		unregisterReceiver(mHomeKeyEventReceiver);
	}

	@Override
	public int setLayoutID() {
		return R.layout.audio_remote;
	}

	@Override
	public void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		dialog = new MyDialog(this, R.style.MyDialog);
		remoteLearning_cancle = (Button) dialog.findViewById(R.id.RemoteLearning_cancel);

		audio_switch = (ImageButton) findViewById(R.id.audio_switch);

		mute = (ImageButton) findViewById(R.id.mute);

		menu = (Button) findViewById(R.id.menu);

		sound_channel = (Button) findViewById(R.id.sound_channel);

		go_back = (ImageButton) findViewById(R.id.go_back);

		stop = (ImageButton) findViewById(R.id.stop);

		previous = (ImageButton) findViewById(R.id.previous);

		next = (ImageButton) findViewById(R.id.next);

		loop = (ImageButton) findViewById(R.id.loop);

		set = (ImageButton) findViewById(R.id.set);

		audio_more = (ImageButton) findViewById(R.id.audio_more);

		suspend = (ImageButton) findViewById(R.id.suspend);

		rewind = (ImageButton) findViewById(R.id.rewind);

		void_add = (ImageButton) findViewById(R.id.void_add);

		fast_forward = (ImageButton) findViewById(R.id.fast_forward);

		void_sub = (ImageButton) findViewById(R.id.void_sub);
		root = (LinearLayout) findViewById(R.id.lyt_root);
	}

	@Override
	public void setListeners() {
		audio_switch.setOnClickListener(ButtonClickListener);
		mute.setOnClickListener(ButtonClickListener);
		menu.setOnClickListener(ButtonClickListener);
		sound_channel.setOnClickListener(ButtonClickListener);
		go_back.setOnClickListener(ButtonClickListener);
		stop.setOnClickListener(ButtonClickListener);
		previous.setOnClickListener(ButtonClickListener);
		next.setOnClickListener(ButtonClickListener);
		loop.setOnClickListener(ButtonClickListener);
		set.setOnClickListener(ButtonClickListener);
		audio_more.setOnClickListener(ButtonClickListener);
		suspend.setOnClickListener(ButtonClickListener);
		rewind.setOnClickListener(ButtonClickListener);
		void_add.setOnClickListener(ButtonClickListener);
		fast_forward.setOnClickListener(ButtonClickListener);
		void_sub.setOnClickListener(ButtonClickListener);

		remoteLearning_cancle.setOnClickListener(Cancle_buttonClickListener);

		audio_switch.setOnLongClickListener(onLongClickListener);
		mute.setOnLongClickListener(onLongClickListener);
		menu.setOnLongClickListener(onLongClickListener);
		sound_channel.setOnLongClickListener(onLongClickListener);
		go_back.setOnLongClickListener(onLongClickListener);
		stop.setOnLongClickListener(onLongClickListener);
		previous.setOnLongClickListener(onLongClickListener);
		next.setOnLongClickListener(onLongClickListener);
		loop.setOnLongClickListener(onLongClickListener);
		set.setOnLongClickListener(onLongClickListener);
		suspend.setOnLongClickListener(onLongClickListener);
		rewind.setOnLongClickListener(onLongClickListener);
		void_add.setOnLongClickListener(onLongClickListener);
		fast_forward.setOnLongClickListener(onLongClickListener);
		void_sub.setOnLongClickListener(onLongClickListener);
	}

	@Override
	public void init() {
		// 初始化isLearned_list集合
		isLearned_list = new ArrayList<Boolean>();
		// Sixteen false flags; only indices 0–14 are used by the main buttons.
		for (int i = 0; i < 16; i++) {
			isLearned_list.add(false);
		}
		Intent intent = getIntent();
		DID = intent.getStringExtra("DID");
		ip = intent.getStringExtra("IP");
		deviceId = intent.getStringExtra("deviceId");
		System.out.println("\u00ef\u00bf\u00bd\u00e8\u00b1\u00b8\u00ef\u00bf\u00bd\u00ef\u00bf\u00bdDID\u00ef\u00bf\u00bd\u00c7\u00a3\u00ef\u00bf\u00bd"
				+ DID);

		String id = intent.getStringExtra("Id");
		// DID "ab-cd" with Id "7" gives table "abcd7", so each remote instance reads and writes
		// its own table.
		tableName = DID.replace("-", "") + id;
		// 创建一个存储按键数据的表
		RemoteDeviceManager.createKeyTable(this, tableName);
		// Starting image for the "more" button; refreshWindowList later sets it from the slot
		// state.
		audio_more.setBackgroundResource(R.drawable.tv_remote_add);
	}

}
