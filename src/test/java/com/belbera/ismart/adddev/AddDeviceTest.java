/*
 * Drives the add-device screens under Robolectric the way a user would. Each test builds a
 * starting activity, taps views found by their visible text, and follows each started intent into
 * the next screen through next, which also checks the target class. setUp runs TestHost.setUp and
 * stores the location Home with its room Hall, so the save form's pickers have a first entry to
 * choose. Results that arrive later are polled with await, and the stored rows are then checked
 * through SocketDeviceManager and RemoteDeviceManager. Holding UDP port 15000 in a try block is
 * how two tests make configuration fail or go unanswered.
 */
package com.belbera.ismart.adddev;

import static com.telbevan.telbevan.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbera.ismart.R;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.config.AP_configure;
import com.belbera.ismart.config.AP_configureTip;
import com.belbera.ismart.config.AddDeviceActivity;
import com.belbera.ismart.config.Configure;
import com.belbera.ismart.config.DeviceDidList;
import com.belbera.ismart.config.Input_con;
import com.belbera.ismart.config.QrcodeScan;
import com.belbera.ismart.config.RemoteInputConfig;
import com.belbera.ismart.config.SearchDevice;
import com.belbera.ismart.config.Wlan;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telbevan.telbevan.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramSocket;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** The five ways to add a device, tried through the screens against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddDeviceTest {
    /**
     * The application context, fetched again before every test and used for system services,
     * strings and the managers' database calls.
     */
    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        TestHost.setUp();
        // a location and its room, as CreateLocation / CreateSublocation store them
        place(ctx, "Location", "Home", "");
        // The third argument ties Hall to Home. pick() chooses the first entry of each list, so
        // the saves below land in Home and Hall, which the room queries with "Hall", "Home" then
        // check.
        place(ctx, "Sublocation", "Hall", "Home");
    }


    /**
     * Sets the SSID that the shadowed WifiManager reports for the current connection. Configure
     * shows it as the network name, and the returned manager lets the AP test set scan results and
     * read the networks the app configured.
     */
    private WifiManager ssid(String name) {
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi.getConnectionInfo()).setSSID(name);
        return wifi;
    }

    // the category tile that leads to the add screen
    private void tile(String category, String type) {
        // Stores the chosen category and type as the selected tile. The screens read this later,
        // so a form opens with category Socket, and a smart-config answer from a device of another
        // category is refused.
        Constant.adddevice(ctx, category, type, "1", "select", "");
    }

    /** The screen that from started, built as the app would start it. */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // followed only once. The await conditions use peekNextStartedActivity, which leaves the
        // intent in place for this call.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        // Building the activity from the intent passes its extras, such as the DID found, into the
        // new screen.
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly. The first match in tree
     * order wins, and null means there is none, after which tap fails with a NullPointerException.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private static void tap(Activity a, int text) {
        find(a.getWindow().getDecorView(), a.getString(text)).performClick();
        // Runs the main looper until it is idle, so work the click posted, such as starting a
        // screen or showing a dialog, is finished before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    // a field of the save form that opens a picker: tap it and choose the first entry
    private static void pick(FragmentActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker must be a DialogFragment added with the tag "dialog" that holds its choices
        // in listView1. Position 0 picks the first entry.
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        ListView list = d.getView().findViewById(R.id.listView1);
        list.performItemClick(null, 0, 0);
        // The second idle lets the choice reach the form field.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the save form: location and room picked, name and code typed, Save
    private static void save(RemoteInputConfig form, String name, String code) {
        // Location is picked before room, because the room picker offers only the rooms of the
        // chosen location.
        pick(form, R.id.locationid);
        pick(form, R.id.sublocid);
        type(form, R.id.DeviceName, name);
        type(form, R.id.DeviceCode, code);
        tap(form, R.string.shell_save);
    }

    private static DeviceItem row(List<DeviceItem> grid, String did) {
        // Linear search by serial number. It returns null when the DID is absent, which the tests
        // use to prove a device was not stored.
        for (DeviceItem d : grid) if (did.equals(d.getSerialNumber())) return d;
        return null;
    }

    private void savedTo(Activity form, List<DeviceItem> grid, String did, String name) {
        // A save that succeeds starts WiFiSmart. If the DID is missing from grid, d is null and
        // the name check fails with a NullPointerException rather than an assertion error.
        assertEquals(WiFiSmart.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        DeviceItem d = row(grid, did);
        assertEquals(name, d.getName());
    }

    // The socket tile's add screen, then Wlan's one-key configure.
    private Configure oneKey() {
        // Goes from the add screen to network configuration and then to one-key configuration, and
        // returns the Configure screen without pressing start.
        tile("socket", "Socket");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        tap(add, R.string.shell_network_config);
        Wlan wlan = next(add, Wlan.class);
        tap(wlan, R.string.one_key_config);
        Configure conf = next(wlan, Configure.class);
        return conf;
    }

    @Test
    public void oneKeySmartConfigAddsTheSocketThatAnswers() throws Exception {
        ssid("lab");
        Configure conf = oneKey();
        // The Wi-Fi name field is filled from the phone's current SSID, which was set to lab
        // above.
        assertEquals("lab", text(conf, R.id.name));
        type(conf, R.id.code, "secret");
        conf.findViewById(R.id.startconfig).performClick();
        // The answer arrives asynchronously, so the test polls until a screen is started. The
        // success toast and the prefilled DID and category all come from the socket's reply.
        assertTrue(await(() -> shadowOf(conf).peekNextStartedActivity() != null));
        assertEquals(ctx.getString(R.string.remind_configOK), ShadowToast.getTextOfLatestToast());
        RemoteInputConfig form = next(conf, RemoteInputConfig.class);
        assertEquals(SOCKET_ID, text(form, R.id.DeviceDid));
        assertEquals("Socket", text(form, R.id.category));
        save(form, "Lamp", SOCKET_KEY);
        savedTo(form, SocketDeviceManager.ConfiguredSocketsqueryAllDevice(ctx, false), SOCKET_ID, "Lamp");
        // The room query with Hall and Home finds the socket because the save form picked the
        // first location and the first room.
        assertEquals("Hall", row(SocketDeviceManager.AllRoomsocketDevice(ctx, "socket", false, "Hall", "Home"), SOCKET_ID).getSublocation());
    }

    @Test
    public void smartConfigRefusesADeviceOfAnotherCategory() throws Exception {
        tile("remote", "Air Conditioner"); // the socket answers, but a hub was asked for
        // Built without an intent, so Configure depends only on the category stored by tile.
        Configure conf = Robolectric.buildActivity(Configure.class).setup().get();
        conf.findViewById(R.id.startconfig).performClick();
        // A success would start the form, so finding no started screen after the failure toast
        // shows that the reply was rejected.
        assertTrue(await(() -> ctx.getString(R.string.remind_configFail).equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(conf).getNextStartedActivity());
    }

    @Test
    public void smartConfigThatFailsShowsItAndTheNextTapStartsAgain() throws Exception {
        Configure conf = oneKey();
        View button = conf.findViewById(R.id.startconfig);
        // Closing held at the end of the block frees the port, so the second tap below can finish.
        try (DatagramSocket held = new DatagramSocket(15000)) { // another program holds the reply port: the helper fails
            button.performClick();
            assertTrue(await(() -> ctx.getString(R.string.remind_configFail).equals(ShadowToast.getTextOfLatestToast())));
        }
        // The failure puts the button back on this background, which is the same idle state the AP
        // stop test expects.
        assertEquals(R.drawable.bg_special_disease_circle, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        assertTrue(await(() -> shadowOf(conf).peekNextStartedActivity() != null));
        // Only the retry lets the socket's reply start RemoteInputConfig.
        assertEquals(RemoteInputConfig.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void apModeAddsTheSocketWhoseAccessPointThePhoneJoinedAndItsGridsShowIt() throws Exception {
        // The phone starts out joined to an access point named like the device's, MyHome-000001.
        WifiManager wifi = ssid("MyHome-000001");
        tile("socket", "Socket");
        Wlan wlan = Robolectric.buildActivity(Wlan.class).setup().get();
        tap(wlan, R.string.shell_ap_config);
        AP_configureTip tip = next(wlan, AP_configureTip.class);
        tap(tip, R.string.shell_next);
        AP_configure ap = next(tip, AP_configure.class);
        type(ap, R.id.name, "lab");
        type(ap, R.id.code, "secret");
        ap.findViewById(R.id.ap_config).performClick();
        // the device leaves its access point; the phone goes back to the router it was given
        ssid("<unknown ssid>");
        ScanResult lab = new ScanResult();
        lab.SSID = "lab";
        // A scan result that lists lab lets the app find the router it was given and add it as a
        // configured network.
        shadowOf(wifi).setScanResults(Collections.singletonList(lab));
        assertTrue(await(() -> shadowOf(ap).peekNextStartedActivity() != null));
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        // WifiConfiguration keeps the SSID and the pre-shared key as quoted strings, so the values
        // are compared with their quotes.
        assertEquals("\"lab\"", joined.SSID);
        assertEquals("\"secret\"", joined.preSharedKey);
        // This form is saved without picking a location or a room, so the socket is stored in no
        // room, as the next check shows.
        Input_con form = next(ap, Input_con.class);
        assertEquals(SOCKET_ID, text(form, R.id.DeviceDid));
        type(form, R.id.DeviceName, "Lamp");
        type(form, R.id.DeviceCode, SOCKET_KEY);
        tap(form, R.string.shell_save);
        // the room screens read every device's room: one without a room is in none
        assertTrue(SocketDeviceManager.AllRoomsocketDevice(ctx, "socket", false, "Hall", "Home").isEmpty());
        // the WiFiSmart that the save brings back, with the new device's extras, lists it in both socket grids
        WiFiSmart home = next(form, WiFiSmart.class);
        // Each pass opens one navigation entry, the device list or the configured list, clicks the
        // Socket tile in its category grid, and expects the new device as the last entry.
        for (int list : new int[]{R.id.devices, R.id.configuredevice}) {
            ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(list, 0);
            // getView builds a detached view for position 5, and clicking its image opens that
            // category's grid in the container.
            grid(home).getAdapter().getView(5, null, grid(home)).findViewById(R.id.gridview_img).performClick(); // Socket
            GridView sockets = grid(home);
            View lamp = sockets.getAdapter().getView(sockets.getCount() - 1, null, sockets);
            assertEquals("Lamp", ((TextView) lamp.findViewById(R.id.gridview_text)).getText().toString());
            // The two back presses undo the two navigation steps before the next pass begins.
            home.onBackPressed();
            home.onBackPressed();
        }
    }

    @Test
    public void apModeStoppedAfterAPauseEndsItsRing() throws Exception {
        ssid("MyHome-000001");
        tile("socket", "Socket");
        Wlan wlan = Robolectric.buildActivity(Wlan.class).setup().get();
        tap(wlan, R.string.shell_ap_config);
        AP_configureTip tip = next(wlan, AP_configureTip.class);
        tap(tip, R.string.shell_next);
        // Kept as a controller so the screen can be paused and resumed while configuration is
        // running.
        ActivityController<AP_configure> screen = Robolectric.buildActivity(AP_configure.class, shadowOf(tip).getNextStartedActivity()).setup();
        AP_configure ap = screen.get();
        type(ap, R.id.name, "lab");
        View button = ap.findViewById(R.id.ap_config);
        try (DatagramSocket held = new DatagramSocket(15000)) { // no device answer reaches the phone yet
            button.performClick();
            shadowOf(Looper.getMainLooper()).idle(); // the first tick; the next one waits
            screen.pause().resume(); // the notification shade, say
            button.performClick(); // Stop
        }
        // The stop puts the button back on its idle background at once.
        assertEquals(R.drawable.bg_special_disease_circle, shadowOf(button.getBackground()).getCreatedFromResId());
        // Idling past the whole minute gives any timer left over from the first tap a chance to
        // fire. None of them may start a screen or show a toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the ring's whole minute
        assertNull(shadowOf(ap).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast()); // nor "configuration failed"
    }

    private static GridView grid(WiFiSmart home) {
        // Idles first so pending fragment transactions commit. The grid is looked up again on
        // every call because the fragment in container can change after navigation.
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(R.id.GridView);
    }

    // The socket tile's add screen, then LAN search.
    private SearchDevice lanSearch() {
        // Goes from the socket tile's add screen to LAN search and returns SearchDevice before any
        // search has started.
        tile("socket", "Socket");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        tap(add, R.string.shell_lan_search);
        SearchDevice search = next(add, SearchDevice.class);
        return search;
    }

    @Test
    public void lanSearchListsTheSocketAndSavesItWithItsOwnKey() throws Exception {
        SearchDevice search = lanSearch();
        View button = search.findViewById(R.id.search_device);
        button.performClick();
        // The search result arrives asynchronously, and DeviceDidList is then built from the
        // started intent.
        assertTrue(await(() -> shadowOf(search).peekNextStartedActivity() != null));
        DeviceDidList found = next(search, DeviceDidList.class);
        ListView list = found.findViewById(R.id.device_didlist);
        // the hub answered too, but only sockets are kept for the socket tile
        assertEquals(1, list.getCount());

        // Position 0 is the socket, which is the only row.
        list.performItemClick(null, 0, 0);
        RemoteInputConfig form = next(found, RemoteInputConfig.class);
        assertEquals(SOCKET_ID, text(form, R.id.DeviceDid));
        // 000000 is not the socket's key, so this save must be refused.
        save(form, "Lamp", "000000");
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // another device's key is refused
        // Nothing was stored for the refused key.
        assertNull(row(SocketDeviceManager.ConfiguredSocketsqueryAllDevice(ctx, false), SOCKET_ID));
        ShadowDialog.getLatestDialog().dismiss();
        // The dialog is dismissed and the right key is typed into the same form, so the second
        // save succeeds.
        type(form, R.id.DeviceCode, SOCKET_KEY);
        tap(form, R.string.shell_save);
        savedTo(form, SocketDeviceManager.ConfiguredSocketsqueryAllDevice(ctx, false), SOCKET_ID, "Lamp");
        // back on the search screen, a second tap searches again
        button.performClick();
        // A tap after coming back starts a new search, which the searching background shows.
        assertEquals(R.drawable.bg_special_circle, shadowOf(button.getBackground()).getCreatedFromResId());
        // go_back with a null view leaves the screen, and idling runs the work it posted.
        search.go_back(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void lanSearchStoppedByItsButtonOpensNothingAndTheNextSearchLists() throws Exception {
        SearchDevice search = lanSearch();
        View button = search.findViewById(R.id.search_device);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a user's second
        button.performClick(); // Stop
        // After the stop, ten seconds of idle time would let any pending result or timeout run.
        // Neither a screen nor a toast may appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(search).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast()); // nor "no device found"
        // A fresh tap still finds the devices and lists them.
        button.performClick();
        assertTrue(await(() -> shadowOf(search).peekNextStartedActivity() != null));
        next(search, DeviceDidList.class);
    }

    @Test
    public void qrCodeOfADidOpensTheSaveForm() throws Exception {
        tile("socket", "Socket");
        // The camera permission is granted before the add screen opens, so the scan screen can use
        // the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        tap(add, R.string.shell_qr_scan);
        QrcodeScan scan = next(add, QrcodeScan.class);
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        // Robolectric creates no surface by itself, so each registered callback is told that the
        // surface exists. This lets the scan screen open its camera.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(preview.getHolder());
        }
        // The screen keeps its camera in a private field named camera, which is read here by
        // reflection.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        Camera.Parameters p = camera.getParameters();
        // A 240 by 240 preview matches the size of the frame and the code built below.
        p.setPreviewSize(240, 240);
        camera.setParameters(p);
        // a preview frame (NV21) showing the label's code, which holds no key
        BitMatrix code = new QRCodeWriter().encode("ismart#" + SOCKET_ID, BarcodeFormat.QR_CODE, 240, 240);
        // NV21 holds a full-size luma plane followed by a half-size chroma plane. 240*240 gives
        // 57600 luma bytes, and adding 28800 chroma bytes gives 86400.
        byte[] frame = new byte[240 * 240 * 3 / 2];
        // 128 is neutral chroma, so the frame is grey-scale. The loop then overwrites only the
        // luma bytes.
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < 240; y++) {
            // Dark code modules become luma 0 and light ones 255, which gives the decoder a
            // black-on-white code.
            for (int x = 0; x < 240; x++) frame[y * 240 + x] = code.get(x, y) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        RemoteInputConfig form = next(scan, RemoteInputConfig.class);
        assertEquals(SOCKET_ID, text(form, R.id.DeviceDid));
        // The code carries no key, so the form shows the default socket name and the key is typed
        // by hand.
        assertEquals(ctx.getString(R.string.socket_name), text(form, R.id.DeviceName));
        save(form, "Lamp", SOCKET_KEY);
        savedTo(form, SocketDeviceManager.ConfiguredSocketsqueryAllDevice(ctx, false), SOCKET_ID, "Lamp");
    }

    @Test
    public void manualEntryRefusesAnEmptyNameAndAShortCodeThenSavesTheHub() {
        tile("remote", "Air Conditioner");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        tap(add, R.string.shell_manual_input);
        RemoteInputConfig form = next(add, RemoteInputConfig.class);
        type(form, R.id.DeviceDid, HUB_ID);
        // Saved with an empty name but a valid key, so only the name rule fails.
        save(form, "", HUB_KEY);
        assertEquals(ctx.getString(R.string.remind_NameInputNull), ShadowToast.getTextOfLatestToast());
        type(form, R.id.DeviceName, "Hub");
        // A four-character code is rejected by the length rule.
        type(form, R.id.DeviceCode, "2468");
        tap(form, R.string.shell_save);
        assertEquals(ctx.getString(R.string.remind_PSWInputLength), ShadowToast.getTextOfLatestToast());
        type(form, R.id.DeviceCode, HUB_KEY);
        tap(form, R.string.shell_save);
        // the DID's third character tells a hub: it goes to the hub grid, in its room
        savedTo(form, RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(ctx, false), HUB_ID, "Hub");
        // The hub is listed in its room under the remote category but not among the configured
        // sockets.
        assertNotNull(row(SocketDeviceManager.AllRoomsocketDevice(ctx, "remote", false, "Hall", "Home"), HUB_ID));
        assertNull(row(SocketDeviceManager.ConfiguredSocketsqueryAllDevice(ctx, false), HUB_ID));
    }

    @Test
    public void manualEntryPickerOpenWhileTheScreenTurnsStillFillsTheField() {
        tile("remote", "Air Conditioner");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        tap(add, R.string.shell_manual_input);
        // Kept as a controller so the screen can be recreated, as on rotation, while the picker is
        // open.
        ActivityController<RemoteInputConfig> screen = Robolectric.buildActivity(RemoteInputConfig.class, shadowOf(add).getNextStartedActivity()).setup();
        screen.get().findViewById(R.id.locationid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After recreate, the fragment manager restores the picker under the same tag. Its choice
        // must reach the new activity's field, not the old one's.
        RemoteInputConfig form = screen.recreate().get();
        DialogFragment d = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("dialog");
        ((ListView) d.getView().findViewById(R.id.listView1)).performItemClick(null, 0, 0);
        assertEquals("Home", text(form, R.id.locationid));
    }

    @Test
    public void manualEntryOffersNoRoomsOfTheLocationPickedBefore() {
        place(ctx, "Location", "Garden", ""); // a location without rooms
        tile("remote", "Air Conditioner");
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class).setup().get();
        tap(add, R.string.shell_manual_input);
        RemoteInputConfig form = next(add, RemoteInputConfig.class);
        pick(form, R.id.locationid);
        // Home and Hall are picked first, so a room is set before the location changes.
        pick(form, R.id.sublocid);
        form.findViewById(R.id.locationid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment d = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("dialog");
        ((ListView) d.getView().findViewById(R.id.listView1)).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Garden", text(form, R.id.locationid));
        form.findViewById(R.id.sublocid).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Garden has no rooms, so tapping the room field shows no picker, and the room Hall chosen
        // earlier is cleared.
        assertNull(form.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals("", text(form, R.id.sublocid));
    }
}
