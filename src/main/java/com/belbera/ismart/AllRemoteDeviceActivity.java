/*
 * Shows a grid of remotes stored in a per-device table and opens the screen that matches the
 * tapped item. processExtraData reads the intent extras. It creates the table from DID and, when
 * the extras name a new remote, stores it unless an entry with the same sub_Dev already exists.
 * onCreate and onResume then reload the table into the one list the adapter holds. Socket items
 * first check that the device is online, locally or through the server, and only then open the
 * next screen. Each start also asks for the firmware version and begins polling for a temperature
 * in the background. Network callbacks and the poll thread hand their results to mHandler, which
 * does the UI work: 100 shows the temperature, 200 starts polling, 700 opens a socket item and 800
 * shows the offline toast.
 */
package com.belbera.ismart;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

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
import com.belbera.ismart.device_remote.RemoteAddRightDialog;
import com.belbera.ismart.device_remote.RemoteSlaveUnit;
import com.belbera.ismart.device_remote.TelevisionRemote;
import com.belbera.ismart.device_socket.SocketSetting;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllRemoteDeviceActivity extends BaseCommonActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "RemoteDeviceActivity";
    private GridView gridview = null;
    private String RemoteName = null;
    private allremotedevicesadapter adapter = null;
    private String tableName;
    private int RemoteImage = 0;
    private List<DeviceItem> list = null;
    private String ip;
    /**
     * Position of the socket item whose local online check is running. It is -1 until the first
     * local check and is read back when the reply arrives.
     */
    private int click_index = -1;
    private String deviceId;
    private DeviceItem mDeviceItem;
    /**
     * Device id from the "DID" extra. It names the table and goes into every request and started
     * screen; it is null when the extra is absent.
     */
    private String DID;
    private String sub_Dev;
    private String sub_type;
    /**
     * True when the saved language preference is "zh". The preference defaults to "zh" when none
     * is saved. It is passed to every list query.
     */
    private boolean isChinese;
    TextView textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.remote_device);
        textView = (TextView) findViewById(R.id.toolbaridd);
        // The empty string concatenation turns the location value into text, so a null shows as
        // the word null rather than failing.
        textView.setText("" + Constant.getremoteloc(getApplicationContext()));
        // This same list instance is handed to the adapter below. Later refreshes clear and refill
        // it instead of replacing it, so notifyDataSetChanged is enough to redraw the grid.
        list = new ArrayList<DeviceItem>();
        // Must be found before processExtraData, which writes the device name or title into it.
        tv_title = (TextView) findViewById(R.id.text);
        // Runs before isChinese is assigned on the next lines, so the list query inside this first
        // call sees isChinese as false.
        processExtraData();
        String language = SwitchSound.getLanguagePrefs(this, "zh");
        isChinese = "zh".equals(language);
        // Queried after processExtraData so that a remote it just added is already in the table.
        List<DeviceItem> list1 = RemoteDeviceManager.configureroomddevices(this, tableName, isChinese, Constant.getremotetype(getApplicationContext()));
        list.clear();
        list.addAll(list1);
        gridview = (GridView) findViewById(R.id.GridView2);
        // A fully transparent selector, so tapped cells show no highlight.
        gridview.setSelector(new ColorDrawable(0));
        gridview.setOnItemClickListener(this);
        adapter = new allremotedevicesadapter(this, list, allremotedevicesadapter.REMOTE);
        gridview.setAdapter(adapter);
        // Reads the phone id once; it travels as the "deviceId" extra to every screen opened from
        // here.
        getPhoneDeviceId();

        tv_temphum = (TextView) findViewById(R.id.tv_temphum);

        // With no stored remotes the user gets a dialog, and OK both closes it and leaves the
        // screen.
        if (list.size() < 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No devices connected.");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    onBackPressed();
                }
            });
            builder.show();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, getIntent would keep returning the first intent and processExtraData
        // would re-read old extras. onResume runs after this and reloads the grid.
        this.setIntent(intent);
        this.processExtraData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Clears the stop flag so the poll loop started by message 200 can run. Once temp holds a
        // value, that loop exits at once and later starts do not refresh the reading.
        isStopTemp = false;
        checkVersion(DID, "00");
        // The poll starts 400 ms after start rather than straight away, through message 200 on the
        // main thread.
        mHandler.sendEmptyMessageDelayed(200, 400);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // This ends the loop in checkTempHum until onStart polls again.
        isStopTemp = true;
    }

    /**
     * Can run more than once, from onCreate and from onNewIntent, and each run may add one remote
     * to the table.
     */
    private void processExtraData() {
        Intent intent = this.getIntent();
        if (intent != null && intent.getSerializableExtra("DeviceItem") != null) {
            mDeviceItem = (DeviceItem) intent.getSerializableExtra("DeviceItem");
            tv_title.setText(mDeviceItem.getName());
        }

        // Set after the DeviceItem name, so "title_tv" wins when both extras are present.
        if (intent.getStringExtra("title_tv") != null)
            tv_title.setText(intent.getStringExtra("title_tv"));


        RemoteName = intent.getStringExtra("RemoteName");
        Log.i("cur", "RemoteName-->: " + RemoteName);
        RemoteImage = intent.getIntExtra("RemoteImage", 0);
        String path = intent.getStringExtra("PATH");
        ip = intent.getStringExtra("IP");
        // Whatever the "IP" extra held, ip ends up as Constant.DEVICE_IP. A null value here makes
        // socket items use the server check instead of the local one.
        ip = Constant.DEVICE_IP;
        DID = intent.getStringExtra("DID");
        sub_type = intent.getStringExtra("sub_type");
        sub_Dev = intent.getStringExtra("sub_Dev");
        // Missing "index" becomes 0 and is stored with a new remote.
        int index = intent.getIntExtra("index", 0);
        if (DID != null) {
            // Dashes are stripped to form the table name, so a DID of "ab-12-cd" gives table
            // "ab12cd". When there is no DID, tableName keeps its earlier value, which is null on
            // the first run.
            tableName = DID.replace("-", "");
            RemoteDeviceManager.createTable(this, tableName);
        }

        List<DeviceItem> alist = RemoteDeviceManager.configureroomddevices(this, tableName, isChinese, Constant.getremotetype(getApplicationContext()));
        boolean add = false;
        // Duplicate test by sub-device: entries with a null sub-device are skipped. If sub_Dev
        // itself is null no entry can match, so a named remote is added on every run.
        for (int i = 0; i < alist.size(); i++) {
            if (alist.get(i).getSubDev() != null) {
                if (alist.get(i).getSubDev().equals(sub_Dev)) {
                    add = true;
                    break;
                }
            }

        }
        // Nothing is added without a RemoteName. Reopening with the same sub_Dev adds no second
        // entry.
        if (RemoteName != null && !add) {
            RemoteDeviceManager.addRemoteDevice(this, RemoteName, RemoteImage, sub_Dev, sub_type, index, tableName, Constant.getremotetype(getApplicationContext()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The table is read again on every resume. Because list is the adapter's own list,
        // clearing and refilling it and then notifying redraws the grid.
        List<DeviceItem> list1 = RemoteDeviceManager.configureroomddevices(this, tableName, isChinese, Constant.getremotetype(getApplicationContext()));
        list.clear();
        list.addAll(list1);
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    // 返回事件
    public void go_back(View V) {
        finish();
    }

    /**
     * Opens RemoteAddRightDialog with the same DID, IP and phone id this screen holds. The public
     * View-taking signature fits a layout onClick handler.
     */
    public void remote_add(View view) {
        Intent intent = new Intent(this, RemoteAddRightDialog.class);
        intent.putExtra("DID", DID);
        intent.putExtra("IP", ip);
        intent.putExtra("deviceId", deviceId);
        startActivity(intent);
    }

    /**
     * item点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Every item gets its id as a string extra. The curtain case puts "Id" again with the raw
        // getId value, which replaces this one.
        Intent intent = new Intent();
        intent.putExtra("Id", "" + list.get(position).getId());
        // The screen to open is chosen by the item's drawable resource id. An icon not listed here
        // does nothing.
        switch (list.get(position).getImageview()) {
            case R.drawable.air_conditioner_on:
                intent.putExtra("IP", ip);
                intent.setClass(this, AirConditionerRemote.class);
                startIntent(intent, position);
                break;
            case R.drawable.mi_box_on:
                intent.setClass(this, MiBoxRemote.class);
                startIntent(intent, position);
                break;
            case R.drawable.audio_on:
                intent.setClass(this, AudioRemote.class);
                startIntent(intent, position);
                break;
            case R.drawable.custom_on:
                intent.setClass(this, CustomerRemote.class);
                startIntent(intent, position);
                break;
            case R.drawable.apple_tv_on:
                intent.setClass(this, AppleTVRemote.class);
                startIntent(intent, position);
                break;
            case R.drawable.television_on:
                intent.setClass(this, TelevisionRemote.class);
                startIntent(intent, position);
                break;
            case R.drawable.door_on:
                intent.setClass(this, PIRDoorRemoteActivity.class);
                intent.putExtra("sub_type", list.get(position).getSubType());
                intent.putExtra("sub_Dev", list.get(position).getSubDev());
                Lg.v(TAG, sub_Dev + "------------------->" + list.get(position).getSubDev());
                intent.putExtra("name", list.get(position).getName());
                intent.putExtra("IP", ip);
                startIntent(intent, position);
                break;
            case R.drawable.pir_on:
                intent.setClass(this, PIRDoorRemoteActivity.class);
                intent.putExtra("sub_type", list.get(position).getSubType());
                intent.putExtra("sub_Dev", list.get(position).getSubDev());
                intent.putExtra("name", list.get(position).getName());
                intent.putExtra("IP", ip);
                startIntent(intent, position);
                break;
            // Socket items open no screen here. A progress dialog is shown and an online check is
            // sent; only a reply whose result is "0" leads to message 700, which opens
            // RemoteSlaveUnit.
            case R.drawable.socket_on:
                showPrograssDialog();
                if (ip == null) {
                    netCheckIsOnline(position, DID, list.get(position).getSubDev());
                } else {
                    localCheckIsOnline(position, DID, list.get(position).getSubDev());
                }
                break;
            case R.drawable.curtain:
                intent.setClass(this, CurtainRemote.class);
                intent.putExtra("sub_type", list.get(position).getSubType());
                intent.putExtra("sub_Dev", list.get(position).getSubDev());
                intent.putExtra("Id", list.get(position).getId());
                intent.putExtra("imageView", list.get(position).getImageview());
                startIntent(intent, position);
                break;
            // The three RF types differ only in target screen; each passes the item's category as
            // "cat_name".
            case R.drawable.icon_rf_one:
                String cat_name = list.get(position).getCategory();
                intent.setClass(this, RFOneRemoteActivity.class);
                intent.putExtra("cat_name", cat_name);
                startIntent(intent, position);
                break;
            case R.drawable.icon_rf_two:
                String cat_name2 = list.get(position).getCategory();
                intent.setClass(this, RFTwoRemoteActivity.class);
                intent.putExtra("cat_name", cat_name2);
                startIntent(intent, position);
                break;
            case R.drawable.icon_rf_three:
                String cat_name3 = list.get(position).getCategory();
                intent.setClass(this, RFThreeRemoteActivity.class);
                intent.putExtra("cat_name", cat_name3);
                startIntent(intent, position);
                break;
            default:
                break;
        }
    }

    /**
     * Adds the extras every remote screen gets: DID, IP, phone id and the item name as "Title".
     * For the air conditioner this puts "IP" a second time with the same value.
     */
    private void startIntent(Intent intent, int position) {
        intent.putExtra("DID", DID);
        intent.putExtra("IP", ip);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("Title", list.get(position).getName());
        startActivity(intent);
    }

    /**
     * Asks the device at ip whether the sub-device is online, sending the current local time with
     * the request. Only the request and the reply handling live here; the screen is opened by
     * message 700.
     */
    private void localCheckIsOnline(int position, String did, String subdev) {
        click_index = position;
        Time t = new Time();
        t.setToNow(); // 取得系统时间。
        // The time string is year-MM-dd-HH-mm-ss-weekday. Time.month counts from 0, so 1 is added,
        // and each field is padded to two digits: month 0 becomes 01 and a minute of 5 becomes 05.
        // The weekday is appended unpadded.
        String currTime = t.year + "-" + String.format("%1$02d", (t.month + 1)) + "-" + String.format("%1$02d", t.monthDay) + "-" + String.format("%1$02d", t.hour) + "-" + String.format("%1$02d", t.minute) + "-" + String.format("%1$02d", t.second) + "-" + t.weekDay;
        LinkedHashMap<String, Object> params = RequestParamsHelper.localCheckIsOnline(did, subdev, currTime);
        String param = new JsonBuilder(params).toString();
        new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(ip).build();

        RequestHelper.getInstance().requestLocalData(ip, param, new ResponseCallBack() {
            @Override
            public void onSuccess(int flag, JSONObject jsonObject) {
                dismissPrograssDialog();
                try {

                    // A reply with no "result" key throws, is only logged, and leaves the user
                    // with neither the next screen nor a toast.
                    String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        // The position travels as arg1 so the handler knows which item to open.
                        Message msg = mHandler.obtainMessage(700, click_index, 0);
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(800);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
                dismissPrograssDialog();
                // A failed local request counts as offline and shows the offline toast.
                mHandler.sendEmptyMessage(800);
            }
        });
    }

    /**
     * Server variant of the online check, posted to Constant.PATH1. Here the position is captured
     * directly instead of through click_index.
     */
    private void netCheckIsOnline(final int position, String did, String subdev) {
        LinkedHashMap<String, Object> params = RequestParamsHelper.getPowerInfoST(did, subdev);
        String param = new JsonBuilder(params).toString();
        RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {
            @Override
            public void onSuccess(int flag, JSONObject jsonObject) {
                dismissPrograssDialog();
                Log.v(TAG, "------" + jsonObject.toString());
                try {

                    String result = jsonObject.getString("result");
                    if (result.equals("0")) {
                        Message msg = mHandler.obtainMessage(700, position, 0);
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(800);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(Exception e) {
                // Unlike the local check, a failed server request only closes the dialog and shows
                // no toast.
                dismissPrograssDialog();
            }
        });
    }

    /**
     * Created with the activity on the main thread, so each message below runs there. That lets
     * callbacks and the poll thread change views safely.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 800:
                    ToastUtils.showToastShortOnce(getApplicationContext(), R.string.remind_offline);
                    break;
                case 100:
                    tv_temphum.setVisibility(View.VISIBLE);
                    tv_temphum.setText(temp + "\u2103");
                    break;
                case 200:
                    checkTempHum(DID, "00");
                    break;
                case 700:
                    // The position is looked up in list when the message is handled, not when the
                    // check started.
                    int position = msg.arg1;
                    Intent intent = new Intent(AllRemoteDeviceActivity.this, RemoteSlaveUnit.class);
                    intent.putExtra("Id", "" + list.get(position).getId());
                    intent.putExtra("sub_type", list.get(position).getSubType());
                    intent.putExtra("sub_Dev", list.get(position).getSubDev());
                    intent.putExtra("name", list.get(position).getName());
                    intent.putExtra("DID", DID);
                    intent.putExtra("IP", ip);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("Title", list.get(position).getName());
                    startActivity(intent);
                    break;
            }
        }
    };
    /**
     * Built on first use and then reused for every socket check.
     */
    private ProgressDialog mProgressDialog;

    private void showPrograssDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.remind_getstateBusy));
            // Touches outside do not close it; the request callbacks dismiss it.
            mProgressDialog.setCanceledOnTouchOutside(false);
        }
        mProgressDialog.show();
    }

    private void dismissPrograssDialog() {
        // The check makes repeated or early dismiss calls harmless when the dialog was never
        // shown.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void getPhoneDeviceId() {
        final TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TelephonyManager.getDeviceId needs the READ_PHONE_STATE permission at run time.
        deviceId = tm.getDeviceId();
    }

    /**
     * Opens SocketSetting for the main unit, sub-device "00", using fields of mDeviceItem. That
     * field is only set when the "DeviceItem" extra was supplied.
     */
    public void socket_setting(View view) {
        Intent intent = new Intent();
        Lg.i(TAG, "SocketActivity????????" + "deviceId??--" + deviceId);
        Lg.i(TAG, "SocketActivity????????" + "mDeviceItem??--" + mDeviceItem.toString());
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
     * Requests the software version of the given sub-device. The request carries both the local IP
     * and the server path. Only a success is handled, through getVersion, and failures are
     * ignored.
     */
    private void checkVersion(String did, String subdev) {
        LinkedHashMap<String, Object> params = RequestParamsHelper.getSoftVersion(did, subdev);
        String param = new JsonBuilder(params).toString();
        DeviceItemBean item = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
        RequestHelper.getInstance().requestData(item, param, new ResponseCallBack() {
            @Override
            public void onSuccess(int flag, JSONObject data) {
                getVersion(data);
            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

    // polls every two seconds until a temperature arrives or the activity stops
    private void checkTempHum(final String did, final String subdev) {
        // Runs on its own thread so the two-second sleeps never block the UI.
        new Thread(new Runnable() {
            @Override
            public void run() {
                LinkedHashMap<String, Object> params = RequestParamsHelper.GetTempHum(did, subdev);
                String param = new JsonBuilder(params).toString();
                DeviceItemBean item = new DeviceItemBean.DeivceItemBuilder().deviceId(did).ip(Constant.DEVICE_IP).serverIp(Constant.PATH1).build();
                // Each pass sends a new request and then sleeps 2000 ms whether or not a reply
                // came, so slow replies can overlap. The loop ends when getTempHum fills temp or
                // onStop sets isStopTemp.
                while (TextUtils.isEmpty(temp) && !isStopTemp) {
                    RequestHelper.getInstance().requestData(item, param, new ResponseCallBack() {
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
     * Accepts only a reply with wifi_cmd 0x0A and suc 0 and copies its "ver" into mDeviceItem,
     * which socket_setting later passes as "Ver". A missing key throws and is only logged.
     */
    private void getVersion(JSONObject json) {
        if (json != null) {
            try {
                int wifimd = json.getInt("wifi_cmd");
                int suc = json.getInt("suc");
                if (wifimd == 0x0A && suc == 0) {
                    mDeviceItem.setVer(json.getString("ver"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null until the first valid reading. Any non-empty value stops the poll loop for good, since
     * nothing clears it.
     */
    private String temp;
    /**
     * Written on the main thread in onStart and onStop and read by the poll thread; volatile makes
     * those writes visible to the loop.
     */
    private volatile boolean isStopTemp = false;

    /**
     * Accepts only a reply with wifi_cmd 0x17 and suc 0. It stores "temp" and posts message 100,
     * because the text view may only be changed on the main thread.
     */
    private void getTempHum(JSONObject json) {
        if (json != null) {
            try {
                int wifimd = json.getInt("wifi_cmd");
                int suc = json.getInt("suc");
                if (wifimd == 0x17 && suc == 0) {
                    temp = json.getString("temp");
                    mHandler.sendEmptyMessage(100);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private TextView tv_title;
    private TextView tv_temphum;

}
