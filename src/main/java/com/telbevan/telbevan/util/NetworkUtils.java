/*
 * Reads Wi-Fi, connectivity and process information from Android system services, and converts
 * DHCP integer addresses to dotted text or an InetAddress. Of its methods, only getGatewayIp,
 * intToIp and getBroadcastAddress are public. ApConfigureHelper combines the first two to give
 * ConfigSender the gateway address.
 */
package com.telbevan.telbevan.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;

public final class NetworkUtils {

	/**
	 * @param context
	 * @return current package name, or null if it cannot be resolved
	 */
	private static String getAppPackageName(Context context) {
		String name = null;

		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo packageInfo = pm.getPackageInfo(
					context.getPackageName(), 0);
			name = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return name;
	}

	/**
	 * @param context
	 * @param pid
	 * @return name of the running process with the given pid, or null
	 */
	private static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
		if(runningApps == null) {
			return null;
		} else {
			Iterator<ActivityManager.RunningAppProcessInfo> proInfo = runningApps.iterator();

			ActivityManager.RunningAppProcessInfo appProcess;

			// Walks the running processes until one has the given pid, and returns null if the
			// list runs out first.
			do {
				if(!proInfo.hasNext()) {
					return null;
				}

				appProcess = proInfo.next();
			} while(appProcess.pid != pid);

			return appProcess.processName;
		}
	}
	/**
	 * @param context
	 * @return
	 */
	@SuppressWarnings("deprecation")
	private static String getDeviceId(Context context) {
		TelephonyManager TelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return TelephonyMgr.getDeviceId();
	}

	/**
	 * @param context
	 *            Application context
	 * @return Gateway address as int, or -1 if there is no context or DHCP info.
	 */
	public static int getGatewayIp(Context context) {
		if (context == null) {
			return -1;
		}
		final WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo mDhcpInfo = mWifiManager.getDhcpInfo();
		int ip = -1;
		if (mDhcpInfo == null) {
			return ip;
		}
		ip = mDhcpInfo.gateway;
		return ip;
	}

	private static String getSsid(Context context) {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		String ssidString = wifiInfo.getSSID();
		// The SSID often comes back wrapped in double quotes, so the quotes are removed; null
		// becomes "".
		return ssidString == null ? "" : ssidString.replace("\"", "");
	}

	private static String getBssid(Context context) {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifi.getConnectionInfo();
		String bssidString = wifiInfo.getBSSID();
		return bssidString == null ? "" : bssidString.replace("\"", "");
	}

	// Scans and returns the BSSID (without colons) of the network with the given SSID, or "".
	private static String findBssidBySsid(Context context, String targetSsid) {

		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		// startScan only requests a scan, and getScanResults returns the cached list, so the
		// results may predate this call.
		wifi.startScan();
		List<ScanResult> networkList = wifi.getScanResults();
		String bssid = null;
		for (ScanResult scanResult : networkList) {
			String ssid = scanResult.SSID.replace("\"", "");
			if (TextUtils.equals(targetSsid, ssid)) {
				bssid = scanResult.BSSID;
				break;
			}
		}
		// The first network with that SSID wins; for example, "aa:bb:cc:dd:ee:ff" becomes
		// "aabbccddeeff", and no match gives "".
		return bssid == null ? "" : bssid.replace(":", "");
	}

	private static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager)context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A network that is still connecting counts as connected.
		return info != null && info.isConnectedOrConnecting();
	}

	// Converts a little-endian int address to dotted notation.
	public static String intToIp(int i) {
		return (i & byteMask) + "." + ((i >> 8) & byteMask) + "."
				+ ((i >> 16) & byteMask) + "." + (i >> 24 & byteMask);
	}
	/**
	 * Read by intToIp above; static initialisation sets it before any call can run.
	 */
	private static int byteMask = 255;
	private static String getGatewayIpString(Context context) {
		return intToIp(getGatewayIp(context));

	}

	/**
	 * @param context
	 * @return Broadcast address of the Wi-Fi subnet, or null if there is no DHCP info.
	 */
	public static InetAddress getBroadcastAddress(Context context) throws IOException {
		WifiManager wifi = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if(dhcp != null) {
			int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
			byte[] quads = new byte[4];

			for(int k = 0; k < 4; ++k) {
				// Shifts of 0, 8, 16 and 24 take the low byte first, which matches DhcpInfo's
				// order and yields the octets in the order getByAddress expects.
				quads[k] = (byte)(broadcast >> (k << 3));
			}

			return InetAddress.getByAddress(quads);
		} else {
			return null;
		}
	}
}
