/*
 * Shows a grid of user-defined remote keys kept in a per-device SQLite table, and sends or learns
 * infrared or RF codes for them through the base activity. Grid position 0 opens the add screen. A
 * short press on any other key sends its stored code if it is learned; otherwise it starts
 * learning, shows the learning dialog and starts the countdown timer. A long press stores the
 * key's position in index and opens a bottom popup to delete, edit, learn or clear that key.
 * studySuccess and the edit result both write to the key at index, so a press must set it before
 * they run, and refreshView reloads mList from the table after every change.
 */
package com.belbera.ismart.device_remote;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseSetRemoteKeyActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.CustomKeySqliteManager;
import com.belbera.ismart.dao.CustomkeyAdapter;

import java.util.List;

/**
 * 自定义遥控器
 * 
 */
public class CustomerRemote extends BaseSetRemoteKeyActivity {

	private static final String TAG = CustomerRemote.class.getSimpleName();
	private GridView gv_key;
	/**
	 * Request codes that onActivityResult uses to tell an add result (1) from an edit result (2).
	 */
	private static int reqCode = 1;
	private static int reqCode_edit = 2;

	private CustomkeyAdapter mAdapter;
	private List<CustomKeyBean> mList;

	private LinearLayout parent;
	private PopupWindow window;

