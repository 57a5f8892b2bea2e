/*
 * Launches Splash under Robolectric and prints the short class name of the activity it started.
 * When kml.user is set, it fills in and submits the login form on that screen, then polls until
 * either a new activity is recorded or a toast appears. A toast with no started activity means the
 * login was refused, and its text is printed. Otherwise MainActivity is built from the started
 * intent, and the fragment in its content frame is reported.
 */
package com.calmeno.kml;

import static com.calmeno.kml.TestSupport.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.business.kmlapp.LoginActivity;
import com.business.kmlapp.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app in Robolectric against the stub API server, from the launcher, and prints each
 * screen reached; with -Dkml.user and -Dkml.password it logs that user in. Run by the README's
 * start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        // Calling resetApp loads TestSupport, whose static setup starts the stub server and sets
        // kml.baseUrl before any activity reads it.
        resetApp();
        Splash splash = Robolectric.setupActivity(Splash.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("Screen reached: " + next.getComponent().getShortClassName());
        String user = System.getProperty("kml.user");
        if (user != null) {
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
            type(login, R.id.editTextLoginUserName, user);
            // If kml.password is not set, an empty password is typed.
            type(login, R.id.editTextLoginPassword, System.getProperty("kml.password", ""));
            click(login, R.id.buttonLogin);
            // Either outcome ends the wait; if neither arrives within 15 seconds, waitFor throws.
            waitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                    || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            Intent main = shadowOf(login).getNextStartedActivity();
            if (main == null) {
                System.out.println("Login screen says: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            com.business.kmlapp.MainActivity screen = Robolectric.buildActivity(com.business.kmlapp.MainActivity.class, main).setup().get();
            // Waits for any fragment at all in the content frame, since the first screen may be
            // added after setup.
            waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.content_frame) != null);
            System.out.println("Screen reached: " + main.getComponent().getShortClassName() + " showing "
                    + screen.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass().getSimpleName());
        }
    }
}
