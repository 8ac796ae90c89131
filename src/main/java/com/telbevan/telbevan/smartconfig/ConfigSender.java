/*
 * One UDP send loop: runLoop encodes the message as UTF-8, opens one DatagramSocket, resolves the
 * address once and sends the same packet times times, sleeping retryDelayMs after each send. The
 * package-private constructor lets subclasses such as MulticastSender choose the message, the
 * address and the count.
 */
package com.telbevan.telbevan.smartconfig;

import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.common.LoopThread;
import com.telbevan.telbevan.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * AP configuration: sends configPrefix#ssid#password (encoded) to the device's soft-AP gateway on
 * the smart-config port, maxRetries times, retryDelayMs apart. The reply goes to ConfigReceiver.
 */
public class ConfigSender extends LoopThread {

    private final String message;
    private final String address;
    private final int times;

    public ConfigSender(String ssid, String password, String gatewayIp) {
        this(AppConfig.configPrefix + "#" + SmartConfigEncoder.encode(ssid, password), gatewayIp, AppConfig.maxRetries);
    }

    ConfigSender(String message, String address, int times) {
        this.message = message;
        this.address = address;
        this.times = times;
    }

    @Override
    public void runLoop() throws InterruptedException {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(address), AppConfig.smartConfigPort);
            // With times zero or less nothing is sent. An IOException ends the loop early and is
            // only logged, while an interrupt during sleep leaves runLoop as an
            // InterruptedException.
            for (int i = 0; i < times; i++) {
                socket.send(packet);
                sleep(AppConfig.retryDelayMs);
            }
        } catch (IOException e) {
            Logger.e("Config", "send failed: " + e);
        }
    }
}
