/*
 * Broadcasts the UDP text "REQ_EXPORT" ten times, half a second apart, to the Wi-Fi broadcast
 * address on Constant.DATA_SOCKET_PORT, from a socket bound to that same local port. Each run()
 * does this once and holds the multicast lock only around each send. The socket is always closed
 * when the loop ends or any step throws, and failures are only logged.
 */
package com.belbera.ismart.data_interaction;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.telbevan.telbevan.util.NetworkUtils;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.constant.Constant;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class ClientSendUdpRunnale implements Runnable {

    private static final String TAG = ClientSendUdpRunnale.class.getSimpleName();

    private DatagramSocket ds = null;
    private WifiManager.MulticastLock lock;
    private Context mContext;

    public ClientSendUdpRunnale(Context ctx) {
        WifiManager manager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("test wifi");
        mContext = ctx;
    }

    @Override
    public void run() {

        Lg.i(TAG,"");

        try {

            //create UDP broadcast
            ds = new DatagramSocket(Constant.DATA_SOCKET_PORT);

            byte[] data = "REQ_EXPORT".getBytes();
            int cnt = 0;

            InetAddress ipAddress = NetworkUtils.getBroadcastAddress(mContext);
            DatagramPacket dp = new DatagramPacket(data, data.length, ipAddress, Constant.DATA_SOCKET_PORT);

            // cnt counts 1 to 10, so ten packets go out, and the last sleep ends about 5 seconds
            // after the first send.
            while (cnt < 10) {
                cnt++;
                lock.acquire();
                ds.send(dp);
                lock.release();
                Thread.sleep(500);
            }

        } catch (Exception e) {

            Lg.e(TAG, "" + e.getMessage());

        } finally {
            if (ds != null) {
                ds.close();
            }
        }
    }
}
