/*
 * Drives the account flows end to end under Robolectric: each test boots the app through AppHost
 * against the backend replacement held by the rule, clicks real views, and then runs the queued
 * services with AppHost.runServices so requests finish before it asserts. Logins go through the
 * LoginActivity reached from the drawer's Login row. Their effects are checked in UserManager's
 * stored user, in shared preferences and in the backend's JSON data. Push registration is checked
 * by searching the backend's "pushRegistrations" array for the device token. The biometric test
 * uses Robolectric's biometric shadows and drains the main looper after each step, so callbacks
 * arrive in order.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.helper.AuthenticationHelper;
import com.obdelor.eurodermexcellence.helper.EurodermFirebaseMessagingService;
import com.obdelor.eurodermexcellence.views.activities.LoginActivity;
import com.obdelor.eurodermexcellence.views.activities.MenuActivity;
import com.obdelor.eurodermexcellence.views.fragments.HomeFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Login, forgot password, logout, push registration and the biometric prompt, run from the
 * launcher against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Drawer titles of the logged-out menu, in order; the logout test compares the whole list, so
     * an extra or missing row fails it.
     */
    private static final List<String> LOGGED_OUT = Arrays.asList("Home", "Program", "President letter",
            "Scientific committee", "Speakers", "Attendees", "Alumni", "Venue", "What is the EDF", "Login");

    /**
     * JUnit builds a new test instance, and so a new Backend rule, for each test method.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();


    /**
     * Runs three cases of the login button in order on one LoginActivity: an empty password, a
     * rejected password, then an accepted one; enter overwrites both fields each time.
     */
    @Test
    public void loginChecksFieldsAndPasswordThenShowsAttendeeMenu() throws Exception {
        LoginActivity login = openLogin();

        // An empty password is refused on the device: no service is started.
        enter(login, "anna", "");
        login.findViewById(R.id.loginButton).performClick();
        Screens.assertMessage("Login", "Please fill in your user name and password.");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        enter(login, "anna", "wrong");
        login.findViewById(R.id.loginButton).performClick();
        // The login request runs in a service, so the failure message can only appear after
        // runServices.
        AppHost.runServices();
        Screens.assertMessage("Login", "Login failed. Check your user name and password.");
        // A failed login leaves no stored user name behind.
        assertNull(UserManager.getStoredUsername());

        enter(login, "anna", "anna2024");
        login.findViewById(R.id.loginButton).performClick();
        AppHost.runServices();
        assertEquals("U-1001", UserManager.getStoredUser().getUserId());
        // The password must not be kept in shared preferences under any key.
        assertFalse(EurodermApplication.getSharedPreferences().getAll().containsValue("anna2024"));
        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
        // These flags start the menu in a new task and clear the old one, so Back from the menu
        // cannot return to the login screen.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());

        // Builds the menu from the very intent the login started, so it gets the same extras.
        Activity menu = Robolectric.buildActivity(MenuActivity.class, next).setup().get();
        // Logged in, the drawer replaces Login with My notes and Logout and keeps the other nine
        // rows: ten logged-out rows minus Login, plus two, gives these eleven.
        assertEquals(Arrays.asList("Home", "Program", "President letter", "Scientific committee", "Speakers",
                "Attendees", "Alumni", "Venue", "What is the EDF", "My notes", "Logout"), Screens.drawerRows(menu));
        assertEquals("Anna Berger", ((TextView) menu.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.userProfileContainer).getVisibility());
    }

    @Test
    public void forgotPasswordSaysWhetherItWentThrough() throws Exception {
        LoginActivity login = openLogin();

        // With an empty user name the button only shows a message and starts no service.
        login.findViewById(R.id.forgotPasswordButton).performClick();
        Screens.assertMessage("Forgot password?", "Please enter your user name first.");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());

        // The backend replacement does not know "nobody", so the reset fails and the message asks
        // to check the user name.
        enter(login, "nobody", "");
        login.findViewById(R.id.forgotPasswordButton).performClick();
        AppHost.runServices();
        Screens.assertMessage("Forgot password?", "The password could not be reset. Please check your user name.");

        enter(login, "anna", "");
        login.findViewById(R.id.forgotPasswordButton).performClick();
        AppHost.runServices();
        Screens.assertMessage("Forgot password?", "We have sent you an e-mail to reset your password.");
    }

    /**
     * olga is an organiser: her drawer has 12 rows, from Scan attendee down to Logout; the rows in
     * between are not checked here.
     */
    @Test
    public void organiserMenuOpensOnHomeAndLogoutRemovesTheUser() throws Exception {
        AppHost.logIn("olga", "olga2024");
        Activity menu = AppHost.startApp();
        List<String> rows = Screens.drawerRows(menu);
        assertEquals(12, rows.size());
        assertEquals("Scan attendee", rows.get(0));
        assertEquals("Logout", rows.get(11));
        assertHome(menu);

        // Logout clears the stored user name, user and bearer, switches the drawer back to the
        // logged-out rows, hides the profile header, and Home stays shown.
        tapDrawerRow(menu, "Logout");
        assertNull(UserManager.getStoredUsername());
        assertNull(UserManager.getStoredUser());
        assertNull(UserManager.getStoredBearer());
        assertEquals(LOGGED_OUT, Screens.drawerRows(menu));
        assertEquals(View.GONE, menu.findViewById(R.id.userProfileContainer).getVisibility());
        assertHome(menu);
    }

    @Test
    public void pushTokenIsRegisteredAtStartOnLoginAndOnRotation() throws Exception {
        // Opening the app already registers the device: the token from FirebaseMessaging is kept
        // in the application and sent without externalId, since nobody is logged in yet.
        LoginActivity login = openLogin();
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, EurodermApplication.getTokenDevice());
        JsonObject registration = registration(token);
        assertEquals("android", registration.get("deviceType").getAsString());
        assertFalse(registration.has("externalId"));

        enter(login, "ben", "ben2024");
        login.findViewById(R.id.loginButton).performClick();
        AppHost.runServices();
        assertTrue(login.isFinishing());
        // After ben logs in, the record for the same token carries his user name as externalId.
        assertEquals("ben", registration(token).get("externalId").getAsString());

        // the next start of the app, with the user stored
        AppHost.logIn("anna", "anna2024");
        // Calling the application's onCreate again replays start-up with anna stored, and the
        // record for the same token then names anna.
        RuntimeEnvironment.getApplication().onCreate();
        AppHost.runServices();
        assertEquals("anna", registration(token).get("externalId").getAsString());

        // A new token replaces the stored one and is registered for the user who is logged in.
        EurodermFirebaseMessagingService service = Robolectric.buildService(EurodermFirebaseMessagingService.class).create().get();
        service.onNewToken("token-rotated");
        AppHost.runServices();
        assertEquals("token-rotated", EurodermApplication.getTokenDevice());
        assertEquals("anna", registration("token-rotated").get("externalId").getAsString());
        // Two records in all: the first token's, updated from ben to anna in place, and the
        // rotated token's.
        assertEquals(2, backend.data().getAsJsonArray("pushRegistrations").size());
    }

    @Test
    public void biometricPromptReportsWhatTheDeviceAllows() throws Exception {
        FragmentActivity menu = (FragmentActivity) AppHost.startApp();
        final List<String> heard = new ArrayList<>();
        AuthenticationHelper.AuthenticationListener listener = new AuthenticationHelper.AuthenticationListener() {
            public void authenticationSuccess() {
                heard.add("success");
            }

            public void authenticationFail() {
                heard.add("fail");
            }

            public void authenticationError() {
                heard.add("error");
            }

            public void authenticationNotAvailable() {
                heard.add("not available");
            }
        };

        // The shadow decides what the device's BiometricManager reports; with authentication off,
        // the helper reports only "not available".
        ShadowBiometricManager biometricManager = Shadow.extract(menu.getSystemService(BiometricManager.class));
        biometricManager.setCanAuthenticate(false);
        AuthenticationHelper.authentication(menu, listener);
        idle();
        assertEquals(Arrays.asList("not available"), heard);

        biometricManager.setCanAuthenticate(true);
        AuthenticationHelper.authentication(menu, listener);
        idle();
        assertEquals("Authentication", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        // One failed attempt reports fail; the success that follows is reported on the same
        // prompt.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        // A second prompt is started; its lockout error reports "error".
        AuthenticationHelper.authentication(menu, listener);
        idle();
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(
                android.hardware.biometrics.BiometricPrompt.BIOMETRIC_ERROR_LOCKOUT, "Too many attempts");
        idle();
        // Each callback was heard once and in order: four entries for four outcomes.
        assertEquals(Arrays.asList("not available", "fail", "success", "error"), heard);
    }

    /** Starts the app logged out and opens LoginActivity from the drawer's last row. */
    private LoginActivity openLogin() throws Exception {
        Activity menu = AppHost.startApp();
        tapDrawerRow(menu, "Login");
        // The drawer tap only records a request for LoginActivity; the test builds the activity
        // from that intent itself.
        Intent intent = shadowOf(menu).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Makes sure this is the login screen before the tests type into it.
        assertEquals("Login", ((TextView) login.findViewById(R.id.titleTextView)).getText().toString());
        return login;
    }

    /** Scrolls the drawer to the row with that title and taps it. */
    static void tapDrawerRow(Activity menu, String title) {
        // The drawer list is found through the profile header's parent, the panel that holds both.
        RecyclerView drawer = ((View) menu.findViewById(R.id.userProfileContainer).getParent()).findViewById(R.id.recyclerView);
        // For a title the drawer lacks, indexOf gives -1, findViewHolderForAdapterPosition returns
        // null and the click throws.
        int position = Screens.drawerRows(menu).indexOf(title);
        drawer.scrollToPosition(position);
        // Measuring and laying out at the current size makes the RecyclerView bind the scrolled-to
        // row at once, so its view holder can be found.
        drawer.measure(View.MeasureSpec.makeMeasureSpec(drawer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(drawer.getHeight(), View.MeasureSpec.EXACTLY));
        drawer.layout(drawer.getLeft(), drawer.getTop(), drawer.getRight(), drawer.getBottom());
        drawer.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Runs the work the click posted, such as a fragment change, before the caller asserts.
        idle();
    }

    /**
     * Sets both fields; an empty string clears a field.
     */
    private static void enter(Activity login, String username, String password) {
        ((EditText) login.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
    }

    /**
     * Runs the tasks due on the main looper, such as posted clicks and callbacks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Home must show in both places: in the toolbar title and as the fragment in the container.
     */
    private static void assertHome(Activity menu) {
        assertEquals("Home", ((TextView) menu.findViewById(R.id.titleTextView)).getText().toString());
        assertTrue(((FragmentActivity) menu).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
    }

    /** The backend's record of the device token. */
    private JsonObject registration(String token) {
        // Returns the first record whose deviceRegistrationId equals the token; if no record
        // matches, the test fails instead of getting null.
        for (JsonElement element : backend.data().getAsJsonArray("pushRegistrations")) {
            if (element.getAsJsonObject().get("deviceRegistrationId").getAsString().equals(token)) {
                return element.getAsJsonObject();
            }
        }
        throw new AssertionError("not registered: " + token);
    }
}
