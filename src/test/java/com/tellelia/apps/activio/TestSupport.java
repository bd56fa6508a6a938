package com.tellelia.apps.activio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tellelia.apps.activio.backend.BackendServer;
import com.tellelia.apps.activio.data.DataCache;
import com.tellelia.apps.activio.model.User;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the backend stand-in as a JUnit rule, waiting on the main looper, reading
 * and tapping views, a screenshot.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the backend stand-in on a free loopback port and points the app's base address at it. */
    public static class Backend extends ExternalResource {
        public BackendServer server;

        @Override
        protected void before() throws Throwable {
            server = BackendServer.start(0, new File(BackendServer.DATA_FILE));
            System.setProperty("activio.api", server.getBaseUrl());
        }

        @Override
        protected void after() {
            server.stop();
            System.clearProperty("activio.api");
        }
    }

    /** The client credential that the login screen stores as the token. */
    public static final String TOKEN = java.util.Base64.getEncoder().encodeToString("YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes());

    /** Stores anna (user 101 of the backend stand-in) as ActLoginActivity does after her login, with the given token. */
    public static void logInAnna(Context context, String token) {
        DataCache.saveUserData(context, new User(101, 190, 62, 210, "Anna", "Berg", "CB-0101", "1990-04-12T00:00:00", "F", "Anna", token));
    }

    /** Runs the main looper (clock included) in small steps until the condition holds; fails after 15 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the drawer with its icon, picks an item and lets the drawer close. Robolectric draws no
     * frames, so each wait step runs the drawer's slide as a frame would (computeScroll).
     */
    public static void pickInDrawer(Activity main, int item) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.settingsIcon).performClick();
        waitFor("drawer open", () -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        });
        main.findViewById(item).performClick();
        waitFor("drawer closed", () -> {
            drawer.computeScroll();
            return !drawer.isDrawerVisible(Gravity.START);
        });
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A finger's tap: down, then up (the main screen's start control reads both). */
    public static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Draws the activity's window into a PNG file. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target", name);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return png;
    }
}