	private TextView tv_cancel_popup;
	private TextView tv_delete_popup;
	private TextView tv_edit_popup;
	private TextView tv_process_popup;
	private Button remoteLearning_cancle;
	/**
	 * Grid position of the key last pressed or long-pressed, used directly as an mList index; it
	 * stays -1 until a key other than the add item is pressed.
	 */
	private int index = -1;
	/**
	 * Set on each long press from the key's learned flag. It chooses the popup process button's
	 * label and whether that button clears the stored code or starts learning.
	 */
	private boolean isDelete_IrData = false;
	/**
	 * Chooses which cancel call the dialog's cancel button and onStop send. A short press on an
	 * unlearned key and the popup's learn button set it.
	 */
	private boolean isRFStudy = false;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		// Leaving the screen ends any learning mode and sends the same STUDY_CANCEL message as the
		// dialog's cancel button.
		if (isRFStudy) {
			cancelRFStudy(DID, deviceId);
		} else {
			cancelStudy(DID, deviceId);
		}
		mHandler.sendEmptyMessage(STUDY_CANCEL);
		super.onStop();
	}

	@Override
	public int setLayoutID() {
		return R.layout.remote_custom;
	}

	@Override
	public void findViews() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		parent = (LinearLayout) findViewById(R.id.parent);
		gv_key = (GridView) findViewById(R.id.gv_key);
		
		// The learning dialog must exist before its cancel button is looked up on the next line,
		// because that button lives inside the dialog's layout.
		dialog = new MyDialog(this, R.style.MyDialog);
		remoteLearning_cancle = (Button) dialog.findViewById(R.id.RemoteLearning_cancel);
	}

	@Override
	public void setListeners() {
		gv_key.setOnItemClickListener(new AdapterView.OnItemClickListener() {//短按发送存储的红外信号
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {//item的第一个按钮总是添加按钮
				if (position == 0) {//点击添加
					// add
					Intent intent = new Intent(CustomerRemote.this,
							SaveCustomKeyActivity.class);
					startActivityForResult(intent, reqCode);
				} else {//点击自定义按钮
					// find which position
					index = position;
					// Grid positions map one-to-one onto mList, so the add item occupies entry 0
					// of the list as well.
					if (mList.get(position).isLearn()) {//如果已经学习过，就发送编码
						if (mList.get(position).isRF()) {//判断是不是射频
							sendRFData(DID, mList.get(position).getIr_data());
						} else {
							sendIrData(DID, mList.get(position).getIr_data());
						}

					} else {//没有学习过，发送学习指令并启动定时器
						if (mList.get(position).isRF()) {
							RF_Study(DID, deviceId);
						} else {
							IR_Study(DID, deviceId);
						}
						if (null != dialog && !dialog.isShowing()
								&& !isFinishing()) {
							dialog.show();
						}
						// Recorded so the dialog's cancel button and onStop send the cancel call
						// that matches the kind of learning just started.
						isRFStudy = mList.get(position).isRF();//判断是不是射频学习
						mCountDownTimer.start();//开启定时器
					}
				}
			}
		});

		//长按按钮请求删除的POP
		gv_key.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning false leaves the long press unconsumed, so the add item never opens
				// the popup.
				if (position == 0) {
					return false;
				}
				index = position;
				// For example, a learned key gets the delete-learned label and the clear action,
				// and an unlearned key gets the add-learned label and the learn action.
				isDelete_IrData = mList.get(position).isLearn();
				showPopupWindow();
				return true;
			}
		});
		
		//取消学习模式
		remoteLearning_cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if (isRFStudy) {
							cancelRFStudy(DID, deviceId);//取消射频学习模式
						} else {
							cancelStudy(DID, deviceId);
						}
						mHandler.sendEmptyMessage(STUDY_CANCEL);
			}
		});
	}

	@Override
	public void init() {
		
		Intent intent = getIntent();
		DID = intent.getStringExtra("DID");
		ip = intent.getStringExtra("IP");
		deviceId = intent.getStringExtra("deviceId");
		String id = intent.getStringExtra("Id");

		//pull data from db
		tableName = DID.replace("-", "") + id;//每个设备一张表
		CustomKeySqliteManager.createCustomKeyTable(this, tableName);//创建表
		Lg.i(TAG, "table--->" + tableName);
		// This list object is the adapter's backing list, and refreshView refills it in place
		// instead of replacing it.
		mList = CustomKeySqliteManager.queryAllCustomKey(this, tableName);//查询所有的自定义按钮

		mAdapter = new CustomkeyAdapter(this, mList);//适配查询到的自定义按钮
		gv_key.setAdapter(mAdapter);
	}

	private void CreatePopupWindow() {
		window = new PopupWindow(this);
		View view = getLayoutInflater().inflate(R.layout.populewindow_customkey, null);
		window.setContentView(view);
		// A background drawable is set together with outside touchability so that touches outside
		// the popup can dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setWidth(Constant.SCREEN_WIDTH);
		// Full screen width and half the screen height, both taken from Constant.
		window.setHeight(Constant.SCREEN_HEIGHT / 2);
		tv_cancel_popup = (TextView) view.findViewById(R.id.tv_cancel);
		tv_delete_popup = (TextView) view.findViewById(R.id.tv_delete);
		tv_edit_popup = (TextView) view.findViewById(R.id.tv_edit);
		tv_process_popup = (TextView) view.findViewById(R.id.tv_process);
		//cancel button
		tv_cancel_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupwindow();
			}
		});
		//delete custom key
		tv_delete_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupwindow();

				// Deletes the key chosen by the last long press, then reloads the grid from the
				// table.
				CustomKeySqliteManager.deleteCustomKey(getApplicationContext(),
						mList.get(index), tableName);
				refreshView();
			}
		});
		//1--add custom key ir   2--delete custom key ir
		tv_process_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupwindow();// dismiss
				if (isDelete_IrData) {// delete custom key ir data 只清空学习数据并标记为未学习，不删除按钮
					mList.get(index).setIr_data("");
					mList.get(index).setLearn(false);
					CustomKeySqliteManager.updateCustomKey(
							getApplicationContext(), mList.get(index),
							tableName);
					refreshView();
					return;
				}
				//发送学习指令
				if (mList.get(index) != null && mList.get(index).isRF()) {
					RF_Study(DID, deviceId);//射频学习指令
				} else {
					IR_Study(DID, deviceId);//红外学习指令
				}
				if (null != dialog && !dialog.isShowing()
						&& !isFinishing()) {
					dialog.show();//显示学习对话框
				}
				isRFStudy = mList.get(index).isRF();
				mCountDownTimer.start();//开启定时器
			}

		});
		//Edit custom key's data
		tv_edit_popup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupwindow();
				Intent intent = new Intent(CustomerRemote.this,
						SaveCustomKeyActivity.class);
				// The intent carries no extras, and the returned name and images are applied to
				// the key at index in onActivityResult.
				startActivityForResult(intent, reqCode_edit);
			}
		});

	}

	/**
	 * The popup is built on first use and reused after that. Its process label is reset on every
	 * show because isDelete_IrData changes with each long press.
	 */
	private void showPopupWindow() {
		if (null == window) {
			CreatePopupWindow();
		}
		tv_process_popup.setText(isDelete_IrData ? getString(R.string.del_learned_key) : getString(R.string.add_learned_key));
		window.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private void dismissPopupwindow() {
		if (null != window && window.isShowing()) {
			window.dismiss();
		}
	}

	/**
	 * Runs when learning succeeds. It stores the base class's ir_data in the key at index, marks
	 * the key learned, saves it, reloads the grid and closes the learning dialog.
	 */
	@Override
	public void studySuccess() {
		mList.get(index).setLearn(true);
		mList.get(index).setIr_data(ir_data);
		CustomKeySqliteManager.updateCustomKey(getApplicationContext(),
				mList.get(index), tableName);
		refreshView();
		dialog.dismiss();
	}

	/**
	 * Clears and refills the same list so the adapter, which holds that list, shows the new rows
	 * after notifyDataSetChanged.
	 */
	private void refreshView() {
		mList.clear();
		mList.addAll(CustomKeySqliteManager
				.queryAllCustomKey(getApplicationContext(), tableName));
		mAdapter.notifyDataSetChanged();
	}

	// add or edit custom key
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For an add result, a missing template or template_learned extra becomes -1. An isRF
		// extra of 1 makes an RF key, and any other value makes an IR key.
		if (requestCode == reqCode && resultCode == RESULT_OK) {
			if (data != null) {
				int img_nolearn = data.getIntExtra(
						"template", -1);
				int img_learn = data.getIntExtra(
						"template_learned", -1);
				String name = data.getStringExtra("name");
				int isRf = data.getIntExtra("isRF", 0);
				CustomKeySqliteManager
						.addCustomKey(this, isRf == 1,
								img_learn, img_nolearn, name, tableName);
			}
		} else if (requestCode == reqCode_edit && resultCode == RESULT_OK) {// edit
																			// custom
																			// key
			if (data != null) {
				int img_nolearn = data.getIntExtra(
						"template", -1);
				int img_learn = data.getIntExtra(
						"template_learned", -1);
				String name = data.getStringExtra("name");
				// Editing relies on index from the long press that opened the popup.
				Lg.i(TAG, "index----->" + index+"-------"+mList.get(index).toString());
				mList.get(index).setImg_learn(img_learn);
				mList.get(index).setImg_nolearn(img_nolearn);
				mList.get(index).setName(name);
				CustomKeySqliteManager.updateCustomKey(getApplicationContext(),
						mList.get(index), tableName);
			}
		}
		// The grid is reloaded for every result, cancelled ones included.
		refreshView();
	}

	/**
	 * Offers the reset dialog only if some key is learned. A list of fewer than two entries holds
	 * only the add item, so it shows the toast directly; for example, [add, unlearned A] also
	 * reaches the toast, after the loop.
	 */
	public void remove(View V) {
		boolean hasIrData = false;
		if (null == mList || mList.size() < 2) {
			ToastUtils.showToastShortOnce(getApplicationContext(),
					R.string.remind_has_no_irdata);
			return;
		}
		for (CustomKeyBean bean : mList) {
			if (bean.isLearn()) {
				hasIrData = true;
				break;
			}
		}
		if (hasIrData) {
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
				.setPositiveButton(getString(R.string.ensure),
						new DialogInterface.OnClickListener() {// 确定按钮

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After the table is reset, the grid is reloaded so the keys show
								// their new state.
								CustomKeySqliteManager
										.reSetAllCustomKey(getApplicationContext(), tableName);
								refreshView();
							}
						})
				.setNegativeButton(getString(R.string.Cancel), null).show();
	}

}
