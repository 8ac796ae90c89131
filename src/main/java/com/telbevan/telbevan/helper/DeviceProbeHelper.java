/*
 * Tracks which devices in a caller's list are online on the local network. startProbe stores the
 * list and callback, starts the shared DeviceProbeManager with probeListener, and replaces any
 * running RemoteProbeThread with one built from the same list and callback. Each local reply goes
 * to onSuccess, which runs under a lock on the list: it marks stale devices offline, matches the
 * reply by device id and key, and calls back with the whole list only when some local state
 * changed. A NoInformationException failure marks every device locally offline.
 */
package com.telbevan.telbevan.helper;

import android.content.Context;
import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.exception.NoInformationException;
import com.telbevan.telbevan.probe.DeviceProbeManager;
import com.telbevan.telbevan.probe.ProbeCallback;
import com.telbevan.telbevan.probe.ProbeController;
import com.telbevan.telbevan.probe.RemoteProbeThread;
import com.telbevan.telbevan.listener.IProbeCallBack;
import com.telbevan.telbevan.util.Logger;

import java.util.LinkedList;

public class DeviceProbeHelper implements ProbeController {

    private static volatile DeviceProbeHelper instance = null;
    /**
     * Holds replies whose device id matches no entry in deviceList; it is recreated on each
     * startProbe.
     */
    private LinkedList<DeviceItemBean> newDeviceList;
    /**
     * The caller's own list object, not a copy. Both listener callbacks change its beans in place
     * and synchronize on this object.
     */
    private LinkedList<DeviceItemBean> deviceList;

    private RemoteProbeThread probeThread;// 远程在线设备探测线程
    private IProbeCallBack callBack;
    @Override
    public void startProbe(Context context,LinkedList<DeviceItemBean> deviceItemBeans, IProbeCallBack probeCallBack) {
        // A null or empty list returns before any state changes, so an earlier probe keeps running
        // with its old list and callback.
        if (deviceItemBeans == null || deviceItemBeans.size() == 0) {
            return;
        }

        newDeviceList = new LinkedList<>();
        deviceList = deviceItemBeans;
        callBack = probeCallBack;
        DeviceProbeManager.mInstance.start(context, probeListener);

        // A thread from an earlier call, live or just cancelled, gives way to one with this list
        // and callback.
        if (probeThread != null && probeThread.isAlive()) {
            probeThread.cancel();
        }
        // The remote thread gets the same list object and callback as the local listener.
        probeThread=new RemoteProbeThread(deviceItemBeans,probeCallBack);
        if (probeThread != null && !probeThread.isAlive()) {
            probeThread.start();

        }

    }

    @Override
    public void stopProbe() {
        // DeviceProbeManager.mInstance is the same object SearchLocalDevice starts and stops.
        // deviceList and callBack are kept, so a reply delivered after stop can still update the
        // list.
        DeviceProbeManager.mInstance.stop();
        if (probeThread != null && probeThread.isAlive()) {
            probeThread.cancel();
        }
    }

    /**
     * 设备扫描结果处理器实现
     */
    private ProbeCallback probeListener = new ProbeCallback() {

        @Override
        public void onFailed(Exception e) {
            Logger.logVerbose("Probe", "------e---" + e.getLocalizedMessage());

            // Other exceptions are only logged and leave the list and callback untouched.
            if (!(e instanceof NoInformationException)) {
                return;
            }

            synchronized (deviceList) {
                for (int i = 0; i < deviceList.size(); i++) {
                    deviceList.get(i).setDeviceStatus(DeviceStatus.NOMORAL);
                    deviceList.get(i).setLocalOnline(false);
                    deviceList.get(i).setIp(null);
                    // Overall online status falls back to the remote flag, so a device with
                    // remoteOnline true stays online after the local reset. The callback fires
                    // even if no device actually changed.
                    deviceList.get(i).setOnline(deviceList.get(i).isRemoteOnline());
                }
                if (callBack != null) {
                    callBack.onCallBack(deviceList);
                }
            }

        }

        @Override
        public void onSuccess(DeviceItemBean result) {

            boolean discoverDevice = false;// true:设备本地状态有变化，需要回调
            boolean discoverOneDevice = false;// true:列表中已有该设备

            synchronized (deviceList) {
                for (int i = 0; i < deviceList.size(); i++) {
                    DeviceItemBean dev = deviceList.get(i);
                    // A device not seen for more than 6000 ms is marked locally offline.
                    if (System.currentTimeMillis() - dev.getLastProbeTime() > 6000L) {
                        // Only a device that was locally online counts as a change. For example, a
                        // device last seen 7000 ms ago and still marked locally online flips to
                        // offline and forces a callback; one already offline does not.
                        if (!discoverDevice) {
                            discoverDevice = dev.isLocalOnline();
                        }
                        dev.setLocalOnline(false);
                        dev.setOnline(dev.isRemoteOnline());
                    }
                    // Ageing runs before the id match, so a stale device that has just replied is
                    // first marked offline and then restored in the same pass.
                    if (TextUtils.equals(result.getDeviceId(), dev.getDeviceId())) {
                        dev.setLastProbeTime(System.currentTimeMillis());
                        dev.setIp(result.getIp());
                        discoverOneDevice = true;
                        if (TextUtils.equals(result.getKey(), dev.getKey())) {
                            if (!discoverDevice) {
                                // A matching key is a change only if the device was locally
                                // offline, so repeated replies from an online device do not
                                // trigger callbacks.
                                discoverDevice = !dev.isLocalOnline();
                            }
                            dev.setDeviceStatus(DeviceStatus.NOMORAL);
                            dev.setLocalOnline(true);
                            dev.setOnline(true);
                        } else {
                            if (!discoverDevice) {
                                // A wrong key is a change if the device was locally online or was
                                // not already ERROR_PASSWORD. Further replies with the same wrong
                                // key from that device then stay silent.
                                discoverDevice = dev.isLocalOnline() || dev.getDeviceStatus() != DeviceStatus.ERROR_PASSWORD;
                            }
                            dev.setDeviceStatus(DeviceStatus.ERROR_PASSWORD);
                            dev.setLocalOnline(false);
                            dev.setOnline(dev.isRemoteOnline());
                        }
                    }

                }
                // An unknown id goes only to newDeviceList with every online flag false; on its
                // own it never triggers the callback.
                if (!discoverOneDevice) {
                    result.setDeviceStatus(DeviceStatus.NEW_DEVICE);
                    result.setLocalOnline(false);
                    result.setRemoteOnline(false);
                    result.setOnline(false);
                    newDeviceList.add(result);
                }
                // The callback runs while the list lock is held, on whatever thread delivers probe
                // results.
                if (callBack != null && discoverDevice) {
                    Logger.logInfo("FindBugs", "-----LocalOnline-------1--->");
                    Logger.logVerbose("probe1", "-------------------11111111111111111111111----------------------");
                    callBack.onCallBack(deviceList);
                }

            }
        }

    };

    private DeviceProbeHelper() {
    }

    /**
     * Description: 获取扫描设备单例
     */
    public static DeviceProbeHelper getInstance() {
        // Double-checked lock; the volatile field makes sure other threads see a fully built
        // instance.
        if (instance == null) {
            synchronized (DeviceProbeHelper.class) {
                if (instance == null) {
                    instance = new DeviceProbeHelper();
                }
            }
        }
        return instance;
    }

}
