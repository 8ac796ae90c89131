/*
 * Base for the remote-key template editing screens. It drives an infrared (type 1) or RF (type 2)
 * learning session against a device and offers send, cancel and confirm-dialog helpers. A session
 * starts with IR_Study or RF_Study, which posts a study request. Whatever that request's outcome,
 * a background thread then polls for the result every 3 seconds until isGetIr_Data turns true.
 * Each poll reply goes through onGet_Study_result, which either stores subdev and ir_data and
 * posts STUDY_SUCCESS, or maps a status code to STUDY_STOP. The flags isGetIr_Data, isStudySuccess
 * and studyType are shared between the polling thread, the response callbacks and mHandler.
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

/**
 * 所有模版编辑界面的基类
 */
public abstract class BaseSetRemoteKeyActivity1 extends BaseActivity implements ILocalMessage {
    // 学习状态
    protected static final int STUDY_CANCEL = 300;
    /**
     * Message codes for mHandler's what field; STUDY_STOP is private, so subclasses can post only
     * the other three.
     */
    protected static final int STUDY_SUCCESS = 100;
    protected static final int STUDY_FAILED = 200;
    private static final int STUDY_STOP = 400;
    private static final String TAG = "study";

    /**
     * Callback for showAddKeyDialog, run only when the user confirms.
     */
    public interface AddListener {
        void sure(View v);
    }

    /**
     * Callback for showRemoveKeyDialog; position is handed back unchanged from the caller.
     */
    public interface RemoveListener {
        void sure(View v, int position);
    }

    protected TextView tv_title;
    protected String tableName;// 表名
    protected String deviceId;// 设备id 用唯一设备号DiD
    /**
     * DID and deviceId must both be set before a session starts: the polling request and the
     * timeout cancel read these fields, not the arguments given to IR_Study or RF_Study.
     */
    protected String DID;// 设备id
    /**
     * Dismissed by the STOP, CANCEL and FAILED messages when showing; subclasses assign it, and a
     * null value is skipped.
     */
    protected Dialog dialog;

    protected String ip;

    /**
     * Reset to false when each session starts and set true when a wifi_cmd 7 status arrives. A
     * wifi_cmd 6 success sets it back to false, and the polling thread also seeds it with the
     * local-connection state.
     */
    protected boolean isGet_Study_result = false;// 学习的状态
    // 学习done
    private boolean isGetIr_Data = false;
    /**
     * Read by STUDY_STOP to decide whether to show the failure toast; cleared at each session
     * start.
     */
    private boolean isStudySuccess = false;
    /**
     * Type (1 IR, 2 RF) of the latest session, kept so the timeout cancels the matching kind.
     */
    private int studyType = 1;

