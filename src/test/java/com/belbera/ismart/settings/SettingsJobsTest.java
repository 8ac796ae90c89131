/*
 * Drives the main activity's settings views under Robolectric: the sound and language switches,
 * dashboard background, gesture lock, push messages, and device export/import. Robolectric does
 * not run services the screen starts, so startServices builds them, and await polls conditions
 * while optionally draining the main looper. The transfer is tested from both ends. After import
 * is chosen, the app takes UDP datagrams on port 15100 and runs TcpService on TCP 15101; that
 * service greets with HandShakeOK and answers each frame with RcvSuccess until AllDataComplete.
 * After export is chosen, the app answers a REQ_EXPORT datagram by connecting to 15101. handshake
 * and read let a test play either peer over loopback, and one test runs OtherPhone as a whole
 * second copy in another process.
 */
package com.belbera.ismart.settings;

import static com.telbevan.telbevan.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belbera.ismart.Lockactivity;
import com.belbera.ismart.MyApp;
import com.belbera.ismart.R;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.data_interaction.TcpService;
import com.belbera.ismart.data_interaction.bean.MainDataBean;
import com.belbera.ismart.data_interaction.bean.ProtocolHelper;
import com.belbera.ismart.data_interaction.releasesocket.SocketReleaseManager;
import com.belbera.ismart.push.MessageReceiver;
import com.telbevan.telbevan.TestHost;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.telbevan.telbevan.util.JsonBuilder;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Settings' jobs as a user does them from the drawer; export/import against a second copy of the app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
    /**
     * Package-private, so OtherPhone can run setUp and use this activity as its Context.
     */
    WiFiSmart home;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Clears whatever sockets an earlier test left registered with the shared release manager.
        SocketReleaseManager.getInstance().removeAll();
        home = Robolectric.buildActivity(WiFiSmart.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The drawer's createlocation item brings up the views these tests click. Idling lets them
        // come up before any findViewById.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.createlocation));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds the services that the screen started, as the system would; returns the last. */
    Service startServices() throws Exception {
        // Each queued intent names its service class. Building the service with that intent, then
        // calling create and startCommand (flags 0, start id 1), reproduces a system start.
        // Returns null when nothing was queued.
        Service service = null;
        for (Intent i; (i = shadowOf(home.getApplication()).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(i.getComponent().getClassName()).asSubclass(Service.class);
            service = Robolectric.buildService(type, i).create().startCommand(0, 1).get();
        }
        return service;
    }

    /** Waits up to the given seconds, running the main looper's due work if idle is set. */
    static boolean await(BooleanSupplier done, int seconds, boolean idle) throws InterruptedException {
        // 1000L keeps the deadline in long arithmetic. Checks run every 100 ms, so 10 seconds
        // allow about 100 of them. Idling is needed when the awaited change is posted to the main
        // looper, such as a dialog or a delayed stopSelf.
        for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100)) {
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    @Test
    public void soundSwitchesTheSocketClickSound() {
        // Each click flips the flag that SwitchSound.getSoundOn reads, so the second click
        // restores it.
        home.findViewById(R.id.sound_tog_btn).performClick();
        assertTrue(SwitchSound.getSoundOn(home, false)); // as SocketActivity reads it
        home.findViewById(R.id.sound_tog_btn).performClick();
        assertFalse(SwitchSound.getSoundOn(home, false));
    }

    @Test
    public void languageRestartsTheAppInTheChosenOne() {
        assertEquals("en", SwitchSound.getLanguagePrefs(home, "zh")); // fresh install, English phone
        // Choosing Chinese finishes the activity and queues a restart. The activity built from
        // that intent runs in SIMPLIFIED_CHINESE.
        home.findViewById(R.id.language).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.select_chinese).performClick();
        assertTrue(home.isFinishing());
        WiFiSmart again = Robolectric.buildActivity(WiFiSmart.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(Locale.SIMPLIFIED_CHINESE, again.getResources().getConfiguration().locale);

        // the system's language coming back restarts the app into the chosen one; the process lives on
        MyApp app = (MyApp) again.getApplication();
        // A copy of the current configuration with its locale set to US is handed to the
        // application as a system language change.
        Configuration system = new Configuration(app.getResources().getConfiguration());
        system.setLocale(Locale.US);
        app.onConfigurationChanged(system);
        assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
        assertEquals(WiFiSmart.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
        SwitchSound.commitLanguageEditor(app, "en"); // a font change in the chosen language: no restart
        system.fontScale = 1.3f;
        app.onConfigurationChanged(system);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void dashboardBackgroundIsThePickedPicture() throws Exception {
        // The background row starts ACTION_PICK for a result. An 8 x 8 PNG registered under a
        // content URI is what the app then reads.
        home.findViewById(R.id.backgroundtextview).performClick();
        Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picture = Uri.parse("content://media/external/images/media/7"); // what a gallery hands back
        shadowOf(home.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // After applying the picture the activity restarts itself. The new instance's Home
        // fragment must carry a bitmap background.
        assertTrue(await(home::isFinishing, 10, true));
        WiFiSmart again = Robolectric.buildActivity(WiFiSmart.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("Home").getView().getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void gestureLockAsksForThePatternWhenTheAppStartsFromTheLauncher() {
        // Turning the lock on finishes the dashboard and opens Lockactivity, which asks for a new
        // pattern. Drawing 0, 4, 8 twice sets and confirms it, after which the dashboard starts.
        home.findViewById(R.id.lock_on).performClick();
        assertTrue(SwitchSound.getLockon(home, false));
        assertTrue(home.isFinishing());
        Lockactivity lock = Robolectric.buildActivity(Lockactivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(lock.getString(R.string.lock_draw_new), hint(lock));
        draw(lock, 0, 4, 8);
        draw(lock, 0, 4, 8);
        assertEquals(WiFiSmart.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        Intent launcher = home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
        // A launcher start finishes at once and hands over to Lockactivity with the draw hint. A
        // wrong pattern (0, 1, 2) shows lock_wrong and starts nothing; the right one starts a
        // dashboard that stays.
        WiFiSmart started = Robolectric.buildActivity(WiFiSmart.class, launcher).setup().get();
        assertTrue(started.isFinishing());
        lock = Robolectric.buildActivity(Lockactivity.class, shadowOf(started).getNextStartedActivity()).setup().get();
        assertEquals(lock.getString(R.string.lock_draw), hint(lock));
        draw(lock, 0, 1, 2);
        assertEquals(lock.getString(R.string.lock_wrong), hint(lock));
        assertNull(shadowOf(lock).getNextStartedActivity());
        draw(lock, 0, 4, 8);
        WiFiSmart again = Robolectric.buildActivity(WiFiSmart.class, shadowOf(lock).getNextStartedActivity()).setup().get();
        assertFalse(again.isFinishing()); // the dashboard, not asked again
    }

    private static String hint(Lockactivity lock) {
        return ((TextView) lock.findViewById(R.id.lock_hint)).getText().toString();
    }

    /** A finger over the given dots, then lifted. */
    private static void draw(Lockactivity lock, int... dots) {
        // Each index is a child of the lock grid. A move event at its centre passes over it; for
        // example, left 100 and width 60 give x = 130. The closing up event ends the pattern.
        View grid = lock.findViewById(R.id.lock_grid);
        for (int d : dots) {
            View dot = ((ViewGroup) grid).getChildAt(d);
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, dot.getLeft() + dot.getWidth() / 2f, dot.getTop() + dot.getHeight() / 2f, 0));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    @Test
    public void pushMessageArrivesAndTheTokenIsRegistered() throws Exception {
        // The push action's broadcast reaches MessageReceiver, which logs the content under its
        // tag.
        home.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).putExtra("content", "Door opened"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag(MessageReceiver.LogTag).stream().anyMatch(l -> l.msg.contains("Door opened")));

        // the device grids register the token with the cloud of the device last opened
        Constant.PATH1 = CLOUD;
        // A one-element array lets the anonymous callback hand back either the reply or the
        // exception. TestHost.await polls until one is set.
        final Object[] reply = new Object[1];
        String token = XGPushConfig.getToken(home);
        // The request carries the push token, "0" and a list holding the socket's id. The reply's
        // "list" must echo that id.
        String params = new JsonBuilder(RequestParamsHelper.pushData(token, "0", new LinkedList<>(List.of(SOCKET_ID)))).toString();
        RequestHelper.getInstance().requestRemoteData(Constant.PATH1, params, new ResponseCallBack() {
            public void onSuccess(int wifiCmd, JSONObject data) {
                reply[0] = data;
            }

            public void onFailed(Exception e) {
                reply[0] = e;
            }
        });
        assertTrue(TestHost.await(() -> reply[0] != null));
        assertEquals("[\"" + SOCKET_ID + "\"]", ((JSONObject) reply[0]).getJSONArray("list").toString());
    }

    @Test
    public void importsTheDevicesThatTheOtherPhoneExports() throws Exception {
        // The other phone is a second JVM on this classpath, run through ip netns exec so it has a
        // network stack of its own. The namespace comes from an environment variable with a
        // default, and preinstrumented jars are turned off for it.
        String java = System.getProperty("java.home") + "/bin/java";
        Process other = new ProcessBuilder("ip", "netns", "exec", System.getenv().getOrDefault("STANDIN_NS", "ismart-dev"),
                java, "-Drobolectric.usePreinstrumentedJars=false", "-cp", System.getProperty("java.class.path"),
                OtherPhone.class.getName()).inheritIO().start();
        try {
            home.findViewById(R.id.tv_data_import).performClick();
            startServices();
            // A waiting dialog shows until an exporter announces itself. The wait also ends if the
            // other process exits, in which case the next assertion fails.
            assertTrue(ShadowDialog.getLatestDialog().isShowing()); // waiting for the other phone
            assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != null || !other.isAlive(), 300, true));
            AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog(); // "Receive data from <model>?"
            assertTrue(confirm.isShowing());
            // Confirming queues TcpService, which startServices builds. Idling 500 ms lets the
            // progress dialog with the transport message appear.
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            TcpService tcp = (TcpService) startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Dialog progress = ShadowDialog.getLatestDialog();
            assertEquals(home.getString(R.string.dialog_data_transport), shadowOf((ProgressDialog) progress).getMessage().toString());
            // This wait does not drain the main looper. Once the service has stopped itself, the
            // idle below lets Settings dismiss the progress dialog.
            assertTrue(await(() -> shadowOf(tcp).isStoppedBySelf(), 120, false)); // the import has run
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(progress.isShowing());
            tcp.onDestroy(); // as the system does after stopSelf
        } finally {
            // The other process is killed even when an assertion fails, so it cannot outlive the
            // test.
            other.destroyForcibly();
        }
        // The imported rows checked are the socket by serial number, the hub's television under
        // TV, and the Mi box's learned key.
        assertEquals(SOCKET_ID, SocketDeviceManager.ConfiguredSocketsqueryAllDevice(home, false).get(0).getSerialNumber());
        String hub = HUB_ID.replace("-", "");
        assertEquals("Television", RemoteDeviceManager.configureddevices(home, hub, false, "TV").get(0).getName());
        DeviceItem mibox = RemoteDeviceManager.configureddevices(home, hub, false, "Speaker").get(0);
        // Key tables are named by the hub id without dashes plus the device id. The id is read
        // from the imported Mi box instead of assuming the exporter's 3.
        DeviceItem key = RemoteDeviceManager.queryAllRemoteKey(home, hub + mibox.getId()).get(0);
        assertEquals(R.id.center_key, key.getButtonId());
        assertEquals("mi-code", key.getIr_data());
    }

    @Test
    public void importTakesAFrameThatArrivesInPieces() throws Exception {
        TcpService tcp = Robolectric.buildService(TcpService.class).create().startCommand(0, 1).get(); // as Settings' confirm starts it
        Socket socket = null;
        // Connecting is retried up to 50 times, 100 ms apart (about five seconds), until the
        // service is listening on 15101.
        for (int i = 0; socket == null && i < 50; i++) {
            try {
                socket = new Socket("127.0.0.1", 15101);
            } catch (java.io.IOException e) {
                Thread.sleep(100);
            }
        }
        InputStream in = socket.getInputStream();
        OutputStream out = socket.getOutputStream();
        byte[] b = new byte[64];
        // The service greets first, and the test's HandShakeOK reply is acknowledged with
        // RcvSuccess before any frame is sent.
        assertEquals("HandShakeOK", new String(b, 0, in.read(b)));
        out.write("HandShakeOK".getBytes());
        assertEquals("RcvSuccess", new String(b, 0, in.read(b)));
        MainDataBean plug = ProtocolHelper.toMainDataBean("{\"udid\":\"" + SOCKET_ID + "\",\"name\":\"Hall socket\",\"key\":\"" + SOCKET_KEY + "\",\"dev\":[]}");
        String frame = ProtocolHelper.toProtocol("Plug", 1, plug);
        // The frame goes out without its last two characters, and the rest follows 300 ms later.
        // The service must hold the partial frame and answer only when it is whole.
        out.write(frame.substring(0, frame.length() - 2).getBytes());
        out.flush();
        Thread.sleep(300);
        out.write(frame.substring(frame.length() - 2).getBytes());
        assertEquals("RcvSuccess", new String(b, 0, in.read(b)));
        String named = ProtocolHelper.toProtocol("Plug", 2, ProtocolHelper.toMainDataBean("{\"udid\":\"HD1-1-000009\",\"name\":\"客厅插座\",\"key\":\"1\",\"dev\":[]}"));
        // A Chinese character takes three bytes in UTF-8. With k ASCII characters before it, the
        // first write sends k + 1 bytes; for example, k = 40 sends 41 and leaves two of its bytes
        // for the second write.
        byte[] bytes = named.getBytes("utf-8");
        int cut = named.indexOf("客") + 1; // all ASCII before it, so the cut falls inside that character's bytes
        out.write(bytes, 0, cut);
        out.flush();
        Thread.sleep(300);
        out.write(bytes, cut, bytes.length - cut);
        assertEquals("RcvSuccess", new String(b, 0, in.read(b)));
        // AllDataComplete ends the transfer and is also answered with RcvSuccess. After the close
        // the service stops itself.
        out.write("AllDataComplete".getBytes());
        assertEquals("RcvSuccess", new String(b, 0, in.read(b)));
        socket.close();
        assertTrue(await(() -> shadowOf(tcp).isStoppedBySelf(), 10, false));
        tcp.onDestroy(); // as the system does after stopSelf: the port is free for the next test
        shadowOf(Looper.getMainLooper()).idle();
        // Both frames are stored intact in arrival order, the second with its UTF-8 name whole.
        assertEquals(SOCKET_ID, SocketDeviceManager.ConfiguredSocketsqueryAllDevice(home, false).get(0).getSerialNumber());
        assertEquals("客厅插座", SocketDeviceManager.ConfiguredSocketsqueryAllDevice(home, false).get(1).getName());
    }

    @Test
    public void importWaitsPastARequestForTheExportersReply() throws Exception {
        home.findViewById(R.id.tv_data_import).performClick();
        startServices();
        try (DatagramSocket udp = new DatagramSocket()) {
            // At most 30 datagrams go out 200 ms apart, stopping once the confirm dialog exists.
            // The first five are requests the importer must pass over, so about one second elapses
            // before a ready message arrives.
            for (int i = 0; i < 30 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
                byte[] b = (i < 5 ? "REQ_EXPORT" : "EXPORT_READY:Pixel").getBytes(); // another phone's request, then an exporter
                udp.send(new DatagramPacket(b, b.length, InetAddress.getLoopbackAddress(), 15100));
                Thread.sleep(200);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog()); // "Receive data from Pixel?"
    }

    @Test
    public void exportOfAPhoneWithoutDevicesEndsTheTransfer() throws Exception {
        // With no devices stored, the exporter's first message after the handshake is
        // AllDataComplete. Acknowledging it lets the service stop itself.
        home.findViewById(R.id.tv_data_export).performClick();
        Service export = startServices();
        // The server socket is bound before handshake sends the request, so the exporter's
        // connection finds it listening.
        try (ServerSocket importer = new ServerSocket(15101); Socket s = handshake(importer)) {
            assertEquals("AllDataComplete", read(s));
            s.getOutputStream().write("RcvSuccess".getBytes());
        }
        assertTrue(await(() -> shadowOf(export).isStoppedBySelf(), 10, true));
    }

    @Test
    public void exportShowsTheFailureWhenARecordIsNotAnswered() throws Exception {
        SocketDeviceManager.queryAllDevice(home, false); // the grid's add tile, then a socket to export
        SocketDeviceManager.addSocketDevices(home, SOCKET_ID, "Hall socket", SOCKET_KEY, "Home", "Hall");
        for (boolean dropped : new boolean[] {false, true}) { // the importer gives up and closes; the link drops
            home.findViewById(R.id.tv_data_export).performClick();
            Service export = startServices();
            // The first record is read but never acknowledged. With linger off, the close is
            // orderly; with linger on and timeout 0, it resets the connection.
            try (ServerSocket importer = new ServerSocket(15101); Socket s = handshake(importer)) {
                assertTrue(read(s).startsWith("Plug&-&0&-&"));
                s.setSoLinger(dropped, 0);
            }
            assertTrue(await(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // Settings releases it 2 s after the failure
                return shadowOf(export).isStoppedBySelf();
            }, 10, false));
            // In both rounds the progress dialog ends on the connect-failed message.
            assertEquals(home.getString(R.string.dialog_connect_failed), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
            export.onDestroy(); // as the system does after stopSelf
        }
    }

    /** The importing phone up to the first record: its request, then TcpService's handshake. */
    private static Socket handshake(ServerSocket importer) throws Exception {
        // "REQ_EXPORT" is exactly 10 bytes, and the exporter answers it by connecting to 15101.
        // Both 10 s timeouts make a silent exporter fail the test instead of hanging it.
        try (DatagramSocket udp = new DatagramSocket()) {
            udp.send(new DatagramPacket("REQ_EXPORT".getBytes(), 10, InetAddress.getLoopbackAddress(), 15100));
        }
        importer.setSoTimeout(10000);
        Socket s = importer.accept();
        s.setSoTimeout(10000);
        s.getOutputStream().write("HandShakeOK".getBytes());
        assertEquals("HandShakeOK", read(s));
        s.getOutputStream().write("RcvSuccess".getBytes());
        return s;
    }

    private static String read(Socket s) throws IOException {
        byte[] b = new byte[4096];
        // Returns what a single read delivers, up to 4096 bytes decoded as UTF-8.
        return new String(b, 0, s.getInputStream().read(b), "utf-8");
    }
}
