package com.calmeno.kml;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.manager.KMLPreferenceManager;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.ApiServer;

/**
 * Shared by the tests: one stub API server for the whole run (the app reads its URL once, from
 * the kml.baseUrl property), waiting for answers on the main looper, and form helpers.
 */
public final class TestSupport {

    public static final String USER = "nora@kml.example", USER_PASSWORD = "nora123";
    public static final String ADMIN = "admin@kml.example", ADMIN_PASSWORD = "admin123";
    public static final String PENDING = "pending@kml.example", PENDING_PASSWORD = "pend123";

    public static final ApiServer SERVER = startServer();

    private static ApiServer startServer() {
        try {
            ApiServer server = ApiServer.start(0);
            System.setProperty("kml.baseUrl", server.baseUrl());
            return server;
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TestSupport() {
    }

    /**
     * Clears what the app keeps in static fields, since each test gets a new application: the
     * preference manager's context and the bus's subscribers. The user has allowed the camera, which
     * Home, the first screen, asks for.
     */
    public static void resetApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        try {
            java.lang.reflect.Field field = KMLPreferenceManager.class.getDeclaredField("kmlPreferenceManager");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        com.utils.BusProvider.mEventBuss = null;
    }

    /** Runs the main looper until the condition holds, for up to 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a toast with exactly this text. */
    public static void waitForToast(String text) {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    /** Waits until the activity starts another one, and returns that intent. */
    public static Intent waitForStarted(Activity activity) {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the toolbar's navigation icon (the menu icon or the back arrow). */
    public static void tapNavigation(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Live Volley network threads: every request queue started keeps its own. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof com.android.volley.NetworkDispatcher).count();
    }

    public static KMLPreferenceManager prefs() {
        return KMLPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    }
}
