/*
 * Drives the main activity under Robolectric through the navigation drawer to create locations and
 * rooms, open room tiles, pick room pictures and delete rooms. Each test checks the grid tiles,
 * toasts, dialogs and stored rows that result. Every test starts from TestHost.setUp and a freshly
 * built WiFiSmart, and fixtures are seeded through the host's place and the device managers. The
 * helpers act on views and then drain the main looper, so posted work has run before the next
 * assertion. tearDown releases RequestHelper's socket and clears the static cloud path, so no test
 * inherits them.
 */
package com.belbera.ismart.rooms;

import static com.telbevan.telbevan.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belbera.ismart.AllRemoteDeviceActivity;
import com.belbera.ismart.R;
import com.belbera.ismart.RoomsFragment;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.dao.DatabaseHelper;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_socket.SocketActivity;
import com.telbevan.telbevan.TestHost;
import com.telbevan.telbevan.helper.RequestHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Locations and rooms, as a user goes through them from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class RoomsTest {
    /**
     * The activity under test. locationPickerAfterTheScreenTurns swaps it for a controller's
     * instance and then for the recreated one, so the helpers' findViewById calls always reach the
     * live activity.
     */
    private WiFiSmart activity;

    @Before
    public void setUp() throws Exception {
        // The host is set up first, so the activity built on the next line already starts against
        // it.
        TestHost.setUp();
        activity = Robolectric.buildActivity(WiFiSmart.class).setup().get();
    }

    @After
    public void tearDown() {
        // RequestHelper is a shared instance whose socket would outlive the test. PATH1 is a
        // static field set by openARoomAndItsDevices, and it is reset here so later tests start
        // without a cloud path.
        RequestHelper.getInstance().releaseSocket();
        Constant.PATH1 = null;
    }

    private void idle() {
        // Runs every task queued on the main looper, so handlers, view updates and fragment
        // transactions have happened before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void drawer(int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // Calls the activity's listener directly with the drawer's menu item, as a tap on it
        // would, instead of opening the drawer. idle then lets the screen switch finish.
        activity.onNavigationItemSelected(nav.getMenu().findItem(id));
        idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String save(int settingsRow, int field, String name) {
        // The form's row is clicked each time, so the form reopens and is prefilled anew. The
        // latest toast carries the form's verdict, for example "Location Created Successfully" or
        // the duplicate message.
        click(settingsRow);
        ((EditText) activity.findViewById(field)).setText(name);
        click(R.id.save);
        return ShadowToast.getTextOfLatestToast();
    }


    private void rooms(String... names) {
        // The empty last argument makes Home a top-level location, and each name then goes under
        // "Home". rooms("Kitchen", "Hall") therefore yields tiles Home : Kitchen at 0 and Home :
        // Hall at 1.
        place(activity, "Location", "Home", "");
        for (String name : names) place(activity, "Sublocation", name, "Home");
    }

    // as RemoteInputConfig saves them: socket and hub in Home / Hall
    private void storeDevices() {
        // Each device is first listed in the all-devices table with its type, then stored with its
        // name, key and place. Both land in Home / Hall, so opening the Hall tile shows them.
        RemoteDeviceManager.addallDevices(activity, SOCKET_ID, "socket");
        SocketDeviceManager.addSocketDevices(activity, SOCKET_ID, "Lamp", SOCKET_KEY, "Home", "Hall");
        RemoteDeviceManager.addallDevices(activity, HUB_ID, "remote");
        RemoteDeviceManager.addRemoteDevices(activity, HUB_ID, "Hub", HUB_KEY, "Air Conditioner", "Home", "Hall");
    }

    private View tile(int i) {
        // Reads laid-out child views of the grid, so callers idle or await first. Once a room is
        // opened, the same grid holds its device tiles.
        return ((GridView) activity.findViewById(R.id.GridView1)).getChildAt(i);
    }

    private View image(int i) {
        return tile(i).findViewById(R.id.gridview_img);
    }

    private String text(int i) {
        return ((TextView) tile(i).findViewById(R.id.gridview_text)).getText().toString();
    }

    private int picture(int i) {
        // Robolectric's drawable shadow records the resource id a drawable was loaded from, so a
        // tile can be compared with R.drawable values.
        return shadowOf(image(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void roomPictureFromTheGallery() throws Exception {
        rooms("Hall");
        drawer(R.id.room);
        assertNull(tile(0).getBackground());
        tile(0).findViewById(R.id.changbackground).performClick();
        // The change-background control starts a picker for a result, and the result must be
        // delivered against this same intent.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 640 x 480 PNG is registered under the content URI, so the app can open and decode
        // it through the content resolver.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(await(() -> tile(0).getBackground() instanceof BitmapDrawable));
    }

    @Test
    public void openARoomAndItsDevices() throws Exception {
        rooms("Hall");
        storeDevices();
        // Set before the room opens, so the device grid has a cloud path for its requests.
        Constant.PATH1 = CLOUD;
        drawer(R.id.room);
        image(0).performClick();
        idle();
        // Opening Hall refills the same grid with its devices: the hub at 0 shows remoteonline and
        // the socket at 1 shows socket_image_on.
        assertTrue(await(() -> picture(0) == R.drawable.remoteonline && picture(1) == R.drawable.socket_image_on));
        assertEquals("Hub", text(0));

        // the push token goes out for both devices (to the cloud of a device opened before)
        assertTrue(await(() -> ShadowLog.getLogsForTag("Http").stream().anyMatch(l -> l.msg.contains("\"51\"")
                && l.msg.contains(HUB_ID) && l.msg.contains(SOCKET_ID))));

        image(1).performClick();
        // The socket tile passes its id under "did", while the hub tile below uses "DID". The keys
        // differ only in case.
        Intent socket = shadowOf(activity).getNextStartedActivity();
        assertEquals(SocketActivity.class.getName(), socket.getComponent().getClassName());
        assertEquals(SOCKET_ID, socket.getStringExtra("did"));
        image(0).performClick();
        Intent remote = shadowOf(activity).getNextStartedActivity();
        assertEquals(AllRemoteDeviceActivity.class.getName(), remote.getComponent().getClassName());
        assertEquals(HUB_ID, remote.getStringExtra("DID"));
    }

    /**
     * The AP-mode devices have no place and the phone-state permission is withheld. Opening Hall
     * (tile 1) must still show exactly its two placed devices.
     */
    @Test
    public void roomOpensBesideDevicesWithoutPlaceAndWithoutPhoneId() {
        rooms("Kitchen", "Hall");
        storeDevices();
        SocketDeviceManager.addDevice(activity, "HD1-1-000009", "AP socket", "111111"); // AP mode: no place
        RemoteDeviceManager.addDevice(activity, "HD0-2-000009", "AP hub", "222222");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false); // API 29+
        drawer(R.id.room);
        image(1).performClick();
        idle();
        assertEquals(2, ((GridView) activity.findViewById(R.id.GridView1)).getCount());

        // Back leaves the device grid for the rooms grid, where tile 0 is Kitchen again.
        activity.onBackPressed();
        idle();
        image(0).performClick(); // Kitchen: nothing in it
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Home : Kitchen", text(0));
    }

    /**
     * Each step idles because the dialogs follow one another: a long press opens the menu, item 0
     * deletes, and the positive button confirms. The last answer removes only the room (negative)
     * or also its location and devices (positive).
     */
    private void delete(int i, int answer) {
        image(i).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Delete Room
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(answer).performClick(); // also location and devices?
        idle();
    }

    @Test
    public void deleteARoomThenOneWithItsLocationAndDevices() {
        rooms("Kitchen", "Hall");
        storeDevices();
        ContentValues picture = new ContentValues();
        // The picture is written straight into Kitchen's tbl_location row, in
        // RoomsFragment.convert's format, so the grid shows it without the picker.
        picture.put("image", RoomsFragment.convert(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        DatabaseHelper.getInstance(activity).getWritableDatabase().update("tbl_location", picture, "locationname = 'Kitchen'", null);
        drawer(R.id.room);
        assertTrue(tile(0).getBackground() instanceof BitmapDrawable);

        // Answering no removes only Kitchen. Hall moves to tile 0, and the remaining room count
        // and the socket's name show nothing else was deleted.
        delete(0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, ((GridView) activity.findViewById(R.id.GridView1)).getCount());
        assertEquals("Home : Hall", text(0));
        assertNull(tile(0).getBackground()); // not Kitchen's picture
        assertEquals(1, RemoteDeviceManager.getRooms(activity).size());
        assertEquals("Lamp", SocketDeviceManager.queryDeviceName(activity, SOCKET_ID));
        // Answering yes for the last room removes Home and both devices, leaving the empty-rooms
        // view visible.
        delete(0, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.roomnoadd).getVisibility());
        assertTrue(RemoteDeviceManager.getRooms(activity).isEmpty());
        assertNull(SocketDeviceManager.queryDeviceCode(activity, SOCKET_ID));
        assertNull(RemoteDeviceManager.queryDeviceCode(activity, HUB_ID));
        // The sublocation form prefills an existing location, so an empty field proves the
        // location was deleted too.
        drawer(R.id.createlocation);
        click(R.id.createsublocation);
        assertEquals("", ((EditText) activity.findViewById(R.id.locationid)).getText().toString()); // Home is gone
    }

    @Test
    public void createLocationsAndRooms() {
        drawer(R.id.createlocation);
        assertEquals("Location Created Successfully", save(R.id.createlocation, R.id.locationid, "Home"));
        assertEquals("Location Created Successfully", save(R.id.createlocation, R.id.locationid, "Office"));
        assertEquals("You have already created this location", save(R.id.createlocation, R.id.locationid, "Home"));
        click(R.id.cancel);

        click(R.id.createsublocation);
        EditText parent = activity.findViewById(R.id.locationid);
        // The form prefills the first location created.
        assertEquals("Home", parent.getText().toString());
        parent.performClick();
        idle();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(2, list.getCount());
        // Position 1 in the picker is the second location, Office.
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Office", parent.getText().toString());
        ((EditText) activity.findViewById(R.id.sublocationid)).setText("Hall");
        click(R.id.save);
        assertEquals(" Sub Location Created Successfully", ShadowToast.getTextOfLatestToast());
        // Reopening prefills Home again, so this Hall has a different parent and is accepted. The
        // next save under Home is refused as a duplicate.
        assertEquals(" Sub Location Created Successfully", save(R.id.createsublocation, R.id.sublocationid, "Hall")); // under Home
        assertEquals("You have already created this sub location", save(R.id.createsublocation, R.id.sublocationid, "Hall"));
        click(R.id.cancel);

        drawer(R.id.room);
        // Two Halls under different locations give two tiles labelled location : sublocation, in
        // the order they were saved.
        assertEquals(2, ((GridView) activity.findViewById(R.id.GridView1)).getCount());
        assertEquals("Office : Hall", text(0));
        assertEquals("Home : Hall", text(1));
    }

    // Turned while the location picker is open: the room form comes back, and its field picks again.
    @Test
    public void locationPickerAfterTheScreenTurns() {
        place(activity, "Location", "Home", "");
        place(activity, "Location", "Office", "");
        // A controller is kept because recreate needs it. This new activity starts with both
        // locations already stored.
        ActivityController<WiFiSmart> screen = Robolectric.buildActivity(WiFiSmart.class).setup();
        activity = screen.get();
        drawer(R.id.createlocation);
        click(R.id.createsublocation);
        click(R.id.locationid);
        // Rebuilds the activity while the picker is open, as a screen turn does. The field must
        // then point at the new instance so findViewById reaches the restored form.
        activity = screen.recreate().get();
        idle();
        click(R.id.locationid);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        list.performItemClick(null, 1, 1);
        idle();
        assertEquals("Office", ((EditText) activity.findViewById(R.id.locationid)).getText().toString());
    }
}
