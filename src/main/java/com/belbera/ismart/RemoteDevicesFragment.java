/*
 * Shows the user's remote hubs from the local database as a grid, and lets a tap open a hub or the
 * add-device flow. Only hubs whose own table holds devices for the current remote type are kept.
 * The list field is the shared model: onCreateView and onResume rebuild it in place, the adapter
 * renders it, the probe callback marks entries online or offline while the fragment is resumed,
 * and the long-press dialog renames or deletes entries. onResume also registers the push token for
 * every listed serial, and pull-to-refresh repeats that. A hub tap writes routing into static
 * Constant fields before starting the hub screen.
 */
package com.belbera.ismart;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belbera.ismart.Utils.DialogUtils;
import com.belbera.ismart.Utils.Lg;
import com.telbevan.telbevan.util.JsonBuilder;
import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.config.AddDeviceActivity;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.device_remote.GetlocationsublocationName;
import com.belbera.ismart.device_remote.RemoteDeviceActivity;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.helper.DeviceProbeHelper;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.IProbeCallBack;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.tencent.android.tpush.XGPushConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

/**
 * 远程设备列表界面
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class RemoteDevicesFragment extends BaseCommanFragment implements NLPullRefreshView.RefreshListener {
    private static final String TAG = "RemoteDevicesFragment";
    private GridView mGridView;
    private RemoteDeviceAdapter adapter;
    private NLPullRefreshView mPull_RefreshView;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private String adress;
    private EditText name;
    private String BROADCAST_IP;
    View view;
    Bundle bundle;
    private String DeviceName = null;
    private String DeviceDid = null;
    private String DeviceCODE = null;
    private String Category = null;
    private String Location = null;
    private String SubLocation = null;
    private boolean isChinese;
    // Items shown in the grid; the adapter holds this same object, so it is only cleared and
    // refilled, never reassigned. The probe callback updates entries under a lock on this list,
    // and the dialogs rename or remove entries by position.
    private List<DeviceItem> list = null;
    // Unfiltered copy of the database query, kept so the filter loop can index it stably while
    // entries are removed from list.
    private List<DeviceItem> addeddevices = null;
    private List<DeviceItem> staticdevice = null;
    Constant constant;
    boolean isStop = false;
    String category;
    String type;
    // Set by getlocation when tbl_location holds a row of that type; no shown code clears either
    // flag, so once true they stay true.
    boolean locationfind;
    private static final String KEY_CODE = "oneKeySet";
    List<GetlocationsublocationName> getlocationsublocationNames;
    String dasghbord;
    TextView nodeviceTextView;
    boolean sublocationfind = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        mGridView.setAdapter(null);
        // A refresh still pending would toast with no activity once the fragment is gone.
        handler.removeMessages(1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.remotedevices, null);
        constant = new Constant();
        getlocationsublocationNames = new ArrayList<GetlocationsublocationName>();

        init();
        getlocation();
        // Until a language is chosen, the preference follows the phone's language (SwitchSound).
        isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
        list = new ArrayList<DeviceItem>();
        addeddevices = new ArrayList<DeviceItem>();
        staticdevice = new ArrayList<DeviceItem>();

        category = Constant.getcategoryname(getActivity());
        type = Constant.getremotetype(getActivity());
        // 查询数据库中的远程设备
        List<DeviceItem> list1 = RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(getActivity(), isChinese);
        addeddevices.clear();
        list.clear();
        addeddevices.addAll(list1);
        list.addAll(list1);
        // Filter: an entry whose serial is null or 000000 keeps an empty table name and stays in
        // list. Otherwise dashes are stripped to name the hub's own table, e.g. serial AB-12-CD
        // gives table AB12CD, which is created if needed. If configureddevices finds nothing for
        // the current remote type in it, the hub is dropped from list. Removal is by object, so
        // the indexes into addeddevices stay valid.
        for (int i = 0; i < addeddevices.size(); i++) {
            String devicename = addeddevices.get(i).getSerialNumber();
            String tableName = "";
            if (devicename == null || devicename.equals("000000")) {

            } else {
                tableName = devicename.replace("-", "");
                RemoteDeviceManager.createTable(getActivity(), tableName);
            }

            if (tableName == null || tableName.equals("")) {
            } else {
                List<DeviceItem> list2 = RemoteDeviceManager.configureddevices(getActivity(), tableName, isChinese, type);

                if (list2.size() > 0) {
                } else {

                    list.remove(addeddevices.get(i));
                }

            }
        }

        if (DeviceName != null && DeviceDid != null && Category != null && Location != null && SubLocation != null) {
            // 添加远程设备到数据库
            RemoteDeviceManager.addRemoteDevices(getActivity(), DeviceDid, DeviceName, DeviceCODE, Category, Location,
                    SubLocation);
            // 加入设备列表
            DeviceItem device = new DeviceItem(DeviceDid, DeviceName, DeviceCODE);
            list.add(device);
        }
        // The adapter is built only here and shares list; onResume refills list in place and only
        // notifies the adapter. With no hubs, the empty-state label is shown and no adapter is
        // set.
        if (list.size() > 0) {
            adapter = new RemoteDeviceAdapter(getActivity(), list, RemoteDeviceAdapter.REMOTE_DEVICE);
            adapter.setOnClick(click);
            adapter.setOnLongClick(longClickListener);
            // A transparent selector hides the grid's default press highlight.
            mGridView.setSelector(new ColorDrawable(0));
            mGridView.setAdapter(adapter);
        } else {
            nodeviceTextView.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private void showmg(String s) {
        // A duration of 1 equals Toast.LENGTH_LONG.
        Toast.makeText(getActivity(), s, 1).show();
    }

    // Scans every row of tbl_location and raises locationfind or sublocationfind when the
    // locationtype column reads Location or Sublocation. Any exception is printed and swallowed,
    // leaving both flags as they were. The click listener calls this again before opening the add
    // flow, so rows added in the meantime are picked up.
    private void getlocation() {
        // 读取位置表，检查是否已添加 Location 和 Sublocation
        String name = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getReadableDatabase();
            String str = "Select * from tbl_location ";
            Cursor cursor = db.rawQuery(str, null);

            if (cursor != null) {

                if (cursor.getCount() == 0) {

                } else {
                    while (cursor.moveToNext()) {
                        int nameIndex = cursor.getColumnIndex("locationtype");

                        Lg.d("Sqlite", "---------name----1-->" + name);
                        name = cursor.getString(nameIndex);
                        if (name.equals("Location"))
                            locationfind = true;
                        if (name.equals("Sublocation"))
                            sublocationfind = true;
                    }
                }

                Lg.d("Sqlite", "---------name---2--->" + name);
                cursor.close();
                db.close();
            }
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if ("---------name---3--->" + name == null) {
            name = "null";
        }
        Lg.d("Sqlite", name);

    }

    // Rebuilds list from the database each time the fragment becomes visible, using the same
    // filter as onCreateView, then starts probing every remaining hub.
    @Override
    public void onResume() {
        super.onResume();

        // Drops the local socket that the click listener may have opened for a hub.
        RequestHelper.getInstance().releaseSocket();

        List<DeviceItem> list1 = RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(getActivity(), isChinese);
        addeddevices.clear();
        list.clear();
        list.addAll(list1);
        addeddevices.addAll(list1);

        for (int i = 0; i < addeddevices.size(); i++) {
            String devicename = addeddevices.get(i).getSerialNumber();
            String tableName = "";
            if (devicename == null || devicename.equals("000000")) {

            } else {
                tableName = devicename.replace("-", "");
                RemoteDeviceManager.createTable(getActivity(), tableName);
            }

            if (tableName == null || tableName.equals("")) {
            } else {
                List<DeviceItem> list2 = RemoteDeviceManager.configureddevices(getActivity(), tableName, isChinese, type);
                if (list2.size() > 0) {
                } else {
                    list.remove(addeddevices.get(i));

                }

            }
        }
        if (adapter != null)
            adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            LinkedList<DeviceItemBean> mlist = new LinkedList<>();
            for (int i = 0; i < list.size(); i++) {
                // Each hub is probed with its serial as device id and its stored code as key;
                // results come back through mIProbeCallBack, matched on that serial.
                DeviceItemBean bean = new DeviceItemBean.DeivceItemBuilder().deviceId(list.get(i).getSerialNumber()).key(list.get(i).getCode()).build();
                mlist.add(bean);
            }
            DeviceProbeHelper.getInstance().startProbe(getActivity(), mlist, mIProbeCallBack);
        } else {
            nodeviceTextView.setVisibility(View.VISIBLE);
        }
        sendToken();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the probe started in onResume, so no status callbacks arrive while the fragment is
        // hidden.
        DeviceProbeHelper.getInstance().stopProbe();
    }

    // Registers the push token together with the serial of every entry in list, including any
    // entry whose serial is 000000, by posting JSON to Constant.PATH1. That static field holds
    // whatever server address the last hub click set. Both callbacks are empty, so the outcome is
    // not checked.
    private void sendToken() {
        // 发送到服务器
        LinkedList<String> aList = new LinkedList<>();
        String token = XGPushConfig.getToken(getActivity());
        // Only whether a token exists is logged; the token itself is masked.
        Log.i(TAG, "Token2: " + (TextUtils.isEmpty(token) ? "empty" : "***"));
        // The list holds no add tile here, so every hub is registered.
        if (list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                aList.add(list.get(i).getSerialNumber());
            }
        }
        LinkedHashMap<String, Object> params = RequestParamsHelper.pushData(token, "0", aList);
        String param = new JsonBuilder(params).toString();
        RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {
            @Override
            public void onSuccess(int flag, JSONObject data) {
            }

            @Override
            public void onFailed(Exception e) {
            }
        });
    }

    /**
     * 初始化组件
     */
    private void init() {
        nodeviceTextView = (TextView) view.findViewById(R.id.nodevice);

        mGridView = (GridView) view.findViewById(R.id.GridView1);
        mPull_RefreshView = (NLPullRefreshView) view.findViewById(R.id.refreshRoot);
        mPull_RefreshView.setRefreshListener(this);
    }

    @Override
    public void onRefresh(NLPullRefreshView view) {
        sendToken();
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /* 刷新界面 */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPull_RefreshView.finishRefresh();

            try {
                Toast.makeText(getActivity(), R.string.update_over, Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    };

    // Offers rename, delete and cancel; which is the index in that order, so 2 (cancel) only
    // dismisses. position is the index the long press reported, and it is read from list again
    // when the inner dialog is confirmed.
    private void showDeleteDialog(final int position) {


        name = new EditText(getActivity());
        new AlertDialog.Builder(getActivity()).setTitle(R.string.point_out)
                .setItems(
                        new String[]{getResources().getString(R.string.chang_name), getResources().getString(R.string.delete_device),
                                getResources().getString(R.string.Cancel),},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    if (name != null) {
                                        name = null;
                                    }
                                    // A new input field is built for the rename dialog and
                                    // prefilled with the hub's current name.
                                    name = new EditText(getActivity());
                                    name.setText(list.get(position).getName());

                                    DialogUtils.createDialog(getActivity(), name, R.string.new_name,
                                            android.R.drawable.ic_dialog_info, new DialogUtils.DialogListener() {
                                                @Override
                                                public void sure() {
                                                    // The name is changed in memory, then in the
                                                    // database row keyed by serial along with the stored
                                                    // code, then the grid is redrawn.
                                                    list.get(position).setName(name.getText().toString());
                                                    RemoteDeviceManager.updateDevice(getActivity(),
                                                            list.get(position).getSerialNumber(), name.getText().toString(),
                                                            list.get(position).getCode());

                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                } else if (1 == which) {
                                    DialogUtils.createDialog(getActivity(), null, R.string.confirm_delete_device, -1,
                                            new DialogUtils.DialogListener() {
                                                @Override
                                                public void sure() {

                                                    // The key table is dropped by raw serial and the hub
                                                    // table by the dash-stripped name, matching how
                                                    // onCreateView built it; the device row is deleted
                                                    // last, then the entry leaves list.
                                                    String tableName = list.get(position).getSerialNumber().replace("-", "");

                                                    RemoteDeviceManager.dropRemoteKeyTable(getActivity(), list.get(position).getSerialNumber());
                                                    RemoteDeviceManager.dropTable(getActivity(), tableName);

                                                    RemoteDeviceManager.deleteDevice(getActivity(),
                                                            list.get(position).getSerialNumber());
                                                    list.remove(position);

                                                    adapter.notifyDataSetChanged();
                                                }
                                            });

                                }
                            }
                        })
                .show();
    }

    // May run off the main thread, so list is updated under its lock and the redraw is posted to
    // the UI thread. Each probe result updates the first hub with the same serial: online state,
    // local IP, server IP and whether the probe reported a wrong password. Results with no
    // matching serial are ignored.
    private IProbeCallBack mIProbeCallBack = new IProbeCallBack() {
        @Override
        public void onCallBack(List<DeviceItemBean> alist) {
            if (alist == null || alist.size() == 0)
                return;
            for (int i = 0; i < alist.size(); i++) {
                synchronized (list) {
                    for (int j = 0; j < list.size(); j++) {
                        if (TextUtils.equals(alist.get(i).getDeviceId(), list.get(j).getSerialNumber())) {
                            list.get(j).setOnline(alist.get(i).isOnline());
                            list.get(j).setIp(alist.get(i).getIp());
                            list.get(j).setServerIp(alist.get(i).getServerIp());
                            list.get(j).setPasswordError(alist.get(i).getDeviceStatus() == DeviceStatus.ERROR_PASSWORD);
                            break;
                        }
                    }
                }
            }
            // getActivity() returns null once the fragment is detached; the catch absorbs the
            // resulting exception, so a late probe result is dropped.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    };
    private RemoteDeviceAdapter.AdapterLongClickListener longClickListener = new RemoteDeviceAdapter.AdapterLongClickListener() {
        @Override
        public boolean onLongClick(View v, int position) {

            showDeleteDialog(position);
            // Consumed, so that lifting the finger does not also open the hub.
            return true;
        }
    };

    // The 000000 entry opens the add-device screen, but only after getlocation confirms that both
    // a Location and a Sublocation row exist. Any other hub opens only if the probe marked it
    // online; otherwise a toast says it is offline, or that its password was wrong.
    private RemoteDeviceAdapter.AdapterClickListener click = new RemoteDeviceAdapter.AdapterClickListener() {
        @Override
        public void onClick(View v, final int position) {

            if (list.get(position).getSerialNumber().equals("000000")) {
                getlocation();
                if (locationfind) {

                    if (sublocationfind) {
                        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
                        intent.putExtra("IP", BROADCAST_IP);
                        startActivity(intent);


                    } else {
                        showmg("Please add sublocation first");

                    }
                } else {
                    showmg("Please add location first");
                }

            } else {
                if (list.get(position).isOnline()) {
                    adress = list.get(position).getIp();
                    // 添加Location,SubLocation数据
                    Constant.addremotelocation(getActivity(), list.get(position).getLocation(), list.get(position).getSublocation());
                    Intent intent = new Intent(getActivity(), RemoteDeviceActivity.class);
                    // Routing is chosen from the IP the probe found. A non-empty IP makes IsLocal
                    // true, passes the IP as an extra and opens a socket to it. An empty IP makes
                    // IsLocal false and copies the server address into Constant.PATH, which then
                    // goes out as the PATH extra.
                    Constant.PATH1 = list.get(position).getServerIp();
                    Lg.d(TAG, "-------Constant.PATH1------" + Constant.PATH1);
                    if (TextUtils.isEmpty(adress)) {
                        Constant.PATH = Constant.PATH1;
                    } else {
                        intent.putExtra("IP", adress);
                    }
                    Constant.IsLocal = !TextUtils.isEmpty(adress);
                    Constant.DEVICE_IP = adress;
                    Constant.DEVICE_ID = list.get(position).getSerialNumber();
                    if (Constant.IsLocal) {
                        RequestHelper.getInstance().createSocket(adress);
                    }
                    intent.putExtra("PATH", Constant.PATH);
                    intent.putExtra("DID", list.get(position).getSerialNumber());
                    // The whole DeviceItem travels as an extra, so it must stay Serializable or
                    // Parcelable.
                    intent.putExtra("DeviceItem", list.get(position));
                    intent.putExtra("location", list.get(position).getLocation());
                    intent.putExtra("sublocation", list.get(position).getSublocation());
                    startActivity(intent);
                } else {
                    ToastUtils.showToastShortOnce(getActivity(), list.get(position).isPasswordError() ? R.string.remind_offline_errorpwd : R.string.remind_offline);
                }
            }
        }
    };


    // Returns false for every key, so the caller always handles the key itself; the BACK and HOME
    // branches take no action.
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME)) {
            // 按下BACK，同时没有重复
            if (event.getRepeatCount() == 0) {
            } else {
            }
        }

        return false;

    }
}
