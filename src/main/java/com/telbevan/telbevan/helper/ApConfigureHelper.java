/*
 * Runs AP-mode configuration as two background threads: a ConfigSender built from the Wi-Fi name,
 * password and the current gateway address, and a ConfigReceiver that reports results to the
 * listener. One shared instance holds both threads. startApConfigure reuses any thread that is
 * still alive and starts whichever is not running. stopApConfigure asks both threads to cancel and
 * then drops them.
 */
package com.telbevan.telbevan.helper;

import android.content.Context;

import com.telbevan.telbevan.util.NetworkUtils;
import com.telbevan.telbevan.smartconfig.ConfigReceiver;
import com.telbevan.telbevan.smartconfig.ConfigSender;
import com.telbevan.telbevan.listener.ConfigureListener;

public class ApConfigureHelper {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ApConfigureHelper instance = null;

    private ConfigSender senderThread;
    private ConfigReceiver listenerThread;

    /**
     * Description: 启动ap配置
     */
    public void startApConfigure(Context paramContext,String paramWifiName, String paramWifiPassword, final ConfigureListener paramConfigureListener) {
        // A sender that is still alive keeps the name and password it was built with, so new
        // credentials take effect only after it ends or is stopped.
        if (senderThread == null || !senderThread.isAlive()) {
            String mGatewayIp = NetworkUtils.intToIp(NetworkUtils.getGatewayIp(paramContext));
            senderThread = new ConfigSender(paramWifiName,paramWifiPassword, mGatewayIp);
        }

        if (listenerThread == null || !listenerThread.isAlive()) {
            listenerThread = new ConfigReceiver(paramConfigureListener);
        }
        if (!senderThread.isAlive()) {
            senderThread.start();
        }
        if (!listenerThread.isAlive()) {
            listenerThread.start();
        }
    }

    /**
     * Description: 停止ap配置
     */
    public synchronized void stopApConfigure() {
        // cancel only makes a request. A thread may stay alive briefly, so it is dropped: a start
        // call in that window makes new ones instead of reusing it.
        if (senderThread != null && senderThread.isAlive()) {
            senderThread.cancel();
        }
        if (listenerThread != null && listenerThread.isAlive()) {
            listenerThread.cancel();
        }
        senderThread = null;
        listenerThread = null;
    }

    private ApConfigureHelper() {
    }

    /**
     * Description: 获取ap配置单例
     */
    public static ApConfigureHelper getInstance() {
        if (instance == null) {
            synchronized (ApConfigureHelper.class) {
                if (instance == null) {
                    instance = new ApConfigureHelper();
                }
            }
        }
        return instance;
    }

}
