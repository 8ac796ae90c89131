/*
 * Copies settings from an EntryBean into the static AppConfig fields. A null bean changes nothing.
 * Each field is copied only when it is set, meaning a non-empty string or a nonzero port, so a
 * zero or empty value keeps the existing setting; the new values affect only code that reads
 * AppConfig afterwards.
 */
package com.telbevan.telbevan.helper;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.EntryBean;
import com.telbevan.telbevan.common.AppConfig;

public class TelbeVan {
    public static void init(EntryBean entryBean){
        if (entryBean != null){
            if (!TextUtils.isEmpty(entryBean.getFilterTag())){
                AppConfig.filterTag = entryBean.getFilterTag();
            }
            if (entryBean.getSmartConfigPort() != 0){
                AppConfig.smartConfigPort = entryBean.getSmartConfigPort();
            }
            if (entryBean.getLocalCommunicationPort() != 0){
                AppConfig.localCommunicationPort = entryBean.getLocalCommunicationPort();
            }
            // The remote communication port is stored as AppConfig.serverPort, and the probe port
            // below as AppConfig.deviceListenPort.
            if (entryBean.getRemoteCommunicationPort() != 0){
                AppConfig.serverPort = entryBean.getRemoteCommunicationPort();
            }
            if (entryBean.getProbePort() != 0){
                AppConfig.deviceListenPort = entryBean.getProbePort();
            }
            if (!TextUtils.isEmpty(entryBean.getUrl())){
                AppConfig.queryServerUrl = entryBean.getUrl();
            }

        }
    }
}
