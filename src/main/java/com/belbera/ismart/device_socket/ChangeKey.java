/*
 * Changes a device's six-character key. onCreate reads the extras and writes path and did into the
 * static fields of Constant. save checks the three inputs against the current key and, when they
 * pass, changeKey sends a modifyKey request. A reply with result "0" posts Success; the handler
 * then stores the new key through the device manager chosen by FromActivity and returns it as
 * "code" in the result before finishing. Any other result posts Failed and only shows a toast.
 */
package com.belbera.ismart.device_socket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.BaseCommonActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeKey extends BaseCommonActivity {

    private static final String TAG = "ChangeKey";

    private EditText oldKeyEt;
    private EditText newKeyEt;
    private EditText confirmKeyEt;

    /**
     * Starts as the key passed in the intent, is compared with the old-key field in save, and
     * becomes the new key once the device accepts it.
     */
    private String code;
    private String did;
    private String ip;
    private String name;
    private boolean isChangeKey = false;

    /**
     * Only "SocketActivity" and "RemoteDeviceActivity" lead to a stored update. Any other value
     * skips storage but still returns the result.
     */
    private String FromActivity;// 用来区分是延时插座还是红外控制

    private static final int Success = 1;
    private static final int Failed = 2;

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case Success:

                    // Read when the reply is handled, so it is whatever the new-key field holds at
                    // that moment.
                    code = newKeyEt.getText().toString();

                    if ("SocketActivity".equals(FromActivity)) {
                        SocketDeviceManager.updateDevice(ChangeKey.this, did, name, newKeyEt.getText().toString());
                        // The last argument is did with hyphens removed, for example "ab-12-cd"
                        // becomes "ab12cd".
                        SocketDeviceManager.updateSocketDevice(ChangeKey.this, did,
                                name, newKeyEt.getText().toString(), did.replace("-", ""));
                    } else if ("RemoteDeviceActivity".equals(FromActivity)) {
                        RemoteDeviceManager.updateDevice(ChangeKey.this, did,
                                name, newKeyEt.getText().toString());
                    }
                    ToastUtils.showToastShortOnce(getApplicationContext(),
                            R.string.remind_PSWModifyOK);
                    Bundle bundle = new Bundle();
                    bundle.putString("code", code);
                    Intent intent = new Intent(ChangeKey.this, SocketSetting.class);
                    intent.putExtras(bundle);
                    // Only the extras reach the caller's onActivityResult. The SocketSetting class
                    // in the intent does not route the result.
                    ChangeKey.this.setResult(RESULT_OK, intent);
                    ChangeKey.this.finish();
                    break;
                case Failed:
                    ToastUtils.showToastShortOnce(getApplicationContext(),
                            R.string.remind_PSWModifyFailed);
                    break;

                default:
                    break;
            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_key);

        TextView tv = (TextView) findViewById(R.id.toolbaridd);
        tv.setText(getResources().getString(
                R.string.socket_setting_changeKey));

        Intent intent = getIntent();
        FromActivity = intent.getStringExtra("FromActivity");
        code = intent.getStringExtra("code");
        did = intent.getStringExtra("did");
        ip = intent.getStringExtra("IP");
        name = intent.getStringExtra("Name");
        String path = intent.getStringExtra("path");

        oldKeyEt = (EditText) findViewById(R.id.OldKey);
        newKeyEt = (EditText) findViewById(R.id.NewKey);
        confirmKeyEt = (EditText) findViewById(R.id.ConfirmKey);

        // Overwrites values shared through the static fields of Constant.
        Constant.PATH = path;
        Constant.DID = did;
    }

    // 确定
    public void save(View v) {

        // The checks run in order and the first one that fails shows its toast. Each field must be
        // exactly six characters, so "12345" or "1234567" is rejected.
        if (oldKeyEt.getText().toString().length() != 6) {
            ToastUtils.showToastShortOnce(getApplicationContext(),
                    R.string.remind_PSWInputLength);
        } else if (newKeyEt.getText().toString().length() != 6) {
            ToastUtils.showToastShortOnce(getApplicationContext(),
                    R.string.remind_PSWInputLength);
        } else if (confirmKeyEt.getText().toString().length() != 6) {
            ToastUtils.showToastShortOnce(getApplicationContext(),
                    R.string.remind_PSWInputLength);
        } else if (!oldKeyEt.getText().toString().equals(code)) {
            Log.i("fk", "old key mismatch");
            ToastUtils.showToastShortOnce(getApplicationContext(),
                    R.string.remind_oldPSWInputErr);
        } else if (oldKeyEt.getText().toString().equals(code) && newKeyEt.getText().toString().equals(confirmKeyEt.getText().toString())) {

            // the stored key is only replaced once the device confirms the change
            changeKey(did, oldKeyEt.getText().toString(), newKeyEt.getText().toString());
            Log.i("fk", "change requested");

        } else {
            // Reached when the new and confirmation keys differ.
            ToastUtils.showToastShortOnce(getApplicationContext(),
                    R.string.remind_PSWInputErr);
        }

    }


    @Override
    protected void onStart() {

        super.onStart();

    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * The did is used both as the device id and inside the request parameters.
     */
    private void changeKey(String did, String oldPwd, String newPwd) {
        LinkedHashMap<String, Object> map = RequestParamsHelper.modifyKey(did, oldPwd, newPwd);

        String param = new JsonBuilder(map).toString();
        DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
        RequestHelper.getInstance().requestData(bean, param, new ResponseCallBack() {

            @Override
            public void onSuccess(int code, JSONObject data) {
                try {
                    String reult = data.getString("result");
                    // Only the string "0" counts as success. Any other value posts Failed.
                    if ("0".equals(reult)) {
                        mHandler.sendEmptyMessage(Success);
                    } else {
                        mHandler.sendEmptyMessage(Failed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }


    /**
     * Finishing without setResult gives the caller RESULT_CANCELED, as cancel below does too.
     */
    public void go_back(View view) {
        finish();
    }

    public void cancel(View view) {
        finish();
    }

}
