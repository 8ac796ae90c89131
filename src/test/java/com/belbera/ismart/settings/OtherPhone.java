package com.belbera.ismart.settings;

import static com.telbevan.telbevan.TestHost.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.belbera.ismart.R;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.data_interaction.DataOutputServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The other phone for the export/import job: a second copy of the app under Robolectric, run by
 * SettingsJobsTest inside the device test host's namespace. It holds a socket, a hub with a TV
 * and a Mi box and one learned key each, and exports them from Settings until the transfer ends.
 */
public class OtherPhone {
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Export.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Export {
        @Test
        public void export() throws Exception {
            SettingsJobsTest settings = new SettingsJobsTest();
            settings.setUp();
            Context c = settings.home;
            SocketDeviceManager.queryAllDevice(c, false); // the grids' add tiles, then the devices
            SocketDeviceManager.addSocketDevices(c, SOCKET_ID, "Hall socket", SOCKET_KEY, "Home", "Hall");
            RemoteDeviceManager.queryAllDevice(c, false);
            RemoteDeviceManager.addRemoteDevices(c, HUB_ID, "Hub", HUB_KEY, "remote", "Home", "Hall");
            String hub = HUB_ID.replace("-", "");
            RemoteDeviceManager.createTable(c, hub);
            RemoteDeviceManager.configureddevices(c, hub, false, "TV");
            RemoteDeviceManager.addRemoteDevice(c, "Television", R.drawable.television_on, "00", "", 2, hub, "TV");
            RemoteDeviceManager.addRemoteDevice(c, "Millet box", R.drawable.mi_box_on, "00", "", 5, hub, "Speaker");
            RemoteDeviceManager.createKeyTable(c, hub + 2); // keys as the remote screens store them
            RemoteDeviceManager.addRemoteKey(c, R.id.tv_switch, "tv-code", true, "0", hub + 2);
            RemoteDeviceManager.createKeyTable(c, hub + 3);
            RemoteDeviceManager.addRemoteKey(c, R.id.center_key, "mi-code", true, "4", hub + 3);

            settings.home.findViewById(R.id.tv_data_export).performClick();
            DataOutputServer server = (DataOutputServer) settings.startServices();
            // Settings releases the service when the transfer has finished (or failed)
            assertTrue(SettingsJobsTest.await(() -> shadowOf(server).isStoppedBySelf(), 300, true));
        }
    }
}
