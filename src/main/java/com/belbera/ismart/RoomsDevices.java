/*
 * Shows the devices of one room in a grid and opens the matching control screen when a device is
 * tapped. The room comes from the stored sublocation, split on "//" into two parts. Remote
 * devices, then socket devices, are loaded into Flist from local storage. On resume the list is
 * reloaded and status probing starts; the probe callback writes each device's online state, IP,
 * server and password status back into Flist and refreshes the adapter. A tap writes the chosen
 * device into shared static Constant fields, opens a local socket when the device has an IP, and
 * starts the device activity; pausing stops the probe.
 */
package com.belbera.ismart;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_socket.SocketActivity;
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
 * Implements the pull view's refresh listener, so onRefresh runs when the user pulls the grid
 * down.
 */
public class RoomsDevices extends BaseCommanFragment implements NLPullRefreshView.RefreshListener {
    View view;
    Constant constant;
    Bundle bundle;
    RoomFragmentadapter roomDevicesAdapter;
    /**
     * Holds the room's devices with remote devices first, then sockets; it is cleared and refilled
     * in place, then the adapter is notified, and the probe callback updates its entries by serial
     * number.
     */
    private List<DeviceItem> Flist = null;
    TextView textView;
    private boolean isChinese;
    private static final String TAG = "RoomsDevices";
    String sublocation;
    private String BROADCAST_IP;
    private static final String KEY_CODE = "oneKeySet";
    String category;
    BitmapDrawable background;
    private EditText name;
    String deviceId;
    boolean sublocationfind = false;
    boolean locationfind;
    /**
     * Location and sublocation parts of the stored sublocation; both loading paths do nothing
     * unless it has more than one element.
     */
    String split[];
    GridView gridView1;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // mGridView and gridView1 look up the same R.id.GridView1, so this detaches the adapter
        // that onCreateView set on gridView1.
        mGridView.setAdapter(null);
    }

    private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");
    private GridView mGridView;
    private NLPullRefreshView mPull_RefreshView;
    /**
     * Receives the delayed message posted by onRefresh and closes the pull-to-refresh animation;
     * any exception, such as the fragment no longer having an activity when the message arrives,
     * is caught and printed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                mPull_RefreshView.finishRefresh();
                Toast.makeText(getActivity(), R.string.update_over, Toast.LENGTH_SHORT).show();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Inflated without a parent, so the root is returned as is and attached by the fragment
        // machinery.
        view = inflater.inflate(R.layout.roomconnecteddevices, null);

        constant = new Constant();
        // The root view takes focus so the key listener set further down receives the back key.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        mGridView = (GridView) view.findViewById(R.id.GridView1);
        mPull_RefreshView = (NLPullRefreshView) view.findViewById(R.id.refreshRoot);
        mPull_RefreshView.setRefreshListener(this);
        Flist = new ArrayList<DeviceItem>();

        // Language preference, defaulting to "zh"; the flag is passed to every device query so
        // names come back in the matching language.
        isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
        getDeviceId();

        sublocation = Constant.getsublocation(getActivity());

        // For example "Home//Kitchen" gives ["Home", "Kitchen"]; a value without "//" gives one
        // element, no device is loaded and the empty-room dialog is shown.
        split = sublocation.split("//");
        gridView1 = (GridView) view.findViewById(R.id.GridView1);

        isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));
        Flist.clear();
        // Remote devices are added before socket devices, the same order onResume uses.
        if (split.length > 1) {
            List<DeviceItem> aList = SocketDeviceManager.AllRoomsocketDevice(getActivity(), "remote",
                    isChinese, split[0], split[1]);
            if (aList.size() > 0) {
                Flist.addAll(aList);
            }
        }
        if (split.length > 1) {
            List<DeviceItem> bList = SocketDeviceManager.AllRoomsocketDevice(getActivity(), "socket",
                    isChinese, split[0], split[1]);
            if (bList.size() > 0) {
                Flist.addAll(bList);
            }
        }
        // The adapter is only created when the room has devices; otherwise roomDevicesAdapter
        // stays null, which is why later notify calls check it first.
        if (Flist.size() > 0) {
            roomDevicesAdapter = new RoomFragmentadapter(getActivity(), Flist, 1);
            roomDevicesAdapter.setOnClick(clickListener);
            // Color 0 is fully transparent, so tapping a tile shows no selector highlight.
            gridView1.setSelector(new ColorDrawable(0));
            gridView1.setAdapter(roomDevicesAdapter);
        } else {
            // With no devices, confirming the dialog pops this fragment off the back stack.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage("No devices connected  in this room.");
            builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    WiFiSmart.fragmentManager.popBackStack();
                }
            });
            builder.show();
        }

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keycode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps the matching key-up event from popping the back
                // stack a second time.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keycode == KeyEvent.KEYCODE_BACK) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        // The soft keyboard is hidden before leaving so it does not stay open over
                        // the previous screen.
                        imm.hideSoftInputFromWindow(view.getWindowToken(),0);//隐藏输入法
                        WiFiSmart.fragmentManager.popBackStack();
                        return true;
                    }
                }
                // Returning false lets every key other than back go on to normal handling.
                return false;
            }

        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        if (split.length>1){
             // Releases any local socket opened by an earlier tap, since the user is coming back
             // from the device screen.
             RequestHelper.getInstance().releaseSocket();
        List<DeviceItem> aList = SocketDeviceManager.AllRoomsocketDevice(getActivity(), "remote",
                isChinese, split[0], split[1]);
        // onCreateView and onResume both run on first display, so clearing first keeps devices
        // from appearing twice.
        Flist.clear();
        Flist.addAll(aList);
        List<DeviceItem> bList = SocketDeviceManager.AllRoomsocketDevice(getActivity(), "socket",
                isChinese, split[0], split[1]);
        Flist.addAll(bList);
        if (roomDevicesAdapter != null) {
            roomDevicesAdapter.notifyDataSetChanged();
        }
        if (Flist.size() > 0) {
            // Each probe entry pairs the device's serial number as its id with its code as its
            // key.
            LinkedList<DeviceItemBean> mlist = new LinkedList<DeviceItemBean>();
            for (int i = 0; i < Flist.size(); i++) {

                DeviceItemBean device = new DeviceItemBean.DeivceItemBuilder().deviceId(Flist.get(i).getSerialNumber()).key(Flist.get(i).getCode()).build();
                mlist.add(device);
            }
            // Probing runs until onPause stops it; results arrive in mIProbeCallBack.
            DeviceProbeHelper.getInstance().startProbe(getActivity(), mlist,
                    mIProbeCallBack);
        }
        // The push token is sent again on every resume, with the freshly loaded serial numbers.
        sendToken();
        }
       
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops status polling so callbacks do not update the grid while the fragment is not
        // shown.
        DeviceProbeHelper.getInstance().stopProbe();

    }

    /**
     * For each reported device, the first Flist entry with the same serial number is updated and
     * the inner search stops; reports with no matching entry are ignored. For example a report for
     * serial X that is online with status ERROR_PASSWORD sets X online, copies its IP and server
     * IP, and sets its password error flag. The adapter refresh is posted with runOnUiThread.
     */
    private IProbeCallBack mIProbeCallBack = new IProbeCallBack() {
        @Override
        public void onCallBack(List<DeviceItemBean> alist) {
            // A null or empty report changes nothing and skips the redraw.
            if (alist == null || alist.size() == 0) {
                return;
            }

            for (int i = 0; i < alist.size(); i++) {
                // The lock is taken once per reported device, around the search of Flist.
                synchronized (Flist) {
                    for (int j = 0; j < Flist.size(); j++) {
                        if (TextUtils.equals(alist.get(i).getDeviceId(), Flist.get(j).getSerialNumber())) {
                            Flist.get(j).setOnline(alist.get(i).isOnline());
                            Flist.get(j).setIp(alist.get(i).getIp());
                            Flist.get(j).setServerIp(alist.get(i).getServerIp());
                            Flist.get(j).setPasswordError(alist.get(i).getDeviceStatus() == DeviceStatus.ERROR_PASSWORD);
                            break;
                        }
                    }
                }
            }

            // getActivity can be null once the fragment is detached; the resulting exception is
            // caught and printed.
            try {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (roomDevicesAdapter != null) {
                            roomDevicesAdapter.notifyDataSetChanged();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * This sends the push token with the serial numbers of all Flist entries (the room's list has
     * no add tile). The server response is ignored.
     */
    private void sendToken() {
        // The local deviceId holds the push token and hides the field of the same name, which
        // keeps the telephony id.
        LinkedList<String> aList = new LinkedList<String>();
        String deviceId = XGPushConfig.getToken(getActivity());

        Log.i("RoomsDevices", "Token2: " + deviceId);
        if (Flist.size() > 0) {
            for (int i = 0; i < Flist.size(); i++) {
                aList.add(Flist.get(i).getSerialNumber());
            }
        }
        // Request map built from the token, the literal "0" and the serial list, then serialized
        // to JSON.
        LinkedHashMap<String, Object> paMap = RequestParamsHelper.pushData(deviceId, "0", aList);
        String params = new JsonBuilder(paMap).toString();
        // Posted to Constant.PATH1, a static that each device tap overwrites, so the endpoint is
        // whatever was last set.
        RequestHelper.getInstance().requestRemoteData(Constant.PATH1, params,
                new ResponseCallBack() {
                    @Override
                    public void onSuccess(int flag, JSONObject data) {
                    }

                    @Override
                    public void onFailed(Exception e) {
                    }
                });
    }

    /**
     * This reads the telephony device id, which is later passed to SocketActivity as "deviceId".
     * Without the phone-state permission (always so from Android 10) it stays null.
     */
    private void getDeviceId() {
        // Telephony service used only to read the device id below.
        TelephonyManager tm = (TelephonyManager) getActivity()
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // On SecurityException the field keeps its previous value.
            deviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

    }

    /**
     * Long toast with a literal message, used by the add-device checks.
     */
    private void showmg(String msg) {
        Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Scans every row of tbl_location and sets locationfind or sublocationfind when locationtype
     * is "Location" or "Sublocation". The flags are only ever set to true here, so once found they
     * stay true for the fragment's lifetime. A missing column or a null value throws inside the
     * loop; the exception is caught and printed and the scan ends early.
     */
    private void getlocation() {
        String name = null;
        try {
            DatabaseHelper dbHelper = DatabaseHelper.getInstance(getActivity());

            SQLiteDatabase db = dbHelper.getReadableDatabase();

            String sql = "Select * from tbl_location ";

            Cursor cursor = db.rawQuery(sql, null);

            if (cursor != null) {

                if (cursor.getCount() != 0) {

                    while (cursor.moveToNext()) {
                        int namenam = cursor.getColumnIndex("locationtype");
                        Lg.d("Sqlite", "---------name----1-->" + name);
                        name = cursor.getString(namenam);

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

        } catch (Exception e) {

            e.printStackTrace();
        }
        Lg.d("Sqlite", "---------name---3--->" + name == null ? "null" : name);
    }


    /**
     * Options dialog for the device at Flist index i: rename, delete or cancel. The index is kept
     * from when the dialog opened, so Flist must not change before an option is confirmed.
     */
    private void showDeleteDialog(final int i) {
        name = new EditText(getActivity());
        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
                getActivity())
                .setTitle(R.string.point_out)
                .setItems(
                        new String[]{
                                getResources().getString(R.string.chang_name),
                                getResources().getString(
                                        R.string.delete_device),
                                getResources().getString(R.string.Cancel)},
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // The options dialog is closed before a confirm dialog opens, and
                                // choosing Cancel (2) only closes it.
                                dialog.dismiss();
                                // Stored in a field so the confirm callbacks can pick the right
                                // storage manager.
                                category = Flist.get(i).getCategory();
                                if (which == 0) {
                                    if (name != null) {
                                        name = null;
                                    }
                                    // A new edit field, pre-filled with the current name, is built
                                    // for each rename.
                                    name = new EditText(getActivity());
                                    name.setText(Flist.get(i).getName());
                                    DialogUtils.createDialog(getActivity(), name, R.string.new_name, android.R.drawable.ic_dialog_info, new DialogUtils.DialogListener() {

                                        @Override
                                        public void sure() {
                                            // The in-memory name changes first, then storage:
                                            // "socket" devices go to SocketDeviceManager and every
                                            // other category to RemoteDeviceManager.
                                            Flist.get(i).setName(name.getText().toString());
                                            if (category.equals("socket")) {
                                                SocketDeviceManager.updateDevice(getActivity(), Flist.get(i).getSerialNumber(), name.getText().toString(), Flist.get(i).getCode());
                                            } else {
                                                RemoteDeviceManager.updateDevice(getActivity(), Flist.get(i).getSerialNumber(), name.getText().toString(), Flist.get(i).getCode());

                                            }
                                            try {
                                                roomDevicesAdapter.notifyDataSetChanged();
                                            } catch (Exception e) {

                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else if (1 == which) {
                                    DialogUtils.createDialog(getActivity(), null, R.string.confirm_delete_device, -1, new DialogUtils.DialogListener() {

                                        @Override
                                        public void sure() {
                                            // Per-device table name is the serial without hyphens,
                                            // e.g. "AB-12-CD" becomes "AB12CD".
                                            String table = Flist.get(i).getSerialNumber()
                                                    .replace("-", "");
                                            // Sockets drop their table and device row; other
                                            // devices also drop their key table, keyed by the
                                            // unmodified serial.
                                            if (category.equals("socket")) {
                                                SocketDeviceManager.dropTable(getActivity(),
                                                        table);
                                                SocketDeviceManager.deleteDevice(
                                                        getActivity(),
                                                        Flist.get(i)
                                                                .getSerialNumber());
                                            } else {
                                                RemoteDeviceManager.dropRemoteKeyTable(getActivity(), Flist.get(i)
                                                        .getSerialNumber());
                                                RemoteDeviceManager.dropTable(
                                                        getActivity(),
                                                        table);
                                                RemoteDeviceManager.deleteDevice(
                                                        getActivity(),
                                                        Flist.get(i)
                                                                .getSerialNumber());
                                            }
                                            // The entry is removed from the list only after its
                                            // stored data is deleted.
                                            Flist.remove(i);
                                            if (roomDevicesAdapter != null) {
                                                roomDevicesAdapter
                                                        .notifyDataSetChanged();
                                            }
                                        }
                                    });

                                }

                            }
                        });

        dialog.show();

    }

    /**
     * Index 0 never opens the rename/delete dialog; returning false reports the long click as not
     * consumed.
     */
    private RoomFragmentadapter.AdapterLongClickListener longClickListener = new RoomFragmentadapter.AdapterLongClickListener() {

        @Override
        public boolean onLongClick(View v, int i) {

            if (i != 0) {
                showDeleteDialog(i);
            }
            return false;
        }

    };

    /**
     * Serial "000000" starts the add-device flow, category "socket" opens SocketActivity, and any
     * other category opens AllRemoteDeviceActivity. An offline device only shows a toast, with the
     * password error text when the probe reported ERROR_PASSWORD.
     */
    private RoomFragmentadapter.AdapterClickListener clickListener = new RoomFragmentadapter.AdapterClickListener() {

        @Override
        public void onClick(View v, int i) {
            int errorTip = R.string.remind_offline_errorpwd;
            String category = Flist.get(i).getCategory();

            if (Flist.get(i).getSerialNumber().equals("000000")) {
                // Re-reads the location table; the add-device screen opens only when both a
                // Location and a Sublocation row exist.
                getlocation();
                if (locationfind) {

                    if (sublocationfind) {
                        Intent intent = new Intent(getActivity(),
                                AddDeviceActivity.class);
                        intent.putExtra("IP", BROADCAST_IP);
                        startActivity(intent);
                    } else {
                        showmg("Please add sublocation first");
                    }
                } else {
                    showmg("Please add location first");
                }

            } else if (category.equals("socket")) {

                if (Flist.get(i).isOnline()) {
                    String adress = Flist.get(i).getIp();

                    Intent intent = new Intent(getActivity(), SocketActivity.class);

                    Log.i("json", "path1 !!");
                    // These Constant values are app-wide statics, and each tap overwrites them
                    // with the chosen device's data.
                    Constant.PATH1 = Flist.get(i).getServerIp();
                    Lg.d("", "-------Constant.PATH1------" + Constant.PATH1);
                    if (Flist.get(i).getLocalOnline()) {
                        intent.putExtra("IP", adress);
                    } else {
                        // In the local case PATH keeps whatever value it already had.
                        Constant.PATH = Constant.PATH1;
                    }
                    Lg.e("", "-------ip-----------" + adress);
                    Constant.IsLocal = !TextUtils.isEmpty(adress);
                    Constant.DEVICE_IP = adress;
                    Constant.DEVICE_ID = Flist.get(i).getSerialNumber();
                    if (Constant.IsLocal) {
                        // Opens a socket to the device's IP; onResume releases it when the user
                        // returns.
                        RequestHelper.getInstance().createSocket(adress);
                    }
                    intent.putExtra("name", Flist.get(i).getName());
                    Lg.d("", "-------name-----------" + Flist.get(i).getName());
                    intent.putExtra("did", Flist.get(i).getSerialNumber());
                    intent.putExtra("code", Flist.get(i).getCode());
                    intent.putExtra("path", Constant.PATH);
                    intent.putExtra("deviceId", deviceId);
                    // Literal "00" passed as the subDev extra.
                    intent.putExtra("subDev", "00");
                    startActivity(intent);
                } else {
                    // showToastShortOnce is used so repeated taps on an offline device do not
                    // stack toasts.
                    ToastUtils.showToastShortOnce(getActivity(), Flist.get(i).isPasswordError() ?
                            errorTip : R.string.remind_offline);
                }

            } else {
                if (Flist.get(i).isOnline()) {
                    String adress = Flist.get(i).getIp();

                    Intent intent = new Intent(getActivity(), AllRemoteDeviceActivity.class);
                    Constant.PATH1 = Flist.get(i).getServerIp();
                    Lg.d(TAG, "-------Constant.PATH1------" + Constant.PATH1);
                    // Remote devices choose between local and server access by whether the IP is
                    // empty, not by the local-online flag.
                    if (TextUtils.isEmpty(adress)) {
                        Constant.PATH = Constant.PATH1;
                    } else {
                        intent.putExtra("IP", adress);
                    }
                    Constant.IsLocal = !TextUtils.isEmpty(adress);
                    Constant.DEVICE_IP = adress;
                    Constant.DEVICE_ID = Flist.get(i).getSerialNumber();
                    if (Constant.IsLocal) {
                        RequestHelper.getInstance().createSocket(adress);
                    }
                    intent.putExtra("PATH", Constant.PATH);
                    intent.putExtra("DID", Flist.get(i).getSerialNumber());
                    // The whole DeviceItem is put in the intent, which requires it to be
                    // Serializable or Parcelable.
                    intent.putExtra("DeviceItem", Flist.get(i));
                    startActivity(intent);
                } else {
                    ToastUtils.showToastShortOnce(getActivity(), Flist.get(i).isPasswordError() ?
                            errorTip : R.string.remind_offline);
                }
            }
        }
    };

    @Override
    public void onRefresh(NLPullRefreshView view) {
        sendToken();
        handler.sendEmptyMessageDelayed(1, 3000);
    }
}
