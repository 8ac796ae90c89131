/*
 * Offers this device's records to a peer found on the local network. onStartCommand binds one UDP
 * socket on Constant.DATA_SOCKET_PORT, and two threads share it: Sendthread broadcasts
 * "EXPORT_READY:" plus the model name every two seconds, and ReceiveThread waits for "REQ_EXPORT".
 * On that request the UDP socket is closed, which ends both loops, and a SocketThread connects
 * over TCP to the requester on Constant.DATA_TCP_PORT. It answers the "HandShakeOK" greeting, then
 * sends every plug record, every remote record and finally "AllDataComplete", one message per
 * reply. Results go out as broadcast intents: "success", "failed" or "finish".
 */
package com.belbera.ismart.data_interaction;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;

import com.telbevan.telbevan.util.NetworkUtils;
import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.data_interaction.bean.MainDataBean;
import com.belbera.ismart.data_interaction.bean.ProtocolHelper;
import com.belbera.ismart.data_interaction.parsecontent.OutputContentParseHelper;
import com.belbera.ismart.data_interaction.releasesocket.ReleaseListener;
import com.belbera.ismart.data_interaction.releasesocket.SocketReleaseManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.List;

public class DataOutputServer extends Service implements ReleaseListener {

    private static final String TAG = DataOutputServer.class.getSimpleName();

    private DatagramSocket ds;
    private WifiManager.MulticastLock lock;
    /**
     * Set by release and releaseSocket; both UDP loops check it only at the top of each pass.
     */
    private boolean isStop = false;
    /**
     * The TCP connection opened by SocketThread and handed to the sendMessage overloads; it is
     * reused while still open.
     */
    private Socket socket = null;
    /**
     * Set true after each non-empty reply is read (in the string sendMessage, and after the
     * handshake in SocketThread) and cleared before each send. sendMessage(Socket) waits on it so
     * that no message goes out before the previous one was answered.
     */
    private boolean isReceiveSuccess = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Lg.e(TAG, "------onCreate()-------");
        WifiManager manager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        lock = manager.createMulticastLock("test wifi");
        SocketReleaseManager.getInstance().register(TAG, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // The send and receive threads share one socket: the port can be bound only once.
            ds = new DatagramSocket(Constant.DATA_SOCKET_PORT);
        } catch (SocketException e) {
            // If binding fails, for example because the port is still held, ds stays null and each
            // thread tries to bind it again before use.
            Lg.e(TAG, "" + e.getMessage());
        }

        new Sendthread().start();

