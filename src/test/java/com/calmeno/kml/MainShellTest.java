/*
 * Checks the main screen's shell for a user logged in by setUp. The toolbar has a layered cart
 * icon and an empty title, and its navigation button opens the left drawer. The drawer's Log out
 * entry then ends the session and returns to login with the email kept.
 */
package com.calmeno.kml;

import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.LayerDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import com.business.kmlapp.LoginActivity;
import com.business.kmlapp.MainActivity;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** Jobs 5 (the shell) and 6: the main screen's toolbar, cart and drawer; log out. */
@RunWith(RobolectricTestRunner.class)
public class MainShellTest {

    @Before
    public void setUp() {
        resetApp();
        // Logging in before each test lets setupActivity start MainActivity as a signed-in user.
        AccountTest.logIn(USER, USER_PASSWORD);
    }

    @Test
    public void logOutFromTheDrawerEndsTheSession() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Menu menu = main.toolbar.getMenu();
        assertTrue(menu.findItem(R.id.action_cart).getIcon() instanceof LayerDrawable);
        assertNotNull(main.getSupportActionBar());
        assertEquals("", main.toolbar.getTitle().toString());
        tapNavigation(main.toolbar);
        DrawerLayout drawerLayout = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        // The drawer opens by animation; moving the clock on a second and calling computeScroll
        // lets it finish, so isDrawerVisible sees the end state.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        drawerLayout.computeScroll();
        assertTrue(drawerLayout.isDrawerVisible(GravityCompat.START));

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int logOut = -1;
        // Finds the position of the row whose item is "Log out".
        for (int i = 0; i < drawer.getCount(); i++) {
            if ("Log out".equals(drawer.getItemAtPosition(i))) {
                logOut = i;
            }
        }
        drawer.performItemClick(null, logOut, logOut);
        assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
        waitForToast("Session Expired.");
        // Logging out empties the access token and clears the login flag.
        assertTrue(prefs().getUserRecord("ACCESS_TOKEN").isEmpty());
        assertFalse(prefs().getIsLogin());

        // A new LoginActivity fills the user name box with the email of the account just logged
        // out.
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(USER, ((TextView) login.findViewById(R.id.editTextLoginUserName)).getText().toString());
    }
}