    /**
     * Filled from the SubDev and ir_data keys of a successful result before STUDY_SUCCESS is
     * posted, so studySuccess can read them.
     */
    protected String subdev;// 子设备
    protected String ir_data;
    /**
     * 60 seconds at 1-second ticks. Ticks only log the remaining seconds; on finish STUDY_FAILED
     * dismisses the dialog and sends the cancel of the study's type.
     */
    protected CountDownTimer mCountDownTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            Lg.v("TAG", (millisUntilFinished / 1000) + "");
        }

        @Override
        public void onFinish() {
            mHandler.sendEmptyMessage(STUDY_FAILED);
        }
    };
    /**
     * Built while the activity is constructed, so it handles messages on that thread's looper. The
     * polling thread and the network callbacks route dialog, timer and toast work through it.
     */
    protected Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STUDY_SUCCESS:
                    // The timer is cancelled before studySuccess so a late onFinish cannot post
                    // STUDY_FAILED and cancel a session that already succeeded.
                    mCountDownTimer.cancel();
                    studySuccess();
                    break;
                case STUDY_CANCEL:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isGetIr_Data = true;
                    mCountDownTimer.cancel();
                    break;

                // Sent for a wifi_cmd 7 status of 1, 2 or 3. Unlike STUDY_CANCEL, it also tells
                // the user that learning failed, unless a success arrived first.
                case STUDY_STOP:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    isGetIr_Data = true;
                    mCountDownTimer.cancel();
                    if (!isStudySuccess) {
                        ToastUtils.showToastShortOnce(getApplicationContext(), R.string.study_failed);
                    }
                    break;


                // Reached when the 60-second timer runs out; the isGetIr_Data flag set inside
                // cancelData is what stops the polling loop here.
                case STUDY_FAILED:
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    mCountDownTimer.cancel();
                    // 取消学习
                    cancelData(DID, deviceId, studyType);
                    ToastUtils.showToastShortOnce(BaseSetRemoteKeyActivity1.this, R.string.remind_learnOverTime);
                    break;

            }
        }
    };

    /**
     * Called on the handler's thread once subdev and ir_data hold the learned result.
     */
    public abstract void studySuccess();

    /*
     * 设置标题名字
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleName();
    }

    /*
     * 设置标题名字
     */
    protected void setTitleName() {
        // Only acts when the intent carries a "Title" extra; tv_title is never assigned in this
        // class, so it must already point at a view by then.
        if (getIntent() != null && getIntent().getStringExtra("Title") != null) {
            tv_title.setText(getIntent().getStringExtra("Title"));
        }
    }

    /**
     * The public single-View signature lets a layout bind this as a click handler.
     */
    public void go_back(View V) {
        finish();
    }

    /*
     * 开始学习
     */
    protected void IR_Study(String did, String deviceId) {
        // Type 1 selects infrared in every request helper this class calls; RF_Study below passes
        // 2.
        studyData(did, deviceId, 1);
    }

    protected void RF_Study(String did, String deviceId) {
        studyData(did, deviceId, 2);
    }

    /*
     * 学习
     */
    private void studyData(String did, String deviceId, final int type) {
        Lg.d(TAG, "--------------1-------->");
        // The previous session's flags are cleared before the request goes out, so a stale true in
        // isGetIr_Data cannot end the new poll loop at once.
        isStudySuccess = false;
        studyType = type;
        LinkedHashMap<String, Object> params = RequestParamsHelper.irStudy(did, deviceId, type);

        isGetIr_Data = false;
        isGet_Study_result = false;
        String param = new JsonBuilder(params).toString();
        // Requests go to the given device id, using the fixed device IP and server path from
        // Constant.
        DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
        // Both outcomes start polling: a failed study request still hands null to onIR_Study or
        // onRF_Study, which begins the result loop.
        RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
            @Override
            public void onSuccess(int flag, JSONObject jsonObject) {
                Lg.d(TAG, "--------------2-------(1)->" + jsonObject.toString());
                // A type other than 1 or 2 reaches neither handler, so no polling starts.
                if (type == 1) {
                    onIR_Study(jsonObject);
                } else if (type == 2) {
                    onRF_Study(jsonObject);
                }

            }

            @Override
            public void onFailed(Exception e) {
                if (type == 1) {
                    onIR_Study(null);
                } else if (type == 2) {
                    onRF_Study(null);
                }
                Lg.d(TAG, "--------------2------(2)-->" + e.getLocalizedMessage());
            }
        });
    }

    /*
     * 发送红外指令
     */
    protected void sendIrData(String did, String ir_data) {
        sendData(did, ir_data, 1);
    }

    protected void sendRFData(String did, String ir_data) {
        sendData(did, ir_data, 2);
    }

    /*
     * 发送数据
     */
    private void sendData(String did, String ir_data, int type) {
        LinkedHashMap<String, Object> params = RequestParamsHelper.transitCode(did, ir_data, type);
        String param = new JsonBuilder(params).toString();
        DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
        RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
            @Override
            public void onSuccess(int flag, JSONObject jsonObject) {
                // The send time is recorded on success and on failure alike, and for IR sends as
                // well as RF ones.
                Constant.LAST_SEND_RF_TIME = System.currentTimeMillis();

            }

            @Override
            public void onFailed(Exception e) {
                Constant.LAST_SEND_RF_TIME = System.currentTimeMillis();
            }
        });
    }

    /*
     * 取消学习
     */
    private void cancelData(String did, String deviceId, int type) {
        LinkedHashMap<String, Object> params = RequestParamsHelper.cancelIRStudy(did, deviceId, type);
        // Set before the request so a running poll loop exits at its next check; no callback is
        // passed, so the cancel's reply is never read.
        isGetIr_Data = true;
        String param = new JsonBuilder(params).toString();
        DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
        RequestHelper.getInstance().requestData(bean, param, null);
    }

    /**
     * These public cancels take explicit ids rather than the DID and deviceId fields.
     */
    protected void cancelStudy(String did, String deviceId) {
        cancelData(did, deviceId, 1);
    }

    protected void cancelRFStudy(String did, String deviceId) {
        cancelData(did, deviceId, 2);
    }

    /*
     * 获取红外学习的结果
     */
    protected void onGet_Study_result(JSONObject json) {
        // A null reply is ignored, and a missing key only prints a stack trace. Any wifi_cmd other
        // than 6 or 7 is ignored, and polling goes on.
        if (json != null) {
            try {
                int wifi_cmd = json.getInt("wifi_cmd");
                switch (wifi_cmd) {
                    case 6:
                        // The flags are set before the handler message, so the loop stops and
                        // studySuccess sees the data. If SubDev or ir_data is missing, getString
                        // throws after isGetIr_Data is already true, so polling ends with no
                        // success message.
                        isStudySuccess = true;
                        isGet_Study_result = false;// 红外学习成功
                        isGetIr_Data = true;
                        subdev = json.getString("SubDev");
                        ir_data = json.getString("ir_data");
                        mHandler.sendEmptyMessage(STUDY_SUCCESS);
                        break;
                    case 7:
                        isGet_Study_result = true;
                        int res = json.getInt("Res");
                        studyState(res);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Res 0 keeps polling, and 1, 2 and 3 all end the session. For example, a reply of wifi_cmd 7
     * with Res 2 posts STUDY_STOP, which dismisses the dialog and shows the failure toast. Other
     * codes leave polling running.
     */
    private void studyState(int Res) {
        switch (Res) {
            case 0:
                isGetIr_Data = false;
                break;
            case 1:
                mHandler.sendEmptyMessage(STUDY_STOP);
                break;
            case 2:
                mHandler.sendEmptyMessage(STUDY_STOP);
                break;
            case 3:
                mHandler.sendEmptyMessage(STUDY_STOP);
                break;
        }
    }

    /**
     * The thread builds one getStudyResult request from the DID and deviceId fields and resends it
     * on every pass.
     */
    private void onStudyData(JSONObject json, final int type) {
        Lg.d(TAG, "--------------3-------->");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Lg.d(TAG, "--------------4-------->");
                LinkedHashMap<String, Object> params = RequestParamsHelper.getStudyResult(DID, deviceId, type);
                // Any later wifi_cmd 6 or 7 reply overwrites this.
                isGet_Study_result = RequestHelper.getInstance().isLocalConnected();
                String param = new JsonBuilder(params).toString();
                DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(DID).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
                while (!isGetIr_Data) {
                    Lg.d(TAG, "--------------5-------->");
                    // Each pass sends one request and then sleeps 3 seconds. A failed poll is
                    // dropped, and the next pass simply asks again.
                    RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
                        @Override
                        public void onSuccess(int flag, JSONObject jsonObject) {
                            onGet_Study_result(jsonObject);
                        }

                        @Override
                        public void onFailed(Exception e) {

                        }
                    });
                    try {
                        // An interrupt only cuts this sleep short; the loop keeps running until
                        // isGetIr_Data is true.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }).start();
    }

    /*
     * 获取红外学习指令回调
     */
    protected void onIR_Study(JSONObject json) {
        onStudyData(json, 1);
    }

    protected void onRF_Study(JSONObject json) {
        onStudyData(json, 2);
    }

    /**
     * Local messages are ignored at this level.
     */
    @Override
    public void onReceiveMsg(int type, JSONObject jo) {

    }

    /**
     * The negative button has no listener, so it only closes the dialog. l.sure runs only on
     * confirm, with the caller's view and position.
     */
    protected void showRemoveKeyDialog(final View v, final int position, final RemoveListener l) {
        new AlertDialog.Builder(BaseSetRemoteKeyActivity1.this)
                .setTitle(getString(R.string.lngclkpop_tip))
                .setMessage(getString(R.string.del_learned_key))
                .setPositiveButton(getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                l.sure(v, position);
                            }
                        })
                .setNegativeButton(getString(R.string.Cancel), null)
                .show();
    }

    protected void showAddKeyDialog(final View v, final AddListener l) {
        new AlertDialog.Builder(BaseSetRemoteKeyActivity1.this)
                .setTitle(getString(R.string.lngclkpop_tip))
                .setMessage(getString(R.string.add_learned_key))
                .setPositiveButton(getString(R.string.ensure),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                l.sure(v);
                            }
                        })
                .setNegativeButton(getString(R.string.Cancel), null)
                .show();
    }

    /**
     * Any string Integer.valueOf rejects, null included, yields -1. For example, "12" gives 12 and
     * "abc" gives -1, so a real "-1" can't be told apart from a failure.
     */
    protected int strToInt(String str) {

        int i = -1;
        try {
            i = Integer.valueOf(str);
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
        return i;
    }
}
