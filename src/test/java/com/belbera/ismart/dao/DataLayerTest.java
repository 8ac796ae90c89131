/*
 * Calls the storage managers directly, in the order the screens call them, against a database that
 * each test starts from scratch. The first listing call adds a hidden add row with serial 000000.
 * The plain queries return this row and the configured queries leave it out, and storeSocketAndHub
 * relies on it before adding a socket and a hub. Each hub has its own tables, named by its serial
 * without the dash, for its remotes, keys and custom keys. The later tests create, fill and drop
 * these tables by name.
 */
package com.belbera.ismart.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.belbera.ismart.common.CommonUtils;
import com.belbera.ismart.common.SwitchSound;
import com.belbera.ismart.communication.DeviceItem;
import com.belbera.ismart.constant.Constant;
import com.belbera.ismart.data_interaction.bean.MainDataBean;
import com.belbera.ismart.data_interaction.bean.ProtocolHelper;
import com.belbera.ismart.data_interaction.bean.SubDataBean;
import com.belbera.ismart.device_remote.CustomKeyBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

/** The storage jobs, called the way the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    /**
     * HUB_TABLE is HUB with the dash removed, the form the table calls take. The key and
     * custom-key tables append a digit to it, giving HD00000022 and HD00000023.
     */
    private static final String SOCKET = "HD1-000001", HUB = "HD0-000002", HUB_TABLE = "HD0000002";
    private Context ctx;

    @Before
    public void setUp() {
        DatabaseHelper.mInstance = null; // the singleton would keep the last test's files
        ctx = RuntimeEnvironment.getApplication();
    }

    // RemoteInputConfig's save, after a first visit of the lists (which shows only the "add" tile)
    private void storeSocketAndHub() {
        // The first listing call inserts the add row, so index 0 is 000000 in both the socket list
        // and the hub list.
        assertEquals("000000", SocketDeviceManager.queryAllDevice(ctx, false).get(0).getSerialNumber());
        assertEquals("000000", RemoteDeviceManager.AddWithConfigure(ctx, false).get(0).getSerialNumber());
        // addallDevices records the device and its category in the list that get_all_devices_list
        // reads. This is separate from the socket or hub row added next.
        RemoteDeviceManager.addallDevices(ctx, SOCKET, "socket");
        SocketDeviceManager.addSocketDevices(ctx, SOCKET, "Lamp", "123456", "Home", "Hall");
        RemoteDeviceManager.addallDevices(ctx, HUB, "remote");
        // Hub rows also carry the appliance type, and both devices are stored in Home and Hall.
        RemoteDeviceManager.addRemoteDevices(ctx, HUB, "Hub", "654321", "Air Conditioner", "Home", "Hall");
    }

    @Test
    public void storeAndListDevicesBehindTheAddTile() {
        storeSocketAndHub();
        List<DeviceItem> sockets = SocketDeviceManager.queryAllDevice(ctx, false);
        // There are two rows, the add row and Lamp. The configured query below leaves the add row
        // out and returns one.
        assertEquals(2, sockets.size());
        assertEquals("000000", sockets.get(0).getSerialNumber());
        assertEquals("Lamp", sockets.get(1).getName());
        assertEquals(1, SocketDeviceManager.ConfiguredSocketsqueryAllDevice(ctx, false).size());
        List<DeviceItem> hubs = RemoteDeviceManager.AddWithConfigure(ctx, false);
        assertEquals(2, hubs.size());
        // WithoutConfigurequeryAllRemoteDevice also skips the add row, so its first entry is the
        // hub.
        assertEquals(HUB, RemoteDeviceManager.WithoutConfigurequeryAllRemoteDevice(ctx, false).get(0).getSerialNumber());
        // RoomsDevices: sublocation "Hall//Home" is split into room and location
        assertEquals("Lamp", SocketDeviceManager.AllRoomsocketDevice(ctx, "socket", false, "Hall", "Home").get(0).getName());
        assertEquals("Hub", SocketDeviceManager.AllRoomsocketDevice(ctx, "remote", false, "Hall", "Home").get(0).getName());
        // Two entries, one for each addallDevices call, with no add row.
        assertEquals(2, RemoteDeviceManager.get_all_devices_list(ctx, false).size());
    }

    @Test
    public void addRowOnlyOnceAndSerialsUnique() {
        SocketDeviceManager.queryAllDevice(ctx, false);
        // The second listing call does not insert another add row, so the list still holds one
        // entry.
        assertEquals(1, SocketDeviceManager.queryAllDevice(ctx, false).size());
        SocketDeviceManager.addSocketDevices(ctx, SOCKET, "Lamp", "123456", "Home", "Hall");
        // Adding a serial that is already stored changes nothing: two rows remain and the name
        // stays Lamp.
        SocketDeviceManager.addSocketDevices(ctx, SOCKET, "Lamp 2", "111111", "Home", "Hall");
        assertEquals(2, SocketDeviceManager.queryAllDevice(ctx, false).size());
        assertEquals("Lamp", SocketDeviceManager.queryDeviceName(ctx, SOCKET));
    }

    @Test
    public void renameAndDeleteDevices() {
        storeSocketAndHub();
        SocketDeviceManager.updateDevice(ctx, SOCKET, "Desk lamp", "123456");
        RemoteDeviceManager.updateDevice(ctx, HUB, "Hall hub", "654321");
        assertEquals("Desk lamp", SocketDeviceManager.queryDeviceName(ctx, SOCKET));
        assertEquals("Hall hub", RemoteDeviceManager.queryDeviceName(ctx, HUB));

        // Socket tables are also named by serial without the dash.
        SocketDeviceManager.createTable(ctx, SOCKET.replace("-", ""));
        SocketDeviceManager.dropTable(ctx, SOCKET.replace("-", ""));
        SocketDeviceManager.deleteDevice(ctx, SOCKET);
        assertTrue(SocketDeviceManager.ConfiguredSocketsqueryAllDevice(ctx, false).isEmpty());

        // the hub's own table, one key table per remote, and another hub's table that must stay
        RemoteDeviceManager.createTable(ctx, HUB_TABLE);
        RemoteDeviceManager.createKeyTable(ctx, HUB_TABLE + 2);
        RemoteDeviceManager.createTable(ctx, "HD0000003");
        // dropRemoteKeyTable takes the serial with its dash and removes only that hub's key
        // tables. HD0000003 belongs to another hub and must survive.
        RemoteDeviceManager.dropRemoteKeyTable(ctx, HUB);
        RemoteDeviceManager.dropTable(ctx, HUB_TABLE);
        RemoteDeviceManager.deleteDevice(ctx, HUB);
        // After deleteDevice, the hub's code reads as null.
        assertNull(RemoteDeviceManager.queryDeviceCode(ctx, HUB));
        SQLiteDatabase db = DatabaseHelper.getInstance(ctx).getReadableDatabase();
        assertFalse(CommonUtils.tabIsExist(HUB_TABLE, db));
        assertFalse(CommonUtils.tabIsExist(HUB_TABLE + 2, db));
        assertTrue(CommonUtils.tabIsExist("HD0000003", db));
    }

    @Test
    public void defaultNamesFollowTheLanguage() {
        SocketDeviceManager.addSocketDevices(ctx, SOCKET, "WiFi Smart Socket", "123456", "Home", "Hall");
        assertEquals("WiFi Smart Socket", SocketDeviceManager.queryDeviceName(ctx, SOCKET)); // English phone
        // Once the stored language is switched to zh, the English default name reads back as
        // empty.
        SwitchSound.commitLanguageEditor(ctx, "zh");
        assertEquals("", SocketDeviceManager.queryDeviceName(ctx, SOCKET));
    }

    // RemoteDeviceActivity: add, rename and delete a remote on a hub
    @Test
    public void addRenameDeleteRemoteInHubTable() {
        RemoteDeviceManager.createTable(ctx, HUB_TABLE);
        // A new hub table holds only the hidden add row, whose image is -1.
        assertEquals(-1, RemoteDeviceManager.configureddevices(ctx, HUB_TABLE, false, "TV").get(0).getImageview());
        RemoteDeviceManager.addRemoteDevice(ctx, "Television", 7, "00", "00", 2, HUB_TABLE, "TV");
        List<DeviceItem> remotes = RemoteDeviceManager.configureddevices(ctx, HUB_TABLE, false, "TV");
        assertEquals(1, remotes.size());
        int id = remotes.get(0).getId();
        assertEquals(2, id); // row 1 is the hidden add row

        RemoteDeviceManager.updateRemoteDevice(ctx, id, "Bedroom TV", 7, HUB_TABLE);
        assertEquals("Bedroom TV", RemoteDeviceManager.configureddevices(ctx, HUB_TABLE, false, "TV").get(0).getName());
        // withoutConfigurequeryAllRemoteDevice includes the add row, so it returns two entries.
        assertEquals(2, RemoteDeviceManager.withoutConfigurequeryAllRemoteDevice(ctx, HUB_TABLE, false, "TV").size());

        RemoteDeviceManager.deleteRemoteDevice(ctx, id, HUB_TABLE);
        // Once the only real remote is deleted, configureddevices returns nothing, because the add
        // row stays hidden.
        assertTrue(RemoteDeviceManager.configureddevices(ctx, HUB_TABLE, false, "TV").isEmpty());
    }

    // the key screens: learn (store), reset, delete; AirConditionerRemote's extra keys by id
    @Test
    public void learnResetDeleteRemoteKeys() {
        String table = HUB_TABLE + 2;
        RemoteDeviceManager.createKeyTable(ctx, table);
        // Keys are stored by button id, together with their code and their learned flag.
        RemoteDeviceManager.addRemoteKey(ctx, 100, "A1B2", true, "0", table);
        RemoteDeviceManager.addRemoteKey(ctx, 101, "C3D4", true, "1", table);
        List<DeviceItem> keys = RemoteDeviceManager.queryAllRemoteKey(ctx, table);
        assertEquals(2, keys.size());
        assertTrue(keys.get(0).isLearn());
        assertEquals("A1B2", keys.get(0).getIr_data());
        // Deleting button id 100 leaves 101 as the first key.
        RemoteDeviceManager.deleteRemoteKey(ctx, 100, table);
        assertEquals(101, RemoteDeviceManager.queryAllRemoteKey(ctx, table).get(0).getButtonId());
        RemoteDeviceManager.clearKeyTable(ctx, table);
        assertTrue(RemoteDeviceManager.queryAllRemoteKey(ctx, table).isEmpty());

        // A key stored through the named overload is then updated and deleted through its
        // DeviceItem rather than by button id.
        RemoteDeviceManager.addRemoteKey(ctx, "More", "01Cool", "E5F6", true, "600", table);
        DeviceItem more = RemoteDeviceManager.queryAllRemoteKeyTest(ctx, table).get(0);
        more.setName("02Heat");
        RemoteDeviceManager.updateRemoteKey(ctx, more, table);
        assertEquals("02Heat", RemoteDeviceManager.queryAllRemoteKey(ctx, table).get(0).getName());
        RemoteDeviceManager.deleteRemoteKey(ctx, more, table);
        assertTrue(RemoteDeviceManager.queryAllRemoteKey(ctx, table).isEmpty());
    }

    // CustomerRemote / SaveCustomKeyActivity
    @Test
    public void addLearnDeleteCustomKey() {
        String table = HUB_TABLE + 3;
        CustomKeySqliteManager.createCustomKeyTable(ctx, table);
        // A new custom-key table starts with an add row whose img_learn is -1, so real keys start
        // at index 1.
        assertEquals(-1, CustomKeySqliteManager.queryAllCustomKey(ctx, table).get(0).getImg_learn());
        CustomKeySqliteManager.addCustomKey(ctx, true, 11, 12, "Fan", table);
        CustomKeyBean key = CustomKeySqliteManager.queryAllCustomKey(ctx, table).get(1);
        // The true argument marks the key as RF.
        assertTrue(key.isRF());
        assertEquals("Fan", key.getName());
        key.setIr_data("A1B2");
        key.setLearn(true);
        CustomKeySqliteManager.updateCustomKey(ctx, key, table);
        assertTrue(CustomKeySqliteManager.queryAllCustomKey(ctx, table).get(1).isLearn());
        CustomKeySqliteManager.deleteCustomKey(ctx, key, table);
        // Deleting the key leaves only the add row.
        assertEquals(1, CustomKeySqliteManager.queryAllCustomKey(ctx, table).size());
    }

    // CreateLocation / CreateSublocation store the rows; RoomsFragment lists the rooms
    @Test
    public void createLocationsAndRoomsAndListRooms() {
        // A fresh helper, not the singleton, is opened and then closed here. getRooms afterwards
        // reads the same rows.
        SQLiteDatabase db = new DatabaseHelper(ctx).getReadableDatabase();
        // Three rows of tbl_location: one location and two rooms under it.
        for (String[] row : new String[][]{{"Location", "Home", ""}, {"Sublocation", "Hall", "Home"}, {"Sublocation", "Kitchen", "Home"}}) {
            ContentValues values = new ContentValues();
            values.put("locationtype", row[0]);
            values.put("locationname", row[1]);
            values.put("correspondlocation", row[2]);
            values.put("image", "");
            db.insert("tbl_location", null, values);
        }
        db.close();
        List<DeviceItem> rooms = RemoteDeviceManager.getRooms(ctx);
        // getRooms returns only the Sublocation rows, in the order they were inserted.
        assertEquals(2, rooms.size());
        assertEquals("Kitchen", rooms.get(1).getName());
        assertEquals("Home", rooms.get(1).getCorrespondlocation());
        // Kitchen was the third row inserted into the new table, so its table id is 3.
        assertEquals("3", rooms.get(1).getTablid());
    }

    @Test
    public void selectedCategoryIsKept() {
        Constant.adddevice(ctx, "remote", "TV", "1", "select", "");
        // The value select passed to adddevice is what getselectcategory returns.
        assertEquals("select", Constant.getselectcategory(ctx));
    }

    // the phone-to-phone copy: one record of the protocol and back
    @Test
    public void exportRecordRoundTrip() {
        SubDataBean remote = new SubDataBean();
        LinkedHashMap<String, String> code = new LinkedHashMap<>();
        code.put("3", "A1B2");
        remote.setIrcodes(Collections.singletonList(code));
        MainDataBean hub = new MainDataBean();
        hub.setUdid(HUB);
        hub.setDev(Collections.singletonList(remote));
        // A hub with one remote and one IR code keyed 3 is turned into a protocol record and
        // parsed back. The UDID and the code must survive the round trip.
        MainDataBean back = ProtocolHelper.parseProtocol(ProtocolHelper.toProtocol(Constant.TYPE_INFRA, 1, hub));
        assertEquals(HUB, back.getUdid());
        assertEquals("A1B2", back.getDev().get(0).getIrcodes().get(0).get("3"));
    }
}
