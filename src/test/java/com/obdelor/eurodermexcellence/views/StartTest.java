/*
 * Starts the app through AppHost.startApp and checks what a logged-out user first sees: a
 * MenuActivity titled Home, the full drawer list ending with Login, a HomeFragment in the fragment
 * container, and a set of expected texts in the window.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.views.activities.MenuActivity;
import com.obdelor.eurodermexcellence.views.fragments.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsHomeWithLoggedOutMenu() throws Exception {
        Activity activity = AppHost.startApp();
        assertTrue(activity instanceof MenuActivity);

        assertEquals("Home", ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        // The drawer must match in both order and length, so adding, removing or reordering a
        // drawer row breaks this check.
        assertEquals(Arrays.asList("Home", "Program", "President letter", "Scientific committee", "Speakers",
                "Attendees", "Alumni", "Venue", "What is the EDF", "Login"), Screens.drawerRows(activity));
        assertTrue(((MenuActivity) activity).getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
        // containsAll only needs these strings to appear somewhere in the window, in any order, so
        // extra texts on the home screen do not fail it.
        assertTrue(Screens.visibleTexts(activity.getWindow().getDecorView())
                .containsAll(Arrays.asList("Program", "Speakers", "Polling", "Congress evaluation", "1.6.2")));
    }
}
