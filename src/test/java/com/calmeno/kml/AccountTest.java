/*
 * Robolectric tests of the account screens, run against the test server SERVER with helpers from
 * TestSupport. Each test starts from resetApp, drives the login, sign-up or forgot-password
 * activity by typing into its fields and clicking its buttons, and then checks the activity that
 * was started, the toasts shown and the stored user record. Other test classes reuse typeLogin and
 * logIn to reach a logged-in state.
 */
package com.calmeno.kml;

import static com.calmeno.kml.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.business.kmlapp.ForgotPasswordActivity;
import com.business.kmlapp.LoginActivity;
import com.business.kmlapp.MainActivity;
import com.business.kmlapp.SignUpActivity;
import com.business.kmlapp.Splash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 1 to 4: start, log in, register, forgot password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Before
    public void setUp() {
        resetApp();
    }

    /**
     * A fresh login screen is built for every attempt and returned without waiting, so the caller
     * can check whichever toast, started activity or stored state the answer leads to.
     */
    static LoginActivity typeLogin(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        type(login, R.id.editTextLoginUserName, email);
        type(login, R.id.editTextLoginPassword, password);
        click(login, R.id.buttonLogin);
        return login;
    }

    /** Logs the user in through the login screen, as the app does. */
    static void logIn(String email, String password) {
        LoginActivity login = typeLogin(email, password);
        // The check on the next started intent makes logIn fail unless the login answer led to
        // MainActivity.
        assertEquals(MainActivity.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void splashOpensLoginThenMainAfterLogIn() {
        Splash splash = Robolectric.setupActivity(Splash.class);
        // With no stored login, the splash goes straight to the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

        logIn(USER, USER_PASSWORD);
        // After a successful login, the record holds a non-empty ACCESS_TOKEN, and PERSON_ID
        // equals the email that was typed in.
        assertFalse(prefs().getUserRecord("ACCESS_TOKEN").isEmpty());
        assertEquals(USER, prefs().getUserRecord("PERSON_ID"));

        // Once logged in, a splash launched with the Notification extra goes to MainActivity and
        // passes that extra on unchanged.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), Splash.class).putExtra("Notification", "Notification");
        Splash again = Robolectric.buildActivity(Splash.class, push).setup().get();
        Intent next = shadowOf(again).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Notification", next.getStringExtra("Notification"));
    }

    @Test
    public void loginChecksFieldsBeforeCallingTheServer() {
        // Three checks come before any login: an empty field, a malformed email, and then, after
        // the active network is cleared, the offline message.
        typeLogin("", "x");
        waitForToast("Please fill all fields");
        typeLogin("not-an-email", "x");
        waitForToast("Invalid email address.");

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        typeLogin(USER, USER_PASSWORD);
        waitForToast("The internet connection appears to be offline.");
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = typeLogin(USER, "wrong-password");
        // Any toast is enough here, because the wording of the refusal comes from the server; what
        // matters is that no screen starts and the login flag stays false.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getLatestToast() != null);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getIsLogin());
    }

    @Test
    public void loginAnswerWithoutAFieldOfTheUserDoesNotLogIn() throws Exception {
        // Reflection reaches the server's private users map and adds a copy of the test user
        // without SKYPEID under a new email, while holding the lock on SERVER. A login with that
        // user must end in the generic error and leave the app logged out.
        java.lang.reflect.Field usersField = stubs.ApiServer.class.getDeclaredField("users");
        usersField.setAccessible(true);
        synchronized (SERVER) {
            @SuppressWarnings("unchecked")
            java.util.Map<String, java.util.Map<String, String>> users = (java.util.Map<String, java.util.Map<String, String>>) usersField.get(SERVER);
            java.util.Map<String, String> partial = new java.util.LinkedHashMap<>(users.get(USER));
            partial.remove("SKYPEID");
            partial.put("EMAIL", "nora.partial@kml.example");
            users.put("nora.partial@kml.example", partial);
        }
        LoginActivity login = typeLogin("nora.partial@kml.example", USER_PASSWORD);
        waitForToast("Oops, Something went wrong.");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getIsLogin());
    }

    @Test
    public void signedUpUserIsPendingAndNotLoggedIn() {
        SignUpActivity signUp = Robolectric.setupActivity(SignUpActivity.class);
        // The sign-up toolbar has an empty title.
        assertEquals("", ((Toolbar) signUp.findViewById(R.id.toolbar)).getTitle().toString());
        type(signUp, R.id.editTextSignUpFirstName, "Lea");
        type(signUp, R.id.editTextSignUpLastName, "Stone");
        type(signUp, R.id.editTextSignUpEmail, "lea@kml.example");
        // The retyped email differs from the first one, so the first submission is refused with a
        // toast; after it is corrected, the activity finishes.
        type(signUp, R.id.editTextSignUpEmailRetype, "lea@other.example");
        type(signUp, R.id.editTextSignUpCompany, "Stone Co");
        type(signUp, R.id.editTextSignUpCountry, "Chile");
        click(signUp, R.id.buttonSignUpCreateUser);
        waitForToast("Your emails do not match.");

        type(signUp, R.id.editTextSignUpEmailRetype, "lea@kml.example");
        click(signUp, R.id.buttonSignUpCreateUser);
        waitFor(signUp::isFinishing);

        // The new user logs in with the password from the last mail the server sent to that
        // address; the answer is the unapproved-user message, nothing starts, and a new splash
        // still goes to the login screen.
        LoginActivity login = typeLogin("lea@kml.example", SERVER.lastMail("lea@kml.example"));
        waitForToast(login.getString(R.string.unapproved_user));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs().getIsLogin());
        Splash splash = Robolectric.setupActivity(Splash.class);
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSetsANewPasswordWithTheMailedToken() {
        ForgotPasswordActivity forgot = Robolectric.setupActivity(ForgotPasswordActivity.class);
        // For the pending user, continue swaps the email section for the password section.
        type(forgot, R.id.et_forgot_password_email, PENDING);
        click(forgot, R.id.button_continue);
        waitFor(() -> forgot.findViewById(R.id.view_password).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, forgot.findViewById(R.id.view_email).getVisibility());
        assertEquals("", ((Toolbar) forgot.findViewById(R.id.a_forgot_password)).getTitle().toString());

        // The mailed token goes into the old-password field; a mismatched confirmation is refused
        // before the corrected save finishes the activity.
        type(forgot, R.id.et_old_password, SERVER.lastMail(PENDING));
        type(forgot, R.id.et_new_password, "newpass1");
        type(forgot, R.id.et_confirm_password, "newpass2");
        click(forgot, R.id.button_save);
        waitForToast("Your new and confirm password does not match.");

        type(forgot, R.id.et_confirm_password, "newpass1");
        click(forgot, R.id.button_save);
        waitFor(forgot::isFinishing);
        // Logging in with the new password reaches the unapproved-user message rather than a
        // wrong-password answer, which shows the password was changed.
        LoginActivity login = typeLogin(PENDING, "newpass1");
        waitForToast(login.getString(R.string.unapproved_user));
    }
}
