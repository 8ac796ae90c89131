/*
 * These tests check the rules that the device jobs rely on, each piece in isolation.
 * MessageDecoder and SocketManager run on Netty EmbeddedChannels, and advancing the Robolectric
 * main looper with idleFor fires their resend and timeout timers. ProbeReceiveThread reads a
 * loopback UDP socket, and RemoteProbeThread and UpdateHelper talk to a loopback HttpServer built
 * by serve. Outcomes go into got as in the device tests. SocketManager is a shared instance
 * rebound by start, and TelbeVan.init is restored after use.
 */
package com.telbevan.telbevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.EntryBean;
import com.telbevan.telbevan.common.AppConfig;
import com.telbevan.telbevan.helper.TelbeVan;
import com.telbevan.telbevan.helper.UpdateHelper;
import com.telbevan.telbevan.listener.UpdateVersionListener;
import com.telbevan.telbevan.probe.ProbeListener;
import com.telbevan.telbevan.probe.ProbeReceiveThread;
import com.telbevan.telbevan.probe.RemoteProbeThread;
import com.telbevan.telbevan.socket.MessageDecoder;
import com.telbevan.telbevan.socket.SocketManager;
import com.telbevan.telbevan.socket.channel.ChannelWrapper;
import com.telbevan.telbevan.socket.channel.ReceiveCallback;
import com.telbevan.telbevan.socket.message.ReceiveMsg;

import io.netty.buffer.Unpooled;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOutboundHandlerAdapter;
import io.netty.channel.ChannelPromise;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;

