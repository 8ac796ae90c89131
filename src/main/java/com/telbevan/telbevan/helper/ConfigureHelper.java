/*
 * Runs smart configuration as a MulticastSender, which sends the encoded Wi-Fi name and password,
 * and a MulticastReceiver, which is given that sender and the listener. One shared instance holds
 * both threads. startConfigure reuses live threads and starts whichever is not running.
 * stopConfigure cancels both and drops them.
 */
package com.telbevan.telbevan.helper;

import android.content.Context;

import com.telbevan.telbevan.smartconfig.MulticastReceiver;
import com.telbevan.telbevan.smartconfig.MulticastSender;
import com.telbevan.telbevan.smartconfig.SmartConfigEncoder;
import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.listener.ConfigureListener;

public class ConfigureHelper {

    private static volatile ConfigureHelper instance = null;

    private MulticastSender smartConfigThread;
    private MulticastReceiver configureThread;

    /**
     * Description: 开启智能配置
     */
    public synchronized void startConfigure(Context paramContext,String paramWifiName,String paramWifiPassword,
                                            final ConfigureListener paramConfigureListener) {
        // Incremented on every call, including calls that only reuse running threads; the field is
        // a static shared across the process.
        AppConfig.defaultMode++;
        if (smartConfigThread == null || !smartConfigThread.isAlive()) {
            String mConfigMsg = SmartConfigEncoder.encode(paramWifiName, paramWifiPassword);
            smartConfigThread = new MulticastSender(mConfigMsg);
        }

        if (configureThread == null || !configureThread.isAlive()) {
            // Built after the sender is settled, so it receives the sender that will actually run,
            // whether reused or new.
            configureThread = new MulticastReceiver(paramContext, paramConfigureListener, smartConfigThread);
        }
        if (!smartConfigThread.isAlive()) {
            smartConfigThread.start();
        }
        if (!configureThread.isAlive()) {
            configureThread.start();
        }
    }

    /**
     * Description: 停止配置
     */
    public synchronized void stopConfigure() {
        if (smartConfigThread != null && smartConfigThread.isAlive()) {
            smartConfigThread.cancel();
        }
        if (configureThread != null && configureThread.isAlive()) {
            configureThread.cancel();
        }
        // Dropped, so that a start right after this one makes new threads, not ones still ending.
        smartConfigThread = null;
        configureThread = null;
    }

    /**
     * Writes a process-wide static in AppConfig rather than state of this instance, and is not
     * synchronized with startConfigure.
     */
    public void setConfigureTime(long paramLong) {
        AppConfig.reconnectIntervalSec = paramLong;
    }

    private ConfigureHelper() {
    }

    /**
     * Description: 获取智能配置单例
     */
    public static ConfigureHelper getInstance() {
        if (instance == null) {
            synchronized (ConfigureHelper.class) {
                if (instance == null) {
                    instance = new ConfigureHelper();
                }
            }
        }
        return instance;
    }

}
