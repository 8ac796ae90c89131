/*
 * Sends one command at a time over a Netty channel and waits for its reply: send frames a command
 * and queues it, sendNext marks it in flight and writes it, and handleResult or the reply timer's
 * finish clears the in-flight flag and sends the next one. The queue keeps only the newest
 * command, so a new send replaces an unsent one. A heartbeat on the Handler sends a keep-alive
 * after 6000 ms without a send. The ConnectionListener callbacks start the heartbeat for a new
 * channel, and stop posts a reconnect 2000 ms later unless the client is closed.
 */
package com.telbevan.telbevan.socket;

import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.telbevan.telbevan.util.Logger;
import com.telbevan.telbevan.listener.ILocalMessage;
import com.telbevan.telbevan.socket.channel.ChannelWrapper;
import com.telbevan.telbevan.socket.channel.ConnectionListener;
import com.telbevan.telbevan.socket.channel.ReceiveCallback;
import com.telbevan.telbevan.socket.message.BaseMsg;
import com.telbevan.telbevan.socket.message.KeepConnectMsg;
import com.telbevan.telbevan.socket.message.PendingMsg;
import com.telbevan.telbevan.socket.message.ReceiveMsg;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * socket请求队列，逐条发送指令并等待应答。
 */

public class SocketManager implements ConnectionListener {

    private static final String TAG = "Socket";

    private volatile static SocketManager instance = null;

    /**
     * Package-visible so ConnectThread can clear it on a failed connect; keyed by the framed
     * string so sendNext can remove an entry by its message.
     */
    static final ConcurrentHashMap<String, PendingMsg> pendingMessages = new ConcurrentHashMap<>();

    private ChannelWrapper channel;

    /**
     * Created when the class initializes, so heartbeat and reconnect tasks run on the Looper of
     * that thread.
     */
    private static Handler handler = new Handler();

    private Runnable connectTask = new ConnectTask(this);

    private ReceiveCallback receiveCallback;

    private ILocalMessage globalMessageListener;

    /**
     * Set by each send call: false for keep-alive commands, which then get no sequence and no
     * resends.
     */
    private boolean autoResend = true;

    /**
     * Cleared by sendNext and set by handleResult; once the reply has come, resend ticks send
     * nothing.
     */
    private boolean responded = false;

    private CountDownTimer replyTimer;

    private long sendTimes = 0L;

    private PendingMsg currentMsg;

    /**
     * True from sendNext until handleResult or the timer's finish; while true, sendNext leaves
     * queued commands in the map.
     */
    private volatile boolean awaitingReply = false;

    private int failCount = 0;

    private SocketManager() {
        // A 4000 ms timer that ticks about every 850 ms; ticks resend the in-flight command, and
        // running out reports a failure to its callback.
        replyTimer = new CountDownTimer(2000 * 2, 850) {
            @Override
            public void onTick(long millisUntilFinished) {

                // A tick with more than 3150 ms left sends nothing, so no resend goes out right
                // after the first write.
                if (millisUntilFinished <= 3150) {

                    Logger.d(TAG, "--------millisUntilFinished---------->" + millisUntilFinished);

                    // A command whose text holds "app_cmd":"12" is never resent.
                    if (!TextUtils.isEmpty(currentMsg.getMessage())) {

                        if (currentMsg.getMessage().contains("\"app_cmd\":\"12\"")) {
                            Logger.d(TAG, "--------return---------->" + millisUntilFinished);
                            return;
                        }

                    }

                    if (autoResend && !responded) {

                        // A resend writes the same framed text with its sequence; it adds no queue
                        // entry and does not restart the timer.
                        if (channel != null && channel.isConnected()) {

                            channel.sendMessage(currentMsg.getMessage());

                            Logger.e(TAG, "---------重发----------->" + currentMsg.getMessage());

                        }

                    }

                }
            }

            @Override
            public void onFinish() {

                // receiveCallback still belongs to the in-flight command here, because a reply
                // would have cancelled the timer in handleResult.
                if (receiveCallback != null) {

                    receiveCallback.onFailed(new Exception("No information was received within 2 seconds"));
                }

                // Clearing the flag before sendNext lets a command queued during the wait go out
                // now.
                awaitingReply = false;
                sendNext();
                failCount++;
                if (failCount > 3) {
                    failCount = 0;
                }

            }
        };
    }