/** The rules the device jobs rest on: framing, one command in flight, resends and timeouts, probe replies, HTTP. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {
    /**
     * Written from callbacks and server threads and read by the test thread.
     */
    private final Map<String, Object> got = new ConcurrentHashMap<>();

    /**
     * Keeps the raw reply string or the exception under name; uid is ignored.
     */
    private ReceiveCallback callback(final String name) {
        return new ReceiveCallback() {
            public void receiveMsg(int uid, String msg) {
                got.put(name, msg);
            }

            public void onFailed(Exception e) {
                got.put(name, e);
            }
        };
    }

    /**
     * A frame is "##", four hex digits giving the body's UTF-8 byte count, the body, and "&&". For
     * example, a 30-byte body starts "##001e". The count is in bytes, not chars, so "ü" adds 2.
     */
    private static void framedLength(String frame) {
        assertTrue(frame, frame.startsWith("##") && frame.endsWith("&&"));
        assertEquals(frame.substring(6, frame.length() - 2).getBytes(StandardCharsets.UTF_8).length, Integer.parseInt(frame.substring(2, 6), 16));
    }

    @Test
    public void framesInUtf8AndDecodesFrames() throws Exception {
        EmbeddedChannel in = new EmbeddedChannel(new MessageDecoder());
        byte[] reply = "{\"wifi_cmd\":3,\"name\":\"Küche\"}".getBytes(StandardCharsets.UTF_8);
        // Builds a frame by hand whose length field counts bytes: "Küche" is 5 chars but 6 bytes.
        in.writeInbound(Unpooled.wrappedBuffer(String.format("##%04x", reply.length).getBytes(StandardCharsets.US_ASCII), reply, "&&".getBytes(StandardCharsets.US_ASCII)));
        ReceiveMsg msg = in.readInbound();
        // The uid is taken from wifi_cmd in the body.
        assertEquals(3, msg.getUid());
        assertTrue(msg.getBody().contains("Küche"));

        EmbeddedChannel out = new EmbeddedChannel();
        SocketManager manager = SocketManager.getInstance();
        // start binds the shared manager to this channel, and sent frames appear as Strings in its
        // outbound queue.
        manager.start(new ChannelWrapper(out));
        manager.send("{\"app_cmd\":\"8\",\"data\":\"Küche\"}", callback("a"));
        framedLength(out.readOutbound());
        // Runs five seconds of main-looper time so the unanswered command's timers fire here and
        // not in a later test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        out.close();
    }

    @Test
    public void answersEachCommandOnceAndResendsOnlyWhatMayRepeat() throws Exception {
        EmbeddedChannel out = new EmbeddedChannel();
        SocketManager manager = SocketManager.getInstance();
        manager.start(new ChannelWrapper(out));
        manager.send("{\"app_cmd\":\"11\",\"on\":\"1\"}", callback("switch"));
        String first = out.readOutbound();
        // The switch command goes out tagged with a seq field.
        assertTrue(first.contains("\"seq\""));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1000 ms with no reply, the identical frame is written again.
        assertEquals(first, out.readOutbound());
        manager.send("{\"app_cmd\":\"3\",\"app_ircode\":\"IR01\"}", callback("code"));
        // A second command is held while the first is still unanswered.
        assertNull(out.readOutbound());

        // A reply with uid 11 completes the switch, and that releases the queued code command.
        manager.handleResult(new ReceiveMsg(11, "{\"wifi_cmd\":11,\"result\":\"0\"}"));
        assertTrue(((String) got.get("switch")).contains("\"wifi_cmd\":11"));
        String code = out.readOutbound();
        // The code command carries no seq, and after five seconds it is neither resent nor
        // answered, so its callback gets an exception.
        assertTrue(code.contains("IR01") && !code.contains("seq"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(out.readOutbound());
        assertTrue(got.get("code") instanceof Exception);

        manager.send("{\"app_cmd\":\"12\"}", new ReceiveCallback() {
            public void receiveMsg(int uid, String msg) {
                // Sending from inside a reply callback must work, so the manager has to have
                // cleared the finished command before calling back.
                manager.send("{\"app_cmd\":\"15\"}", callback("next"));
            }

            public void onFailed(Exception e) {
            }
        });
        // Discards the frame for command 12; only what follows matters.
        out.readOutbound();
        manager.handleResult(new ReceiveMsg(12, "{\"wifi_cmd\":12}"));
        assertTrue(((String) out.readOutbound()).contains("\"app_cmd\":\"15\""));
        manager.handleResult(new ReceiveMsg(15, "{\"wifi_cmd\":15}"));
        assertTrue(((String) got.get("next")).contains("\"wifi_cmd\":15"));
        out.close();

        // a reply back before the send has returned: the command went out once, and the next is not held
        EmbeddedChannel fast = new EmbeddedChannel(new ChannelOutboundHandlerAdapter() {
            @Override
            public void write(ChannelHandlerContext ctx, Object msg, ChannelPromise promise) throws Exception {
                // The frame is passed on before the reply is delivered, so the reply lands while
                // send is still running.
                ctx.write(msg, promise);
                manager.handleResult(new ReceiveMsg(21, "{\"wifi_cmd\":21}"));
            }
        });
        manager.start(new ChannelWrapper(fast));
        manager.send("{\"app_cmd\":\"21\"}", callback("power"));
        manager.send("{\"app_cmd\":\"9\"}", callback("sync"));
        // Exactly two frames: command 21 was not sent twice, and command 9 was not held behind an
        // already answered command.
        assertEquals(2, fast.outboundMessages().size());
        assertTrue(got.get("power") instanceof String && got.get("sync") instanceof String);
        fast.close();
    }

    @Test
    public void keepsOnlyTaggedDeviceReplies() throws Exception {
        final List<DeviceItemBean> found = new CopyOnWriteArrayList<>();
        // Port 0 takes a free port on loopback.
        DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        ProbeReceiveThread receiver = new ProbeReceiveThread(socket, new ProbeListener() {
            public void onSuccess(DeviceItemBean device) {
                found.add(device);
            }

            public void onFailed(Exception e) {
            }
        });
        receiver.start();
        try (DatagramSocket device = new DatagramSocket()) {
            // Of the five datagrams, only the last is expected to yield a device.
            for (String msg : new String[]{"Probe#2024-01-01-10-00-00-1", "XX1-1-0001#135790#SD", "HD#12345", "HD1-1-000009", "HD1-1-000001#135790#HD#1.0.1"}) {
                byte[] b = msg.getBytes(StandardCharsets.UTF_8);
                device.send(new DatagramPacket(b, b.length, socket.getLocalSocketAddress()));
            }
            assertTrue(TestHost.await(() -> !found.isEmpty()));
        } finally {
            receiver.stopLoop();
            socket.close();
        }
        assertEquals(1, found.size());
        assertEquals("HD1-1-000001", found.get(0).getDeviceId());
        assertEquals("135790", found.get(0).getKey());
        // The device address is taken from the datagram's sender, here loopback.
        assertEquals("127.0.0.1", found.get(0).getIp());
    }

    @Test
    public void looksUpAMissingServerAgainAndCountsFailuresPerDevice() throws Exception {
        // lookups counts server-list requests (app_cmd 101); hubChecks counts status checks naming
        // the hub.
        final AtomicInteger lookups = new AtomicInteger(), hubChecks = new AtomicInteger();
        // the socket has no server entry at the first lookup; the hub is online at its first check only
        HttpServer server = serve((exchange, body) -> body.contains("\"app_cmd\":\"101\"")
                ? "{\"list\":[\"HD1-1-000001\",\"HD0-2-000002\"],\"serverip\":[\"" + (lookups.getAndIncrement() == 0 ? "" : "127.0.0.1") + "\",\"127.0.0.1\"]}"
                : "{\"result\":\"" + (body.contains("HD0-2-000002") && hubChecks.getAndIncrement() > 0 ? "1" : "0") + "\"}");
        // before holds the default settings so they can be restored in finally.
        EntryBean entry = new EntryBean(), before = new EntryBean();
        before.setUrl(AppConfig.queryServerUrl);
        before.setRemoteCommunicationPort(AppConfig.serverPort);
        entry.setUrl("http://127.0.0.1:" + server.getAddress().getPort());
        entry.setRemoteCommunicationPort(server.getAddress().getPort());
        // Points the SDK's server URL and port at the loopback server.
        TelbeVan.init(entry);
        final DeviceItemBean socket = new DeviceItemBean.DeivceItemBuilder().deviceId("HD1-1-000001").key("135790").build();
        final DeviceItemBean hub = new DeviceItemBean.DeivceItemBuilder().deviceId("HD0-2-000002").key("246802").build();
        LinkedList<DeviceItemBean> devices = new LinkedList<>();
        devices.add(socket);
        devices.add(hub);
        RemoteProbeThread probe = new RemoteProbeThread(devices, null);
        probe.start();
        try {
            // The socket can only go remote online after a second lookup fills its missing server.
            // hubChecks > 1 means the hub was checked again after its first online answer.
            assertTrue(TestHost.await(() -> socket.isRemoteOnline() && hubChecks.get() > 1 && !hub.isRemoteOnline()));
        } finally {
            probe.cancel();
            server.stop(0);
            TelbeVan.init(before);
        }
    }

    /** A started loopback HTTP server that answers each request with the JSON that reply makes of it and its body. */
    private static HttpServer serve(BiFunction<HttpExchange, String, String> reply) throws IOException {
        // Port 0 picks a free port; a backlog of 0 leaves the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The whole body is read as UTF-8 before reply runs, so reply can record it.
            byte[] b = reply.apply(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The fixed length must equal the bytes written next.
            exchange.sendResponseHeaders(200, b.length);
            exchange.getResponseBody().write(b);
            exchange.close();
        });
        server.start();
        return server;
    }

    @Test
    public void postsRawJsonAndComparesVersionsPartByPart() throws Exception {
        HttpServer server = serve((exchange, body) -> {
            got.put("body", body);
            got.put("agent", exchange.getRequestHeaders().getFirst("User-Agent"));
            // Compared part by part, hw 2.1.0 is newer than ver 2.0.10: 2 equals 2, then 1 beats
            // 0, so an update to 2.1.0 is expected.
            return "{\"suc\":0,\"ver\":\"2.0.10\",\"hw\":\"2.1.0\"}";
        });
        try {
            UpdateHelper.mInstance.updateDeviceVersion("http://127.0.0.1:" + server.getAddress().getPort(), "HD1-1-000001", new UpdateVersionListener() {
                public void onNeedUpdate(String ver, String newVer) {
                    got.put("update", newVer);
                }

                public void onNotRequired() {
                    got.put("update", "");
                }

                public void onFailed(Exception e) {
                    got.put("update", e);
                }
            });
            assertTrue(TestHost.await(() -> got.containsKey("update")));
        } finally {
            server.stop(0);
        }
        assertEquals("2.1.0", got.get("update"));
        // The body is posted as raw JSON in this exact key order, not form-encoded.
        assertEquals("{\"app_cmd\":\"10\",\"imei\":\"HD1-1-000001\",\"SubDev\":\"00\"}", got.get("body"));
        // The User-Agent header must match this value exactly.
        assertEquals("WIFI-JX", got.get("agent"));
    }
}
