/*
 * Shows a sub-device's arming state and lets the user arm or disarm it. Each resume reads did, IP
 * and subDev from the launching intent, clears the command flags and sends a status query (app_cmd
 * 56). The two buttons send an arm or disarm command (app_cmd 55) through the same sendRequest.
 * Replies come back through ResponseCallBack to onGetStatusSuccess, which uses isArming to read
 * the JSON either as a command result or as a status reply, then posts a code from 100 to 500 to
 * mHandler. mHandler changes the images and shows toasts, and keeps shownState so that a failed
 * command can redraw the last confirmed state.
 */
package com.belbera.ismart.device_remote;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.belbera.ismart.R;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.constant.Constant;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class WindowSettings extends BaseCommonActivity implements View.OnClickListener {
    private static final String TAG = WindowSettings.class.getSimpleName();

    private ImageView mDefenceImage;
    private Button mCancelDefence;
    private Button mSetDefence;

    private String did;
    private String ip;
    private String subDev;

    /**
     * Set true by either button and set back to false only in porcessExtraData, so it stays true
     * after a command's reply. It decides which key onGetStatusSuccess reads and whether a request
     * failure is reported.
     */
    private boolean isArming;
    /**
     * Only read when isArming is true: true for disarm and false for arm, which chooses message
     * 300 or 400 when the command reply has result 0.
     */
    private boolean isCancelArming;
    /** The state last shown from the device: 100 disarmed, 200 armed; a failed command shows it again. */
    private int shownState = 100;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.window_settings);

        findViews();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i("ws", "onStart->registerMsg!");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.i("ws", "onStop->unregisterMsg!");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from MessageQuery, so the status is queried
        // again and any pending command flags are dropped.
        porcessExtraData();
        Log.i("ws", "onResume()");
    }

    public void findViews() {
        // 报警图片
        mDefenceImage = (ImageView) this.findViewById(R.id.defence_image);
        // 撤销报警
        mCancelDefence = (Button) this.findViewById(R.id.cancel_defence);
        // 设防
        mSetDefence = (Button) this.findViewById(R.id.set_defence);
    }

    public void setListeners() {
        // 撤销报警
        mCancelDefence.setOnClickListener(this);
        // 设防
        mSetDefence.setOnClickListener(this);
    }

    public void porcessExtraData() {
        isArming = false;
        isCancelArming = false;

        // 从上个activity获取数据
        Intent intent = getIntent();

        did = intent.getStringExtra("did");
        ip = intent.getStringExtra("IP");
        subDev = intent.getStringExtra("subDev");
        Log.i("ws", "did: " + did + " subDev: " + subDev);

        // Sent with isArming false, so its reply is read through the "arming" key.
        getArmingStatus();
    }

    /**
     * 报警信息查询
     *
     * @param v
     */
    public void messageQuery(View v) {
        // Forwards the same three extras this screen received, so the query screen addresses the
        // same device and sub-device.
        Intent checkAlarmMsgIntent = new Intent(this, MessageQuery.class);
        checkAlarmMsgIntent.putExtra("IP", ip);
        checkAlarmMsgIntent.putExtra("subDev", subDev);
        checkAlarmMsgIntent.putExtra("did", did);

        startActivity(checkAlarmMsgIntent);

    }


    /*
     *获取布防状态
     */
    public void getArmingStatus() {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "56");
        map.put("imei", did);
        map.put("SubDev", subDev);
        sendRequest(map);
    }


    /**
     * Serializes the map in insertion order, which is what LinkedHashMap preserves, so app_cmd
     * comes first. The bean targets Constant.DEVICE_IP and Constant.PATH1 and does not use the ip
     * field. Every success goes to onGetStatusSuccess. A failure posts 500 only while isArming is
     * true, so a failed status query leaves the view unchanged.
     */
    public void sendRequest(LinkedHashMap<String, Object> map) {
        String param = new JsonBuilder(map).toString();
        DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();

        RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {
            @Override
            public void onSuccess(int code, JSONObject data) {
                onGetStatusSuccess(data);
            }

            @Override
            public void onFailed(Exception e) {
                if (isArming) {
                    mHandler.sendEmptyMessage(500);
                }
            }
        });
    }

    /**
     * Returns false only for a null reply and true otherwise, even when parsing fails. Example:
     * after set_defence, {"result":0} with isCancelArming false posts 400. After a resume,
     * {"arming":1} posts 200.
     */
    public boolean onGetStatusSuccess(JSONObject jsonResult) {
        if (null == jsonResult) {
            return false;
        } else {
            if (isArming) {
                try {
                    String strResult = jsonResult.toString();
                    Log.i("ws", "jsonResult: " + strResult);

                    int iResult = jsonResult.getInt("result");
                    switch (iResult) {
                        case 0:
                            if (isCancelArming) {
                                mHandler.sendEmptyMessage(300);
                            } else {
                                mHandler.sendEmptyMessage(400);
                            }
                            break;
                        // Result 1 and any other value post nothing, so the images set in onClick
                        // stay and shownState keeps its old value.
                        case 1:
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    String strResult = jsonResult.toString();
                    Log.i("ws", "jsonResult: " + strResult);

                    int iResult = jsonResult.getInt("arming");
                    switch (iResult) {
                        // 0 maps to the disarmed view (100) and 1 to the armed view (200). Other
                        // values change nothing.
                        case 0:
                            mHandler.sendEmptyMessage(100);
                            break;

                        case 1:
                            mHandler.sendEmptyMessage(200);
                            break;

                        default:
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.i("ws", "here!!");
            }
            return true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 撤销报警
            case R.id.cancel_defence:
                // The images switch before the device answers and are reverted if the command
                // fails.
                mCancelDefence.setBackgroundResource(R.drawable.cancel_pressed);
                mSetDefence.setBackgroundResource(R.drawable.save_normal);
                mDefenceImage.setBackgroundResource(R.drawable.guard_off);

                // Both flags are set before Alarming sends, so the reply, whenever it arrives, is
                // read as a command result and not as a status reply.
                isArming = true;
                isCancelArming = true;
                Alarming("0");
                break;
            // 设防
            case R.id.set_defence:
                mCancelDefence.setBackgroundResource(R.drawable.cancel_normal);
                mSetDefence.setBackgroundResource(R.drawable.save_pressed);
                mDefenceImage.setBackgroundResource(R.drawable.guard_on);

                isArming = true;
                isCancelArming = false;
                Alarming("1");
                break;
            default:
                break;
        }
    }

    /*
     *撤销和设防的命令
     */
    public void Alarming(String status) {
        LinkedHashMap<String, Object> map = new LinkedHashMap<>();
        map.put("app_cmd", "55");
        map.put("imei", did);
        map.put("SubDev", subDev);
        map.put("arming", status);
        sendRequest(map);
    }

    public void go_back(View v) {
        finish();
    }

    /**
     * Every view change and toast caused by a reply goes through this handler, and shownState is
     * only written here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arming = 0
                case 100:
                    Log.i("ws", "msg: 100");
                    mDefenceImage.setBackgroundResource(R.drawable.guard_off);
                    mCancelDefence.setBackgroundResource(R.drawable.cancel_pressed);
                    mSetDefence.setBackgroundResource(R.drawable.save_normal);
                    shownState = 100;
                    break;

                // arming = 1
                case 200:
                    Log.i("ws", "msg: 200");
                    mDefenceImage.setBackgroundResource(R.drawable.guard_on);
                    mCancelDefence.setBackgroundResource(R.drawable.cancel_normal);
                    mSetDefence.setBackgroundResource(R.drawable.save_pressed);
                    shownState = 200;
                    break;

                // cancel Arming success
                case 300:
                    Toast.makeText(WindowSettings.this, R.string.cancel_defence_ok, Toast.LENGTH_SHORT)
                            .show();
                    // Only records the new state. The images were already switched in onClick.
                    shownState = 100;
                    break;

                // Arming success
                case 400:
                    Toast.makeText(WindowSettings.this, R.string.set_defence_ok, Toast.LENGTH_SHORT).show();
                    shownState = 200;
                    break;

                // cancel Arming or Arming failed
                case 500:
                    Toast.makeText(WindowSettings.this, R.string.remind_networkBusy, Toast.LENGTH_SHORT).show();
                    // Re-posting shownState, which is 100 or 200, runs that case and redraws the
                    // images for the last confirmed state.
                    sendEmptyMessage(shownState);
                    break;

                default:
                    break;
            }

        }
    };

}