    public static SocketManager getInstance() {

        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }

        return instance;
    }


    @Override
    public void start(ChannelWrapper channel) throws Exception {

        this.channel = channel;

        // Each new channel restarts the heartbeat wait from zero, and removing it first keeps only
        // one heartbeat posted.
        handler.removeCallbacks(heartbeatTask);
        handler.postDelayed(heartbeatTask, timeoutMillis);

    }

    @Override
    public void stop() throws Exception {

        handler.removeCallbacks(heartbeatTask);

        // Commands queued for the lost channel are dropped rather than sent after a reconnect.
        pendingMessages.clear();

        // Only one reconnect stays posted, and none is posted while SocketClient reports closed.
        handler.removeCallbacks(connectTask);

        if (!SocketClient.getInstance().isClosed()) {
            handler.postDelayed(connectTask, 2000);
        }

    }

    @Override
    public void pause() throws Exception {
        handler.removeCallbacks(heartbeatTask);
    }

    @Override
    public void handleResult(Object result) throws Exception {

        // Round-trip time since the in-flight command was written; it is only logged.
        long costTime = SystemClock.elapsedRealtime() - sendTimes;

        Logger.i("Decoder", "--------time------->" + costTime);

        // The wait ends before any callback runs, so resend ticks stop and sendNext can proceed.
        responded = true;

        replyTimer.cancel();

        awaitingReply = false;

        failCount = 0;

        if (receiveCallback != null && result != null) {

            // result must be a BaseMsg, or the cast throws ClassCastException; a result that is
            // not a ReceiveMsg ends the wait but calls no callback.
            BaseMsg msg = (BaseMsg) result;

            if (msg instanceof ReceiveMsg) {

                // Cleared first: a command that the callback sends keeps its own callback.
                ReceiveCallback callback = receiveCallback;
                receiveCallback = null;
                callback.receiveMsg(msg.getUid(), msg.getBody());

            }

            Logger.i(TAG, "result=" + msg.getBody());

        }

        // The next queued command goes out before the global listener runs, so a failing listener
        // does not hold up the queue.
        sendNext();

        if (globalMessageListener != null && result != null) {

            BaseMsg msg = (BaseMsg) result;

            if (msg instanceof ReceiveMsg) {
                // The body must be JSON text, or JSONObject throws JSONException, which leaves
                // handleResult after the per-command callback has already run.
                globalMessageListener.onReceiveMsg(msg.getUid(), new JSONObject(msg.getBody()));
            }

        }

    }

    public synchronized void send(String params, ReceiveCallback callback) {

        if (channel == null || !channel.isConnected() || TextUtils.isEmpty(params)) {
            return;
        }

        // Keep-alive commands are recognised on their raw text, before the sequence and framing
        // are added.
        autoResend = !isKeepAliveMsg(params);

        String frame = params;

        if (autoResend) {
            frame = SequenceUtils.appendSequence(params);
        }

        frame = encodeFrame(frame);

        PendingMsg pendingMsg = new PendingMsg(frame, callback);

        synchronized (pendingMessages) {

            // When an identical framed string is already queued, it keeps its original callback
            // and the new one is discarded.
            if (!pendingMessages.containsKey(frame)) {

                // 只保留最新的一条指令
                if (pendingMessages.size() > 0) {
                    pendingMessages.clear();
                }

                pendingMessages.put(frame, pendingMsg);

            }

        }

        // The command is sent now unless a reply is still awaited; otherwise it waits until
        // handleResult or the timer's finish calls sendNext.
        sendNext();

    }

    /**
     * Matches by substring anywhere in params; "app_cmd":"30" does not match, because the closing
     * quote after 3 is part of the pattern.
     */
    private static boolean isKeepAliveMsg(String params) {
        if (params == null) {
            return false;
        }

        return params.contains("\"app_cmd\":\"0\"")
                || params.contains("\"app_cmd\":\"1\"")
                || params.contains("\"app_cmd\":\"3\"")
                || params.contains("KeepConnect")
                ;

    }

    /**
     * A frame is "##", the payload length as at least 4 lowercase hex digits, the payload, then
     * "&&". For example, "KeepConnect" (11 bytes) becomes "##000bKeepConnect&&". The length counts
     * UTF-8 bytes, and above 65535 it grows past 4 digits.
     */
    private static String encodeFrame(String params) {

        StringBuffer sb = new StringBuffer();

        String hex10 = Integer.toHexString(params.getBytes(StandardCharsets.UTF_8).length);

        // Pads to four digits; for example, a 300-byte payload gives "12c", padded to "012c".
        if (hex10.length() == 1) {
            hex10 = "000" + hex10;
        } else if (hex10.length() == 2) {
            hex10 = "00" + hex10;
        } else if (hex10.length() == 3) {
            hex10 = "0" + hex10;
        }

        sb.append("##")
                .append(hex10)
                .append(params)
                .append("&&");

        return sb.toString();
    }

    private HeartbeatTask heartbeatTask = new HeartbeatTask();

    /**
     * Idle time in ms before a heartbeat and also the repost delay of the heartbeat task;
     * lastSendTime is set by sendNext.
     */
    private long timeoutMillis = 6000;
    private long lastSendTime = 0;

    /**
     * 心跳任务：超时未发送时发送心跳包
     */
    final class HeartbeatTask implements Runnable {

        private SocketManager manager = SocketManager.this;

        @Override
        public void run() {

            long current = SystemClock.elapsedRealtime();

            // For example, if the last send was 4000 ms ago, that is below 6000, so the next check
            // comes a full 6000 ms later, at 10000 ms idle.
            if ((current - lastSendTime) >= timeoutMillis) {

                // The keep-alive goes through send, so sendNext reposts this task; if send drops
                // it because the channel is closed, the heartbeat stays stopped until start posts
                // it again.
                manager.send(new KeepConnectMsg().getBody(), null);

            } else {
                handler.postDelayed(this, timeoutMillis);
            }

        }

    }

    private void sendNext() {

        if (pendingMessages == null || pendingMessages.size() == 0) {
            return;
        }

        PendingMsg pending = null;

        pending = peekPending(pendingMessages);

        // The peeked entry stays in the map while a reply is awaited, so a later send can still
        // replace it.
        if (awaitingReply) {
            return;
        }

        if (pending == null) {
            return;
        }

        // receiveCallback switches to the new command's callback, which is null for heartbeats.
        receiveCallback = pending.getCallback();

        sendTimes = SystemClock.elapsedRealtime();

        responded = false;

        this.currentMsg = pending;

        awaitingReply = true;

        lastSendTime = SystemClock.elapsedRealtime();
        handler.removeCallbacks(heartbeatTask);
        // Any send, not only a heartbeat, pushes the next heartbeat 6000 ms out.
        handler.postDelayed(heartbeatTask, timeoutMillis);

        // start a timer
        replyTimer.start();

        Log.d(TAG, "---sendLocal---" + pending.getMessage());

        // Removed under the framed string it was stored with. The command goes out last, once it
        // is marked in flight: a reply may come back before sendMessage returns.
        pendingMessages.remove(pending.getMessage());

        channel.sendMessage(pending.getMessage());

    }

    /**
     * Returns the value met last while iterating; because send keeps at most one entry, that is
     * the single queued command.
     */
    private static PendingMsg peekPending(Map<String, PendingMsg> pendingMessages) {

        if (pendingMessages == null || pendingMessages.size() == 0) {
            return null;
        }

        PendingMsg pendingMsg = null;

        for (Map.Entry<String, PendingMsg> entry : pendingMessages.entrySet()) {
            pendingMsg = entry.getValue();
        }

        return pendingMsg;
    }

    public synchronized void disconnect() {
        SocketClient.getInstance().close();

        handler.removeCallbacks(connectTask);
        handler.removeCallbacks(heartbeatTask);

        pendingMessages.clear();
    }

    public void setGlobalMessageListener(ILocalMessage messageListener) {
        this.globalMessageListener = messageListener;
    }

    public void clearGlobalMessageListener() {
        this.globalMessageListener = null;
    }
}
