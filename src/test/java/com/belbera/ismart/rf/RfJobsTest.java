/*
 * Drives the app's RF remote, slave-unit, PIR and curtain screens under Robolectric over a LAN
 * session to a hub, checking both the views and the JSON commands the app logs. setUp registers
 * the first hub and opens its session; tests that need the slave hub call hub again, which closes
 * the old socket before opening the next. Every screen goes through open, so tearDown can pause
 * and stop each one before the socket is released. sent and answered read commands and replies
 * back from ShadowLog, and waitFor runs the main looper's clock while it polls, so timers and
 * replies posted to the main thread fire during a wait.
 */
package com.belbera.ismart.rf;

import static com.telbevan.telbevan.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.belbera.ismart.R;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_remote.CurtainRemote;
import com.belbera.ismart.device_remote.MessageQuery;
import com.belbera.ismart.device_remote.PIRDoorRemoteActivity;
import com.belbera.ismart.device_remote.RFOneRemoteActivity;
import com.belbera.ismart.device_remote.RFThreeRemoteActivity;
import com.belbera.ismart.device_remote.RFTwoRemoteActivity;
import com.belbera.ismart.device_remote.RemoteAddRightDialog;
import com.belbera.ismart.device_remote.RemoteDeviceActivity;
import com.belbera.ismart.device_remote.RemoteSlaveUnit;
import com.belbera.ismart.device_remote.RemoteSlaveUnitSearch;
import com.belbera.ismart.device_remote.RemoteSlaveUnitTip;
import com.belbera.ismart.device_remote.WindowSettings;
import com.belbera.ismart.device_socket.CustomDigitalClock;
import com.belbera.ismart.device_socket.SocketActivity;
import com.belbera.ismart.device_socket.SocketDelayTimingActivity;
import com.telbevan.telbevan.TestHost;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.socket.ConnectionState;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The RF jobs against the device stand-in: an RF hub's keys, voice from Settings; the other hub's slave units, sensors, curtain. */
@RunWith(RobolectricTestRunner.class)
public class RfJobsTest {
    /**
     * Set by hub for the hub in use. table is the hub id without dashes: "a-b-c" gives "abc". A
     * remote's key table is that name followed by the remote's row id.
     */
    private String hubId, hubIp, table;
    /**
     * KEYS and LABELS run in parallel: index k is the key at position k, and LABELS[k] is the text
     * view that shows KEYS[k]'s learned name.
     */
    private static final int[] KEYS = {R.id.iBtn_rf_one, R.id.iBtn_rf_two, R.id.iBtn_rf_three};
    private static final int[] LABELS = {R.id.iBtn_rf_one_text, R.id.iBtn_rf_two_text, R.id.iBtn_rf_three_text};
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
        // Reset so the first key press in a test is never taken as falling within the one-second
        // gap after an earlier send, which the app drops.
        Constant.LAST_SEND_RF_TIME = 0;
        // Tests may point PATH1 at an unreachable server, so each test restores the cloud path.
        Constant.PATH1 = CLOUD;
        // The "Switches" remote type matches the category that addRemote and hub store rows under.
        ctx.getSharedPreferences("oneKeySet", 0).edit().putString("remotetype", "Switches").commit();
        hub(HUB_ID, HUB_KEY, HUB_IP);
    }

    /** What the hub list does with the probed hub: a LAN session, the cloud, the hub and its remotes' table. */
    private void hub(String id, String key, String ip) throws Exception {
        hubId = id;
        hubIp = ip;
        // Dashes are removed because the table name is used directly in SQL, as voice shows.
        table = id.replace("-", "");
        Constant.DEVICE_IP = ip;
        RequestHelper.getInstance().releaseSocket(); // the last hub's link has closed before the next opens, as a user's pause allows
        // A short pause between closing one socket and opening the next, so the new session is not
        // opened while the old one is still closing.
        Thread.sleep(500);
        RequestHelper.getInstance().createSocket(ip);
        // The wait passes only once the helper reports a local connection to this exact host, so a
        // session still open to the previous hub cannot satisfy it.
        assertTrue(waitFor(() -> RequestHelper.getInstance().isLocalConnected() && ip.equals(ConnectionState.getInstance().getHost())));
        // Registers the hub in the device lists. Because setUp registers HUB_ID first, a second
        // hub added this way is the second row, which slaveHub relies on.
        RemoteDeviceManager.addallDevices(ctx, id, "remote");
        RemoteDeviceManager.addRemoteDevices(ctx, id, "Hub", key, "Switches", "Home", "Hall");
        RemoteDeviceManager.createTable(ctx, table);
    }

    @After
    public void tearDown() throws InterruptedException {
        for (ActivityController<?> c : screens) c.pause().stop(); // their polls end
        // The socket is released only after the pause, so that replies can still be read from it.
        Thread.sleep(1000); // replies in flight arrive: a command left unanswered would block the next test's
        RequestHelper.getInstance().releaseSocket();
    }

    /**
     * Controllers of the screens still open, in opening order. Tests that index into this list
     * (get(0), remove(1)) depend on that order, and a screen removed here is no longer stopped by
     * tearDown.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so it is live and posting its
        // polls as soon as it is returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** A remote row on the hub as the add list inserts it; its id. */
    private int addRemote(String name, int image, int index, String subDev, String subType) {
        // The row is stored under the "Switches" category, which is the same category
        // configureddevices is queried with on the next line.
        RemoteDeviceManager.addRemoteDevice(ctx, name, image, subDev, subType, index, table, "Switches");
        List<DeviceItem> rows = RemoteDeviceManager.configureddevices(ctx, table, false, "Switches");
        // Takes the id of the last row, so the newly added remote has to come last in the query's
        // order.
        return rows.get(rows.size() - 1).getId();
    }

    /** The extras RemoteDeviceActivity gives a tile's screen. */
    private Intent tile(Class<?> screen, int id, String name) {
        // "Id" goes in as a string. curtain later replaces it with an int extra under the same
        // key.
        return new Intent(ctx, screen).putExtra("Id", "" + id).putExtra("DID", hubId).putExtra("IP", hubIp)
                .putExtra("Title", name).putExtra("name", name).putExtra("location", "Home").putExtra("sublocation", "Hall");
    }

    /** Commands the app sent on the LAN session, as the SDK logs them. */
    private static List<JSONObject> sent(String appCmd) {
        // Each log line holding "params={" is parsed from its opening brace. For a message "send
        // params={\"app_cmd\":\"3\"}", at is the index of "params=", and at + 7 lands on "{",
        // leaving just the JSON object.
        List<JSONObject> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            int at = item.msg.indexOf("params={");
            if (at < 0) continue;
            try {
                JSONObject json = new JSONObject(item.msg.substring(at + 7));
                if (appCmd.equals(json.optString("app_cmd"))) out.add(json);
            } catch (org.json.JSONException e) {
                // A params log that is not valid JSON fails the test rather than being skipped, so
                // a change in the log format shows up at once.
                throw new AssertionError(e);
            }
        }
        return out;
    }

    /** Whether the device answered a command with this app_cmd that went out on the LAN session (the reply carries its seq). */
    private static boolean answered(String appCmd) {
        // For each LAN send carrying this app_cmd, the regex reduces the whole message (using (?s)
        // so it can span lines) to its "seq":"value" pair. The command counts as answered if any
        // channelRead log contains that same pair.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains("---sendLocal---") && l.msg.contains("\"app_cmd\":\"" + appCmd + "\""))
                .map(l -> l.msg.replaceAll("(?s).*(\"seq\":\"\\w+\").*", "$1"))
                .anyMatch(seq -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("channelRead") && l.msg.contains(seq)));
    }

    /** Waits with the phone's clock running (the SDK's 4 s reply timer frees a send queue left waiting by a dropped link). */
    private static boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Each check first moves the main looper's clock on 50 ms, so delayed handlers such as
        // polls, the reply timer and learning timeouts fire as the wait goes on.
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // 150 ms of main-looper time lets the click's posted work run before the test reads the
        // views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private static int background(Activity a, int id) {
        // Returns the drawable resource the view's background was inflated from, so tests can
        // compare it with R.drawable ids without comparing bitmaps.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void learnsAndPressesTheKeysOfOneTwoAndThreeKeyRemotes() throws Exception {
        // kinds.get(n - 1) is the screen for an n-key remote, and icons lines up with it by the
        // same index.
        List<Class<? extends Activity>> kinds = java.util.Arrays.asList(RFOneRemoteActivity.class, RFTwoRemoteActivity.class, RFThreeRemoteActivity.class);
        int[] icons = {R.drawable.icon_rf_one, R.drawable.icon_rf_two, R.drawable.icon_rf_three};
        for (int n = 1; n <= 3; n++) {
            // Remotes take index 9, 10 and 11 for n = 1, 2 and 3.
            int id = addRemote("Touch switch " + n, icons[n - 1], 8 + n, null, null);
            Intent intent = tile(kinds.get(n - 1), id, "Touch switch " + n);
            if (n == 3) intent.putExtra("cat_name", "Switches");
            Activity a = open(kinds.get(n - 1), intent);
            for (int k = 0; k < n; k++) {
                click(a, KEYS[k]); // an unlearned key asks for its name first, then learns
                // The latest dialog is the naming prompt that the click on an unlearned key
                // opened.
                AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
                String name = "key " + n + k;
                ((EditText) ask.findViewById(R.id.edit1)).setText(name);
                ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                int label = LABELS[k];
                // The key is learned once its label shows the typed name. Learning for key k
                // finishes before key k + 1 is pressed.
                assertTrue(waitFor(() -> name.equals(text(a, label))));
            }
            // Once all n keys are learned, the key table table + id holds exactly one row per key.
            List<DeviceItem> keys = RemoteDeviceManager.queryAllRemoteKeyTest(ctx, table + id);
            assertEquals(n, keys.size());
            for (int k = 0; k < n; k++) {
                Constant.LAST_SEND_RF_TIME = 0; // a second or more after the last send
                // The count before the presses, so that only this key's sends are counted.
                int before = sent("3").size();
                click(a, KEYS[k]);
                // The first press stamps LAST_SEND_RF_TIME when it sends, which is what makes the
                // second press fall within the one-second gap.
                assertTrue(waitFor(() -> Constant.LAST_SEND_RF_TIME > 0));
                click(a, KEYS[k]); // within a second of the last: dropped
                Thread.sleep(300);
                List<JSONObject> codes = sent("3");
                // Exactly one new "3" command went out, so the double press sent once.
                assertEquals(before + 1, codes.size());
                assertEquals("11", codes.get(before).getString("SubDev"));
                // The code sent is the ir_data learned for key k, and the row's key_position is k
                // as a string, for example "2" for the third key.
                assertEquals(keys.get(k).getIr_data(), codes.get(before).getString("app_ircode"));
                assertEquals("" + k, keys.get(k).getKey_position());
            }
            // remove(0) takes this remote's controller, which is the only open screen in this
            // loop, so tearDown will not stop it a second time.
            screens.remove(0).pause().stop(); // leaving cancels RF learning
            assertTrue(waitFor(() -> !sent("2").isEmpty()));
            // The first "2" command in the log is checked, so each pass depends on SubDev being
            // "11" for all three remote kinds.
            assertEquals("11", sent("2").get(0).getString("SubDev"));
        }
    }

    @Test
    public void aTimedOutRfLearningCancelsTheRfLearning() throws Exception {
        int id = addRemote("Touch switch 1", R.drawable.icon_rf_one, 9, null, null);
        Activity a = open(RFOneRemoteActivity.class, tile(RFOneRemoteActivity.class, id, "Touch switch 1"));
        click(a, R.id.iBtn_rf_one);
        // Confirms the naming dialog without typing a name, which starts learning.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 61 s of main-looper time passes the learning deadline without any code being received.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(a.getString(R.string.remind_learnOverTime), ShadowToast.getTextOfLatestToast());
        assertTrue(waitFor(() -> !sent("2").isEmpty()));
        assertEquals("11", sent("2").get(0).getString("SubDev"));
    }

    /** What the recogniser hands back: the phrase heard. */
    private static Intent heard(String phrase) {
        // A one-element results list, the form the screens read a recognised phrase from.
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList(phrase)));
    }

    /** A voice command recorded by a long press on the view: the same phrase four times. */
    private static void record(Activity a, int id, String phrase) {
        // The long press starts the first recognition. Each OK result then starts the next one, so
        // four results are read off in turn; a take that does not start leaves ask null and the
        // test fails.
        a.findViewById(id).performLongClick();
        for (int take = 0; take < 4; take++) {
            Intent ask = shadowOf(a).getNextStartedActivity();
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
            shadowOf(a).receiveResult(ask, Activity.RESULT_OK, heard(phrase));
        }
    }

    /** Settings → Voice, the phrase said. */
    private static void say(WiFiSmart home, String phrase) {
        // sockets_on is the view the Settings page uses to start recognition.
        home.findViewById(R.id.sockets_on).performClick();
        Intent ask = shadowOf(home).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
        shadowOf(home).receiveResult(ask, Activity.RESULT_OK, heard(phrase));
    }

    /** The phrase said through Settings → Voice; the screen that the app opens for it. */
    private Activity opened(WiFiSmart home, String phrase) throws Exception {
        say(home, phrase);
        // The phrase is matched and the screen started asynchronously, so the test waits for the
        // start rather than reading it straight away.
        assertTrue(waitFor(() -> shadowOf(home).peekNextStartedActivity() != null));
        Intent byVoice = shadowOf(home).getNextStartedActivity();
        // Opens whatever screen the app chose, with the app's own intent, so that screen receives
        // exactly the extras voice control gives it.
        return open(Class.forName(byVoice.getComponent().getClassName()).asSubclass(Activity.class), byVoice);
    }

    @Test
    public void voiceFromSettingsPressesTheRfKeyAndSwitchesTheSocketThatItsPhraseNames() throws Exception {
        int id = addRemote("Touch switch 3", R.drawable.icon_rf_three, 11, null, null);
        // The key table is filled directly with three learned keys whose codes are RF00, RF01 and
        // RF02 at positions 0 to 2, so no learning is needed.
        RemoteDeviceManager.createKeyTable(ctx, table + id);
        for (int k = 0; k < 3; k++) {
            RemoteDeviceManager.addRemoteKeycategoory(ctx, R.id.iBtn_rf_one, "RF0" + k, true, "" + k, table + id,
                    "Touch Switch 3", "key" + k, "Light Controller");
        }
        // The phrase is bound to iBtn_rf_one, the key at position 0, so saying it should send
        // RF00.
        record(open(RFThreeRemoteActivity.class, tile(RFThreeRemoteActivity.class, id, "Lamp").putExtra("cat_name", "Light Controller")),
                R.id.iBtn_rf_one, "lamp on");
        SocketDeviceManager.addSocketDevices(ctx, SOCKET_ID, "Desk", SOCKET_KEY, "Home", "Hall"); // as the add screens store it
        record(open(SocketActivity.class, new Intent(ctx, SocketActivity.class).putExtra("did", SOCKET_ID).putExtra("name", "Desk")
                .putExtra("code", SOCKET_KEY).putExtra("subDev", "00")), R.id.device_control, "desk on");

        WiFiSmart home = open(WiFiSmart.class, new Intent(ctx, WiFiSmart.class));
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.createlocation, 0); // Settings
        shadowOf(Looper.getMainLooper()).idle();
        say(home, "garage open");
        // A phrase that no recording holds gives the not-found toast and opens no screen.
        assertEquals(ctx.getString(R.string.remind_deviceNotFound), ShadowToast.getTextOfLatestToast());
        assertEquals(RFThreeRemoteActivity.class, opened(home, "lamp on").getClass());
        assertTrue(waitFor(() -> Constant.LAST_SEND_RF_TIME > 0));
        List<JSONObject> codes = sent("3");
        // The last "3" command carries RF00, which is the code of the key the phrase was recorded
        // on.
        assertEquals("RF00", codes.get(codes.size() - 1).getString("app_ircode"));
        assertEquals(SocketActivity.class, opened(home, "desk on").getClass());
        assertTrue(waitFor(() -> !sent("11").isEmpty())); // the screen switches the socket after 3 s
        // The socket command is addressed by the socket's id, which is passed in as "did" when the
        // phrase is recorded.
        assertEquals(SOCKET_ID, sent("11").get(0).getString("imei"));
    }

    /** The voice command stored for the key at this position. */
    private String voice(String keyTable, int position) {
        try (android.database.Cursor c = com.belbera.ismart.dao.DatabaseHelper.getInstance(ctx).getReadableDatabase()
                .rawQuery("select voicecommand from " + keyTable + " where position = ?", new String[]{"" + position})) {
            // Returns null when no row has this position or when the cursor is empty. Each stored
            // command is the phrase followed by a comma, once per take.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void aRecordedVoiceCommandHoldsOnlyThePhrasesOfItsOwnRecording() throws Exception {
        List<Class<? extends Activity>> kinds = java.util.Arrays.asList(RFOneRemoteActivity.class, RFTwoRemoteActivity.class, RFThreeRemoteActivity.class);
        Activity[] remote = new Activity[3];
        String[] keyTable = new String[3];
        for (int n = 1; n <= 3; n++) { // learned keys
            // Each remote's key table is table + id, and its keys are seeded with codes "RF" + n +
            // k at positions 0 to n - 1.
            int id = addRemote("Touch switch " + n, R.drawable.icon_rf_one, 8 + n, null, null);
            keyTable[n - 1] = table + id;
            RemoteDeviceManager.createKeyTable(ctx, keyTable[n - 1]);
            for (int k = 0; k < n; k++) {
                RemoteDeviceManager.addRemoteKeycategoory(ctx, R.id.iBtn_rf_one, "RF" + n + k, true, "" + k, keyTable[n - 1],
                        "Touch Switch " + n, "key" + k, "Switches");
            }
            remote[n - 1] = open(kinds.get(n - 1), tile(kinds.get(n - 1), id, "Touch switch " + n).putExtra("cat_name", "Switches"));
        }
        record(remote[0], KEYS[0], "lamp on");
        record(remote[0], KEYS[0], "lamp off"); // the same key again
        // Recording again on the same key replaces the earlier phrase; it does not add to it. That
        // leaves four copies of "lamp off," only.
        assertEquals(String.join("", Collections.nCopies(4, "lamp off,")), voice(keyTable[0], 0));
        record(remote[1], KEYS[0], "fan on");
        record(remote[1], KEYS[1], "fan off"); // the other key
        // A recording on key 1 leaves key 0's phrase unchanged, so each key keeps its own
        // recording.
        assertEquals(String.join("", Collections.nCopies(4, "fan on,")), voice(keyTable[1], 0));
        assertEquals(String.join("", Collections.nCopies(4, "fan off,")), voice(keyTable[1], 1));
        Activity three = remote[2];
        // Unlike record, this feeds two OK results and then a cancelled one, ending the recording
        // early.
        three.findViewById(KEYS[0]).performLongClick(); // two takes, then the third is cancelled
        for (int take = 0; take < 2; take++) {
            shadowOf(three).receiveResult(shadowOf(three).getNextStartedActivity(), Activity.RESULT_OK, heard("tv on"));
        }
        shadowOf(three).receiveResult(shadowOf(three).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        record(three, KEYS[1], "tv off");
        // A recording cancelled part way stores nothing for its key, and the two takes already
        // heard do not carry over into the next key's recording.
        assertEquals(null, voice(keyTable[2], 0));
        assertEquals(String.join("", Collections.nCopies(4, "tv off,")), voice(keyTable[2], 1));
    }

    /** The slave hub's screen as the dashboard opens it. */
    private Activity slaveHub() {
        // Row 1 is the second registered hub. setUp registers HUB_ID first and the test's hub call
        // adds the slave hub second, which the serial-number check confirms.
        DeviceItem item = RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(ctx, false).get(1);
        assertEquals(SLAVE_HUB_ID, item.getSerialNumber());
        return open(RemoteDeviceActivity.class, new Intent(ctx, RemoteDeviceActivity.class)
                .putExtra("DID", SLAVE_HUB_ID).putExtra("IP", SLAVE_HUB_IP).putExtra("DeviceItem", item));
    }

    /** Add, "Slave device", the tip's Next: the search screen. */
    private RemoteSlaveUnitSearch search(Activity hub) {
        ((RemoteDeviceActivity) hub).remote_add(null);
        // remote_add starts the add list. Each later screen is opened from the intent its
        // predecessor started, as a user's taps would.
        Activity kinds = open(RemoteAddRightDialog.class, shadowOf(hub).getNextStartedActivity());
        ListView list = kinds.findViewById(R.id.listview1);
        // The view at adapter position 3 is checked by its label before it is clicked, so a
        // reordered list fails here rather than opening the wrong kind of screen.
        View slave = list.getAdapter().getView(3, null, list);
        assertEquals("Slave device", ((TextView) slave.findViewById(R.id.itemname)).getText().toString());
        list.performItemClick(slave, 3, 3);
        RemoteSlaveUnitTip tip = open(RemoteSlaveUnitTip.class, shadowOf(kinds).getNextStartedActivity());
        tip.add_remote_slave_next(null);
        return open(RemoteSlaveUnitSearch.class, shadowOf(tip).getNextStartedActivity());
    }

    @Test
    public void pairsASlaveUnitOfEachTypeFromTheHubsAddListAndShowsItsTile() throws Exception {
        hub(SLAVE_HUB_ID, SLAVE_HUB_KEY, SLAVE_HUB_IP);
        Activity hub = slaveHub();
        // images is indexed by the paired sub_type read as an int: 0 socket, 1 door, 2 PIR, 3
        // curtain.
        int[] images = {R.drawable.socket_on, R.drawable.door_on, R.drawable.pir_on, R.drawable.curtain};
        java.util.Set<String> types = new java.util.TreeSet<>();
        for (int i = 0; i < 4; i++) { // the stand-in pairs the four types in turn
            RemoteSlaveUnitSearch search = search(hub);
            // Each pass starts a new search from the hub screen last opened, which is the screen
            // reopened from the previous pairing.
            click(search, R.id.search_device);
            assertTrue(waitFor(() -> shadowOf(search).peekNextStartedActivity() != null));
            Intent paired = shadowOf(search).getNextStartedActivity();
            int type = Integer.parseInt(paired.getStringExtra("sub_type"));
            // Stored as "0" + type, so a sub_type of "2" or "02" both give "02". The TreeSet keeps
            // them sorted and drops duplicates.
            types.add("0" + type);
            assertEquals(images[type], paired.getIntExtra("RemoteImage", 0));
            // The paired intent reopens the hub screen, and the new unit's tile is expected in its
            // grid's last cell.
            hub = open(RemoteDeviceActivity.class, paired);
            GridView grid = (GridView) hub.findViewById(R.id.GridView2);
            View last = grid.getAdapter().getView(grid.getCount() - 1, null, grid);
            View image = last.findViewById(R.id.gridview_img);
            assertEquals(images[type], shadowOf(image.getBackground()).getCreatedFromResId());
        }
        // All four types were paired, one per pass.
        assertEquals("[00, 01, 02, 03]", types.toString());
    }

    @Test
    public void stopEndsASlaveUnitSearchWithACancelAndTheNextSearchPairs() throws Exception {
        hub(SLAVE_HUB_ID, SLAVE_HUB_KEY, SLAVE_HUB_IP);
        RemoteSlaveUnitSearch search = search(slaveHub());
        click(search, R.id.search_device);
        // stop is one second after the first click, measured on the wall clock, because the hub's
        // replies arrive in real time.
        long stop = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() >= stop); // a user's second
        click(search, R.id.search_device);
        assertTrue(waitFor(() -> answered("7")));
        // The cancel's reply arrived within 1.5 s of stop, which is about 2.5 s after the search
        // began.
        assertTrue(System.currentTimeMillis() - stop < 1500); // the hub answered the cancel before its pairing ends (2 s)
        long after = System.currentTimeMillis() + 3000;
        waitFor(() -> System.currentTimeMillis() >= after);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the ring's whole minute
        // Neither the late real-time wait nor a full minute of main-looper time produced a pairing
        // or a second cancel after the stop.
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        assertEquals(1, sent("7").size());
        click(search, R.id.search_device);
        assertTrue(waitFor(() -> shadowOf(search).peekNextStartedActivity() != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The count of "7" commands is still 1 after a pairing, so the pairing ends the search
        // without sending a cancel.
        assertEquals(1, sent("7").size()); // the pairing ends the ring without a cancel
    }

    @Test
    public void switchesTheSlaveSocketAndShowsItsStatusAndCountdown() throws Exception {
        hub(SLAVE_HUB_ID, SLAVE_HUB_KEY, SLAVE_HUB_IP);
        // Sub-device "530001" with sub_type "00" makes this a slave socket row at index 8.
        int id = addRemote("Slave Socket", R.drawable.socket_on, 8, "530001", "00");
        Intent intent = tile(RemoteSlaveUnit.class, id, "Slave Socket").putExtra("sub_type", "00").putExtra("sub_Dev", "530001");
        RemoteSlaveUnit a = open(RemoteSlaveUnit.class, intent);
        // The first status poll shows the unit off, with a power reading of "0.0".
        assertTrue(waitFor(() -> "0.0".equals(text(a, R.id.text_power)))); // the status poll: off
        click(a, R.id.device_control);
        assertTrue(waitFor(() -> "60.0".equals(text(a, R.id.text_power))));
        // The first "11" command is the switch-on, with "on" set to "1". After it the poll reports
        // "60.0".
        assertEquals("1", sent("11").get(0).getString("on"));
        assertEquals(R.drawable.device_on, background(a, R.id.device_control));
        a.socket_setting(null); // the settings screen shows the unit's id and version
        assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null));
        // The version handed to the settings screen has dotted numbers such as "1.2" or "1.2.3"; a
        // missing extra becomes "null" and does not match.
        assertTrue(String.valueOf(shadowOf(a).getNextStartedActivity().getStringExtra("Ver")).matches("\\d+(\\.\\d+)+"));
        // delay: off in one minute, set on the delay screen, which hands back to this one
        a.delay(null);
        Intent delay = shadowOf(a).getNextStartedActivity();
        // The delay screen is told the socket is on ("1") and which hub IP to send to.
        assertEquals("1", delay.getStringExtra("on"));
        assertEquals(SLAVE_HUB_IP, delay.getStringExtra("IP"));
        SocketDelayTimingActivity d = open(SocketDelayTimingActivity.class, delay);
        ((TimePicker) d.findViewById(R.id.delay_picker)).setCurrentMinute(1);
        d.delay_save(null);
        assertTrue(waitFor(() -> shadowOf(d).peekNextStartedActivity() != null));
        ((ActivityController<?>) screens.get(0)).newIntent(shadowOf(d).getNextStartedActivity());
        CustomDigitalClock clock = (CustomDigitalClock) a.findViewById(R.id.count_down);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clock.getDistanceTime() > 50);
        // 3.5 s of real time lets a status poll arrive, and the count-down must stay set after it.
        Thread.sleep(3500); // the next status poll keeps it
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clock.getDistanceTime() > 50);
        click(a, R.id.device_control);
        assertTrue(waitFor(() -> "0.0".equals(text(a, R.id.text_power))));
        // Switching off turns the power reading back to "0.0" and the control's background to
        // device_off.
        assertEquals(R.drawable.device_off, background(a, R.id.device_control));
    }

    @Test
    public void aSlaveSocketTileWhoseOnlineCheckFailsLeavesNoBusyDialog() throws Exception {
        hub(SLAVE_HUB_ID, SLAVE_HUB_KEY, SLAVE_HUB_IP);
        addRemote("Slave Socket", R.drawable.socket_on, 8, "530001", "00");
        Activity hub = slaveHub();
        // With the link gone, the tile's online check fails.
        RequestHelper.getInstance().releaseSocket(); // the hub's link is gone, as a Home press on a remote screen leaves it
        GridView grid = (GridView) hub.findViewById(R.id.GridView2);
        int last = grid.getCount() - 1;
        grid.performItemClick(grid.getAdapter().getView(last, null, grid), last, last);
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog busy = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(busy instanceof android.app.ProgressDialog);
        // The progress dialog that the tile click showed has been dismissed after the failure.
        org.junit.Assert.assertFalse(busy.isShowing());
    }

    @Test
    public void armsAndDisarmsAPirSensor() throws Exception {
        hub(SLAVE_HUB_ID, SLAVE_HUB_KEY, SLAVE_HUB_IP);
        int id = addRemote("PIR", R.drawable.pir_on, 10, "530003", "02");
        Intent intent = tile(PIRDoorRemoteActivity.class, id, "PIR").putExtra("sub_type", "02").putExtra("sub_Dev", "530003");
        Activity a = open(PIRDoorRemoteActivity.class, intent);
        // A "56" command from the screen's poll must come first, so the state is known before the
        // first press.
        assertTrue(waitFor(() -> !sent("56").isEmpty()));
        click(a, R.id.device_control);
        assertTrue(waitFor(() -> background(a, R.id.device_control) == R.drawable.device_on));
        click(a, R.id.device_control);
        assertTrue(waitFor(() -> background(a, R.id.device_control) == R.drawable.device_off));
        // Index 1 is the second "55" command, the disarm, so the first press armed and the second
        // set "arming" to "0".
        assertEquals("0", sent("55").get(1).getString("arming"));
    }

    @Test
    public void aPirScreenLeftAndBackWithinAPollKeepsOnePoll() throws Exception {
        hub(SLAVE_HUB_ID, SLAVE_HUB_KEY, SLAVE_HUB_IP);
        int id = addRemote("PIR", R.drawable.pir_on, 10, "530003", "02");
        open(PIRDoorRemoteActivity.class, tile(PIRDoorRemoteActivity.class, id, "PIR").putExtra("sub_type", "02").putExtra("sub_Dev", "530003"));
        assertTrue(waitFor(() -> !sent("56").isEmpty()));
        screens.get(0).pause().stop();
        // Stop and restart happen without advancing the looper, well inside the 3 s between polls.
        screens.get(0).restart().resume(); // back before the next poll, 3 s apart
        Thread.sleep(200);
        int before = sent("56").size();
        Thread.sleep(6000);
        // Over 6 s a single 3 s poll sends at most 2 more "56" commands. Two polls left running
        // would send about 4.
        assertTrue(sent("56").size() - before <= 2); // one poll every 3 s
    }

    // The slave hub's curtain, opened from its tile.
    private CurtainRemote curtain() throws Exception {
        hub(SLAVE_HUB_ID, SLAVE_HUB_KEY, SLAVE_HUB_IP);
        // Sub-device "530004" with sub_type "03" makes this a curtain row at index 11.
        int id = addRemote("Curtain", R.drawable.curtain, 11, "530004", "03");
        // The int "Id" extra replaces the string "Id" that tile put under the same key.
        Intent intent = tile(CurtainRemote.class, id, "Curtain").putExtra("Id", id).putExtra("imageView", R.drawable.curtain)
                .putExtra("sub_type", "03").putExtra("sub_Dev", "530004");
        return open(CurtainRemote.class, intent);
    }

    @Test
    public void showsTheCurtainArmsTheWindowAndReadsItsAlarmHistory() throws Exception {
        CurtainRemote curtain = curtain();
        // The curtain's open state comes from the hub and is shown by the pressed open button.
        assertTrue(waitFor(() -> background(curtain, R.id.window_on) == R.drawable.window_on_pressed)); // open
        curtain.windowSettings(null);
        Activity window = open(WindowSettings.class, shadowOf(curtain).getNextStartedActivity());
        ((WindowSettings) window).messageQuery(null); // nothing has tripped yet
        ListView none = open(MessageQuery.class, shadowOf(window).getNextStartedActivity()).findViewById(R.id.msglist);
        // The history screen's reply is known to have arrived from its "jsonResult: " log line.
        // The idle that follows lets the list adapter take the result before it is counted.
        assertTrue(waitFor(() -> ShadowLog.getLogsForTag("MessageQuery").stream().anyMatch(l -> l.msg.startsWith("jsonResult: "))));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, none.getAdapter().getCount());
        click(window, R.id.set_defence);
        // Arming succeeds when the set-defence success toast appears.
        assertTrue(waitFor(() -> window.getString(R.string.set_defence_ok).equals(ShadowToast.getTextOfLatestToast())));
        Thread.sleep(3500); // the armed window trips
        ((WindowSettings) window).messageQuery(null);
        Activity history = open(MessageQuery.class, shadowOf(window).getNextStartedActivity());
        android.widget.ListView list = (android.widget.ListView) history.findViewById(R.id.msglist);
        // A second history screen lists at least one alarm after arming. Its first row holds a
        // time such as "2000-01-02 03:04:05".
        assertTrue(waitFor(() -> list.getAdapter().getCount() > 0));
        View row = list.getAdapter().getView(0, null, list);
        String at = ((TextView) row.findViewById(R.id.window_msg_txt)).getText().toString();
        assertTrue(at, at.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void theCurtainKeepsItsNewNameAndAFailedArmingShowsTheLastStateAgain() throws Exception {
        CurtainRemote curtain = curtain();
        curtain.findViewById(R.id.window_edit).performClick();
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("Bedroom");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        curtain.windowSettings(null);
        // The curtain screen is stopped while the window settings are open, as when a user leaves
        // it.
        screens.get(0).pause().stop();
        Activity window = open(WindowSettings.class, shadowOf(curtain).getNextStartedActivity());
        click(window, R.id.cancel_defence);
        // The disarm is answered before the link is cut, so the state the screen shows last is
        // disarmed.
        assertTrue(waitFor(() -> answered("55")));
        assertTrue(waitFor(() -> window.getString(R.string.cancel_defence_ok).equals(ShadowToast.getTextOfLatestToast())));
        // With the socket closed, no device IP and an unreachable cloud path, the arming request
        // has no route at all.
        RequestHelper.getInstance().releaseSocket(); // the hub is off the phone's network and the cloud can't be reached
        Constant.DEVICE_IP = null;
        Constant.PATH1 = "http://10.77.0.1:1";
        click(window, R.id.set_defence);
        assertTrue(waitFor(() -> window.getString(R.string.remind_networkBusy).equals(ShadowToast.getTextOfLatestToast())));
        // After the failed arming the defence image goes back to guard_off, the state from the
        // last successful disarm.
        assertEquals(R.drawable.guard_off, background(window, R.id.defence_image));
        // remove(1) is the window settings screen. Index 0 stays the curtain, which the next line
        // resumes.
        screens.remove(1).pause().stop();
        screens.get(0).restart().resume(); // back on the curtain
        // The new name survives leaving and coming back, so the rename was stored and not just
        // shown.
        assertEquals("Bedroom", text(curtain, R.id.window_name));
    }
}
