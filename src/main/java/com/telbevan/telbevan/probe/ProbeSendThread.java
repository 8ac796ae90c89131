/*
 * Broadcasts a timestamped "Probe#" UDP packet to AppConfig.deviceListenPort every
 * AppConfig.probeIntervalMs, and owns the socket whose replies ProbeReceiveThread reads. The
 * constructor binds that socket and gives the same object to the receive thread. runLoop starts
 * the receive thread before the first send, and stopLoop stops it and closes the socket. Send
 * failures are counted, and every third one reaches the listener as a NoInformationException.
 */
package com.telbevan.telbevan.probe;

import android.content.Context;

import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.common.LoopThread;
import com.telbevan.telbevan.util.Logger;
import com.telbevan.telbevan.util.NetworkUtils;
import com.telbevan.telbevan.exception.NoInformationException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;

public class ProbeSendThread extends LoopThread {

	private static final String TAG = ProbeSendThread.class.getSimpleName();

	private Context context;

	private volatile DatagramSocket socket;

	private int failureCount = 0;//记录DatagramSocket发包失败的次数

	private ProbeListener listener;

	private ProbeReceiveThread receiveThread;

	public ProbeSendThread(Context context, ProbeListener listener) {
		this.listener = listener;
		this.context = context;
		try {
			// If binding fails, the listener gets the SocketException and socket stays null. The
			// receive thread is then built with null and skips receiving, and sends are skipped as
			// well.
			socket = new DatagramSocket(AppConfig.deviceListenPort);
		} catch (SocketException e) {
			if (listener != null) {
				listener.onFailed(e);
			}
		}
		receiveThread = new ProbeReceiveThread(socket, listener);
	}

	@Override
	public final void stopLoop() {
		super.stopLoop();
		// Closing follows the stop so that a receive blocked in the other thread returns with a
		// SocketException, which that thread passes to onFailed.
		receiveThread.stopLoop();
		if (socket != null) {
			socket.close();
			socket = null;
		}
	}

	@Override
	public final void runLoop() throws InterruptedException {
		failureCount = 0;
		receiveThread.start();
		// There is no exit condition; the loop leaves only through an InterruptedException thrown
		// by one of the sleep calls.
		while (true) {
			sleep(1);
			Calendar now = Calendar.getInstance();

			StringBuilder command = new StringBuilder();
			command.append("Probe#");
			command.append(now.get(Calendar.YEAR));
			command.append("-");
			// Calendar.MONTH counts from 0, hence the +1. The format %1$02d zero-pads, so 3
			// becomes "03".
			command.append(String.format("%1$02d", now.get(Calendar.MONTH) + 1));
			command.append("-");
			command.append(String.format("%1$02d", now.get(Calendar.DAY_OF_MONTH)));
			command.append("-");
			command.append(String.format("%1$02d", now.get(Calendar.HOUR_OF_DAY)));
			command.append("-");
			command.append(String.format("%1$02d", now.get(Calendar.MINUTE)));
			command.append("-");
			command.append(String.format("%1$02d", now.get(Calendar.SECOND)));
			command.append("-");
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so this appends 0 to 6
			// unpadded; a Monday gives 2-1=1.
			command.append(now.get(Calendar.DAY_OF_WEEK) - 1);// Sunday=1
			Logger.i(TAG, "----------->" + command.toString());
			try {
				InetAddress iaddr = NetworkUtils.getBroadcastAddress(context);
				// Every character is ASCII, so the round trip leaves the text unchanged and
				// data.length() equals the byte count given to the packet.
				String data = new String(command.toString().getBytes(), "utf-8");
				DatagramPacket sendPacket = new DatagramPacket(data.getBytes(), data.length(), iaddr, AppConfig.deviceListenPort);
				if (socket != null && !socket.isClosed()) {
					socket.send(sendPacket);
				}
			} catch (UnknownHostException e) {
				handleSendFailure();
			} catch (IOException e) {
				handleSendFailure();
			}
			sleep(AppConfig.probeIntervalMs);
		}
	}

	/**
	 * Successful sends do not reset the counter, so it counts all failures since runLoop began.
	 * Failures 1 and 2 are silent; the third reports and resets to 0.
	 */
	private void handleSendFailure() {
		failureCount++;
		if (failureCount >= 3) {
			failureCount = 0;
			if (listener != null) {
				listener.onFailed(new NoInformationException());
			}
		}
	}


}
