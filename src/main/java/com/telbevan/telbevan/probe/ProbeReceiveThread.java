/*
 * Reads the UDP socket shared with ProbeSendThread, turns device replies into DeviceItemBeans and
 * passes them to the listener's onSuccess. A reply is kept only if it holds no "Probe#", has at
 * least 9 characters but not exactly 1024, and contains AppConfig.filterTag and "#". If 6000 ms
 * pass without a message that clears the first checks, or any IOException occurs, onFailed is
 * called and the loop continues. The loop runs until stopLoop sets the stopped flag or the thread
 * is interrupted.
 */
package com.telbevan.telbevan.probe;

import android.text.TextUtils;

import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.common.LoopThread;
import com.telbevan.telbevan.util.Logger;
import com.telbevan.telbevan.exception.NoInformationException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class ProbeReceiveThread extends LoopThread {
	private static final String TAG = ProbeReceiveThread.class.getSimpleName();

	private volatile DatagramSocket socket;

	private boolean stopped = false;// 发送结果前是否停止

	private ProbeListener listener;

	public ProbeReceiveThread(DatagramSocket socket, ProbeListener listener) {
		this.listener = listener;
		this.socket = socket;
	}

	@Override
	public final void runLoop() throws InterruptedException {
		stopped = false;

		byte[] recBuf = new byte[1024];
		DatagramPacket recPacket = new DatagramPacket(recBuf, recBuf.length);

		long lastUpdateTime = System.currentTimeMillis();
		while (!stopped && !isInterrupted()) {
			sleep(1);
			try {
				if (socket != null) {
					// The socket is checked again inside the lock because it may have been closed
					// since the outer test.
					synchronized (socket) {
						if (socket != null && !socket.isClosed()) {
							socket.receive(recPacket);
						}
					}
				}
				if (recPacket.getLength() > 0) {
					String msg = new String(recPacket.getData(), 0, recPacket.getLength());//设备发过来的包
					// The app's own broadcasts start with "Probe#" and go to the port this socket
					// is bound to, so they are dropped here.
					if (!TextUtils.isEmpty(msg) && msg.indexOf("Probe#") < 0 && msg.length() >= 9 && msg.length() != 1024) {
						Logger.v(TAG, "---probe----" + msg);
						lastUpdateTime = System.currentTimeMillis();
						// InetAddress.toString gives "/" followed by the IP when no host name is
						// attached, so substring(1) strips the slash.
						String ipAddress = recPacket.getAddress().toString().substring(1);

						if (listener != null && msg.contains(AppConfig.filterTag) && msg.contains("#")) {
							// The msg.contains("#") check guarantees at least two parts, so
							// split[1] exists. For example, "A1#K9#x" yields id "A1" and key "K9".
							String[] split = msg.split("#", -1);
							DeviceItemBean device = new DeviceItemBean.DeivceItemBuilder().ip(ipAddress).deviceId(split[0]).key(split[1]).build();
							Logger.v(TAG, "---probe--111111--"+device.toString());
							listener.onSuccess(device);
						}
					}
				}

				// The timer is reset after reporting, so a silent period is reported once per 6000
				// ms rather than on every pass.
				if (System.currentTimeMillis() - lastUpdateTime > 6000) {
					lastUpdateTime = System.currentTimeMillis();
					if (listener != null) {
						listener.onFailed(new NoInformationException());
					}
				}
			} catch (IOException e) {
				if (listener != null) {
					listener.onFailed(e);
				}
			}
		}
	}

	/**
	 * The while loop ends at its next check. A blocked receive returns only when data arrives or
	 * the socket closes, which happens in ProbeSendThread.stopLoop.
	 */
	@Override
	public final void stopLoop() {
		super.stopLoop();
		stopped = true;
	}

}
