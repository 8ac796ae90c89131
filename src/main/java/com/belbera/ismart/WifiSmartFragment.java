package com.belbera.ismart;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_socket.SocketActivity;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.helper.DeviceProbeHelper;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.IProbeCallBack;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The dashboard that WiFiSmart shows under the tag "Home": a pager with two tabs, the favourite
 * sockets and hubs (page 0) and all of them. A long press adds a device to the favourites or takes
 * it off; a tap opens an online device as the other grids do. The background is the picture that
 * Settings stores.
 */
public class WifiSmartFragment extends BaseCommanFragment {
    /**
     * WiFiSmart steps this pager left on Back and back to page 0 for the drawer's dashboard item.
     */
    public static ViewPager viewPager;
    /**
     * Set to 1 by WiFiSmart while a drawer screen sits above the pager, 0 when back on it.
     */
    public static int viewPageSelected;

    // The dao lists every device for "not add", and otherwise only rows whose addtofavourite is "'1'".
    private static final String NOT_ADD = "not add";
    private static final String FAVOURITE = "'1'";

    private final List<DeviceItem> favList = new ArrayList<DeviceItem>();
    private final List<DeviceItem> allList = new ArrayList<DeviceItem>();
    private FavouriteDeviceAdapter favAdapter, allAdapter;
    private LinkedList<DeviceItemBean> probeList;
    private boolean isChinese;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wifismart_fragment, container, false);
        isChinese = "zh".equals(SwitchSound.getLanguagePrefs(getActivity(), "zh"));

        // SettingsFragment stores the picked picture as Base64 PNG under "img" and sets "update".
        SharedPreferences prefs = getActivity().getSharedPreferences("background", Context.MODE_PRIVATE);
        String img = prefs.getString("img", null);
        if (prefs.getBoolean("update", false) && !TextUtils.isEmpty(img)) {
            byte[] bytes = Base64.decode(img, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap != null) {
                view.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
            }
        }

        favAdapter = createAdapter(favList);
        allAdapter = createAdapter(allList);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_favourites : R.string.tab_all_devices);
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                GridView gridView = new GridView(getActivity());
                gridView.setNumColumns(3);
                gridView.setSelector(new ColorDrawable(0));
                gridView.setAdapter(position == 0 ? favAdapter : allAdapter);
                container.addView(gridView);
                return gridView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Releases the socket that openDevice may have opened before starting a device screen.
        RequestHelper.getInstance().releaseSocket();
        probeList = new LinkedList<DeviceItemBean>();
        loadDevices();
        for (DeviceItem item : allList) {
            probeList.add(new DeviceItemBean.DeivceItemBuilder().deviceId(item.getSerialNumber())
                    .key(item.getCode()).build());
        }
        DeviceProbeHelper.getInstance().startProbe(getActivity(), probeList, mIProbeCallBack);
    }

    @Override
    public void onPause() {
        super.onPause();
        DeviceProbeHelper.getInstance().stopProbe();
    }

    private FavouriteDeviceAdapter createAdapter(final List<DeviceItem> list) {
        FavouriteDeviceAdapter adapter = new FavouriteDeviceAdapter(getActivity(), list,
                FavouriteDeviceAdapter.SOCKET_DEVICE);
        adapter.setOnClick(new FavouriteDeviceAdapter.AdapterClickListener() {
            @Override
            public void onClick(View v, int position) {
                openDevice(list.get(position));
            }
        });
        adapter.setOnLongClick(new FavouriteDeviceAdapter.AdapterLongClickListener() {
            @Override
            public boolean onLongClick(View v, int position) {
                DeviceItem item = list.get(position);
                boolean add = !FAVOURITE.equals(item.getFv_status());
                if ("socket".equalsIgnoreCase(item.getCategory())) {
                    SocketDeviceManager.updateSocketDevice(getActivity(), item.getSerialNumber(), add ? FAVOURITE : "0");
                } else {
                    RemoteDeviceManager.updateRemoteDevice(getActivity(), item.getSerialNumber(), add ? FAVOURITE : "0");
                }
                Toast.makeText(getActivity(), add ? R.string.favourite_added : R.string.favourite_removed,
                        Toast.LENGTH_SHORT).show();
                loadDevices();
                return true;
            }
        });
        return adapter;
    }

    /**
     * Reads both pages from the socket and remote tables and gives them the last probe state.
     */
    private void loadDevices() {
        favList.clear();
        favList.addAll(SocketDeviceManager.queryAllSocketDevice(getActivity(), isChinese, "", ""));
        favList.addAll(RemoteDeviceManager.queryAllRemoteDevice(getActivity(), isChinese, "", ""));
        allList.clear();
        allList.addAll(SocketDeviceManager.queryAllSocketDevice(getActivity(), isChinese, NOT_ADD, ""));
        allList.addAll(RemoteDeviceManager.queryAllRemoteDevice(getActivity(), isChinese, NOT_ADD, ""));
        if (probeList != null) {
            applyProbe(probeList);
        }
        favAdapter.notifyDataSetChanged();
        allAdapter.notifyDataSetChanged();
    }

    /**
     * Copies online state, IP, server IP and the password-error flag to the entries of both pages
     * with the same serial number.
     */
    private void applyProbe(List<DeviceItemBean> beans) {
        List<DeviceItem> items = new ArrayList<DeviceItem>(favList);
        items.addAll(allList);
        synchronized (beans) {
            for (DeviceItemBean bean : beans) {
                for (DeviceItem item : items) {
                    if (TextUtils.equals(bean.getDeviceId(), item.getSerialNumber())) {
                        item.setOnline(bean.isOnline());
                        item.setIp(bean.getIp());
                        item.setServerIp(bean.getServerIp());
                        item.setPasswordError(bean.getDeviceStatus() == DeviceStatus.ERROR_PASSWORD);
                    }
                }
            }
        }
    }

    private IProbeCallBack mIProbeCallBack = new IProbeCallBack() {
        @Override
        public void onCallBack(final List<DeviceItemBean> alist) {
            if (alist == null || getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyProbe(alist);
                    favAdapter.notifyDataSetChanged();
                    allAdapter.notifyDataSetChanged();
                }
            });
        }
    };

    /**
     * Opens a socket in SocketActivity and a hub in AllRemoteDeviceActivity, with the statics and
     * extras that RoomsDevices sets; an offline device only gets a toast.
     */
    private void openDevice(DeviceItem item) {
        if (!item.isOnline()) {
            ToastUtils.showToastShortOnce(getActivity(), item.isPasswordError() ?
                    R.string.remind_offline_errorpwd : R.string.remind_offline);
            return;
        }
        boolean socket = "socket".equalsIgnoreCase(item.getCategory());
        Intent intent = new Intent(getActivity(), socket ? SocketActivity.class : AllRemoteDeviceActivity.class);
        connect(intent, item);
        if (socket) {
            intent.putExtra("name", item.getName());
            intent.putExtra("did", item.getSerialNumber());
            intent.putExtra("code", item.getCode());
            intent.putExtra("path", Constant.PATH);
            intent.putExtra("subDev", "00");
        } else {
            intent.putExtra("PATH", Constant.PATH);
            intent.putExtra("DID", item.getSerialNumber());
            intent.putExtra("DeviceItem", item);
        }
        startActivity(intent);
    }

    /**
     * Points the SDK at a probed device as the device grids do: its LAN session and IP extra when it
     * has an IP, else its server.
     */
    static void connect(Intent intent, DeviceItem item) {
        String adress = item.getIp();
        Constant.PATH1 = item.getServerIp();
        Constant.IsLocal = !TextUtils.isEmpty(adress);
        if (Constant.IsLocal) {
            intent.putExtra("IP", adress);
        } else {
            Constant.PATH = Constant.PATH1;
        }
        Constant.DEVICE_IP = adress;
        Constant.DEVICE_ID = item.getSerialNumber();
        if (Constant.IsLocal) {
            RequestHelper.getInstance().createSocket(adress);
        }
    }
}
