package com.belbera.ismart;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.telbevan.telbevan.TestHost;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs WiFiSmart (launcher) with MyApp under Robolectric, from the app's own manifest and
 * resources, with the phone's Wi-Fi on the device test host, and draws the screen to PNG files:
 * the dashboard (argument 1) and the dashboard with the drawer open (same name, "-drawer").
 */
public class ScreenshotMain {
    public static void main(String[] args) {
        System.setProperty("start.png", args[0]); // the test runs in Robolectric's own class loader
        Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w411dp-h731dp-xxhdpi")
    public static class Start {
        @Test
        public void start() throws Exception {
            String out = System.getProperty("start.png");
            TestHost.setUp();
            WiFiSmart activity = Robolectric.buildActivity(WiFiSmart.class).setup().get();
            Thread.sleep(3000);
            shadowOf(Looper.getMainLooper()).idle();
            draw(activity.getWindow().getDecorView(), out);
            ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.START, false);
            shadowOf(Looper.getMainLooper()).idle();
            draw(activity.getWindow().getDecorView(), out.replace(".png", "-drawer.png"));
        }

        private static void draw(View view, String file) throws Exception {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            try (FileOutputStream os = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("wrote " + file);
        }
    }
}
