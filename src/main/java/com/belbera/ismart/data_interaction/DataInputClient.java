/*
 * Background service that waits for a UDP "EXPORT_READY:" announcement on
 * Constant.DATA_SOCKET_PORT and reports who sent it. Each onStartCommand starts a Mythread, which
 * binds the port into the shared ds field and loops on receive. The first datagram containing
 * "EXPORT_READY:" is broadcast as an intent with the raw text and the sender address; the socket
 * is then closed and the service stops itself. onDestroy and releaseSocket set isStop and close
 * ds, which makes a blocked receive throw and ends the thread through its catch.
 */
package com.belbera.ismart.data_interaction;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.data_interaction.releasesocket.ReleaseListener;
import com.belbera.ismart.data_interaction.releasesocket.SocketReleaseManager;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class DataInputClient extends Service implements ReleaseListener {

    private static final String TAG = DataInputClient.class.getSimpleName();

    private DatagramSocket ds;
    private WifiManager.MulticastLock lock;
    /**
     * Checked only between receives, so it cannot interrupt a receive that is already blocked;
     * closing ds does that.
     */
    private boolean isStop = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Lg.e(TAG, "----------onCreate()---------");
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("test wifi");
        // Registered under TAG with SocketReleaseManager and removed again in onDestroy.
        SocketReleaseManager.getInstance().register(TAG, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Mythread().start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		SocketReleaseManager.getInstance().remove(TAG);
        isStop = true;
        Lg.e(TAG, "----------onDestroy()---------");
        if (ds != null) {
            ds.close();
        }
    }

    @Override
    public void releaseSocket() {
        isStop = true;
        Lg.e(TAG,"----------onDestroy()---------");
        if (ds != null) {
            ds.close();
        }
        stopSelf();
    }


    class Mythread extends Thread {
        @Override
        public void run() {

            Lg.i(TAG,"");

            String result = null;

            try {

                ds = new DatagramSocket(Constant.DATA_SOCKET_PORT);

                //create UDP receive
                byte[] buf = new byte[1024];
                DatagramPacket dp = new DatagramPacket(buf, buf.length);

                while (true) {

                    if (isStop) {
                        return;
                    }

                    lock.acquire();
                    // receive blocks until a datagram arrives and refills the same buffer, so
                    // getLength gives the size of the newest packet only.
                    ds.receive(dp);
                    lock.release();

                    if (dp != null) {

                        result = new String(dp.getData(), 0, dp.getLength());

                        Lg.v(TAG, "" + result);

                        Lg.v(TAG, "" + dp.getAddress().toString().substring(1));

                        if (result.contains("EXPORT_READY:")) {

                            Intent rec_intent = new Intent("com.telbevan.smarthome.ThirdActivity.UdpInfoBrocastReceive");
                            rec_intent.putExtra("from", TAG);
                            rec_intent.putExtra("result", result);
                            rec_intent.putExtra("serverip", dp.getAddress().toString().substring(1));
                            sendBroadcast(rec_intent);
                        }

                    }

                    // result keeps its last value across passes. After a match, the socket is
                    // closed and isStop is set, so the next pass returns at the top of the loop.
                    if (result != null && result.contains("EXPORT_READY:")) {

                        ds.close();

                        isStop = true;

                        stopSelf();

                    }

                }
            } catch (Exception e) {

                Lg.e(TAG, "" + e.getMessage());

            }
        }
    }
}
