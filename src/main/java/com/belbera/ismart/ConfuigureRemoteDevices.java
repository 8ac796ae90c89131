/*
 * Shows the stored remote devices in a pull-to-refresh grid and keeps their online state current
 * while the screen is visible. The field list is shared by the adapter, the click and long-click
 * handlers and the probe callback. onResume refills list from RemoteDeviceManager and starts
 * DeviceProbeHelper on every entry. The probe callback then copies the online flag, addresses and
 * password state back into the matching items, and onPause stops probing. A tap on the "000000"
 * entry leads to adding a device once locations exist, and a tap on an online device sets the
 * shared Constant routing fields and opens its configuration screen.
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
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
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
import com.belbera.ismart.dao.DeviceAdapter;
import com.belbera.ismart.dao.RemoteDeviceManager;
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
 *
 * 远程设备
 *
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat"})
public class ConfuigureRemoteDevices extends BaseCommanFragment implements NLPullRefreshView.RefreshListener {

    private static final String KEY_CODE = "oneKeySet";
    private static final String TAG = "RemoteDevicesFragment";
    private GridView mGridView;
    private NLPullRefreshView mPull_RefreshView;
    private EditText name;
    private String adress;
    private DeviceAdapter adapter;
    private boolean isChinese;
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private String DeviceName = null;
    private String DeviceDid = null;
    private String DeviceCODE = null;
    private String Category = null;
    private String Location = null;
    private String SubLocation = null;
    Bundle bundle;
    String dasghbord;
    View view;
    String category;
    String type;
    boolean isStop = false;
    boolean sublocationfind = false;
    private List<DeviceItem> list = null;
    // Receives the delayed message posted by onRefresh, whatever its what value, closes the
    // refresh header and toasts that the update is over; it does not wait for the token request's
    // answer.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mPull_RefreshView.finishRefresh();
            try {
                Toast.makeText(getActivity(), R.string.update_over,
                        Toast.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException ex) {
                ex.printStackTrace();
            }

        }

    };
    Constant constant;

    private String BROADCAST_IP;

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
        // init must run first because it binds mGridView and the refresh view that the rest of
        // this method and later callbacks use; getlocation then fills the location flags read by
        // the add-device tap.
        constant = new Constant();
        init();
        getlocation();
        // isChinese is true only when the stored language preference reads "zh"; it is passed to
        // every AddWithConfigure call so the loaded names match that language.
        isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
        list = new ArrayList<DeviceItem>();

        category = Constant.getcategoryname(getActivity());
        type = Constant.getremotetype(getActivity());

        // The loaded items are copied into the one list instance handed to the adapter, so later
        // clear/addAll calls change what the adapter shows without building a new adapter.
        List<DeviceItem> list1 = RemoteDeviceManager.AddWithConfigure(
                getActivity(), isChinese);
        list.clear();
        list.addAll(list1);
        // The extra device is stored and appended only when name, DID, category, location and
        // sublocation are all non-null; DeviceCODE may still be null.
        if (DeviceName != null && DeviceDid != null && Category != null
                && Location != null && SubLocation != null) {
            RemoteDeviceManager.addRemoteDevices(getActivity(), DeviceDid,
                    DeviceName, DeviceCODE, Category, Location, SubLocation);
            DeviceItem device = new DeviceItem(DeviceDid, DeviceName, DeviceCODE);
            list.add(device);

        }
        // The adapter is only built when there is at least one item; otherwise adapter stays null
        // and every later notifyDataSetChanged call is skipped by its null check.
        if (list.size() > 0) {
            adapter = new DeviceAdapter(getActivity(), list, DeviceAdapter.REMOTE_DEVICE);
            adapter.setOnLongClick(longClickListener);
            adapter.setOnClick(click);
            // A fully transparent ColorDrawable replaces the grid's default selection highlight.
            mGridView.setSelector(new ColorDrawable(0));
            mGridView.setAdapter(adapter);
        }
        return view;
    }

    boolean locationfind;

    // Walks every row of tbl_location and sets locationfind when any row's locationtype equals
    // "Location" and sublocationfind when any equals "Sublocation". This method only ever sets the
    // flags to true, so once seen they stay true for the fragment's life. An exception is printed
    // and leaves both flags as they were.
    private void getlocation() {
        String name = null;
        try {
            SQLiteDatabase db = DatabaseHelper.getInstance(getActivity()).getReadableDatabase();
            String sql = "Select * from tbl_location ";

            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        int nameIndex = cursor.getColumnIndex("locationtype");
                        Lg.d("Sqlite", "---------name----1-->" + name);
                        name = cursor.getString(nameIndex);
                        if (name.equals("Location")) {
                            locationfind = true;
                        }
                        if (name.equals("Sublocation")) {
                            sublocationfind = true;
                        }
                    }
                }
                Lg.d("Sqlite", "---------name---2--->" + name);
                cursor.close();
                db.close();
            }
            db.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Lg.d("Sqlite", "---------name---3--->" + name == null ? "null" : name);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the socket that opening a local device creates, so coming back to this list
        // does not keep it.
        RequestHelper.getInstance().releaseSocket();
        // 更新Adapterlist
        List<DeviceItem> list1 = RemoteDeviceManager.AddWithConfigure(
                getActivity(), isChinese);
        list.clear();
        list.addAll(list1);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Each probe entry carries a device's serial number as id and its code as key; probing
        // runs from here until onPause stops it, so it happens only while the fragment is resumed.
        if (list.size() > 0) {
            LinkedList<DeviceItemBean> mlist = new LinkedList<DeviceItemBean>();
            for (int i = 0; i < list.size(); i++) {
                DeviceItemBean b = new DeviceItemBean.DeivceItemBuilder()
                        .deviceId(list.get(i).getSerialNumber()).key(list.get(i).getCode())
                        .build();
                mlist.add(b);
            }
            DeviceProbeHelper.getInstance().startProbe(getActivity(), mlist,
                    mIProbeCallBack);
        }
        // 获取推送token值，上报此token和设备id之间的关系给服务器
        sendToken();
    }


    @Override
    public void onPause() {
        super.onPause();
        DeviceProbeHelper.getInstance().stopProbe();
    }

    // Collects the serial numbers of list entries from index 1 onward, skipping index 0, and sends
    // them with the push token. With zero or one entries the list sent is empty. Both callbacks
    // are empty, so success and failure are ignored.
    private void sendToken() {
        LinkedList<String> aList = new LinkedList<String>();
        String token = XGPushConfig.getToken(getActivity());
        Log.i(TAG, "Token2: " + token);
        if (list.size() > 1) {
            for (int i = 1; i < list.size(); i++) {

                aList.add(list.get(i).getSerialNumber());
            }
        }
        LinkedHashMap<String, Object> params = RequestParamsHelper.pushData(token, "0", aList);
        String param = new JsonBuilder(params).toString();
        // The request goes to Constant.PATH1, which tapping an online device overwrites with that
        // device's server address, so after such a tap later reports go to that address.
        RequestHelper.getInstance().requestRemoteData(Constant.PATH1, param, new ResponseCallBack() {

            @Override
            public void onSuccess(int code, JSONObject json) {

            }

            @Override
            public void onFailed(Exception e) {

            }
        });
    }

    private void init() {
        mGridView = (GridView) view.findViewById(R.id.GridView1);
        mPull_RefreshView = (NLPullRefreshView) view
                .findViewById(R.id.refreshRoot);
        // Registering this fragment routes pull gestures to onRefresh.
        mPull_RefreshView.setRefreshListener(this);
    }

    /**
     * 显示长按列表选项
     *
     * @param position
     */
    private void showDeleteDialog(final int position) {
        name = new EditText(getActivity());
        // Item indexes map as 0 rename, 1 delete, 2 cancel; choosing cancel only dismisses the
        // dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.point_out)
                .setItems(
                        new String[]{
                                getResources().getString(R.string.chang_name),
                                getResources().getString(
                                        R.string.delete_device),
                                getResources().getString(R.string.Cancel)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (which == 0) {
                                    if (name != null) {
                                        name = null;
                                    }
                                    // A fresh EditText is made for each rename dialog, prefilled
                                    // with the current name.
                                    name = new EditText(getActivity());
                                    name.setText(list.get(position).getName());
                                    DialogUtils.createDialog(getActivity(),
                                            name, R.string.new_name,
                                            android.R.drawable.ic_dialog_info,
                                            new DialogUtils.DialogListener() {
                                                @Override
                                                public void sure() {

                                                    // The in-memory item is renamed first, then the
                                                    // stored row is updated by serial number and code,
                                                    // and the grid redrawn.
                                                    list.get(position).setName(
                                                            name.getText()
                                                                    .toString());
                                                    RemoteDeviceManager
                                                            .updateDevice(
                                                                    getActivity(),
                                                                    list.get(
                                                                            position).getSerialNumber(),
                                                                    name.getText()
                                                                            .toString(),
                                                                    list.get(
                                                                            position).getCode());
                                                    adapter.notifyDataSetChanged();
                                                }
                                            });
                                } else if (1 == which) {

                                    DialogUtils.createDialog(getActivity(),
                                            null, R.string.confirm_delete_device, -1,
                                            new DialogUtils.DialogListener() {
                                                @Override
                                                public void sure() {
                                                    // 删除表
                                                    String tableName = list
                                                            .get(position)
                                                            .getSerialNumber()
                                                            .replace("-", "");
                                                    RemoteDeviceManager.dropRemoteKeyTable(getActivity(), list.get(position).getSerialNumber());
                                                    RemoteDeviceManager.dropTable(
                                                            getActivity(),
                                                            tableName);
                                                    // 删除表数据
                                                    RemoteDeviceManager
                                                            .deleteDevice(
                                                                    getActivity(),
                                                                    list.get(
                                                                            position).getSerialNumber());
                                                    // The item leaves the list only after its tables and
                                                    // row are removed; position was captured when the
                                                    // dialog opened, and removing it shifts later items
                                                    // down by one.
                                                    list.remove(position);

                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
                                    );

                                }
                            }
                        }).show();
    }

    @Override
    public void onRefresh(NLPullRefreshView view) {
        // The refresh header closes after a fixed three seconds through handler, independent of
        // when or whether the token request answers.
        sendToken();
        handler.sendEmptyMessageDelayed(1, 3000);
    }

    /**
     * 长按监听
     */
    private DeviceAdapter.AdapterLongClickListener longClickListener = new DeviceAdapter.AdapterLongClickListener() {
        @Override
        public boolean onLongClick(View v, int position) {
            // Position 0 never opens the rename/delete dialog. The press is consumed, so that
            // lifting the finger does not also open the hub.
            if (position != 0)
                showDeleteDialog(position);

            return true;
        }

    };
    /**
     * 监听
     */
    private DeviceAdapter.AdapterClickListener click = new DeviceAdapter.AdapterClickListener() {
        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v, int position) {

            // The entry with serial "000000" acts as the add-device tile rather than a real
            // device.
            if (list.get(position).getSerialNumber().equals("000000")) {

                // Re-reading the table on every tap lets locations created after this fragment was
                // built count.
                getlocation();
                if (locationfind) {
                    if (sublocationfind) {
                        //Add single device
                        Intent i = new Intent(getActivity(), AddDeviceActivity.class);
                        i.putExtra("IP", BROADCAST_IP);
                        startActivity(i);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Add Sublocation");
                        builder.setMessage("Please Add Sublocation First");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                // The fragment replaces the container content and is added to the
                                // back stack, so Back returns to this list.
                                Fragment fragment = new CreateSublocation();
                                WiFiSmart.fragmentManager
                                        .beginTransaction()
                                        .replace(R.id.container, fragment, "Create Location")
                                        .addToBackStack(null)
                                        .commit();
                            }
                        });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                        builder.show();
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Add Location");
                    builder.setMessage("Please Add Location First");
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Fragment fragment = new CreateLocation();
                            WiFiSmart.fragmentManager
                                    .beginTransaction()
                                    .replace(R.id.container, fragment, "Create Location")
                                    .addToBackStack(null)
                                    .commit();
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            } else if (list.get(position).isOnline()) {

                adress = list.get(position).getIp();
                Intent i;
                i = new Intent(getActivity(),
                        ConfigureRemoteDeviceActivity.class);
                // These static Constant fields are read across the app, so opening a device
                // changes global routing until another device is opened.
                Constant.PATH1 = list.get(position).getServerIp();
                Lg.d(TAG, "-------Constant.PATH1------" + Constant.PATH1);
                if (TextUtils.isEmpty(adress)) {// No local address, go through the server
                    Constant.PATH = Constant.PATH1;
                } else {
                    i.putExtra("IP", adress);
                }
                Constant.IsLocal = !TextUtils.isEmpty(adress);
                Constant.DEVICE_IP = adress;
                Constant.DEVICE_ID = list.get(position).getSerialNumber();

                if (Constant.IsLocal) {
                    RequestHelper.getInstance().createSocket(adress);
                }
                i.putExtra("PATH", Constant.PATH);
                i.putExtra("DID", list.get(position).getSerialNumber());
                i.putExtra("DeviceItem", list.get(position));
                startActivity(i);


            } else {
                // An offline device gets the wrong-password message if the last probe reported
                // ERROR_PASSWORD, otherwise the plain offline message.
                int msg = list.get(position).isPasswordError() ? R.string.remind_offline_errorpwd : R.string.remind_offline;
                ToastUtils.showToastShortOnce(getActivity(), msg);
            }

        }
    };

    // Called with probe results, which it applies to list under a lock on list and then hands to
    // the UI thread for redrawing. Each reported bean updates only the first item whose serial
    // equals its device id; beans with no matching item are ignored. A null or empty result
    // changes nothing and causes no redraw.
    private IProbeCallBack mIProbeCallBack = new IProbeCallBack() {

        @Override
        public void onCallBack(List<DeviceItemBean> alist) {

            if (alist != null) {
                if (alist.size() != 0) {
                    for (int i = 0; i < alist.size(); i++) {
                        synchronized (list) {
                            for (int j = 0; j < list.size(); j++) {
                                if (TextUtils.equals(alist.get(i).getDeviceId(),
                                        list.get(j).getSerialNumber())) {
                                    list.get(j).setOnline(alist.get(i).isOnline());
                                    list.get(j).setIp(alist.get(i).getIp());
                                    list.get(j).setServerIp(alist.get(i).getServerIp());
                                    list.get(j).setPasswordError(alist.get(i).getDeviceStatus() == DeviceStatus.ERROR_PASSWORD);
                                    break;
                                }
                            }
                        }
                    }
                    try {
                        // After the fragment is detached getActivity() returns null; the resulting
                        // exception is caught and only printed, so the data update still stands.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    };

    // Always returns false, so no key press is ever marked as handled here.
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (event.getRepeatCount() == 0) {
            }
        }
        return false;
    }
}
