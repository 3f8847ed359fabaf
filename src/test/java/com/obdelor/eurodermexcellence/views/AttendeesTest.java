/*
 * Tests the Attendees list reached from the drawer. Each test logs a user in through AppHost,
 * starts the app, taps drawer row 5 and runs the queued services that fetch the list from the
 * backend replacement. Rows are read back by name through Screens.rowTexts, so the assertions
 * follow what the RecyclerView shows. Between loads the test edits backend.data() to change what
 * the next refresh returns. It covers the profile alert, the search filter, opening a profile and
 * the chat button.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.views.activities.PersonalProfileActivity;
import com.obdelor.eurodermexcellence.views.fragments.AttendeesFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The drawer's Attendees screen against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AttendeesTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * Set by tapAttendees; attendees() and rows() read it, so they only work after that call.
     */
    private Activity activity;

    @Test
    public void profileAlertIsRememberedAndRefreshReloads() throws Exception {
        AppHost.logIn("ben", "ben2024");
        openAttendees();
        // Eva Lindqvist is missing here; she shows up only after her backend record is made
        // public, below.
        assertEquals(Arrays.asList("Anna Berger", "Carla Rossi", "David Moreau", "Farid Haddad"), rows());

        // ben's profile is not public: the alert asks him to make it public
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Attendees", shadowOf(alert).getTitle().toString());
        assertEquals(activity.getString(R.string.alert_attendee_message), shadowOf(alert).getMessage().toString());
        ((CheckBox) alert.findViewById(R.id.checkbox)).performClick();
        // Ticking the box and confirming stores PREFS_SHOW_PROFILE_ALERT as true; getBoolean's
        // default of false makes the check fail if nothing was stored.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(EurodermApplication.getSharedPreferences().getBoolean("PREFS_SHOW_PROFILE_ALERT", false));

        // eva makes her profile public; the toolbar's refresh button reloads, without the alert
        for (JsonElement user : backend.data().getAsJsonArray("users")) {
            // Only the record whose username is eva is changed, in the data the next request
            // reads.
            if (user.getAsJsonObject().get("username").getAsString().equals("eva")) user.getAsJsonObject().addProperty("isPublic", true);
        }
        // The main looper is drained before runServices, and the reloaded list then has Eva
        // between David and Farid.
        activity.findViewById(R.id.rightBarButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.runServices();
        assertEquals(Arrays.asList("Anna Berger", "Carla Rossi", "David Moreau", "Eva Lindqvist", "Farid Haddad"), rows());
        // The remembered choice keeps the alert from showing again on this reload.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void filterTapAndChat() throws Exception {
        AppHost.logIn("anna", "anna2024");
        tapAttendees();
        // typed before the list has come: it comes filtered
        EditText search = attendees().getView().findViewById(R.id.editText);
        search.setText("car");
        AppHost.runServices();
        assertEquals(Arrays.asList("Carla Rossi"), rows());
        // anna's profile is public: no alert
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Matching ignores case: "BERG" finds Berger.
        search.setText("BERG");
        assertEquals(Arrays.asList("Anna Berger"), rows());
        // "france" is in none of the names, so the filter also matches a field the rows do not
        // show.
        search.setText("france");
        assertEquals(Arrays.asList("David Moreau"), rows());

        // the backend's answers are read as UTF-8, whatever the machine's locale
        tapRow((RecyclerView) attendees().getView().findViewById(R.id.recyclerView), 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The filter left David Moreau as row 0, and the intent carries his attendee id, E-1004.
        assertEquals("E-1004", profile.getStringExtra(PersonalProfileActivity.ARG_ATTENDEE));
        Activity screen = Robolectric.buildActivity(PersonalProfileActivity.class, profile).setup().get();
        // Only checks that these texts are somewhere in the view tree, not their order.
        assertTrue(Screens.visibleTexts(screen.getWindow().getDecorView()).containsAll(Arrays.asList("Attendees", "David Moreau", "Hôpital Saint-Louis")));

        // Clearing the search brings back all four rows.
        search.setText("");
        assertEquals(4, rows().size());

        // the chat app is not installed: the group link opens in a Custom Tab
        attendees().getView().findViewById(R.id.chatButton).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://chat.whatsapp.com/GROUP_INVITE_CODE", chat.getDataString());
        // No package is set on the intent, so it is not sent to one particular app.
        assertNull(chat.getPackage());
    }

    /** Logged in, taps the drawer's Attendees row and runs the sync it starts. */
    private void openAttendees() throws Exception {
        tapAttendees();
        AppHost.runServices();
    }

    /** Logged in, starts the app and taps the drawer's Attendees row. */
    private void tapAttendees() throws Exception {
        activity = AppHost.startApp();
        View panel = (View) activity.findViewById(R.id.userProfileContainer).getParent();
        RecyclerView drawer = panel.findViewById(R.id.recyclerView);
        // Position 5 is Attendees in anna's and ben's drawers: Home, Program, President letter,
        // Scientific committee and Speakers come first.
        tapRow(drawer, 5);
    }

    /** Scrolls the list to the row, lets it lay out, taps the row. */
    private static void tapRow(RecyclerView list, int position) {
        // Idling the looper lets the list lay out the scrolled-to row before its view holder is
        // looked up.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Casts whatever fragment is in the container; if another screen shows, the cast fails.
     */
    private AttendeesFragment attendees() {
        return (AttendeesFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /**
     * One name per row, read from each row's nameTextView.
     */
    private List<String> rows() {
        return Screens.rowTexts((RecyclerView) attendees().getView().findViewById(R.id.recyclerView), R.id.nameTextView);
    }
}
