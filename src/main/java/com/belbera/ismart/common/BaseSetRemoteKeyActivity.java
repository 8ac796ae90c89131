/*
 * Runs infrared (type 1) or RF (type 2) key learning for a device and sends learned codes back to
 * it. studyData takes the local path if RequestHelper reports a local connection, and otherwise
 * uses the server at Constant.PATH1. Both paths send a start request, then a background thread
 * polls for the result every 3 s, up to 20 times. Results pass through onGet_Study_result, which
 * posts codes to mHandler. On its thread the handler stops polling, cancels the 60 s timer, and
 * either calls the subclass's studySuccess or shows a failure toast. isStopStudy is the flag
 * shared by the pollers and the handler.
 */
package com.belbera.ismart.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ILocalMessage;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSetRemoteKeyActivity extends BaseActivity{
	
	/**
	 * 学习按钮回调事件对话框
	 */
	public interface AddListener{
		/**
		 * Called with the view the dialog was opened for, once the user confirms adding a key.
		 */
		public void sure(View v);
	}
	
	public interface RemoveListener{
		/**
		 * Receives the view and list position given to showRemoveKeyDialog when the user confirms
		 * removal.
		 */
		public void sure(View v, int position);
	}
	
	/**
	 * Filled from the "Title" intent extra. A subclass must assign it in findViews, which
	 * BaseActivity runs before setTitleName.
	 */
	protected TextView tv_title;
	
	/**
	 * Message codes for mHandler. STUDY_STOP is private and is posted only from this class.
	 */
	protected static final int STUDY_SUCCESS = 100;
	
	protected static final int STUDY_FAILED = 200;
	
	protected static final int STUDY_CANCEL = 300;
	
	private static final int STUDY_STOP = 400;
	
	private static final String TAG = "study";
	
	/**
	 * 学习状态
	 */
	private boolean isStudySuccess  = false;
	
	/**
	 * Each polling thread reads this at the start of every round. The handler, cancelData and a
	 * wifi_cmd 6 result set it to true. studyData and a Res 0 status reset it to false.
	 */
	private boolean isStopStudy = false;
	
	/**
	 * Stored so that a timeout cancels the same kind of learning that was started.
	 */
	private int studyType = 1;
	
	/**
	 * Built on the thread that creates the activity. Messages posted from polling threads and
	 * network callbacks are therefore handled there, where dialogs and toasts can be used.
	 */
	protected Handler  mHandler  = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Every message, even an unknown code, ends the session: pollers exit at their next
			// round and the local result listener is dropped.
			isStopStudy = true;
			RequestHelper.getInstance().unRegisterListener();
			switch (msg.what)
			{
				case STUDY_SUCCESS: // 学习成功 
					// The dialog is not dismissed on success; studySuccess handles that, using the
					// stored subdev and ir_data.
					mCountDownTimer.cancel();
					studySuccess();
					break;
				case STUDY_FAILED: // 学习失败
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					mCountDownTimer.cancel();
					// The cancel uses the DID and deviceId fields, not the arguments given to
					// IR_Study or RF_Study, so a subclass must set these fields.
					cancelData(DID, deviceId, studyType);
					ToastUtils.showToastShortOnce(BaseSetRemoteKeyActivity.this, R.string.remind_learnOverTime);
					break;
				case STUDY_CANCEL: // 学习取消
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					mCountDownTimer.cancel();
					break;
					
				case STUDY_STOP:
					if (dialog != null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					mCountDownTimer.cancel();
					// A stop that arrives after a success closes the dialog without a failure
					// toast.
					if (!isStudySuccess) {
						ToastUtils.showToastShortOnce(getApplicationContext(), R.string.study_failed);
					}
					break;
	
				default:
					break;
			}
		}
	};
	
	/**
	 * 学习超时计时器
	 */
	protected CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) 
	{
    	@Override
    	public void onTick(long millisUntilFinished) 
    	{
    		// Only logs the remaining whole seconds; for example, 59400 ms left logs 59.
    		Lg.v("TAG", (millisUntilFinished / 1000) + "");
    	}

    	@Override
    	public void onFinish() 
    	{
    		// Reaching the full 60000 ms without a result counts as a failed learn, which also
    		// sends a cancel to the device.
    		mHandler.sendEmptyMessage(STUDY_FAILED);
    	}
    };
    
    /**
     * Set from a wifi_cmd 6 result just before studySuccess runs.
     */
    protected String subdev;
    
    /**
     * Learned code from the same result. sendIrData and sendRFData take a code of this kind to
     * replay it.
     */
    protected String ir_data;
    
    /**
     * Owned by the subclass. The handler dismisses it on failure, cancel or stop if it is showing.
     */
    protected Dialog dialog;
    
    protected String deviceId;
    
    protected String DID;
    
    protected String ip;
    
    protected String tableName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleName();
	}
	
	
	protected void setTitleName(){
		if(null != getIntent()){
			if(null != getIntent().getStringExtra("Title"))
				tv_title.setText(getIntent().getStringExtra("Title"));
		}		
	}
	
	public void go_back(View view)
	{
		finish();
	}
	
	protected void IR_Study(String did,String deviceId)//红外学习
	{
		studyData(did, deviceId, 1);
	}
	
	protected void RF_Study(String did,  String deviceId)//射频学习
	{
		studyData(did, deviceId, 2);
	}
	
	/**
	 * A failed start request ends the session with STUDY_STOP; only a successful one begins
	 * polling.
	 */
	private void remoteStartStudy(final String did, final String deviceId, final int type) {
		LinkedHashMap<String, Object> filter = RequestParamsHelper.irStudy(did, deviceId, type);
		String param = new JsonBuilder(filter).toString();
		RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param,
				new ResponseCallBack() {
					
					@Override
					public void onSuccess(int flag, JSONObject jsonObject) {
						remoteReceiveReslt(did, deviceId, type);
					}

					@Override
					public void onFailed(Exception exception) {
						mHandler.sendEmptyMessage(STUDY_STOP);
					}
				});
	}
	
	
	/**
	 * 远程接收学习数据
	 * @param did
	 * @param deviceId
	 * @param type
	 */
	private void remoteReceiveReslt(final String did, final String deviceId, final int type) {
		// Polls 20 times with 3000 ms sleeps, about 60 s, matching the timeout timer. Each reply
		// goes to onGet_Study_result, and each failed request posts STUDY_FAILED.
		new Thread() {
			
			public void run() {
				int count = 0;
				while (count < 20) {
					if (isStopStudy) {
						break;
					}
					LinkedHashMap<String, Object> filter = RequestParamsHelper.getStudyResult(did, deviceId, type);
					String param = new JsonBuilder(filter).toString();
					RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param,
							new ResponseCallBack() {
								
								@Override
								public void onSuccess(int flag, JSONObject jsonObject) {
									onGet_Study_result(jsonObject);
								}
								
								@Override
								public void onFailed(Exception exception) {
									mHandler.sendEmptyMessage(STUDY_FAILED);
								}
							});
					
					count ++;
					
					try {
						// An interrupt only cuts the wait short; the loop goes on to the next
						// round.
						sleep(3000L);
					} catch (InterruptedException e) {
						
					}
				}
			};
		}.start();
		
	}
	
	/**
	 * Receives results pushed over the local connection, which is why local polls pass no
	 * callback.
	 */
	private ILocalMessage mILocalMessage = new ILocalMessage() {
		
		@Override
		public void onReceiveMsg(int flag, JSONObject data) {
			onGet_Study_result(data);
		}
	};
	
	private void localStartStudy(final String did, final String deviceId, final int type) {
		Lg.d(TAG, "----local----------2-------->");
		// Registered before the start request is sent, so results that arrive while it is in
		// flight still reach onGet_Study_result.
		RequestHelper.getInstance().registerListener(mILocalMessage);
		
		LinkedHashMap<String, Object> filter = RequestParamsHelper.irStudy(did, deviceId, type);
		String param = new JsonBuilder(filter).toString();
		RequestHelper.getInstance().requestLocalData(Constant.DEVICE_IP, param,
				new ResponseCallBack() {
			
			@Override
			public void onSuccess(int flag, JSONObject jsonObject) {
				Lg.d(TAG, "----local----------2------(1)-->");
				localReceiveReslt(did, deviceId, type);
			}
			
			@Override
			public void onFailed(Exception exception) {
				Lg.d(TAG, "----local----------2------(2)-->" + exception.getLocalizedMessage());
				// Unlike the remote path, polling starts even when the start request fails.
				localReceiveReslt(did, deviceId, type);
			}
		});
		
	}
	
	/**
	 * 本地接收学习数据
	 * @param did
	 * @param deviceId
	 * @param type
	 */
	private void localReceiveReslt(final String did, final String deviceId, final int type) {
		new Thread() {
			public void run() {
				int count = 0;
				while (count < 20) {
					if (isStopStudy) {
						break;
					}
					Lg.d(TAG, "----local----------2------(3)--|="+count);
					LinkedHashMap<String, Object> filter = RequestParamsHelper.getStudyResult(did, deviceId, type);
					String param = new JsonBuilder(filter).toString();
					// The callback is null, so replies are taken only from mILocalMessage.
					RequestHelper.getInstance().requestLocalData(Constant.DEVICE_IP, param, null);
					
					count ++;
					
					try {
						sleep(3000L);
					} catch (InterruptedException e) {

					}
				}
			};
		}.start();
	}
	
	
	private void studyData(final String did, final String deviceId, final int type) {
		Lg.d(TAG, "--------------1-------->");
		// Both flags are reset first, so a stop left over from an earlier session does not end the
		// new pollers at once.
		isStopStudy = false;
		isStudySuccess = false;
		studyType = type;
		if (RequestHelper.getInstance().isLocalConnected()) {
			localStartStudy(did, deviceId, type);
		} else {
			remoteStartStudy(did, deviceId, type);
		}
	}
	
	protected void sendIrData(String did, String ir_data) {
		sendData(did, ir_data, 1);
	}
	
	protected void sendRFData(String did, String ir_data) {
		sendData(did, ir_data, 2);
	}
	
	/**
	 * Builds a target holding the device id, the local device IP and the server path, and lets
	 * RequestHelper send the code. Success and failure both stamp Constant.LAST_SEND_RF_TIME.
	 */
	private void sendData(String did, String ir_data, int type) {
		LinkedHashMap<String, Object> filter = RequestParamsHelper.transitCode(did, ir_data, type);
		String param = new JsonBuilder(filter).toString();
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
						.deviceId(did)
						.ip(Constant.DEVICE_IP)
						.serverIp(Constant.PATH1)
						.build();
		RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
			
			@Override
			public void onSuccess(int flag, JSONObject jsonObject) {
				Constant.LAST_SEND_RF_TIME = System.currentTimeMillis();
			}
			
			@Override
			public void onFailed(Exception exception) {
				Constant.LAST_SEND_RF_TIME = System.currentTimeMillis();
			}
		});
		
	}
	
	
	private void cancelData(String did, String deviceId, int type) {
		// Set before the request so that running pollers stop at their next round. The cancel is
		// sent with no callback.
		isStopStudy = true;
		LinkedHashMap<String, Object> filter = RequestParamsHelper.cancelIRStudy(did, deviceId, type);
		String param = new JsonBuilder(filter).toString();
		DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder()
								.deviceId(did)
								.ip(Constant.DEVICE_IP)
								.serverIp(Constant.PATH1).build();
		RequestHelper.getInstance().requestData(bean, param, null);
	}
	
	/**
	 * 取消红外学习
	 * @param did
	 */
	protected void cancelStudy(String did, String deviceId)
	{
		cancelData(did, deviceId, 1);
	}
	
	/**
	 * 取消射频学习
	 * @param did
	 */
	protected void cancelRFStudy(String did, String deviceId)
	{
		cancelData(did, deviceId, 2);
	}
	
	/**
	 * 处理学习结果数据
	 * @param jsonObject 收到的数据
	 */
	protected void onGet_Study_result(JSONObject jsonObject )
	{
		// A null object or a missing key leaves the state unchanged; the JSONException is only
		// printed.
		if (jsonObject != null) {
			try {
				int wifi_cmd = jsonObject.getInt("wifi_cmd");
				switch (wifi_cmd) {
				// Code 6 carries the learned data and code 7 carries a status in "Res"; any other
				// code is ignored.
				case 6:
					isStopStudy = true;
					isStudySuccess = true;
					subdev = jsonObject.getString("SubDev");
					ir_data = jsonObject.getString("ir_data");
					mHandler.sendEmptyMessage(STUDY_SUCCESS);
					break;
				case 7:
					studyState(jsonObject.getInt("Res"));
					break;
					
				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * 学习状态
	 * @param Res
	 */
	private void studyState(int Res)
	{
		// Res 0 clears the stop flag so polling continues. 1 and 2 stop the session, with the
		// failure toast unless it already succeeded. 3 fails the session and cancels the learning.
		switch (Res)
		{
			case 0:
				isStopStudy = false;
				break;
			case 1://学习被打断
				mHandler.sendEmptyMessage(STUDY_STOP);
				break;
			case 2:
				//学习被取消
				mHandler.sendEmptyMessage(STUDY_STOP);
				break;
			case 3: // 学习结果读取中

				mHandler.sendEmptyMessage(STUDY_FAILED);
				break;

			default:
				break;
		}
	}
	
	/**
	 * 显示删除按钮对话框
	 * @param l
	 */
	protected void showRemoveKeyDialog(final View v,final int position,final RemoveListener l)
	{
		// The positive button forwards the original view and position to the listener; the
		// negative button only closes the dialog.
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.lngclkpop_tip))
		.setMessage(getString(R.string.del_learned_key))
		.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				l.sure(v, position);
			}
		})
		.setNegativeButton(getString(R.string.Cancel), null)
		.show();
	}
	
	/**
	 * 显示添加按钮
	 * @param l
	 */
	protected void showAddKeyDialog(final View v,final AddListener l)
	{
		new AlertDialog.Builder(this)
		.setTitle(getString(R.string.lngclkpop_tip))
		.setMessage(getString(R.string.add_learned_key))
		.setPositiveButton(getString(R.string.ensure), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				l.sure(v);
			}
		})
		.setNegativeButton(getString(R.string.Cancel), null)
		.show();	
	}
	
	/**
	 * 学习成功时执行此方法
	 */
	public abstract void studySuccess();
	
	/**
	 * Returns -1 when value is null or not a decimal int, so a failure cannot be told apart from a
	 * real -1.
	 */
	protected int strToInt(String value)
	{
		int result = -1;
		
		try {
			result = Integer.valueOf(value);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return result;
	}
}
