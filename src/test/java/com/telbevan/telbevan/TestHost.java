package com.telbevan.telbevan;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.belbera.ismart.Utils.ToastUtils;
import com.belbera.ismart.dao.DatabaseHelper;
import com.telbevan.telbevan.bean.EntryBean;
import com.telbevan.telbevan.helper.TelbeVan;
import com.telbevan.telbevan.socket.SocketManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Points the phone at the test host that stubs/device/testhost.sh brings up (the device/cloud
 * stand-in in a network namespace): the phone's Wi-Fi is 10.77.0.1/24, so the probe broadcast
 * reaches the devices, and the SDK's query server is the stand-in's cloud (TelbeVan.init).
 */
public final class TestHost {
    public static final String SOCKET_ID = "HD1-1-000001", SOCKET_KEY = "135790", SOCKET_IP = "10.77.0.2";
    public static final String HUB_ID = "HD0-2-000002", HUB_KEY = "246802", HUB_IP = "10.77.0.3";
    /** The hub of the kind that offers slave units (no "2" at the DID's fifth character); it holds them. */
    public static final String SLAVE_HUB_ID = "HD0-1-000003", SLAVE_HUB_KEY = "357913", SLAVE_HUB_IP = "10.77.0.4";
    public static final String CLOUD = "http://10.77.0.2:6001";

    public static void setUp() {
        setUp(SOCKET_IP);
    }

    /** @param gateway the Wi-Fi gateway; AP-config sends to it (the device whose soft-AP the phone joined) */
    public static void setUp(String gateway) {
        // Each test is a fresh phone: the app's singletons would keep the last test's database and toast.
        ReflectionHelpers.setStaticField(DatabaseHelper.class, "mInstance", null);
        ToastUtils.mToast = null;
        try {
            WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcp = new DhcpInfo();
            dhcp.ipAddress = ip("10.77.0.1");
            dhcp.netmask = ip("255.255.255.0");
            dhcp.gateway = ip(gateway);
            shadowOf(wifi).setDhcpInfo(dhcp);
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setInetAddress(InetAddress.getByName("10.77.0.1"));
            shadowOf(wifi).setConnectionInfo(info);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        try {
            // A command of an earlier test may still wait for its reply on a timer that Robolectric
            // dropped with that test's main looper: end the wait, or no local command goes out.
            SocketManager.getInstance().handleResult(null);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        EntryBean entry = new EntryBean();
        entry.setUrl(CLOUD);
        TelbeVan.init(entry);
    }

    /** Runs the main looper, its clock keeping pace with real time, until done holds; false after 15 s. */
    public static boolean await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /** A location or room row as the Create Location and Create Room screens insert it. */
    public static void place(Context ctx, String type, String name, String parent) {
        ContentValues v = new ContentValues();
        v.put("locationtype", type);
        v.put("locationname", name);
        v.put("correspondlocation", parent);
        v.put("image", "");
        DatabaseHelper.getInstance(ctx).getWritableDatabase().insert("tbl_location", null, v);
    }

    /** An IPv4 address as DhcpInfo holds it, first octet in the lowest byte. */
    private static int ip(String dotted) throws java.io.IOException {
        byte[] b = InetAddress.getByName(dotted).getAddress();
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }
}
