/*
 * Drives the WiFiSmart activity under Robolectric and checks what the user sees: which fragment
 * fills R.id.container, the toolbar title and the navigation drawer header. Each test builds the
 * activity itself, either through start or through an ActivityController it keeps so the screen
 * can be recreated later. The helpers top, title and header all read from the current app field,
 * so that field must be replaced whenever a new activity instance is made. Results that arrive
 * later, such as a decoded picture or a network reply, are waited for with TestHost.await instead
 * of being checked at once.
 */
package com.belbera.ismart.shell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbera.ismart.AddDevicesList;
import com.belbera.ismart.ConfigureDevices;
import com.belbera.ismart.R;
import com.belbera.ismart.RoomsFragment;
import com.belbera.ismart.SettingsFragment;
import com.belbera.ismart.UpdateProfile;
import com.belbera.ismart.WiFiSmart;
import com.belbera.ismart.WifiSmartFragment;
import com.belbera.ismart.dao.RemoteDeviceManager;
import com.belbera.ismart.dao.SocketDeviceManager;
import com.belbera.ismart.device_socket.SocketActivity;
import com.telbevan.telbevan.TestHost;
import com.telbevan.telbevan.helper.RequestHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The start: WiFiSmart's dashboard, its drawer and Back, Edit profile from the drawer header. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {
    /**
     * The activity under test. start and recreate replace it, and every helper reads this field,
     * so the helpers always see the latest instance.
     */
    private WiFiSmart app;

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start and resume, so the dashboard fragment
        // is already attached when this returns. start(null) is used for a plain launch.
        app = Robolectric.buildActivity(WiFiSmart.class, intent).setup().get();
    }

    private Fragment top() {
        // Fragment transactions are committed through the main looper. Draining it first means
        // findFragmentById returns the fragment just selected, not the one before it.
        shadowOf(Looper.getMainLooper()).idle();
        return app.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String title() {
        // The title is read from a TextView inside the toolbar layout, not from the ActionBar.
        return ((TextView) app.findViewById(R.id.toolbarid)).getText().toString();
    }

    private View header(int id) {
        // Header views sit in the NavigationView's first header, outside the activity's content
        // tree, so the lookup must go through getHeaderView(0).
        return ((NavigationView) app.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(id);
    }

    @Test
    public void drawerOpensEachScreenBackReturnsAndClosesFromPageZero() throws Exception {
        // The controller is kept, not just the activity, so the same screen can be recreated
        // further down, as on rotation.
        ActivityController<WiFiSmart> screen = Robolectric.buildActivity(WiFiSmart.class).setup();
        app = screen.get();
        assertTrue(top() instanceof WifiSmartFragment);
        NavigationView nav = app.findViewById(R.id.nav_view);
        // The arrays are parallel: entry i pairs a drawer item with the fragment class and the
        // title it must show. For example, R.id.room goes with RoomsFragment and "Rooms".
        int[] items = {R.id.devices, R.id.room, R.id.configuredevice, R.id.createlocation};
        Class<?>[] screens = {AddDevicesList.class, RoomsFragment.class, ConfigureDevices.class, SettingsFragment.class};
        String[] titles = {"Devices List", "Rooms", "Configure Devices", "Settings"};
        for (int i = 0; i < items.length; i++) {
            // performIdentifierAction fires the menu item as a tap in the drawer would, so the
            // activity's item handler runs.
            nav.getMenu().performIdentifierAction(items[i], 0);
            assertTrue(screens[i].isInstance(top()));
            assertEquals(titles[i], title());
            // Back from every drawer screen must land on the dashboard titled "Home", so each pass
            // of the loop starts from the same state.
            app.onBackPressed();
            assertTrue(top() instanceof WifiSmartFragment);
            assertEquals("Home", title());
        }
        // turned while on a drawer screen: that screen stays, and Back still returns to one dashboard
        nav.getMenu().performIdentifierAction(R.id.room, 0);
        // Draining the looper commits the Rooms fragment before recreate, so it is part of the
        // saved state.
        top();
        // recreate returns a new activity instance. app must be replaced, and nav read again
        // below, because the old views belong to the destroyed activity.
        app = screen.recreate().get();
        assertTrue(top() instanceof RoomsFragment);
        assertEquals("Rooms", title());
        app.onBackPressed();
        // A single fragment after Back shows that recreate restored the dashboard instead of
        // stacking a second one.
        assertEquals(1, app.getSupportFragmentManager().getFragments().size());
        assertTrue(top() instanceof WifiSmartFragment);
        nav = app.findViewById(R.id.nav_view);
        // Dashboard from the second page, Back steps left, then asks before it closes the app
        WifiSmartFragment.viewPager.setCurrentItem(1);
        nav.getMenu().performIdentifierAction(R.id.dashbord, 0);
        // The pager returns to page 0 after the item handler runs, not synchronously, so the test
        // waits for it.
        assertTrue(TestHost.await(() -> WifiSmartFragment.viewPager.getCurrentItem() == 0));
        WifiSmartFragment.viewPager.setCurrentItem(1);
        app.onBackPressed();
        // From page 1, Back only steps the pager left and shows no dialog.
        assertEquals(0, WifiSmartFragment.viewPager.getCurrentItem());
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // On page 0, Back raises the close confirmation dialog instead.
        app.onBackPressed();
        AlertDialog close = ShadowAlertDialog.getLatestAlertDialog();
        // This manager allows every permission but throws on exit. System.exit called from the
        // dialog's button then surfaces as an exception carrying its status, and the test JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            close.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the looper also runs an exit that was posted rather than called directly.
            shadowOf(Looper.getMainLooper()).idle();
            fail("the app stays open");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // The manager is removed in finally so later tests run without it, whether or not the
            // exit happened.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void editProfilePictureAndNameShowInTheDrawerHeader() throws Exception {
        start(null);
        header(R.id.imageViewedit).performClick();
        assertTrue(top() instanceof UpdateProfile);
        assertEquals("Edit Profile", title());
        // Saving before anything has been changed is refused with a toast.
        app.findViewById(R.id.profileupdate).performClick();
        assertEquals("Edit profile first.", ShadowToast.getTextOfLatestToast());

        // the gallery hands back the picked picture's content URI
        ImageView picture = app.findViewById(R.id.updateimageView);
        // The first drawable is kept by reference so the wait below can tell when the picture has
        // been replaced.
        Drawable placeholder = picture.getDrawable();
        picture.performClick();
        // Tapping the picture starts a pick for a result. The recorded request is the one
        // receiveResult must answer.
        ShadowActivity.IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 640×480 PNG is registered for the URI, so the app decodes actual image bytes
        // through its ContentResolver.
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertTrue(TestHost.await(() -> picture.getDrawable() != placeholder));
        ((EditText) app.findViewById(R.id.editname)).setText("Anna");
        app.findViewById(R.id.profileupdate).performClick();
        assertEquals("Your profile is updated", ShadowToast.getTextOfLatestToast());
        // A successful save finishes this activity and starts WiFiSmart again, which is checked
        // next.
        assertTrue(app.isFinishing());

        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(WiFiSmart.class.getName(), restart.getComponent().getClassName());
        // A new activity is built from the captured restart intent, so the header is shown as the
        // relaunched app builds it.
        start(restart);
        assertEquals("Anna", ((TextView) header(R.id.profilename)).getText().toString());
        Bitmap shown = ((BitmapDrawable) ((ImageView) header(R.id.imageView)).getDrawable()).getBitmap();
        // The header holds 256×256 even though 640×480 was picked, so the picture is resized on
        // the way.
        assertEquals(256, shown.getWidth());
        assertEquals(256, shown.getHeight());
    }

    @Test
    public void dashboardLongPressTogglesFavouriteTapOpensTheOnlineSocket() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        // The socket is written to both managers before launch, so the all-devices grid has
        // exactly one tile.
        RemoteDeviceManager.addallDevices(ctx, TestHost.SOCKET_ID, "socket"); // as RemoteInputConfig saves it
        SocketDeviceManager.addSocketDevices(ctx, TestHost.SOCKET_ID, "Lamp", TestHost.SOCKET_KEY, "Home", "Hall");
        start(null);
        // Page 1 holds the all-devices grid. top() drains the looper so the grid children are laid
        // out before they are read.
        WifiSmartFragment.viewPager.setCurrentItem(1);
        top();
        // Child 0 of the pager is the favourites grid and child 1 the all-devices grid. Favourites
        // start empty.
        GridView favourites = (GridView) WifiSmartFragment.viewPager.getChildAt(0);
        GridView all = (GridView) WifiSmartFragment.viewPager.getChildAt(1);
        assertEquals(0, favourites.getCount());
        View lamp = all.getChildAt(0).findViewById(R.id.gridview_img);
        assertEquals("Lamp", ((TextView) all.getChildAt(0).findViewById(R.id.gridview_text)).getText().toString());
        // A long press adds the lamp to favourites, and the same press at the end of the test
        // removes it again.
        lamp.performLongClick();
        assertEquals(1, favourites.getCount());
        // The tap opens the socket only once its online state has arrived from the network. The
        // click is retried until an activity is queued, so no fixed wait is needed. peek leaves
        // that intent in place for the read below.
        assertTrue(TestHost.await(() -> {
            lamp.performClick();
            return shadowOf(app).peekNextStartedActivity() != null;
        }));
        Intent open = shadowOf(app).getNextStartedActivity();
        // The shared request socket is released so the next test starts without it.
        RequestHelper.getInstance().releaseSocket();
        assertEquals(SocketActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(TestHost.SOCKET_ID, open.getStringExtra("did"));
        assertEquals(TestHost.SOCKET_IP, open.getStringExtra("IP"));
        lamp.performLongClick();
        assertEquals(0, favourites.getCount());
    }

}
