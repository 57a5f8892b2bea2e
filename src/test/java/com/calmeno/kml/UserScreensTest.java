/*
 * Drives MainActivity's drawer screens against the stub server: notifications and push, settings
 * and password change, profile, pending-user approval, sign-up, help, back-stack depth and session
 * expiry. Most tests log in with AccountTest.logIn, then open builds a fresh MainActivity and
 * clicks the drawer row with the matching label. Before each test the app's static state and the
 * Constants settings strings are cleared, and after each test the default locale is put back
 * because one test changes it. Accounts created in a test log in with the password the stub server
 * mailed, read back with SERVER.lastMail.
 */
package com.calmeno.kml;

import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.adapter.AdapterPendingUser;
import com.business.kmlapp.LoginActivity;
import com.business.kmlapp.MainActivity;
import com.business.kmlapp.SignUpActivity;
import com.business.kmlapp.Splash;
import com.fragment.HelpFragment;
import com.fragment.NotificationDetailFragment;
import com.fragment.NotificationFragment;
import com.fragment.SettingsFragment;
import com.utils.Constants;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 17 to 23: notifications and push, settings, profile, pending users, sign-up, help. */
@RunWith(RobolectricTestRunner.class)
public class UserScreensTest {

    /**
     * Captured once when the class loads, so every test ends with the JVM's original locale.
     */
    private static final Locale LOCALE = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(LOCALE);
    }

    @Before
    public void setUp() {
        resetApp();
        // These Constants strings are static and survive between tests, so they are emptied to
        // keep one test's settings out of the next.
        Constants.defaultUnit = "";
        Constants.defaultSampleSize = "";
        Constants.pushNotification = "";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the main screen and picks a drawer entry, as a user would. */
    private static MainActivity open(String entry) {
        // The activity is brought up to resumed, and the drawer row whose label matches is clicked
        // with a null view. If no label matches, nothing is clicked and the default screen stays.
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (entry.equals(drawer.getItemAtPosition(i))) {
                drawer.performItemClick(null, i, i);
            }
        }
        idle();
        return main;
    }

    private static Fragment screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Polls until the list has an adapter with exactly this many rows; any other count ends in the
     * 15-second timeout.
     */
    private static ListView listWithRows(MainActivity main, int id, int rows) {
        ListView list = (ListView) main.findViewById(id);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
        return list;
    }

    /** Signs a new approved user up through the admin's "Sign up" screen; returns the mailed password. */
    private static String signUp(String email) {
        // Only a logged-in admin reaches this Sign up entry. The first submit, with no division
        // chosen, must be refused before the real one is made.
        AccountTest.logIn(ADMIN, ADMIN_PASSWORD);
        MainActivity main = open("Sign up");
        Spinner divisions = (Spinner) main.findViewById(R.id.sp_division);
        waitFor(() -> divisions.getAdapter() != null);
        assertEquals("Select division", divisions.getSelectedItem());
        type(main, R.id.editTextSignUpFirstName, "Tess");
        type(main, R.id.editTextSignUpLastName, "Rowe");
        type(main, R.id.editTextSignUpEmail, email);
        type(main, R.id.editTextSignUpEmailRetype, email);
        type(main, R.id.editTextSignUpCompany, "Rowe Denim");
        type(main, R.id.editTextSignUpCountry, "Peru");
        click(main, R.id.buttonSignUpCreateUser);
        waitForToast("Please select division.");
        // Index 0 is the Select division prompt; the division at index 2 is chosen.
        divisions.setSelection(2);
        click(main, R.id.buttonSignUpCreateUser);
        waitForToast("User created and approved.");
        // A successful sign-up clears the form.
        assertEquals("", text(main, R.id.editTextSignUpEmail));
        return SERVER.lastMail(email);
    }

    private static void signUpPending(String email) {
        // This sign-up runs from the stand-alone screen with no one logged in and no division. The
        // activity finishing is the sign that the request was accepted.
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        type(signUp, R.id.editTextSignUpFirstName, "Pat");
        type(signUp, R.id.editTextSignUpLastName, "Lane");
        type(signUp, R.id.editTextSignUpEmail, email);
        type(signUp, R.id.editTextSignUpEmailRetype, email);
        type(signUp, R.id.editTextSignUpCompany, "Lane Co");
        type(signUp, R.id.editTextSignUpCountry, "Chile");
        click(signUp, R.id.buttonSignUpCreateUser);
        waitFor(signUp::isFinishing);
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, then confirms the dialog it is expected to show
        // with the positive button.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void notificationsOpenMarkReadAndDelete() {
        // Under the German locale the month in the date below appears in German; restoreLocale
        // undoes the change.
        Locale.setDefault(Locale.GERMANY);
        AccountTest.logIn(ADMIN, ADMIN_PASSWORD);
        MainActivity main = open("Notifications");
        ListView list = listWithRows(main, R.id.list_view_notifications, 2);
        // Opening the first of the two notifications shows its detail screen.
        list.performItemClick(null, 0, 0);
        waitFor(() -> screen(main) instanceof NotificationDetailFragment);
        assertEquals("New summer collection", text(main, R.id.txt1_notification));
        assertTrue(text(main, R.id.txt2_notification).startsWith("The summer collection has arrived"));
        assertEquals("02 Mai 24 09:30 AM", text(main, R.id.txt3_notification));

        main.onBackPressed();
        idle();
        assertTrue(screen(main) instanceof NotificationFragment);
        // Back on the list, which reloads with one row: the notification just opened is no longer
        // listed, and the remaining one is the approval notice.
        ListView unread = listWithRows(main, R.id.list_view_notifications, 1);
        assertEquals("User waiting for approval", ((TextView) unread.getAdapter().getView(0, null, unread)
                .findViewById(R.id.txt_notification_title)).getText().toString());
        longPress(unread, 0);
        // Deleting the last row leaves the empty-list toast.
        waitForToast("Notification list is empty.");

        // Leaving for Settings and coming back makes the list load again from the server, which
        // now returns none.
        main.selectMenu("Settings");
        idle();
        main.selectMenu("Notifications");
        waitForToast("Notifications not found.");
        assertEquals(0, ((ListView) main.findViewById(R.id.list_view_notifications)).getCount());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheNotifications() {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Samples shipped");
        // A broadcast with the C2DM receive action posts a notification. While logged out, tapping
        // it leads to Splash with the Notification extra.
        app.sendBroadcast(push);
        idle();
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        Intent toSplash = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Splash.class.getName(), toSplash.getComponent().getClassName());
        assertEquals("Notification", toSplash.getStringExtra("Notification"));

        // Once logged in, the same push leads straight to MainActivity, still carrying the
        // Notification extra.
        AccountTest.logIn(USER, USER_PASSWORD);
        app.sendBroadcast(push);
        idle();
        posted = shadowOf(manager).getAllNotifications();
        // The notification from the logged-out push is still posted, so the newest one is the last
        // in the list.
        Notification notification = posted.get(posted.size() - 1);
        assertEquals("KML", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Samples shipped", notification.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("Notification", tap.getStringExtra("Notification"));

        // Starting MainActivity with the tap's intent opens the notifications screen directly
        // instead of the default screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        idle();
        assertTrue(screen(main) instanceof NotificationFragment);
        assertEquals("Notifications", text(main, R.id.toolbar_title));
    }

    @Test
    public void settingsSaveResetAndChangePassword() {
        String password = signUp("tess.settings@kml.example");
        AccountTest.logIn("tess.settings@kml.example", password);
        MainActivity main = open("Settings");
        // A freshly created user starts with meters as the unit.
        assertEquals("METERS", text(main, R.id.txt_setting_units_choice));
        assertEquals("tess.settings@kml.example", text(main, R.id.txt_setting_email_choice));

        click(main, R.id.rl_setting_unit);
        click(main, R.id.rl_yards);
        assertEquals("YARDS", text(main, R.id.txt_setting_units_choice));
        click(main, R.id.rl_setting_default_sample_size);
        // The size list has four rows, and the third row sets the size to 3.
        ListView sizes = listWithRows(main, R.id.lv_default_sample_size, 4);
        sizes.getAdapter().getView(2, null, sizes).performClick();
        idle();
        assertEquals("3", text(main, R.id.txt_setting_default_sample_size_choice));
        ((SwitchCompat) main.findViewById(R.id.switch_setting_push_notification)).setChecked(false);
        click(main, R.id.btn_save_settings);
        waitForToast("Settings updated.");

        // Logging in again reloads the user record from the server, so these values prove the save
        // reached the server and not only local storage.
        AccountTest.logIn("tess.settings@kml.example", password);
        assertEquals("YARDS", prefs().getUserRecord("LENGTH_UOM"));
        assertEquals("3", prefs().getUserRecord("USER_SAMPLE_SIZE"));
        assertEquals("N", prefs().getUserRecord("USER_NOTIFICATION"));

        MainActivity again = open("Settings");
        // Reset puts back meters, size 1 and push on.
        click(again, R.id.txt_setting_reset);
        waitForToast("Settings reset.");
        assertEquals("METERS", prefs().getUserRecord("LENGTH_UOM"));
        assertEquals("1", text(again, R.id.txt_setting_default_sample_size_choice));
        assertTrue(((SwitchCompat) again.findViewById(R.id.switch_setting_push_notification)).isChecked());

        click(again, R.id.rl_setting_password);
        type(again, R.id.et_old_password, password);
        type(again, R.id.et_new_password, "tess-new-1");
        type(again, R.id.et_confirm_password, "tess-new-1");
        click(again, R.id.btn_update_password);
        waitForToast("Password changed.");
        // The new password replaces the stored one, and the login that follows proves the server
        // accepted it too.
        assertEquals("tess-new-1", prefs().getUserRecord("U_PASSWORD"));
        AccountTest.logIn("tess.settings@kml.example", "tess-new-1");
    }

    @Test
    public void passwordChecksComeBeforeTheServer() {
        AccountTest.logIn(USER, USER_PASSWORD);
        MainActivity main = open("Settings");
        click(main, R.id.rl_setting_password);
        assertEquals("Reset Password", text(main, R.id.toolbar_title));
        // The checks run in a fixed order before any server call: all fields filled, then at least
        // six characters, then a match.
        type(main, R.id.et_old_password, USER_PASSWORD);
        click(main, R.id.btn_update_password);
        waitForToast("Please fill all fields");
        type(main, R.id.et_new_password, "abc");
        type(main, R.id.et_confirm_password, "abc");
        click(main, R.id.btn_update_password);
        waitForToast("Minimum password length is 6.");
        type(main, R.id.et_new_password, "secret9");
        type(main, R.id.et_confirm_password, "secret8");
        click(main, R.id.btn_update_password);
        waitForToast("Password does not match.");
        // Clearing the toasts ensures the second wait for the mismatch message can only be met by
        // the next toast.
        ShadowToast.reset();
        // A wrong old password with matching new ones also gets the mismatch message.
        type(main, R.id.et_old_password, "not-nora");
        type(main, R.id.et_confirm_password, "secret9");
        click(main, R.id.btn_update_password);
        waitForToast("Password does not match.");
        // None of the refused attempts changed the stored password.
        assertEquals(USER_PASSWORD, prefs().getUserRecord("U_PASSWORD"));

        main.onBackPressed();
        idle();
        assertEquals("Settings", text(main, R.id.toolbar_title));
        // Back leaves the password form: its fields are gone and Settings is showing again.
        assertNull(main.findViewById(R.id.et_old_password));
        assertTrue(screen(main) instanceof SettingsFragment);
    }

    @Test
    public void profileIsEditedAndTheStoredRecordFollows() {
        String password = signUp("tess.profile@kml.example");
        AccountTest.logIn("tess.profile@kml.example", password);
        MainActivity main = open("Profile");
        assertEquals("Tess", text(main, R.id.profile_first_name));
        assertEquals("Rowe Denim", text(main, R.id.profile_company));
        // Job title, phone and Skype are edited, and the toolbar's done item saves them.
        type(main, R.id.profile_job_title, "Buyer");
        type(main, R.id.profile_phone, "+51 912 345 678");
        type(main, R.id.profile_skype, "tess.rowe");
        shadowOf(main).clickMenuItem(R.id.action_done_profile);
        waitForToast("profile updated.");
        assertEquals("Buyer", prefs().getUserRecord("JOB_TITLE"));

        // After logging in again, the phone comes from the server's record and the Skype id shows
        // on a fresh Profile screen.
        AccountTest.logIn("tess.profile@kml.example", password);
        assertEquals("+51 912 345 678", prefs().getUserRecord("CONTACT_NO"));
        assertEquals("tess.rowe", text(open("Profile"), R.id.profile_skype));
    }

    @Test
    public void profileChecksLengthsAndNumbers() {
        AccountTest.logIn(USER, USER_PASSWORD);
        MainActivity main = open("Profile");
        // Forty-one characters is too long for the first name; the Skype id below has the same
        // limit.
        type(main, R.id.profile_first_name, "N".repeat(41));
        shadowOf(main).clickMenuItem(R.id.action_done_profile);
        waitForToast("First Name is too long.");
        type(main, R.id.profile_first_name, "Nora");
        // Text that is not a number is refused for the phone and, below, for WhatsApp. Each bad
        // field is cleared again so the next check runs on its own.
        type(main, R.id.profile_phone, "call me");
        shadowOf(main).clickMenuItem(R.id.action_done_profile);
        waitForToast("Not a valid phone number");
        type(main, R.id.profile_phone, "");
        type(main, R.id.profile_whatsapp, "abc");
        shadowOf(main).clickMenuItem(R.id.action_done_profile);
        waitForToast("Not a valid Whatsapp number.");
        type(main, R.id.profile_whatsapp, "");
        type(main, R.id.profile_skype, "s".repeat(41));
        shadowOf(main).clickMenuItem(R.id.action_done_profile);
        waitForToast("Skype id is too long.");
        // Every save was refused, so the stored phone number is unchanged.
        assertEquals("9800000001", prefs().getUserRecord("CONTACT_NO"));
    }

    /** Clicks the approve or reject image of the row with this email. */
    private static void clickRow(ListView list, String email, int button) {
        // Each row is built with getView and no view to reuse, and the button is clicked on that
        // fresh view. This relies on the adapter attaching its click listeners in getView. The
        // test fails if no row shows the email.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (email.equals(((TextView) row.findViewById(R.id.txt_pending_user_email)).getText().toString())) {
                row.findViewById(button).performClick();
                return;
            }
        }
        fail("no row for " + email);
    }

    @Test
    public void adminApprovesAndRejectsPendingUsers() throws Exception {
        // Two accounts that need approval are created before the admin logs in.
        signUpPending("pat.ok@kml.example");
        signUpPending("pat.no@kml.example");
        AccountTest.logIn(ADMIN, ADMIN_PASSWORD);
        MainActivity main = open("Pending users");
        ListView list = (ListView) main.findViewById(R.id.list_view_pending_users);
        // Polls until at least three rows are present, then records the count that the two actions
        // below must reduce by two.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        int before = list.getAdapter().getCount();
        // The divisions arrive after the rows: Accept is tapped once they are in, as a user who waits.
        java.lang.reflect.Field divisionsField = AdapterPendingUser.class.getDeclaredField("arrayDivisions");
        // Reads the adapter's private arrayDivisions until it holds three entries.
        divisionsField.setAccessible(true);
        waitFor(() -> {
            try {
                return ((List<?>) divisionsField.get(list.getAdapter())).size() == 3;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });

        clickRow(list, "pat.ok@kml.example", R.id.btn_pending_user_accept);
        // Accept opens a support-library dialog that lists the divisions; the item at index 1 is
        // chosen.
        android.support.v7.app.AlertDialog divisions = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> divisions.getListView().getCount() == 3);
        divisions.getListView().performItemClick(null, 1, 1);
        waitForToast("User approved.");
        clickRow(list, "pat.no@kml.example", R.id.btn_pending_user_reject);
        waitForToast("User rejected.");
        // Both the approved and the rejected users leave the list.
        assertEquals(before - 2, list.getAdapter().getCount());
        // Going to Help and back reloads the pending list from the server, which still shows the
        // same reduced count.
        main.selectMenu("Help");
        idle();
        main.selectMenu("Pending users");
        idle();
        ListView again = (ListView) main.findViewById(R.id.list_view_pending_users);
        waitFor(() -> again.getAdapter() != null);
        assertEquals(before - 2, again.getAdapter().getCount());

        // The approved user logs in with the mailed password and gets WOVENS as the sub-division,
        // the item chosen above.
        AccountTest.logIn("pat.ok@kml.example", SERVER.lastMail("pat.ok@kml.example"));
        assertEquals("WOVENS", prefs().getUserRecord("SUB_DIVISION"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editTextLoginUserName, "pat.no@kml.example");
        type(login, R.id.editTextLoginPassword, SERVER.lastMail("pat.no@kml.example"));
        click(login, R.id.buttonLogin);
        // The rejected user's mailed password no longer logs in.
        waitForToast("Invalid email or password.");
    }

    @Test
    public void adminSignsAnApprovedUserUp() {
        AccountTest.logIn(ADMIN, ADMIN_PASSWORD);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be put back after the offline part.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity offline = open("Sign up");
        // Opening Sign up without a network shows the connection toast.
        waitForToast("Check your internet connection.");
        for (int id : new int[]{R.id.editTextSignUpFirstName, R.id.editTextSignUpLastName, R.id.editTextSignUpCompany, R.id.editTextSignUpCountry}) {
            type(offline, id, "Tess");
        }
        type(offline, R.id.editTextSignUpEmail, "tess.offline@kml.example");
        type(offline, R.id.editTextSignUpEmailRetype, "tess.offline@kml.example");
        // The division check still runs offline, before any network call.
        click(offline, R.id.buttonSignUpCreateUser);
        waitForToast("Please select division.");
        shadowOf(cm).setActiveNetworkInfo(network);

        // With the network back, an admin sign-up creates a user whose sub-division is WOVENS.
        String password = signUp("tess.new@kml.example");
        AccountTest.logIn("tess.new@kml.example", password);
        assertEquals("WOVENS", prefs().getUserRecord("SUB_DIVISION"));
    }

    @Test
    public void helpPagesFillThePagerAndItsIndicator() {
        AccountTest.logIn(USER, USER_PASSWORD);
        MainActivity main = open("Help");
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager_help);
        waitFor(() -> pager.getAdapter() != null);
        // The pager has three pages, and setting the indicator to page 2 moves the pager with it.
        assertEquals(3, pager.getAdapter().getCount());
        ((CirclePageIndicator) main.findViewById(R.id.pager_indicator)).setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void backOnAStackOfFourScreensReturnsToTheEntrysFirstScreen() {
        AccountTest.logIn(USER, USER_PASSWORD);
        MainActivity main = open("Help");
        // For each entry, the entry is selected and its first screen kept, then three more screens
        // are pushed for a depth of four.
        for (String entry : new String[]{"Help", "Settings"}) {
            main.selectMenu(entry);
            idle();
            Fragment first = screen(main);
            for (int i = 0; i < 3; i++) {
                main.switchContent(entry, entry.equals("Help") ? new HelpFragment() : new SettingsFragment(), true, null);
                idle();
            }
            assertEquals(4, main.stackSize());
            // A single back returns to that same first fragment instance, with the stack back to
            // one.
            main.onBackPressed();
            idle();
            assertEquals(1, main.stackSize());
            assertSame(first, screen(main));
        }
    }

    @Test
    public void anExpiredSessionLogsOutFromEachKindOfCall() {
        for (String entry : new String[]{"Notifications", "Help"}) {
            AccountTest.logIn(USER, USER_PASSWORD);
            // Writes expired under ACCESS_TOKEN so the next server call from the opened screen is
            // answered as an expired session.
            prefs().resetDefaultFilters("ACCESS_TOKEN", "expired");
            // Toasts from the login are cleared so the wait sees only this round's session
            // message.
            ShadowToast.reset();
            MainActivity main = open(entry);
            waitForToast("Session Expired");
            // The session expiry starts LoginActivity and empties the stored PERSON_ID.
            assertEquals(LoginActivity.class.getName(), waitForStarted(main).getComponent().getClassName());
            assertEquals("", prefs().getUserRecord("PERSON_ID"));
        }
    }
}
