package com.belbera.ismart.remotes;

import static com.telbevan.telbevan.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbera.ismart.AllRemoteDeviceActivity;
import com.belbera.ismart.ConfigureRemoteAddRightDialog;
import com.belbera.ismart.ConfigureRemoteDeviceActivity;
import com.belbera.ismart.ConfuigureRemoteDevices;
import com.belbera.ismart.R;
import com.belbera.ismart.RemoteDevicesFragment;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.CustomKeySqliteManager;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.device_remote.AirConditionStudyMoreActivity;
import com.belbera.ismart.device_remote.AirConditionerRemote;
import com.belbera.ismart.device_remote.AppleTVRemote;
import com.belbera.ismart.device_remote.AudioRemote;
import com.belbera.ismart.device_remote.CustomKeyBean;
import com.belbera.ismart.device_remote.CustomerRemote;
import com.belbera.ismart.device_remote.MiBoxRemote;
import com.belbera.ismart.device_remote.MyDialog;
import com.belbera.ismart.device_remote.RemoteAddRightDialog;
import com.belbera.ismart.device_remote.RemoteDeviceActivity;
import com.belbera.ismart.device_remote.RemoteSlaveUnitTip;
import com.belbera.ismart.device_remote.SaveCustomKeyActivity;
import com.belbera.ismart.device_remote.TemplateLibActivity;
import com.belbera.ismart.device_remote.TelevisionRemote;
import com.telbevan.telbevan.TestHost;
import com.telbevan.telbevan.helper.RequestHelper;
import com.tencent.android.tpush.XGPushConfig;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The hub and IR remote jobs against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RemoteJobsTest {
    private static final String HUB_TABLE = HUB_ID.replace("-", "");
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        ctx = RuntimeEnvironment.getApplication();
        SwitchSound.commitLanguageEditor(ctx, "en"); // an English phone
        // what the add-device screens store for a hub found on the LAN (RemoteInputConfig)
        RemoteDeviceManager.queryAllDevice(ctx, false);
        RemoteDeviceManager.addallDevices(ctx, HUB_ID, "remote");
        RemoteDeviceManager.addRemoteDevices(ctx, HUB_ID, "Hub", HUB_KEY, "Air Conditioner", "Home", "Hall");
    }

    /** The stand-in's log (testhost.sh): dev-NAME.log when run in isolated.sh's phone-NAME namespace. */
    private static String standInLog() throws Exception {
        String ns = "ismart-dev";
        File[] all = new File("/run/netns").listFiles();
        for (File f : all == null ? new File[0] : all) {
            if (f.getName().startsWith("phone-") && Files.isSameFile(f.toPath(), Paths.get("/proc/self/ns/net"))) {
                ns = "dev-" + f.getName().substring(6);
            }
        }
        return new String(Files.readAllBytes(Paths.get("/tmp/" + ns + ".log")));
    }

    /** How many lines of the stand-in's log hold text. */
    private static long logged(String text) {
        try {
            return standInLog().lines().filter(line -> line.contains(text)).count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The hub got the code. */
    private static void sent(String code) throws Exception {
        assertTrue(code, await(() -> logged("\"app_ircode\":\"" + code + "\"") > 0));
    }

    private static Intent started(Activity from, Class<?> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, started(from, cls)).setup().get();
    }

    /** A singleTask screen that the started intent brings back to the front. */
    private static <T extends Activity> T back(Activity from, ActivityController<T> to) throws Exception {
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, from.getPackageManager().getActivityInfo(to.get().getComponentName(), 0).launchMode);
        to.pause().stop();
        return to.newIntent(started(from, to.get().getClass())).restart().resume().get();
    }

    private static View child(AbsListView list, int i) throws Exception {
        assertTrue(await(() -> list.getChildCount() > i));
        return list.getChildAt(i);
    }

    private static int background(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    private static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts learning with tap: the learning dialog shows until the hub's code arrives. */
    private static void learn(Runnable tap) throws Exception {
        tap.run();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof MyDialog && d.isShowing());
        assertTrue(await(() -> !d.isShowing()));
    }

    private String code(String table, int buttonId) {
        for (DeviceItem key : RemoteDeviceManager.queryAllRemoteKey(ctx, table)) {
            if (key.getButtonId() == buttonId && key.isLearn()) return key.getIr_data();
        }
        return null;
    }

    private DeviceItem key(String table, String sign) {
        for (DeviceItem key : RemoteDeviceManager.queryAllRemoteKey(ctx, table)) {
            if (sign.equals(key.getSign()) && key.isLearn()) return key;
        }
        throw new AssertionError(sign + " not learned");
    }

    /** Shows page for the Air Conditioner category, as the dashboard and Configure Devices do. */
    private static void show(WiFiSmart home, Fragment page) {
        Constant.adddevice(home, "remote", "Air Conditioner", "1", "select", "");
        WiFiSmart.fragmentManager.beginTransaction().replace(R.id.container, page).commitNow();
    }

    // Configure Devices > Air Conditioner: the hub online, add an air conditioner to it; then the
    // dashboard lists the hub, which opens on its remotes, temperature and firmware version.
    @Test
    public void addRemoteToOnlineHubThenOpenHubFromDashboard() throws Exception {
        WiFiSmart home = Robolectric.buildActivity(WiFiSmart.class).setup().get();
        show(home, new ConfuigureRemoteDevices());
        GridView hubs = home.findViewById(R.id.GridView1);
        View hub = child(hubs, 1).findViewById(R.id.gridview_img);
        assertTrue(await(() -> background(hub) == R.drawable.remoteonline));
        hub.performClick();
        ActivityController<ConfigureRemoteDeviceActivity> confCtl = Robolectric.buildActivity(
                ConfigureRemoteDeviceActivity.class, started(home, ConfigureRemoteDeviceActivity.class)).setup();
        TextView confTemp = confCtl.get().findViewById(R.id.tv_temphum);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the poll starts 400 ms after onStart
        assertTrue(await(() -> confTemp.getText().toString().equals("24\u2103")));
        GridView remotes = confCtl.get().findViewById(R.id.GridView2);
        remotes.performItemClick(child(remotes, 0), 0, 0);
        ConfigureRemoteAddRightDialog kinds = next(confCtl.get(), ConfigureRemoteAddRightDialog.class);
        ListView list = kinds.findViewById(R.id.listview1);
        list.performItemClick(child(list, 0), 0, 0);
        back(kinds, confCtl);
        assertEquals("Air conditioner", ((TextView) child(remotes, 1).findViewById(R.id.gridview_text)).getText().toString());
        Thread.sleep(1000); // the version query sent on the screen's return is answered, or the closed
        // socket would leave it awaiting its reply and the hub screen's own query could be dropped
        confCtl.pause().stop().destroy(); // Back to the dashboard: its polls end

        String token = "\"app_cmd\":\"51\",\"tok\":\"" + XGPushConfig.getToken(ctx) + "\",\"encode\":\"0\",\"system\":\"1\",\"list\":[\"" + HUB_ID;
        long tokens = logged(token);
        Constant.PATH1 = CLOUD; // the cloud of the hub opened last, once the probe has found it
        show(home, new RemoteDevicesFragment());
        assertTrue(await(() -> logged(token) > tokens)); // the hub is registered for push
        GridView configured = home.findViewById(R.id.GridView1);
        View online = child(configured, 0).findViewById(R.id.gridview_img);
        assertTrue(await(() -> background(online) == R.drawable.remoteonline));
        online.performClick();
        RemoteDeviceActivity open = next(home, RemoteDeviceActivity.class);
        assertEquals("Hub", ((TextView) open.findViewById(R.id.text)).getText().toString());
        GridView tiles = open.findViewById(R.id.GridView2);
        assertEquals(R.drawable.air_conditioner_on, background(child(tiles, 0).findViewById(R.id.gridview_img)));
        TextView temp = open.findViewById(R.id.tv_temphum);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the poll starts 400 ms after onStart
        assertTrue(await(() -> temp.getText().toString().equals("24\u2103")));
        assertTrue(await(() -> { // the hub's settings show its firmware version once it has answered
            open.socket_setting(null);
            return String.valueOf(shadowOf(open).getNextStartedActivity().getStringExtra("Ver")).startsWith("1.0.");
        }));
    }

    // The hub's screen left before its temperature came, then opened again: the poll starts again.
    @Test
    public void hubTemperatureAfterLeavingAndComingBack() throws Exception {
        ActivityController<RemoteDeviceActivity> hubCtl = hubScreen();
        hubCtl.pause().stop().restart().resume(); // left before the temperature came
        TextView temp = hubCtl.get().findViewById(R.id.tv_temphum);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // the poll starts 400 ms after onStart
        assertTrue(await(() -> temp.getText().toString().equals("24\u2103")));
    }

    /** The hub's remotes screen as the dashboard opens it, for the category the user picked. */
    private ActivityController<RemoteDeviceActivity> hubScreen() {
        Constant.adddevice(ctx, "remote", "A/V Devices", "1", "select", "");
        Constant.DEVICE_IP = HUB_IP;
        RequestHelper.getInstance().createSocket(HUB_IP);
        DeviceItem item = RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(ctx, false).get(0);
        Intent intent = new Intent(ctx, RemoteDeviceActivity.class).putExtra("DID", HUB_ID).putExtra("IP", HUB_IP).putExtra("DeviceItem", item);
        return Robolectric.buildActivity(RemoteDeviceActivity.class, intent).setup();
    }

    /** Adds the remote of row in the hub's add list; the hub's screen comes back with its tile. */
    private ActivityController<RemoteDeviceActivity> hubCtl;

    private RemoteDeviceActivity addRemote(int row) throws Exception {
        hubCtl = hubScreen();
        hubCtl.get().remote_add(null);
        RemoteAddRightDialog kinds = next(hubCtl.get(), RemoteAddRightDialog.class);
        ListView list = kinds.findViewById(R.id.listview1);
        list.performItemClick(child(list, row), row, row);
        return back(kinds, hubCtl);
    }

    /** Adds the remote of row and opens it from its tile. */
    private <T extends Activity> ActivityController<T> addRemote(int row, Class<T> cls) throws Exception {
        RemoteDeviceActivity hub = addRemote(row);
        GridView tiles = hub.findViewById(R.id.GridView2);
        int last = tiles.getAdapter().getCount() - 1;
        tiles.performItemClick(child(tiles, last), last, last);
        Intent open = started(hub, cls);
        hubCtl.pause().stop(); // the remote's screen covers the hub's, whose temperature poll stops
        return Robolectric.buildActivity(cls, open).setup();
    }

    private static String table(Activity remote) {
        return HUB_TABLE + remote.getIntent().getStringExtra("Id");
    }

    /** Learns a key, presses it (its code goes to the hub), then deletes it. */
    private void learnSendDelete(Activity remote, int keyId, int learned, int unlearned) throws Exception {
        View key = remote.findViewById(keyId);
        learn(key::performClick);
        String code = code(table(remote), keyId);
        assertEquals(learned, background(key));
        key.performClick();
        sent(code);
        key.performLongClick();
        ok();
        assertNull(code(table(remote), keyId));
        assertEquals(unlearned, background(key));
    }

    /** Learns a key again, then resets all the remote's keys. */
    private void learnAndReset(Activity remote, int keyId, Runnable reset) throws Exception {
        learn(remote.findViewById(keyId)::performClick);
        reset.run();
        ok();
        assertTrue(RemoteDeviceManager.queryAllRemoteKey(ctx, table(remote)).isEmpty());
    }

    private static GridView popupGrid() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_popupwindow);
    }

    /** Long-presses the grid's item at position: the menu it shows. */
    private static Dialog studyMenu(GridView grid, int position) {
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
        return ShadowDialog.getLatestDialog();
    }

    // The first remote on a hub is renamed, then deleted.
    @Test
    public void renameAndDeleteRemote() throws Exception {
        RemoteDeviceActivity hub = addRemote(1);
        GridView tiles = hub.findViewById(R.id.GridView2);
        menu(tiles, 0, 0); // rename
        rename("Living TV");
        assertEquals("Living TV", ((TextView) child(tiles, 0).findViewById(R.id.gridview_text)).getText().toString());
        assertEquals("Living TV", RemoteDeviceManager.configureddevices(ctx, HUB_TABLE, false, "A/V Devices").get(0).getName());
        menu(tiles, 0, 1); // delete
        ok();
        assertEquals(0, tiles.getAdapter().getCount());
        assertTrue(RemoteDeviceManager.configureddevices(ctx, HUB_TABLE, false, "A/V Devices").isEmpty());
    }

    /** Long-presses the tile at position and picks item of its menu. */
    private static void menu(GridView grid, int position, int item) throws Exception {
        grid.showContextMenuForChild(child(grid, position));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void rename(String name) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        ok();
    }

    // Configure Devices: the hub is renamed, then deleted.
    @Test
    public void renameAndDeleteHub() throws Exception {
        WiFiSmart home = Robolectric.buildActivity(WiFiSmart.class).setup().get();
        show(home, new ConfuigureRemoteDevices());
        GridView hubs = home.findViewById(R.id.GridView1);
        child(hubs, 1).findViewById(R.id.gridview_img).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        rename("Hall hub");
        assertEquals("Hall hub", RemoteDeviceManager.queryDeviceName(ctx, HUB_ID));
        child(hubs, 1).findViewById(R.id.gridview_img).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ok();
        assertNull(RemoteDeviceManager.queryDeviceCode(ctx, HUB_ID));
        assertEquals(1, hubs.getAdapter().getCount());
    }

    /** A finger held on v for a long press, then lifted. */
    private static void hold(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    // A long press on the online hub opens its menu and nothing else: from Devices List it renames
    // the hub; on Configure Devices it does not open the hub either.
    @Test
    public void longPressOnAHubOpensOnlyItsMenu() throws Exception {
        RemoteDeviceManager.createTable(ctx, HUB_TABLE);
        RemoteDeviceManager.addRemoteDevice(ctx, "Air conditioner", R.drawable.air_conditioner_on, null, null, 1, HUB_TABLE, "Air Conditioner");
        WiFiSmart home = Robolectric.buildActivity(WiFiSmart.class).setup().get();
        show(home, new RemoteDevicesFragment());
        GridView hubs = home.findViewById(R.id.GridView1);
        View hub = child(hubs, 0).findViewById(R.id.gridview_img);
        assertTrue(await(() -> background(hub) == R.drawable.remoteonline));
        hold(hub);
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        rename("Hall hub");
        assertEquals("Hall hub", RemoteDeviceManager.queryDeviceName(ctx, HUB_ID));
        assertEquals("Hall hub", ((TextView) child(hubs, 0).findViewById(R.id.gridview_text)).getText().toString());

        show(home, new ConfuigureRemoteDevices());
        View configured = child(home.findViewById(R.id.GridView1), 1).findViewById(R.id.gridview_img);
        assertTrue(await(() -> background(configured) == R.drawable.remoteonline));
        hold(configured);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // On an IR hub the add lists give each kind of remote its own screen.
    @Test
    public void configureAddListOfIrHub() throws Exception {
        Constant.adddevice(ctx, "remote", "A/V Devices", "1", "select", "");
        Intent intent = new Intent(ctx, ConfigureRemoteAddRightDialog.class).putExtra("DID", "HD0-1-000003");
        ConfigureRemoteAddRightDialog kinds = Robolectric.buildActivity(ConfigureRemoteAddRightDialog.class, intent).setup().get();
        ListView list = kinds.findViewById(R.id.listview1);
        int[] images = {R.drawable.television_on, R.drawable.audio_on, R.drawable.mi_box_on, R.drawable.apple_tv_on};
        for (int row = 0; row < images.length; row++) {
            list.performItemClick(child(list, row), row, row);
            assertEquals(images[row], started(kinds, RemoteDeviceActivity.class).getIntExtra("RemoteImage", 0));
        }
        intent = new Intent(ctx, RemoteAddRightDialog.class).putExtra("DID", "HD0-1-000003").putExtra("IP", "10.77.0.4");
        RemoteAddRightDialog add = Robolectric.buildActivity(RemoteAddRightDialog.class, intent).setup().get();
        list = add.findViewById(R.id.listview1);
        list.performItemClick(child(list, 3), 3, 3); // a slave unit, paired through the hub's address
        assertEquals("10.77.0.4", started(add, RemoteSlaveUnitTip.class).getStringExtra("IP"));
    }

    // On a Chinese phone, Configure Devices > Switches > the RF hub's add list: each switch row adds
    // its own remote.
    @Test
    public void configureAddListOfSwitchesInChinese() throws Exception {
        SwitchSound.commitLanguageEditor(ctx, "zh");
        WiFiSmart home = Robolectric.buildActivity(WiFiSmart.class).setup().get();
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.configuredevice, 0);
        shadowOf(Looper.getMainLooper()).idle();
        child(home.findViewById(R.id.GridView), 4).findViewById(R.id.gridview_img).performClick(); // Switches
        shadowOf(Looper.getMainLooper()).idle();
        View hub = child(home.findViewById(R.id.GridView1), 1).findViewById(R.id.gridview_img);
        assertTrue(await(() -> background(hub) == R.drawable.remoteonline));
        hub.performClick();
        ActivityController<ConfigureRemoteDeviceActivity> confCtl = Robolectric.buildActivity(
                ConfigureRemoteDeviceActivity.class, started(home, ConfigureRemoteDeviceActivity.class)).setup();
        GridView remotes = confCtl.get().findViewById(R.id.GridView2);
        remotes.performItemClick(child(remotes, 0), 0, 0);
        ConfigureRemoteAddRightDialog kinds = next(confCtl.get(), ConfigureRemoteAddRightDialog.class);
        ListView list = kinds.findViewById(R.id.listview1);
        int[] images = {R.drawable.icon_rf_one, R.drawable.icon_rf_two, R.drawable.icon_rf_three};
        for (int row = 0; row < images.length; row++) {
            list.performItemClick(child(list, row), row, row);
            Intent add = started(kinds, ConfigureRemoteDeviceActivity.class);
            assertEquals(images[row], add.getIntExtra("RemoteImage", 0));
            assertEquals(13 + row, add.getIntExtra("index", 0));
        }
        confCtl.pause().stop().destroy();
    }

    // A hub opened from its room, through the cloud: its add button lists the kinds of remotes,
    // and the new remote shows on the hub's screen.
    @Test
    public void addFromRoomScreen() throws Exception {
        RequestHelper.getInstance().releaseSocket();
        Constant.DEVICE_IP = null;
        Constant.PATH1 = CLOUD;
        Constant.adddevice(ctx, "remote", "A/V Devices", "1", "select", "");
        DeviceItem item = RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(ctx, false).get(0);
        Intent intent = new Intent(ctx, AllRemoteDeviceActivity.class).putExtra("DID", HUB_ID).putExtra("DeviceItem", item);
        AllRemoteDeviceActivity room = Robolectric.buildActivity(AllRemoteDeviceActivity.class, intent).setup().get();
        ((ViewGroup) room.findViewById(R.id.toolbaridd).getParent()).getChildAt(3).performClick(); // the bar's add
        RemoteAddRightDialog kinds = next(room, RemoteAddRightDialog.class);
        ListView list = kinds.findViewById(R.id.listview1);
        list.performItemClick(child(list, 1), 1, 1);
        RemoteDeviceActivity hub = next(kinds, RemoteDeviceActivity.class);
        assertEquals("Television", ((TextView) child(hub.findViewById(R.id.GridView2), 0).findViewById(R.id.gridview_text)).getText().toString());
        TextView temp = hub.findViewById(R.id.tv_temphum);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400)); // after the version's reply
        assertTrue(await(() -> temp.getText().length() > 0));
        hub.socket_setting(null); // the hub's settings, from its stored row: the add list passed no DeviceItem
        Intent settings = shadowOf(hub).getNextStartedActivity();
        assertEquals(HUB_ID, settings.getStringExtra("Did"));
        assertEquals("Hub", settings.getStringExtra("Name"));
    }

    // A slave socket's tile on the hub's configure screen and on its room screen while the hub's
    // LAN link is down: the check ends with the offline notice.
    @Test
    public void slaveSocketTileWhileTheHubsLinkIsDown() throws Exception {
        RemoteDeviceManager.createTable(ctx, HUB_TABLE);
        RemoteDeviceManager.addRemoteDevice(ctx, "Slave Socket", R.drawable.socket_on, "530001", "00", 8, HUB_TABLE, "Air Conditioner");
        WiFiSmart home = Robolectric.buildActivity(WiFiSmart.class).setup().get();
        show(home, new ConfuigureRemoteDevices());
        View hub = child(home.findViewById(R.id.GridView1), 1).findViewById(R.id.gridview_img);
        assertTrue(await(() -> background(hub) == R.drawable.remoteonline));
        hub.performClick(); // opens the LAN link
        ActivityController<ConfigureRemoteDeviceActivity> confCtl = Robolectric.buildActivity(
                ConfigureRemoteDeviceActivity.class, started(home, ConfigureRemoteDeviceActivity.class)).setup();
        DeviceItem item = RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(ctx, false).get(0);
        ActivityController<AllRemoteDeviceActivity> roomCtl = Robolectric.buildActivity(AllRemoteDeviceActivity.class,
                new Intent(ctx, AllRemoteDeviceActivity.class).putExtra("DID", HUB_ID).putExtra("IP", HUB_IP).putExtra("DeviceItem", item)).setup();
        assertTrue(await(() -> RequestHelper.getInstance().isLocalConnected()));
        RequestHelper.getInstance().releaseSocket(); // the link drops
        assertTrue(await(() -> !RequestHelper.getInstance().isLocalConnected()));
        Activity[] screens = {confCtl.get(), roomCtl.get()};
        int[] tiles = {1, 0}; // the configure screen's first tile adds
        for (int i = 0; i < screens.length; i++) {
            ShadowToast.reset();
            GridView grid = screens[i].findViewById(R.id.GridView2);
            grid.performItemClick(child(grid, tiles[i]), tiles[i], tiles[i]);
            assertTrue(await(() -> ctx.getString(R.string.remind_offline).equals(ShadowToast.getTextOfLatestToast())));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(screens[i]).getNextStartedActivity());
        }
        confCtl.pause().stop().destroy();
        roomCtl.pause().stop().destroy();
    }

    // A TV remote: a key, the number pad, the extra keys, reset all.
    @Test
    public void television() throws Exception {
        TelevisionRemote tv = addRemote(1, TelevisionRemote.class).get();
        learnSendDelete(tv, R.id.tv_switch, R.drawable.tv_switch, R.drawable.tv_switch3);
        tv.findViewById(R.id.num_key).performClick();
        GridView pad = popupGrid();
        learn(() -> pad.performItemClick(null, 9, 9));
        DeviceItem star = key(table(tv), "number9");
        assertEquals("*", star.getName());
        pad.performItemClick(null, 9, 9);
        sent(star.getIr_data());

        tv.findViewById(R.id.more).performClick();
        GridView more = popupGrid();
        learn(() -> more.performItemClick(null, 0, 0));
        ok(); // the new key's name
        more.performItemClick(null, 0, 0);
        sent(key(table(tv), "more0").getIr_data());
        String code = key(table(tv), "more0").getIr_data();
        studyMenu(more, 0).findViewById(R.id.tv_changename).performClick(); // renamed, the key keeps its code
        rename("Input");
        assertEquals("Input", key(table(tv), "more0").getName());
        assertEquals(code, key(table(tv), "more0").getIr_data());
        tv.remove(null);
        ok();
        assertTrue(RemoteDeviceManager.queryAllRemoteKey(ctx, table(tv)).isEmpty());
    }

    // An audio remote: a key, an extra key of its window, reset all.
    @Test
    public void audio() throws Exception {
        AudioRemote audio = addRemote(2, AudioRemote.class).get();
        learnSendDelete(audio, R.id.audio_switch, R.drawable.tv_switch, R.drawable.tv_switch3);
        audio.findViewById(R.id.audio_more).performClick();
        GridView window = popupGrid();
        learn(() -> window.performItemClick(null, 3, 3));
        ok(); // the new key's name
        window.performItemClick(null, 3, 3);
        sent(key(table(audio), "window3").getIr_data());
        String code = key(table(audio), "window3").getIr_data();
        studyMenu(window, 3).findViewById(R.id.tv_changename).performClick(); // renamed, the key keeps its code
        rename("Tuner");
        assertEquals("Tuner", key(table(audio), "window3").getName());
        assertEquals(code, key(table(audio), "window3").getIr_data());
        audio.remove(null);
        ok();
        assertTrue(RemoteDeviceManager.queryAllRemoteKey(ctx, table(audio)).isEmpty());
    }

    @Test
    public void miBox() throws Exception {
        MiBoxRemote box = addRemote(3, MiBoxRemote.class).get();
        learnSendDelete(box, R.id.center_key, R.drawable.center_key, R.drawable.center_key3);
        learnAndReset(box, R.id.center_key, () -> box.remove(null));
        box.findViewById(R.id.center_key).performLongClick(); // an unlearned key asks before it learns
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof MyDialog && d.isShowing()));
        learn(RemoteJobsTest::ok);
        assertNotNull(code(table(box), R.id.center_key));
    }

    @Test
    public void appleTv() throws Exception {
        AppleTVRemote apple = addRemote(4, AppleTVRemote.class).get();
        learnSendDelete(apple, R.id.suspend_apple, R.drawable.suspend_apple, R.drawable.suspend_apple3);
        learnAndReset(apple, R.id.suspend_apple, () -> apple.remove(null));
    }

    // An air conditioner: a key; an extra key learned, then given a mode and template; reset all.
    @Test
    public void airConditionerKeyByModeAndTemplate() throws Exception {
        ActivityController<AirConditionerRemote> acCtl = addRemote(0, AirConditionerRemote.class);
        AirConditionerRemote ac = acCtl.get();
        learnSendDelete(ac, R.id.button_on, R.drawable.button_on, R.drawable.button_on3);
        ac.findViewById(R.id.add).performClick();
        assertTrue(await(() -> shadowOf(ac).peekNextStartedActivity() != null));
        Intent pick = started(ac, AirConditionStudyMoreActivity.class);
        acCtl.pause().stop();
        AirConditionStudyMoreActivity more = Robolectric.buildActivity(AirConditionStudyMoreActivity.class, pick).setup().get();
        more.findViewById(R.id.rly_choose_model).performClick();
        ((ListView) more.findViewById(R.id.lv_model)).performItemClick(null, 1, 1);
        more.findViewById(R.id.rly_choose_template).performClick();
        ((ListView) more.findViewById(R.id.lv_template)).performItemClick(null, 11, 11);
        more.findViewById(R.id.tv_save).performClick();
        shadowOf(ac).receiveResult(pick, Activity.RESULT_OK, shadowOf(more).getResultIntent());
        acCtl.restart().resume();
        DeviceItem heating = key(table(ac), "More");
        assertEquals("heating12", heating.getName());
        GridView extra = ac.findViewById(R.id.gv_more);
        extra.performItemClick(child(extra, 0), 0, 0);
        sent(heating.getIr_data());
        View on = ac.findViewById(R.id.button_on); // after a tap on the extra key, a fixed key learned from its long press
        on.performLongClick();
        learn(RemoteJobsTest::ok);
        assertNotNull(code(table(ac), R.id.button_on));
        assertEquals(heating.getIr_data(), key(table(ac), "More").getIr_data());
        on.performLongClick(); // and deleted
        ok();
        long starts = logged("\"app_cmd\":\"1\","), cancels = logged("\"app_cmd\":\"2\",");
        ac.findViewById(R.id.add).performClick(); // add, its learning cancelled; then the extra key learned again from its menu
        assertTrue(await(() -> logged("\"app_cmd\":\"1\",") > starts));
        ShadowDialog.getLatestDialog().findViewById(R.id.RemoteLearning_cancel).performClick();
        assertTrue(await(() -> logged("\"app_cmd\":\"2\",") > cancels));
        Thread.sleep(3500); // the cancelled learn's polls (one each 3 s) end
        studyMenu(extra, 0).findViewById(R.id.tv_process).performClick(); // its code cleared
        learn(() -> studyMenu(extra, 0).findViewById(R.id.tv_process).performClick());
        assertNull(shadowOf(ac).getNextStartedActivity());
        assertNotEquals(heating.getIr_data(), key(table(ac), "More").getIr_data());
        ac.remove(null); // the extra key alone
        ok();
        assertTrue(RemoteDeviceManager.queryAllRemoteKey(ctx, table(ac)).isEmpty());
    }

    // A custom remote: a key from the template library, learned, sent, cleared, deleted.
    @Test
    public void customKeyFromTemplateLibrary() throws Exception {
        ActivityController<CustomerRemote> customCtl = addRemote(5, CustomerRemote.class);
        CustomerRemote custom = customCtl.get();
        GridView keys = custom.findViewById(R.id.gv_key);
        addKey(custom, keys, 11, "Mute"); // the add tile, then the mute template

        View mute = child(keys, 1);
        assertEquals("Mute", ((TextView) mute.findViewById(R.id.tv_key_name)).getText().toString());
        learn(() -> keys.performItemClick(mute, 1, 1));
        CustomKeyBean learned = CustomKeySqliteManager.queryAllCustomKey(ctx, table(custom)).get(1);
        assertTrue(learned.isLearn());
        assertEquals(R.drawable.mute1, background(child(keys, 1).findViewById(R.id.iv_key)));
        keys.performItemClick(child(keys, 1), 1, 1);
        sent(learned.getIr_data());
        custom.remove(null);
        ok();
        assertFalse(CustomKeySqliteManager.queryAllCustomKey(ctx, table(custom)).get(1).isLearn());
        assertTrue(child(keys, 1).performLongClick());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_delete).performClick();
        assertEquals(1, CustomKeySqliteManager.queryAllCustomKey(ctx, table(custom)).size());
    }

    // A key added from the add tile with a template of the library and a name.
    private static void addKey(CustomerRemote custom, GridView keys, int template, String name) throws Exception {
        keys.performItemClick(child(keys, 0), 0, 0); // the add tile
        Intent save = started(custom, SaveCustomKeyActivity.class);
        SaveCustomKeyActivity form = Robolectric.buildActivity(SaveCustomKeyActivity.class, save).setup().get();
        form.findViewById(R.id.rly_choose_template).performClick();
        Intent lib = started(form, TemplateLibActivity.class);
        TemplateLibActivity templates = Robolectric.buildActivity(TemplateLibActivity.class, lib).setup().get();
        ((GridView) templates.findViewById(R.id.gv_drawables)).performItemClick(null, template, template);
        shadowOf(form).receiveResult(lib, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        ((EditText) form.findViewById(R.id.edt_name)).setText(name);
        form.findViewById(R.id.tv_save).performClick();
        shadowOf(custom).receiveResult(save, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    // A custom RF key: learning from its menu, cancelled, and learning from a tap, left: each cancel is an RF cancel.
    @Test
    public void customRfKeyLearningCancelled() throws Exception {
        ActivityController<CustomerRemote> customCtl = addRemote(5, CustomerRemote.class);
        CustomerRemote custom = customCtl.get();
        GridView keys = custom.findViewById(R.id.gv_key);
        addKey(custom, keys, 18, "Gate"); // an RF template
        assertTrue(CustomKeySqliteManager.queryAllCustomKey(ctx, table(custom)).get(1).isRF());

        String rfStart = "\"app_cmd\":\"1\",\"imei\":\"" + HUB_ID + "\",\"SubDev\":\"11\"";
        String rfCancel = "\"app_cmd\":\"2\",\"imei\":\"" + HUB_ID + "\",\"SubDev\":\"11\"";
        long starts = logged(rfStart), cancels = logged(rfCancel);
        assertTrue(child(keys, 1).performLongClick());
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        popup.findViewById(R.id.tv_process).performClick(); // learn
        assertTrue(await(() -> logged(rfStart) > starts));
        ShadowDialog.getLatestDialog().findViewById(R.id.RemoteLearning_cancel).performClick();
        assertTrue(await(() -> logged(rfCancel) > cancels));
        Thread.sleep(3500); // the cancelled learn's polls (one each 3 s) end
        keys.performItemClick(child(keys, 1), 1, 1); // learn
        assertTrue(await(() -> logged(rfStart) > starts + 1));
        customCtl.pause().stop();
        assertTrue(await(() -> logged(rfCancel) > cancels + 1));
    }

    // A learn that the hub never answers ends after 60 s with the time-out message.
    @Test
    public void learnTimesOut() throws Exception {
        AppleTVRemote apple = addRemote(4, AppleTVRemote.class).get();
        String start = "\"app_cmd\":\"1\",", cancel = "\"app_cmd\":\"2\",";
        long starts = logged(start), cancels = logged(cancel);
        apple.findViewById(R.id.up_apple).performClick();
        Dialog learning = ShadowDialog.getLatestDialog();
        assertTrue(learning.isShowing() && await(() -> logged(start) > starts));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the hub's answer takes 2 s
        assertFalse(learning.isShowing());
        assertTrue(await(() -> logged(cancel) > cancels)); // the hub drops the learn
        assertEquals(ctx.getString(R.string.remind_learnOverTime), ShadowToast.getTextOfLatestToast());
        assertNull(code(table(apple), R.id.up_apple));
    }
}
