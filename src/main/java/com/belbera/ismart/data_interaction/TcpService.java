/*
 * Receives exported device records over TCP and rebuilds the local device data from them. Each
 * onStartCommand empties both record lists and starts a TcpRunnable, which listens on
 * Constant.DATA_TCP_PORT, accepts one client, greets it with "HandShakeOK" and reads one message
 * per pass. "HandShakeOK" and data frames are answered with "RcvSuccess", and each data frame is
 * parsed into the plug or infra list. "AllDataComplete" is answered and broadcast as "finish",
 * then deleteDatabase runs, both lists are inserted and the service stops. A failed or timed-out
 * read broadcasts "timeout" and stops the service.
 */
package com.belbera.ismart.data_interaction;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belbera.ismart.Utils.Lg;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.data_interaction.bean.MainDataBean;
import com.belbera.ismart.data_interaction.bean.ProtocolHelper;
import com.belbera.ismart.data_interaction.parsecontent.InputContentParseHelper;
import com.belbera.ismart.data_interaction.releasesocket.ReleaseListener;
import com.belbera.ismart.data_interaction.releasesocket.SocketReleaseManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class TcpService extends Service implements ReleaseListener {

    private static final String TAG = TcpService.class.getSimpleName();

    private ServerSocket serverSocket;

/**
 * Records collected during one transfer; they reach the database only after "AllDataComplete".
 */
private ArrayList<MainDataBean> mList_plug;
private ArrayList<MainDataBean> mList_infra;

/**
 * Checked only at the top of each pass; blocked calls are ended by closing the sockets instead.
 */
private boolean isStop = false;
/**
 * The single connected client; a new client is accepted only when this is null or closed.
 */
private Socket clientSocket;

    @Override
    public void onCreate() {

        mList_plug = new ArrayList<MainDataBean>();
        mList_infra = new ArrayList<MainDataBean>();

        SocketReleaseManager.getInstance().register(TAG, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Clearing here makes each start begin with empty lists, so records from an earlier start
        // are not inserted again.
        if (mList_infra != null) {
            mList_infra.clear();
        }

        if (mList_plug != null) {
            mList_plug.clear();
        }

        new Thread(new TcpRunnable()).start();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        Lg.i(TAG, "---release-----serverSocket------");

		SocketReleaseManager.getInstance().remove(TAG);

        isStop = true;
        try {
            if (serverSocket != null){
                // Closing the server socket makes a blocked accept in TcpRunnable throw, ending
                // the thread through its outer catch and finally.
                serverSocket.close();
            }

        } catch (IOException e) {

            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * 插入Plug到数据库
     *
     * @param list
     */
    private void inputPlugSqlite(List<MainDataBean> list) {

        if (list == null || list.size() == 0) {
            return;
        }

        Lg.v(TAG, "---plug-----list.size()--------" + list.size());

        // Records are passed to InputContentParseHelper one at a time, in the order they were
        // received.
        for (int i = 0; i < list.size(); i++) {
            InputContentParseHelper.inputSocketDevice(list.get(i), this);
            Lg.v(TAG, "---plug-----dev.size()--------" + list.size());
        }
    }

    /**
     * 插入遥控器到数据库
     *
     * @param list
     */
    private void inputInfraSqlite(List<MainDataBean> list) {

        if (list == null || list.size() == 0) {
            return;
        }
        Lg.v(TAG, "---infra-----list.size()--------" + list.size());

        for (int i = 0; i < list.size(); i++) {

            Lg.v(TAG, "---infra-----dev.size()--------" + list.get(i).getDev().size());

            InputContentParseHelper.inputRemoteDevice(list.get(i), this);
        }
    }

    @Override
    public void releaseSocket() {
        isStop = true;
        try {
            // Closing the client as well makes a blocked read throw, so the inner catch broadcasts
            // "timeout".
            if (clientSocket != null) {
                clientSocket.close();
            }
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        stopSelf();
    }

    private class TcpRunnable implements Runnable {
        @Override
        public void run() {
            try {
                if (serverSocket == null) {
                    serverSocket = new ServerSocket(Constant.DATA_TCP_PORT);
                    Lg.i(TAG, "create-------serverSocket----ok--");
                }

                while (true) {

                    if (isStop) {
                        break;
                    }

                    if (clientSocket == null || clientSocket.isClosed()) {

                        clientSocket = serverSocket.accept();

                        // Reads give up after 5 seconds without data and throw into the inner
                        // catch.
                        clientSocket.setSoTimeout(5 * 1000);

                        OutputStream os = null;

                        os = clientSocket.getOutputStream();

                        String s = "HandShakeOK";

                        // The greeting goes out right after accept; the exporting side reads it
                        // first and echoes it back.
                        os.write(s.getBytes());

                        os.flush();

                        Lg.d(TAG, "server---send-------HandShakeOK--");
                    }
                    InputStream is = null;

                    try {

                        is = clientSocket.getInputStream();

                        OutputStream os = clientSocket.getOutputStream();

                        if (is != null) {

                            byte[] receiveBuf = new byte[1500];

                            int recvMsgSize = -1;

                            ByteArrayOutputStream sb = new ByteArrayOutputStream();

                            // What has come so far, decoded after each read; empty if nothing came.
                            String str = "";

                            // Bytes are accumulated and decoded again after every read, because
                            // one message may arrive in pieces. The loop stops at an exact
                            // "HandShakeOK" or "AllDataComplete", or at text ending in "&-&end".
                            // For example, reads of 1000 and then 300 bytes of one frame are
                            // joined, and the loop stops once the tail "&-&end" is present.
                            while ((recvMsgSize = is.read(receiveBuf)) != -1) {

                                Lg.d(TAG, "Received--length-" + recvMsgSize);

                                sb.write(receiveBuf, 0, recvMsgSize);

                                str = sb.toString("utf-8");

                                if (str.equals("HandShakeOK") || str.equals("AllDataComplete") || str.endsWith("&-&end")) {
                                    break;
                                }
                            }

                            Lg.d(TAG, "Received---" + str);

                            if ("HandShakeOK".equals(str)) {
                                os.write("RcvSuccess".getBytes());
                                os.flush();
                            } else if ("AllDataComplete".equals(str)) {
                                os.write("RcvSuccess".getBytes());
                                os.flush();

                                Intent intent = new Intent("com.telbevan.smarthome.ThirdActivity.UdpInfoBrocastReceive");
                                intent.putExtra("from", TAG);
                                intent.putExtra("result", "finish");
                                sendBroadcast(intent);

                                if (clientSocket != null) {
                                    // The client is closed first; only then are the database
                                    // deleted and both lists inserted.
                                    clientSocket.close();
                                }
                                DatabaseHelper.getInstance(getApplicationContext()).deleteDatabase(getApplicationContext());
                                inputPlugSqlite(mList_plug);
                                inputInfraSqlite(mList_infra);
                                stopSelf();
                                // isStop is set only once onDestroy runs; until then, the closed
                                // client makes the next pass wait in accept.
                                continue;
                            } else {

                                // Empty text means the stream ended before any bytes came; nothing
                                // is stored or answered.
                                if (!TextUtils.isEmpty(str)) {

                                    // A frame whose type is neither "Plug" nor "Infra" is dropped
                                    // but still answered.
                                    if ("Plug".equals(ProtocolHelper.getDeviceType(str))) {

                                        mList_plug.add(ProtocolHelper.parseProtocol(str));

                                    } else if ("Infra".equals(ProtocolHelper.getDeviceType(str))) {
                                        mList_infra.add(ProtocolHelper.parseProtocol(str));
                                    }

                                    // This answer lets the sender's blocking read return so that
                                    // it sends the next record.
                                    clientSocket.getOutputStream().write("RcvSuccess".getBytes());
                                }

                                continue;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        Intent intent = new Intent("com.telbevan.smarthome.ThirdActivity.UdpInfoBrocastReceive");
                        intent.putExtra("from", TAG);
                        intent.putExtra("result", "timeout");
                        sendBroadcast(intent);

                        if (clientSocket != null) {
                            clientSocket.close();
                        }

                        // stopSelf leads to onDestroy, which sets isStop and closes the server
                        // socket.
                        stopSelf();

                        Lg.e(TAG, "--------serverSocket------" + e.getMessage());


                    }
                }
            } catch (Exception e) {
                Lg.e(TAG, "Server: Error" + e.getMessage());
                e.printStackTrace();
            } finally {
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

}
