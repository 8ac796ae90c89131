package com.belbera.ismart.Utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.telbevan.telbevan.util.NetworkUtils;

import java.util.List;

/**
 * The phone's Wi-Fi: the connection and DHCP info last read (kept for the static getters), the
 * saved networks, the scan results, and joining a network by SSID and password.
 */
public class WifiUtils {

    private static WifiInfo wifiInfo;
    private static DhcpInfo dhcpInfo;

    private WifiManager wifiManager;
    private List<WifiConfiguration> configurations;

    public WifiUtils(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiInfo getConnectedInfo() {
        wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo;
    }

    public DhcpInfo getDhcpInfo() {
        dhcpInfo = wifiManager.getDhcpInfo();
        return dhcpInfo;
    }

    // SSID of the network read by getConnectedInfo, in quotes as Android gives it; null if none
    public String getConnectedSSID() {
        return wifiInfo == null ? null : wifiInfo.getSSID();
    }

    public static WifiInfo getWifiInfo() {
        return wifiInfo;
    }

    // Gateway of the DHCP info read by getDhcpInfo, in dotted form; null if none
    public static String getConnectedGateWay() {
        return dhcpInfo == null ? null : NetworkUtils.intToIp(dhcpInfo.gateway);
    }

    public List<WifiConfiguration> getConfiguration() {
        configurations = wifiManager.getConfiguredNetworks();
        return configurations;
    }

    // networkId of the saved network with this SSID (read by getConfiguration), or -1
    public int IsConfiguration(String ssid) {
        if (configurations != null) {
            for (WifiConfiguration config : configurations) {
                if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                    return config.networkId;
                }
            }
        }
        return -1;
    }

    public List<ScanResult> getScanResults() {
        wifiManager.startScan();
        return wifiManager.getScanResults();
    }

    /**
     * Joins the network ssid with pwd when the scan results hold it: its saved entry, or a new one
     * (WPA with a password, open without). Returns the networkId, or -1.
     */
    public int AddWifiConfig(List<ScanResult> scanResults, String ssid, String pwd) {
        if (ssid == null || scanResults == null) {
            return -1;
        }
        for (ScanResult result : scanResults) {
            if (ssid.equals(result.SSID)) {
                getConfiguration();
                int networkId = IsConfiguration(ssid);
                if (networkId == -1) {
                    WifiConfiguration config = new WifiConfiguration();
                    config.SSID = "\"" + ssid + "\"";
                    if (pwd == null || pwd.length() == 0) {
                        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    } else {
                        config.preSharedKey = "\"" + pwd + "\"";
                    }
                    networkId = wifiManager.addNetwork(config);
                }
                if (networkId != -1) {
                    wifiManager.enableNetwork(networkId, true);
                }
                return networkId;
            }
        }
        return -1;
    }
}
