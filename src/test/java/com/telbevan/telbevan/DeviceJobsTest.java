/*
 * These tests drive each SDK job against a running test host: LAN search, online probing, TCP and
 * cloud requests, pushed learn results, smart and AP configuration, and firmware update. Device
 * ids, keys and addresses come from the statically imported TestHost constants, and TestHost.setUp
 * runs before every test. Each asynchronous callback stores its outcome in the shared map got
 * under a chosen name. The test thread polls with await until that name appears, then reads the
 * value or rethrows it.
 */
package com.telbevan.telbevan;

import static com.telbevan.telbevan.TestHost.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belbera.ismart.constant.RequestParamsHelper;
import com.telbevan.telbevan.bean.DeviceItemBean;
import com.telbevan.telbevan.bean.DeviceStatus;
import com.telbevan.telbevan.helper.ApConfigureHelper;
import com.telbevan.telbevan.helper.ConfigureHelper;
import com.telbevan.telbevan.helper.DeviceProbeHelper;
import com.telbevan.telbevan.helper.RequestHelper;
import com.telbevan.telbevan.helper.SearchLocalDevice;
import com.telbevan.telbevan.helper.UpdateHelper;
import com.telbevan.telbevan.listener.ConfigureListener;
import com.telbevan.telbevan.listener.ISearchCallBack;
import com.telbevan.telbevan.listener.ResponseCallBack;
import com.telbevan.telbevan.listener.UpdateVersionListener;
import com.telbevan.telbevan.util.JsonBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The SDK's jobs against the device/cloud stand-in (bash stubs/device/testhost.sh up). */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
    /**
     * Callbacks write here from SDK threads while the test thread reads, hence the concurrent map.
     * A result and a failure are stored under the same key, so one lookup covers both outcomes.
     */
    private final Map<String, Object> got = new ConcurrentHashMap<>();
    private final RequestHelper requests = RequestHelper.getInstance();

    @Before
    public void setUp() {
        TestHost.setUp();
    }

    /**
     * The wifiCmd argument is dropped; only the JSON body or the exception is kept under name.
     */
    private ResponseCallBack reply(final String name) {
        return new ResponseCallBack() {
            public void onSuccess(int wifiCmd, JSONObject data) {
                got.put(name, data);
            }

            public void onFailed(Exception e) {
                got.put(name, e);
            }
        };
    }

    /**
     * The assertion message is the name, so a timeout shows which call never answered. A stored
     * exception is rethrown so the test errors with the SDK's own failure; anything else is cast
     * to JSONObject.
     */
    private JSONObject call(String name) throws Exception {
        assertTrue(name, await(() -> got.containsKey(name)));
        Object r = got.get(name);
        if (r instanceof Exception) throw (Exception) r;
        return (JSONObject) r;
    }

    private static String json(LinkedHashMap<String, Object> params) {
        return new JsonBuilder(params).toString();
    }

    /**
     * A null ip or serverIp leaves that address for the SDK to discover.
     */
    private static DeviceItemBean device(String id, String key, String ip, String serverIp) {
        return new DeviceItemBean.DeivceItemBuilder().deviceId(id).key(key).ip(ip).serverIp(serverIp).build();
    }

    @Test
    public void findsBothDevicesOnTheLan() throws Exception {
        // Results are keyed by device id, so repeated sightings of one device overwrite rather
        // than pile up.
        SearchLocalDevice.mInstance.startSearch(RuntimeEnvironment.getApplication(), new ISearchCallBack() {
            public void onSuccess(DeviceItemBean d) {
                got.put(d.getDeviceId(), d);
            }

            public void onFailed(Exception e) {
            }
        });
        try {
            assertTrue(await(() -> got.containsKey(SOCKET_ID) && got.containsKey(HUB_ID)));
        } finally {
            // Stopping in finally keeps the search from running on into later tests when await
            // fails.
            SearchLocalDevice.mInstance.stopSearch();
        }
        DeviceItemBean hub = (DeviceItemBean) got.get(HUB_ID);
        assertEquals(HUB_KEY, hub.getKey());
        assertEquals(HUB_IP, hub.getIp());
    }

    @Test
    public void tracksOnlineStateLocallyAndThroughTheCloud() throws Exception {
        // The hub is built with a key other than HUB_KEY, so the probe should mark it
        // ERROR_PASSWORD while still filling its server address.
        final DeviceItemBean socket = device(SOCKET_ID, SOCKET_KEY, null, null), hub = device(HUB_ID, "000000", null, null);
        LinkedList<DeviceItemBean> list = new LinkedList<>();
        list.add(socket);
        list.add(hub);
        DeviceProbeHelper.getInstance().startProbe(RuntimeEnvironment.getApplication(), list, devices -> { });
        try {
            assertTrue(await(() -> socket.isLocalOnline() && socket.isRemoteOnline()
                    && hub.getDeviceStatus() == DeviceStatus.ERROR_PASSWORD && hub.getServerIp() != null));
        } finally {
            DeviceProbeHelper.getInstance().stopProbe();
        }
        assertEquals(SOCKET_IP, socket.getIp());
        assertEquals(CLOUD, socket.getServerIp());
        // A wrong key keeps the hub offline even though its server was found.
        assertFalse(hub.isOnline());
    }

    @Test
    public void probesTheCloudForTheNewestDeviceList() throws Exception {
        final DeviceItemBean socket = device(SOCKET_ID, SOCKET_KEY, null, null);
        LinkedList<DeviceItemBean> before = new LinkedList<>(), now = new LinkedList<>();
        before.add(device(HUB_ID, HUB_KEY, null, null));
        now.add(socket);
        // The probe is started twice, and only the device in the second list is checked, so the
        // later list is the one the cloud probe is expected to use.
        DeviceProbeHelper.getInstance().startProbe(RuntimeEnvironment.getApplication(), before, devices -> { });
        DeviceProbeHelper.getInstance().startProbe(RuntimeEnvironment.getApplication(), now, devices -> { });
        try {
            assertTrue(await(socket::isRemoteOnline));
        } finally {
            DeviceProbeHelper.getInstance().stopProbe();
        }
    }

    @Test
    public void keepsATcpSessionAndSendsLocalFirstThenThroughTheCloud() throws Exception {
        // createSocket connects asynchronously; sending before isLocalConnected turns true would
        // go nowhere.
        requests.createSocket(SOCKET_IP);
        assertTrue(await(requests::isLocalConnected));
        requests.requestLocalData(SOCKET_IP, json(RequestParamsHelper.controlSwitch(SOCKET_ID, "00", "1", "0")), reply("switch"));
        assertEquals(11, call("switch").getInt("wifi_cmd"));
        DeviceItemBean socket = device(SOCKET_ID, SOCKET_KEY, SOCKET_IP, CLOUD);
        // With both ip and server set, the status shows on "1" from the switch just sent, so this
        // request reached the same device.
        requests.requestData(socket, json(RequestParamsHelper.getSocketStatus(SOCKET_ID, "00")), reply("local"));
        JSONObject local = call("local");
        assertEquals("1", local.getJSONArray("onoff").getJSONObject(0).getString("on"));
        // releaseSocket is expected to drop the connection before it returns, since the assertion
        // does not wait.
        requests.releaseSocket();
        assertFalse(requests.isLocalConnected());

        // With no ip, requestData can only go through the server at CLOUD.
        requests.requestData(device(SOCKET_ID, SOCKET_KEY, null, CLOUD), json(RequestParamsHelper.controlSwitch(SOCKET_ID, "00", "0", "0")), reply("cloud"));
        assertEquals("0", call("cloud").getString("result"));
        requests.requestRemoteData(CLOUD, json(RequestParamsHelper.getSocketStatus(SOCKET_ID, "00")), reply("status"));
        // The status read through the cloud shows on "0", confirming the cloud switch took effect.
        JSONObject status = call("status");
        assertEquals(12, status.getInt("wifi_cmd"));
        assertEquals("0", status.getJSONArray("onoff").getJSONObject(0).getString("on"));

        // With no IP and no usable server address, the failure is checked without await, so
        // requestData must report it before it returns.
        requests.requestData(device(SOCKET_ID, SOCKET_KEY, null, ""), "{}", reply("nowhere"));
        assertTrue(got.get("nowhere") instanceof Exception);
    }

    @Test
    public void deliversALearnedCodeThatTheDevicePushes() throws Exception {
        // Pushes are keyed "push" plus their wifi_cmd, so the learned code arrives under "push6".
        requests.registerListener((wifiCmd, data) -> got.put("push" + wifiCmd, data));
        requests.createSocket(HUB_IP);
        try {
            assertTrue(await(requests::isLocalConnected));
            // No reply callback is given; the result comes only as a push to the registered
            // listener.
            requests.requestLocalData(HUB_IP, json(RequestParamsHelper.irStudy(HUB_ID, "phone", RequestParamsHelper.TYPE_IR)), null);
            JSONObject learned = call("push6");
            assertEquals("00", learned.getString("SubDev"));
            assertTrue(learned.getString("ir_data").startsWith("IR"));
        } finally {
            // RequestHelper is a single shared instance, so the listener and socket are released
            // here to keep them out of later tests.
            requests.unRegisterListener();
            requests.releaseSocket();
        }
    }

    /**
     * Both configuration tests write to the one key "device", holding the configured bean or the
     * failure.
     */
    private ConfigureListener configured() {
        return new ConfigureListener() {
            public void onSuccess(DeviceItemBean d) {
                got.put("device", d);
            }

            public void onFailed(Exception e) {
                got.put("device", e);
            }
        };
    }

    @Test
    public void smartConfigReportsTheDeviceThatJoined() throws Exception {
        ConfigureHelper.getInstance().startConfigure(RuntimeEnvironment.getApplication(), "lab", "secret", configured());
        try {
            assertTrue(await(() -> got.containsKey("device")));
        } finally {
            ConfigureHelper.getInstance().stopConfigure();
        }
        DeviceItemBean d = (DeviceItemBean) got.get("device");
        assertEquals(SOCKET_ID, d.getDeviceId());
        assertEquals(SOCKET_KEY, d.getKey());
        assertEquals(SOCKET_IP, d.getIp());
    }

    @Test
    public void apConfigReportsTheGatewayDevice() throws Exception {
        // Runs setup again with HUB_IP so AP configuration talks to the hub instead of the socket.
        TestHost.setUp(HUB_IP);
        ApConfigureHelper.getInstance().startApConfigure(RuntimeEnvironment.getApplication(), "lab", "secret", configured());
        try {
            assertTrue(await(() -> got.containsKey("device")));
        } finally {
            ApConfigureHelper.getInstance().stopApConfigure();
        }
        DeviceItemBean d = (DeviceItemBean) got.get("device");
        assertEquals(HUB_ID, d.getDeviceId());
        assertEquals(HUB_KEY, d.getKey());
    }

    /**
     * An empty string marks "no update needed", newVer marks an offered update, and an exception
     * marks a failed check.
     */
    private UpdateVersionListener version(final String name) {
        return new UpdateVersionListener() {
            public void onNeedUpdate(String ver, String newVer) {
                got.put(name, newVer);
            }

            public void onNotRequired() {
                got.put(name, "");
            }

            public void onFailed(Exception e) {
                got.put(name, e);
            }
        };
    }

    @Test
    public void findsAndInstallsNewFirmware() throws Exception {
        UpdateHelper.mInstance.updateDeviceVersion(CLOUD, HUB_ID, version("before"));
        assertTrue(await(() -> got.containsKey("before")));
        // An earlier run may already have updated the hub. The update command is sent only when a
        // newer version is offered, and that version must be 1.0.2.
        if (!"".equals(got.get("before"))) {
            assertEquals("1.0.2", got.get("before"));
            UpdateHelper.mInstance.sendUpdateCpmmand(CLOUD, HUB_ID);
        }
        Object after = null;
        // Up to five checks run until one reports no update. For example, if the third check (i =
        // 2) stores "", the condition fails and the loop stops with after equal to "".
        for (int i = 0; i < 5 && !"".equals(after); i++) {
            // A fresh key each round keeps await from matching an earlier round's answer.
            final String name = "after" + i;
            UpdateHelper.mInstance.updateDeviceVersion(CLOUD, HUB_ID, version(name));
            assertTrue(await(() -> got.containsKey(name)));
            after = got.get(name);
        }
        assertEquals("", after);
    }
}
