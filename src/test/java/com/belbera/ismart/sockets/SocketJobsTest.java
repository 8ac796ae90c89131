/*
 * Exercises the socket workflows end to end: the Devices List socket grid, the socket's control
 * screen, and its timer, delay, energy, settings, key and voice sub-screens, all against the live
 * device and cloud named in TestHost. Robolectric only records the activities an app launches.
 * Each test therefore takes the recorded Intent and builds that activity itself through start,
 * which also keeps the controller so tearDown can close it. Time advances in two ways: idle moves
 * only the main looper's clock, while pass also sleeps for real, so the SDK's network timeouts do
 * not fire before replies can arrive. Several tests put device-side state back through device at
 * their end, because that state outlives the test.
 */
package com.belbera.ismart.sockets;

import static com.telbevan.telbevan.TestHost.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.belbera.ismart.NLPullRefreshView;
import com.belbera.ismart.R;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.constant.RequestParamsHelper;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.dao.DeviceAdapter;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_socket.*;
import com.telbevan.telbevan.TestHost;
import com.telbevan.telbevan.helper.DeviceProbeHelper;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.telbevan.telbevan.util.JsonBuilder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/** The socket jobs against the device stand-in, from the Devices List on (testhost via isolated.sh). */
@RunWith(RobolectricTestRunner.class)
public class SocketJobsTest {
    private Context ctx;
    /**
     * Every controller a test builds is kept here, so tearDown can pause, stop and destroy each
     * one.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * The socket screen's controller, set by openSocket. Tests use it to drive the screen's
     * lifecycle or deliver new intents to it.
     */
    private ActivityController<SocketActivity> socketScreen;
    /**
     * The WiFiSmart activity whose started intents the list tests inspect.
     */
    private WiFiSmart home;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        ctx = RuntimeEnvironment.getApplication();
        // as RemoteInputConfig saves a socket
        RemoteDeviceManager.addallDevices(ctx, TestHost.SOCKET_ID, "socket");
        // The socket is named "Lamp", uses the TestHost key and sits in Home/Hall. The grid has
        // this one socket unless a test adds another.
        SocketDeviceManager.addSocketDevices(ctx, TestHost.SOCKET_ID, "Lamp", TestHost.SOCKET_KEY, "Home", "Hall");
    }

    @After
    public void tearDown() {
        // The activities are closed first, so their screens are gone before the probe and the
        // shared socket are stopped.
        for (ActivityController<?> c : opened) c.pause().stop().destroy();
        DeviceProbeHelper.getInstance().stopProbe();
        RequestHelper.getInstance().releaseSocket();
        idle(4100); // the SDK's own timeout frees its send queue if a reply is still out
    }

    /** Sets the device back through the cloud (the state outlives the test). */
    private static void device(LinkedHashMap<String, Object> command) throws Exception {
        // A one-element array lets the anonymous callback pass its reply out, since the callback
        // can capture only effectively final locals.
        JSONObject[] reply = new JSONObject[1];
        RequestHelper.getInstance().requestRemoteData(TestHost.CLOUD, new JsonBuilder(command).toString(), new ResponseCallBack() {
            public void onSuccess(int flag, JSONObject data) {
                reply[0] = data;
            }

            // A failure leaves reply[0] null, so the assertion below cannot pass.
            public void onFailed(Exception e) {
            }
        });
        assertTrue(await(() -> reply[0] != null));
    }

    private static void idle(long ms) {
        // Advances only the looper's clock; no real time goes by.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Lets ms go by on the phone's clock no faster than real time, so the SDK's timeouts don't fire early. */
    private static void pass(long ms) throws InterruptedException {
        // Works in 50 ms steps. For example, pass(120) sleeps 50, 50 and 50 ms and advances the
        // looper 50, 50 and 20 ms, so looper time never runs ahead of the real time spent.
        for (long left = ms; left > 0; left -= 50) {
            Thread.sleep(50);
            idle(Math.min(50, left));
        }
    }

    /** The view showing text (a button of a layout, by its label). */
    private static View find(View v, String text) {
        // The search is depth-first, and the first TextView in child order with that exact text
        // wins. Buttons are TextViews, so they match by their label. Returns null when nothing
        // matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    private static void click(Activity a, int label) {
        // If the label is not on screen, find returns null and the click throws, which fails the
        // test.
        find(a.getWindow().getDecorView(), a.getString(label)).performClick();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        // Fails with a message if the screen started nothing, and checks that the intent names the
        // expected class before building from it.
        assertNotNull("nothing started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c;
    }

    private static int background(View v) {
        // Backgrounds are compared by the resource they were created from, for example
        // socket_image_on versus socket_image_off.
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /** The app as it starts, then Devices List -> Socket: the socket grid once the probe has found the socket online. */
    private GridView socketList() throws Exception {
        ActivityController<WiFiSmart> c = Robolectric.buildActivity(WiFiSmart.class).setup();
        opened.add(c);
        home = c.get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The activity's handler is called directly with the menu item, bypassing the drawer view.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.devices));
        // idle(0) runs the work already posted, which commits the new fragment, without advancing
        // the clock.
        idle(0);
        ((GridView) home.findViewById(R.id.GridView)).getChildAt(5).findViewById(R.id.gridview_img).performClick();
        idle(0);
        GridView sockets = home.findViewById(R.id.GridView);
        // The tile turns to socket_image_on only after the probe has found the socket, so the test
        // waits for that.
        assertTrue(await(() -> background(sockets.getChildAt(0).findViewById(R.id.gridview_img)) == R.drawable.socket_image_on));
        return sockets;
    }

    /** The socket's screen, opened from the list, once its first status has come. */
    private SocketActivity openSocket() throws Exception {
        View tile = socketList().getChildAt(0).findViewById(R.id.gridview_img);
        Intent[] open = new Intent[1];
        assertTrue(await(() -> { // online on the LAN at once; the cloud's address comes a moment later
            tile.performClick();
            // getNextStartedActivity consumes what each click queued, so the intent kept is the
            // one from the latest click.
            open[0] = shadowOf(home).getNextStartedActivity();
            return open[0].getStringExtra("path") != null;
        }));
        socketScreen = start(SocketActivity.class, open[0]);
        SocketActivity socket = socketScreen.get();
        pass(3100); // the status is asked for every 3 s
        TextView power = socket.findViewById(R.id.text_power);
        // An empty power field means no status reply has been shown yet.
        assertTrue(await(() -> power.getText().length() > 0));
        return socket;
    }

    @Test
    public void listShowsStateAndOpensOnlyOnlineSockets() throws Exception {
        // A second socket that is never found online gives tile 1, which is compared with the
        // online tile 0.
        RemoteDeviceManager.addallDevices(ctx, "HD1-1-000009", "socket");
        SocketDeviceManager.addSocketDevices(ctx, "HD1-1-000009", "Fan", "111111", "Home", "Hall");
        GridView sockets = socketList();
        assertEquals(R.drawable.socket_image_off, background(sockets.getChildAt(1).findViewById(R.id.gridview_img)));
        sockets.getChildAt(1).findViewById(R.id.gridview_img).performClick();
        assertEquals(ctx.getString(R.string.remind_offline), ShadowToast.getTextOfLatestToast());
        // An offline tile only shows the toast; no activity is started.
        assertNull(shadowOf(home).getNextStartedActivity());
        sockets.getChildAt(0).findViewById(R.id.gridview_img).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SocketActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TestHost.SOCKET_ID, open.getStringExtra("did"));
    }

    private static void ok() {
        // Presses the positive button of the newest dialog, then drains the looper so the work its
        // handler posted has run before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void longPressRenamesThenDeletesASocket() throws Exception {
        GridView sockets = socketList();
        sockets.getChildAt(0).findViewById(R.id.gridview_img).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // rename
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Desk");
        // The rename is checked both in storage and on the tile that is still on screen, so the
        // grid updates without being reopened.
        ok();
        assertEquals("Desk", SocketDeviceManager.queryDeviceName(ctx, TestHost.SOCKET_ID));
        assertEquals("Desk", ((TextView) sockets.getChildAt(0).findViewById(R.id.gridview_text)).getText().toString());
        sockets.getChildAt(0).findViewById(R.id.gridview_img).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete
        ok();
        // Deleting removes the stored key as well as the tile.
        assertNull(SocketDeviceManager.queryDeviceCode(ctx, TestHost.SOCKET_ID));
        assertEquals(0, sockets.getCount());
    }

    /** A pull down the grid from its top, far enough to refresh. */
    private static void pull(NLPullRefreshView refresh) {
        // Press at y=1, then move and release at y=h, a drag as long as the view itself. Event
        // times of 0, 10 and 20 ms keep the three events in order.
        int h = refresh.getHeight();
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 1, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, h, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, h, 0));
    }

    // Devices List and Configure Devices, the socket and the air conditioner lists: Back before a
    // refresh has ended.
    @Test
    public void backBeforeARefreshEnds() throws Exception {
        ActivityController<WiFiSmart> c = Robolectric.buildActivity(WiFiSmart.class).setup();
        opened.add(c);
        home = c.get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Two drawer entries times tiles 5 and 2 give four list screens. Each pass selects its
        // drawer entry again, so it starts from that entry's grid.
        for (int drawer : new int[] {R.id.devices, R.id.configuredevice}) {
            for (int tile : new int[] {5, 2}) {
                home.onNavigationItemSelected(nav.getMenu().findItem(drawer));
                idle(0);
                ((GridView) home.findViewById(R.id.GridView)).getChildAt(tile).findViewById(R.id.gridview_img).performClick();
                idle(0);
                NLPullRefreshView refresh = home.findViewById(R.id.refreshRoot);
                pull(refresh);
                // The header text proves the refresh has begun before Back is pressed.
                assertEquals("Refreshing\u2026", ((TextView) refresh.getChildAt(0)).getText().toString());
                home.onBackPressed();
                // 3100 ms of looper time lets any refresh work still scheduled run after the list
                // has been left.
                idle(3100);
                // The refresh view is gone, so Back really left the list.
                assertNull(home.findViewById(R.id.refreshRoot));
            }
        }
    }

    @Test
    public void switchOnAndOffFollowsTheDevice() throws Exception {
        SocketActivity socket = openSocket();
        View control = socket.findViewById(R.id.device_control);
        TextView power = socket.findViewById(R.id.text_power);
        // The starting state is read, not assumed, so the test works whether the socket was left
        // on or off. On shows 60.0 and off shows 0.0.
        boolean on = background(control) == R.drawable.device_on;
        assertEquals(on ? "60.0" : "0.0", power.getText().toString());
        for (int i = 0; i < 2; i++) {
            on = !on;
            control.performClick();
            // 100 ms after the click the control already shows the new state, before any status
            // reply confirms it.
            pass(100);
            assertEquals(on ? R.drawable.device_on : R.drawable.device_off, background(control));
            pass(3100); // the next status tells what the device did
            String watts = on ? "60.0" : "0.0";
            // watts is a new final local on each pass, so the lambda can capture it.
            assertTrue(await(() -> watts.equals(power.getText().toString())));
            assertEquals(on ? R.drawable.device_on : R.drawable.device_off, background(control));
        }
    }

    @Test
    public void statusFollowsTheDeviceAgainAfterHomeAndBack() throws Exception {
        SocketActivity socket = openSocket();
        TextView power = socket.findViewById(R.id.text_power);
        boolean on = "60.0".equals(power.getText().toString());
        // The home-key broadcast followed by pause and stop acts out pressing Home on the socket
        // screen.
        socket.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        socketScreen.pause().stop();
        idle(0);
        socketScreen.restart().resume();
        // With the screen resumed, the socket is flipped through the cloud, not from the screen.
        // Only a status request made after the resume can show the change.
        device(RequestParamsHelper.controlSwitch(TestHost.SOCKET_ID, "00", on ? "0" : "1", "0"));
        pass(3100);
        String watts = on ? "0.0" : "60.0";
        assertTrue(await(() -> watts.equals(power.getText().toString())));
    }

    /** What the screen started, once it has (the socket screen starts its sub-screens from a thread). */
    private static Intent started(Activity a) throws Exception {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait, since
        // getNextStartedActivity consumes it.
        assertTrue(await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null));
        return next[0];
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    private static void result(Activity from, Activity to, Intent request) {
        // Only a screen that is finishing has a final result code and intent to hand back.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String[] row(ListView list, int i) {
        // Each row is built fresh from the adapter, so rows can be read whether or not the list
        // laid them out. It yields time, days and toggle as strings, for example {"07:05", "Mon
        // Wed ", "true"}.
        View v = list.getAdapter().getView(i, null, list);
        return new String[]{((TextView) v.findViewById(R.id.selectTime)).getText().toString(),
                ((TextView) v.findViewById(R.id.selectWeek)).getText().toString(),
                String.valueOf(((ToggleButton) v.findViewById(R.id.tog_btn)).isChecked())};
    }

    /**
     * The timer screen over the list: the list stops, and on return gets the result and asks the
     * device again. Returns what the screen showed at first: hour:minute, the days ticked, on/off.
     */
    private String setTimer(ActivityController<TimingActivity> list, Intent request, int h, int m, boolean on, int... days) throws Exception {
        // The list is paused and stopped, as it would be under the timer screen, so returning to
        // it runs restart and resume.
        list.pause().stop();
        TimingSetting set = start(TimingSetting.class, request).get();
        TimePicker picker = set.findViewById(R.id.timePicker1);
        int[] boxes = {R.id.Sunday, R.id.Monday, R.id.Tuesday, R.id.Wednesday, R.id.Thursday, R.id.Friday, R.id.Saturday};
        // The screen's starting state is recorded before anything is changed. For example, "7:5 1
        // 3 true" means 07:05 on days 1 and 3 with the switch on. Hour and minute are not padded.
        StringBuilder shown = new StringBuilder(picker.getCurrentHour() + ":" + picker.getCurrentMinute());
        for (int d = 0; d < 7; d++) if (((CheckBox) set.findViewById(boxes[d])).isChecked()) shown.append(" ").append(d);
        shown.append(" ").append(((ToggleButton) set.findViewById(R.id.TogBtn)).isChecked());
        picker.setCurrentHour(h);
        picker.setCurrentMinute(m);
        ((ToggleButton) set.findViewById(R.id.TogBtn)).setChecked(on);
        // Every day is cleared before the requested ones are ticked, so the timer holds exactly
        // the days given.
        for (int d = 0; d < 7; d++) ((CheckBox) set.findViewById(boxes[d])).setChecked(false);
        for (int d : days) ((CheckBox) set.findViewById(boxes[d])).setChecked(true);
        click(set, R.string.shell_save);
        assertTrue(await(set::isFinishing));
        // The result is delivered between restart and resume, the platform's order, in which
        // onActivityResult runs before onResume.
        list.restart();
        result(set, list.get(), request);
        list.resume();
        pass(300); // the list is asked for again
        return shown.toString();
    }

    @Test
    public void timersAddEditDeleteAndTheNextTimerShows() throws Exception {
        SocketActivity socket = openSocket();
        click(socket, R.string.shell_timer);
        ActivityController<TimingActivity> timingScreen = start(TimingActivity.class, started(socket));
        TimingActivity timing = timingScreen.get();
        ListView list = timing.findViewById(R.id.timinglist);
        // Gives the list's first load time to finish before a timer is added.
        pass(500);
        click(timing, R.string.add_timing);
        // Days are indices into boxes, with 0 for Sunday, so 1 and 3 are Monday and Wednesday and
        // show as "Mon Wed ".
        setTimer(timingScreen, shadowOf(timing).getNextStartedActivity(), 7, 5, true, 1, 3);
        assertArrayEquals(new String[]{"07:05", "Mon Wed ", "true"}, row(list, 0));

        list.performItemClick(null, 0, 0); // edit
        Intent edit = shadowOf(timing).getNextStartedActivity();
        // The edit intent carries the timer as hour-minute-days, here "07-05-1-3".
        assertEquals("07-05-1-3", edit.getStringExtra("time"));
        assertEquals("7:5 1 3 true", setTimer(timingScreen, edit, 8, 30, false, 3));
        // Editing replaces the timer instead of adding a second one.
        assertEquals(1, list.getAdapter().getCount());
        assertArrayEquals(new String[]{"08:30", "Wed ", "false"}, row(list, 0));

        pass(3100); // back on the socket's screen, the next status names the timer
        TextView next = socket.findViewById(R.id.text_time);
        assertTrue(await(() -> "08:30".equals(next.getText().toString())));
        // The timer turns the switch off, so the label reads time_to_off.
        assertEquals(ctx.getString(R.string.time_to_off), ((TextView) socket.findViewById(R.id.time_to_onOff)).getText().toString());

        // The long press is sent through the listener at position 0, and the dialog then confirms
        // it.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0); // delete
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 0));
        pass(3100);
        // With no timer left, the next status clears the next-timer text.
        assertTrue(await(() -> next.getText().length() == 0));
    }

    @Test
    public void aTimerThatCannotBeSavedSaysSo() throws Exception {
        SocketActivity socket = openSocket();
        click(socket, R.string.shell_timer);
        TimingActivity timing = start(TimingActivity.class, started(socket)).get();
        pass(500);
        click(timing, R.string.add_timing);
        TimingSetting set = start(TimingSetting.class, shadowOf(timing).getNextStartedActivity()).get();
        RequestHelper.getInstance().releaseSocket(); // the phone loses the socket and its cloud
        Constant.DEVICE_IP = null;
        Constant.PATH1 = "http://10.77.0.2:6009";
        click(set, R.string.shell_save);
        // The failed save shows the network-busy toast. The latest dialog is no longer showing,
        // and the timer screen stays open.
        assertTrue(await(() -> ctx.getString(R.string.remind_networkBusy).equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(set.isFinishing());
    }

    @Test
    public void delayCountsDown() throws Exception {
        SocketActivity socket = openSocket();
        click(socket, R.string.shell_delay);
        // The delay screen is taken straight from getNextStartedActivity; it does not need
        // started.
        SocketDelayTimingActivity delay = start(SocketDelayTimingActivity.class, shadowOf(socket).getNextStartedActivity()).get();
        ((ToggleButton) delay.findViewById(R.id.delay_on)).setChecked(true);
        ((TimePicker) delay.findViewById(R.id.delay_picker)).setCurrentMinute(2);
        // Saving with the switch on and 2 minutes sends 120 seconds back in DelayTime.
        click(delay, R.string.delay_save);
        Intent back = started(delay);
        assertEquals(120, back.getIntExtra("DelayTime", 0));
        // The delay screen answers by starting the socket screen again, so its intent is delivered
        // to the live screen through newIntent.
        socketScreen.newIntent(back);
        idle(0);
        TextView countdown = socket.findViewById(R.id.count_down);
        // At first the countdown shows the 00:02:00 that was set locally.
        assertTrue(countdown.getText().toString().endsWith(" 00:02:00"));
        pass(3100); // the device's own count, from the status
        // After one status poll, the device's own count, 00:01:5x, replaces it.
        assertTrue(await(() -> countdown.getText().toString().matches("On in 00:01:5\\d")));
        // The delay is cleared on the device so later tests start without one.
        device(RequestParamsHelper.delaySetting(TestHost.SOCKET_ID, "00", "0", "0"));
    }

    @Test
    public void energyUsageShowsPowerAndEnergy() throws Exception {
        SocketActivity socket = openSocket();
        click(socket, R.string.shell_energy);
        PowerActivity power = start(PowerActivity.class, started(socket)).get();
        // Current power is one decimal followed by " W", for example "60.0 W".
        assertTrue(((TextView) power.findViewById(R.id.power_current)).getText().toString().matches("\\d+\\.\\d W"));
        GridView grid = power.findViewById(R.id.power_grid);
        // The first two grid cells fill in with kWh values only after the energy replies arrive,
        // so the test waits.
        assertTrue(await(() -> {
            for (int i = 0; i < 2; i++) {
                TextView t = grid.getAdapter().getView(i, null, grid).findViewById(R.id.gridview_text);
                if (!t.getText().toString().endsWith(" kWh")) return false;
            }
            return true;
        }));
    }

    @Test
    public void settingsRenameVersionUpdateAndChangeKey() throws Exception {
        SocketActivity socket = openSocket();
        click(socket, R.string.shell_settings);
        Intent open = started(socket);
        assertEquals("1.0.1", open.getStringExtra("Ver")); // from the socket's status
        SocketSetting setting = start(SocketSetting.class, open).get();
        TextView version = setting.findViewById(R.id.version);
        assertEquals("1.0.1", version.getText().toString());
        assertEquals(TestHost.SOCKET_ID, ((TextView) setting.findViewById(R.id.SocketDid)).getText().toString());

        EditText name = setting.findViewById(R.id.SocketName);
        name.performClick();
        name.setText("Desk lamp");
        click(setting, R.string.shell_save);
        assertEquals("Desk lamp", SocketDeviceManager.queryDeviceName(ctx, TestHost.SOCKET_ID));
        // Saving stores the name and starts a screen that carries it in the name extra.
        assertEquals("Desk lamp", shadowOf(setting).getNextStartedActivity().getStringExtra("name"));

        // The dialog shown before the update is kept, so the wait can tell when a new dialog has
        // appeared.
        android.app.Dialog busy = ShadowAlertDialog.getLatestAlertDialog();
        click(setting, R.string.update_lastest_ver);
        assertTrue(await(() -> ShadowAlertDialog.getLatestAlertDialog() != busy));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(500);
        // The last controller in opened is the settings screen at this point. Pausing and resuming
        // it asks for the version again.
        opened.get(opened.size() - 1).pause().resume(); // the version is asked for again on resume
        // The version moves from 1.0.1 to 1.0.2 after the update.
        assertTrue(await(() -> "1.0.2".equals(version.getText().toString())));

        setting.findViewById(R.id.change_key).performClick();
        Intent ask = shadowOf(setting).getNextStartedActivityForResult().intent;
        ChangeKey change = start(ChangeKey.class, ask).get();
        ((EditText) change.findViewById(R.id.OldKey)).setText("000000");
        ((EditText) change.findViewById(R.id.NewKey)).setText("246810");
        ((EditText) change.findViewById(R.id.ConfirmKey)).setText("246810");
        click(change, R.string.shell_save);
        // An old key of the right length that does not match is refused with a toast.
        assertEquals(ctx.getString(R.string.remind_oldPSWInputErr), ShadowToast.getTextOfLatestToast());
        ((EditText) change.findViewById(R.id.OldKey)).setText(TestHost.SOCKET_KEY);
        click(change, R.string.shell_save);
        assertTrue(await(change::isFinishing));
        assertEquals(ctx.getString(R.string.remind_PSWModifyOK), ShadowToast.getTextOfLatestToast());
        // The new key is stored locally and returned in the code extra of the result.
        assertEquals("246810", SocketDeviceManager.queryDeviceCode(ctx, TestHost.SOCKET_ID));
        assertEquals("246810", shadowOf(change).getResultIntent().getStringExtra("code"));
        // The device's key is changed back so later tests can still use TestHost.SOCKET_KEY.
        device(RequestParamsHelper.modifyKey(TestHost.SOCKET_ID, "246810", TestHost.SOCKET_KEY));
    }

    @Test
    public void voiceCommandIsStored() throws Exception {
        SocketActivity socket = openSocket();
        // A long press on the switch starts speech recognition. The loop expects a new request
        // after each answered one, four in all.
        socket.findViewById(R.id.device_control).performLongClick();
        for (int i = 0; i < 4; i++) {
            Intent ask = shadowOf(socket).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
            Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("lamp on")));
            shadowOf(socket).receiveResult(ask, Activity.RESULT_OK, said);
        }
        try (Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(
                "select voicecommand from HD11000001 where serial_number = ?", new String[]{TestHost.SOCKET_ID})) {
            assertTrue(c.moveToFirst());
            // The four phrases are joined, each followed by a comma.
            assertEquals("lamp on,lamp on,lamp on,lamp on,", c.getString(0));
        }
        socket.findViewById(R.id.device_control).performLongClick(); // a second command replaces the first
        for (int i = 0; i < 4; i++) {
            Intent said = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("lamp off")));
            shadowOf(socket).receiveResult(shadowOf(socket).getNextStartedActivityForResult().intent, Activity.RESULT_OK, said);
        }
        try (Cursor c = DatabaseHelper.getInstance(ctx).getReadableDatabase().rawQuery(
                "select voicecommand from HD11000001 where serial_number = ?", new String[]{TestHost.SOCKET_ID})) {
            assertTrue(c.moveToFirst());
            assertEquals("lamp off,lamp off,lamp off,lamp off,", c.getString(0));
        }
    }

    @Test
    public void timerRowsReadTheDevicesTimeAndDays() {
        // The second value of each DeviceItem is hour-minute-days. "8-30" has no days and reads
        // Once. "21-00-6-0" ticks Saturday and Sunday and is shown Sunday first.
        // "06-15-0-1-2-3-4-5-6" ticks all seven days and reads Every day. A one-digit hour is
        // padded to two digits.
        List<DeviceItem> timers = new ArrayList<>(List.of(new DeviceItem("1", "8-30", "0", "1"),
                new DeviceItem("0", "21-00-6-0", "1", "1"), new DeviceItem("01", "06-15-0-1-2-3-4-5-6", "2", "1")));
        ListView list = new ListView(ctx);
        list.setAdapter(new DeviceAdapter(ctx, timers, DeviceAdapter.TIMING)); // as TimingActivity shows them
        assertArrayEquals(new String[]{"08:30", "Once", "true"}, row(list, 0));
        assertArrayEquals(new String[]{"21:00", "Sun Sat ", "false"}, row(list, 1));
        assertArrayEquals(new String[]{"06:15", "Every day", "true"}, row(list, 2));
    }

    @Test
    public void atMostTenTimersAndANewOneTakesTheFirstFreeNumber() throws Exception {
        for (int n = 0; n < 10; n++) {
            // Ten timers, numbers 0 to 9 at 00:00 through 09:00, are written straight to the
            // device, so the list opens full.
            device(RequestParamsHelper.sendMission(TestHost.SOCKET_ID, "00", "1", "" + n, "0", "1", "0" + n + "-00-0"));
        }
        Constant.DEVICE_IP = null; // a socket the list saw only through the cloud
        Constant.PATH1 = TestHost.CLOUD;
        TimingActivity timing = start(TimingActivity.class, new Intent(ctx, TimingActivity.class)
                .putExtra("Did", TestHost.SOCKET_ID).putExtra("subDev", "00")).get();
        ListView list = timing.findViewById(R.id.timinglist);
        // The ten timers reach the list through the cloud.
        assertTrue(await(() -> list.getAdapter().getCount() == 10));
        click(timing, R.string.add_timing);
        // With ten timers, adding is refused with a toast and no activity starts.
        assertEquals(ctx.getString(R.string.task_timing_delay), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(timing).getNextStartedActivity());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3); // 03:00, timer 3
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(await(() -> list.getAdapter().getCount() == 9));
        click(timing, R.string.add_timing);
        // After timer 3 is deleted, the next add is offered number 3, the lowest free one, not 10.
        assertEquals(3, shadowOf(timing).getNextStartedActivity().getIntExtra("num", -1));
        for (int n = 0; n < 10; n++) {
            // Every number is sent again with command "2" and an empty time, putting the device's
            // timers back for later tests.
            device(RequestParamsHelper.sendMission(TestHost.SOCKET_ID, "00", "2", "" + n, "0", "", ""));
        }
    }

    @Test
    public void keysHaveSixCharactersAndTheNewOneTwice() {
        ChangeKey change = start(ChangeKey.class, new Intent(ctx, ChangeKey.class).putExtra("FromActivity", "SocketActivity")
                .putExtra("code", TestHost.SOCKET_KEY).putExtra("did", TestHost.SOCKET_ID)).get();
        // Each row is old, new and confirm. A five-character old key, a seven-character new key or
        // a five-character confirmation each get the length toast. Six-character keys that differ
        // get the mismatch toast.
        String[][] tries = {{"13579", "246810", "246810"}, {TestHost.SOCKET_KEY, "2468100", "2468100"},
                {TestHost.SOCKET_KEY, "246810", "24681"}, {TestHost.SOCKET_KEY, "246810", "246811"}};
        int[] says = {R.string.remind_PSWInputLength, R.string.remind_PSWInputLength, R.string.remind_PSWInputLength,
                R.string.remind_PSWInputErr};
        for (int i = 0; i < tries.length; i++) {
            ((EditText) change.findViewById(R.id.OldKey)).setText(tries[i][0]);
            ((EditText) change.findViewById(R.id.NewKey)).setText(tries[i][1]);
            ((EditText) change.findViewById(R.id.ConfirmKey)).setText(tries[i][2]);
            click(change, R.string.shell_save);
            assertEquals(ctx.getString(says[i]), ShadowToast.getTextOfLatestToast());
        }
        // None of the four tries closes the screen.
        assertFalse(change.isFinishing());
    }
}
