/*
 * Checks what each of Home's four tiles does by clicking the tile's view holder in the home
 * fragment's grid, then running services and draining the main looper. Results are read either as
 * the next started activity's intent or as a message checked with Screens.assertMessage. Between
 * taps the tests edit backend.data(), emptying the polls or moving the evaluation start, to reach
 * the other branches.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.views.activities.ProgramActivity;
import com.obdelor.eurodermexcellence.views.activities.SpeakersActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Home's four tiles, tapped as a user taps them, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    private Activity activity;

    /**
     * Tiles 0 to 3 each show the same login message while nobody is logged in.
     */
    @Test
    public void loggedOutEveryTileAsksForLogin() throws Exception {
        activity = AppHost.startApp();
        for (int tile = 0; tile < 4; tile++) {
            tap(tile);
            Screens.assertMessage("Login", "Please log in to use this feature.");
        }
    }

    @Test
    public void loggedInTilesOpenProgramSpeakersAndPoll() throws Exception {
        AppHost.logIn("anna", "anna2024");
        activity = AppHost.startApp();

        // Tile 0 opens the program, tile 1 the speakers.
        tap(0);
        assertScreen(ProgramActivity.class, "Program");
        tap(1);
        assertScreen(SpeakersActivity.class, "Speakers");

        // poll-1 is open by its dates, poll-2 by its flag: the first one opens
        tap(2);
        // The poll link carries the user name, anna, as userId.
        assertCustomTab("https://polls.example.org/p/session-1?userId=anna");

        // With an empty polls array there is no open poll, so the same tile shows a message.
        backend.data().add("polls", new JsonArray());
        tap(2);
        Screens.assertMessage("Home", "There is no active poll at the moment.");
    }

    @Test
    public void congressEvaluationInsideAndOutsideItsWindow() throws Exception {
        AppHost.logIn("anna", "anna2024");
        activity = AppHost.startApp();

        tap(3);
        // Unlike the poll link, the evaluation link carries the user id U-1001, not the user name.
        assertCustomTab("https://evaluation.example.org/congress?userId=U-1001&form=euroderm2024&mobile=android");

        // Moving the start one day ahead (86400000 ms) puts now before the window.
        backend.data().getAsJsonObject("congress").addProperty("generalEvaluationStartDate", System.currentTimeMillis() + 86400000L);
        tap(3);
        Screens.assertMessage("Congress evaluation",
                "The congress evaluation is open from the first congress day until three days after the congress.");
    }

    @Test
    public void congressEvaluationAlreadyAnswered() throws Exception {
        AppHost.logIn("ben", "ben2024");
        activity = AppHost.startApp();

        tap(3);
        // ben has already answered, so the tile shows a message and starts no activity.
        Screens.assertMessage("Congress evaluation", "You have already completed the congress evaluation. Thank you!");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Taps Home's tile at that position and runs the requests it started. */
    private void tap(int tile) throws Exception {
        // The grid is looked up again on each tap, from the fragment that is in the container at
        // that moment.
        RecyclerView grid = ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.recyclerView);
        // No scrolling here: the tile must already be bound, or findViewHolderForAdapterPosition
        // returns null.
        grid.findViewHolderForAdapterPosition(tile).itemView.performClick();
        AppHost.runServices();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The started activity is of that class and shows that title. */
    private void assertScreen(Class<? extends Activity> type, String title) {
        // getNextStartedActivity takes the intent off the queue, so each tap's result is checked
        // only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        assertEquals(title, ((TextView) screen.findViewById(R.id.titleTextView)).getText().toString());
    }

    /**
     * Only the action and the URL are checked, not which app handles them.
     */
    private void assertCustomTab(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }
}