        // Both threads use the same ds. ReceiveThread's close on "REQ_EXPORT" also makes
        // Sendthread's next send throw, which ends its loop.
        new ReceiveThread().start();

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
        release();
        Lg.e(TAG, "------onDestroy()-----release--");

    }

    /**
     * release service resource
     */
    private void release() {
        isStop = true;
        if (ds != null) {
            ds.close();
        }
    }

    /**
     * send device data to client
     *
     * @param devType device type , like "Plug" or "Infra"
     * @param bean    data information
     * @param index   data index
     * @param socket  tcp socket
     */
    private void sendMessage(String devType, MainDataBean bean, int index, Socket socket) throws IOException {
        // ProtocolHelper turns the type, index and record into one text message; the string
        // overload then sends it and waits for the answer.
        String deviceProtocol = ProtocolHelper.toProtocol(devType, index, bean);
        sendMessage(deviceProtocol, socket);
    }

    /**
     * send message to client
     *
     * @param string the message ready for sending
     * @param socket tcp socket
     */
    private void sendMessage(String string, Socket socket) throws IOException {
        OutputStream os;
        try {
            os = socket.getOutputStream();

            InputStream is = socket.getInputStream();

            // Writes the message, then blocks in read for a reply of up to 1024 bytes. End of
            // stream (-1) becomes an IOException "no reply", which ends the whole export in
            // SocketThread.
            os.write(string.getBytes());
            os.flush();

            DataInputStream input;

            input = new DataInputStream(is);
            byte[] b = new byte[1024];
            int length = input.read(b);

            Lg.v(TAG, "" + string);

            if (length > 0) {

                String Msg;

                Msg = new String(b, 0, length, "utf-8");

                Lg.v(TAG, "" + Msg);

                isReceiveSuccess = true;

            } else {
                throw new IOException("no reply");
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }

    }

    /**
     * send all data to client
     *
     * @param socket tcp socket
     * @throws IOException
     * @throws InterruptedException
     */
    private void sendMessage(Socket socket) throws IOException, InterruptedException {

        Lg.v(TAG, "sendMessage------------>");

        List<MainDataBean> list_socket = OutputContentParseHelper.onputSocketDevice(this);

        List<MainDataBean> list_remote = OutputContentParseHelper.onputReomteDevice(this);

        Lg.d(TAG, "sendMessage-----+list_socket.size()------->" + list_socket.size());
        Lg.d(TAG, "sendMessage-------+list_remote.size()----->" + list_remote.size());

        // Plug records go first, indexed from 0, and for i > 0 each waits for the flag. Because
        // the string overload already blocks for its reply, the flag is normally true on return.
        // Example with two plugs: i=0 sends at once and its reply sets the flag; i=1 passes the
        // wait, clears the flag and sends.
        for (int i = 0; i < list_socket.size(); i++) {

            while (i != 0 && !isReceiveSuccess) {
                Thread.sleep(100);
            }

            isReceiveSuccess = false;
            sendMessage("Plug", list_socket.get(i), i, socket);

            Thread.sleep(100);
        }

        for (int i = 0; i < list_remote.size(); i++) {

            // This wait applies only when the plug list was empty and i > 0. Otherwise each remote
            // send relies on the previous call having already blocked for its reply.
            while (list_socket.size() == 0 && i != 0 && !isReceiveSuccess) {

                Thread.sleep(200);

                Lg.d(TAG, "sendMessage-------+list_remote.size()---11111-->" + list_remote.size());
            }

            Lg.d(TAG, "sendMessage-------+list_remote.size()---22222222-->" + list_remote.size());

            isReceiveSuccess = false;

            sendMessage("Infra", list_remote.get(i), i, socket);

        }

        // Waits for the last reply before the closing message. If both lists are empty, the flag
        // set by SocketThread after the handshake lets this pass at once.
        while (!isReceiveSuccess) {
            Thread.sleep(100);
        }

        isReceiveSuccess = false;

        // The reply to "AllDataComplete" is read like any other before "finish" is broadcast.
        sendMessage("AllDataComplete", socket);

        Intent intent = new Intent("com.telbevan.smarthome.ThirdActivity.UdpInfoBrocastReceive");
        intent.putExtra("from", TAG);
        intent.putExtra("result", "finish");
        sendBroadcast(intent);
    }

    @Override
    public void releaseSocket() {

        isStop = true;

        if (ds != null) {
            ds.close();
        }

        stopSelf();
    }

    /**
     * send connect server response to client
     */
    private class Sendthread extends Thread {

        @Override
        public void run() {

            Lg.i(TAG,"");

            try {

                // Covers a failed bind in onStartCommand; otherwise the shared socket is reused,
                // because the port can be bound only once.
                if (ds == null || ds.isClosed()) {
                    ds = new DatagramSocket(Constant.DATA_SOCKET_PORT);
                }

                // The announcement is "EXPORT_READY:" followed by this device's model name;
                // DataInputClient matches it with contains("EXPORT_READY:").
                byte[] senddata = ("EXPORT_READY:" + Build.MODEL).getBytes();

                InetAddress ipAddress = NetworkUtils.getBroadcastAddress(DataOutputServer.this);

                DatagramPacket sendDP = new DatagramPacket(senddata, senddata.length,
                        ipAddress, Constant.DATA_SOCKET_PORT);

                Lg.i(TAG,"");

                while (true) {

                    if (isStop) {
                        break;
                    }

                    Lg.i(TAG,"");

                    lock.acquire();
                    // Repeats every 2 seconds until isStop is set or ds is closed; a send on the
                    // closed socket throws, and the catch ends the thread.
                    ds.send(sendDP);
                    lock.release();
                    Thread.sleep(2000);
                }
            } catch (Exception e) {

                Lg.i(TAG,""+e.getLocalizedMessage());

            }
        }
    }

    /**
     * receive connect request from client
     */
    private class ReceiveThread extends Thread {

        @Override
        public void run() {

            Lg.i(TAG,"");

            String result = null;

            try {

                if (ds == null || ds.isClosed()) {
                    ds = new DatagramSocket(Constant.DATA_SOCKET_PORT);
                }

                //create UDP receive
                byte[] buf = new byte[1024];
                DatagramPacket dp = new DatagramPacket(buf, buf.length);

                while (true) {

                    if (isStop) {
                        break;
                    }

                    lock.acquire();
                    ds.receive(dp);
                    lock.release();

                    if (dp != null) {

                        result = new String(dp.getData(), 0, dp.getLength());

                        Lg.v(TAG, "" + result);

                        Lg.v(TAG, "" + dp.getAddress().toString().substring(1));

                    }

                    // Uses contains, so any datagram holding "REQ_EXPORT" starts the TCP export.
                    // result keeps its value across passes.
                    if (result != null && result.contains("REQ_EXPORT")) {

                        // Closing ds stops Sendthread's broadcast and makes this loop's next
                        // receive throw, so at most one SocketThread is started from this loop.
                        ds.close();

                        new SocketThread(dp.getAddress().toString().substring(1)).start();

                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * send data to client
     */
    private class SocketThread extends Thread {

        /**
         * The address of the peer that sent REQ_EXPORT; the TCP connection goes there, and the
         * address is added to every intent this thread broadcasts.
         */
        private String serverIp;

        public SocketThread(String serverip) {
            serverIp = serverip;
        }

        @Override
        public void run() {

            Lg.i(TAG, "-------tcp  socket------" + serverIp);

            // broadcast export data information
            Intent intent = new Intent("com.telbevan.smarthome.ThirdActivity.UdpInfoBrocastReceive");

            intent.putExtra("from", TAG);
            intent.putExtra("serverip", serverIp);

            try {

                if (socket == null || socket.isClosed()) {
                    // A failed connect throws UnknownHostException or IOException, and both are
                    // reported as "failed".
                    socket = new Socket(serverIp, Constant.DATA_TCP_PORT);
                }

                InputStream is = socket.getInputStream();

                OutputStream os = socket.getOutputStream();

                if (is != null) {

                    String Msg;

                    DataInputStream input;

                    input = new DataInputStream(is);
                    byte[] b = new byte[1024];
                    // The first read expects the peer's greeting. Only an exact "HandShakeOK" is
                    // echoed back and reported as "success"; any other text is ignored, and the
                    // thread still goes on to the second read.
                    int length = input.read(b);

                    if (length > 0) { // server receive successfully

                        Msg = new String(b, 0, length, "utf-8");

                        Lg.d(TAG, "---SocketThread--" + Msg);

                        if (Msg.equals("HandShakeOK")) {

                            // reply client, server receive successfully
                            os.write("HandShakeOK".getBytes());
                            os.flush();

                            intent.putExtra("result", "success");
                            sendBroadcast(intent);

                        }
                    }

                    try {

                        DataInputStream input1;

                        input1 = new DataInputStream(is);
                        byte[] b1 = new byte[1024];
                        // The second read waits for the answer to the echoed greeting. Receiving
                        // it marks the channel ready and starts the full transfer on the same
                        // socket.
                        int length1 = input1.read(b1);

                        if (length1 > 0) { // server receive successfully

                            Msg = new String(b1, 0, length1, "utf-8");

                            Lg.v(TAG, "" + Msg);

                            isReceiveSuccess = true;

                            sendMessage(socket);
                        }


                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } else {

                    intent.putExtra("result", "failed");
                    sendBroadcast(intent);

                    Lg.v(TAG, "-SocketThread---------is=null");

                }
            } catch (UnknownHostException e) {
                e.printStackTrace();

                intent.putExtra("result", "failed");
                sendBroadcast(intent);

                Lg.e(TAG, "-SocketThread---UnknownHostException e" + e.getMessage());
            } catch (IOException e) {
                // An IOException from any send inside sendMessage(socket), including "no reply",
                // also lands here and is reported as "failed".
                e.printStackTrace();

                intent.putExtra("result", "failed");
                sendBroadcast(intent);

                Lg.e(TAG, "-SocketThread---IOException e" + e.getMessage());
            }

        }
    }
}
