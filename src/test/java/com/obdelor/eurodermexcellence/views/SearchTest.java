package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.SearchRequest;
import com.obdelor.eurodermexcellence.views.activities.MenuActivity;
import com.obdelor.eurodermexcellence.views.activities.PresentationActivity;
import com.obdelor.eurodermexcellence.views.activities.SearchActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Searching from the Program and Speakers screens, then again in the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void searchListsProgrammesWithoutCategoriesAndSpeakers() throws Exception {
        MenuActivity menu = ProgramTest.startAsAnna();
        ProgramTest.tapDrawer(menu, "Program");
        AppHost.runServices();

        // "ma" is also in the session "Inflammatory skin diseases", a category
        search(menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView(), "ma");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // Programme rows and speaker rows come under their own headers. Only the presentations
        // matching the word are listed, not their session.
        assertEquals(Arrays.asList("Program", "Atopic dermatitis: new targets", "Closing remarks",
                "Melanoma: what is new", "Speakers", "Prof. Maria Keller"), await(list, 6));

        // a new word is searched in the same screen; the list changes only on the screen's thread
        enter(screen.getWindow().getDecorView(), "Nowak");
        // The search has run, but its result has not been posted yet. Without idling, the adapter
        // still holds the previous 6 rows.
        Thread.sleep(300);
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("Speakers", "Dr. Katarzyna Nowak"), await(list, 2));
        search(screen.getWindow().getDecorView(), "zzz");
        assertEquals(Collections.emptyList(), await(list, 0));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // a workshop with its own sub-item is a row of the day tree, the group above it a header
        search(screen.getWindow().getDecorView(), "Practical");
        // "Practical" matches only the workshop group, which is a header and not a result, so
        // nothing is listed.
        assertEquals(Collections.emptyList(), await(list, 0));
        search(screen.getWindow().getDecorView(), "dermoscopy");
        assertEquals(Arrays.asList("Program", "Workshop A: Dermoscopy"), await(list, 2));
        ProgramTest.row(list, 1).performClick();
        assertEquals("P-131", shadowOf(screen).getNextStartedActivity().getStringExtra(PresentationActivity.ARG_PROGRAM_ID));

        ProgramTest.tapDrawer(menu, "Speakers");
        AppHost.runServices();
        search(menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView(), "Weber");
        intent = shadowOf(menu).getNextStartedActivity();
        // The typed word travels to the search screen inside a `SearchRequest`.
        assertEquals("Weber", ((SearchRequest) intent.getSerializableExtra(SearchActivity.ARG_SEARCH_REQUEST)).getWord());
        list = Robolectric.buildActivity(SearchActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Speakers", "Dr. Jonas Weber"), await(list, 2));
    }

    @Test
    public void searchFromHomeSyncsFirst() throws Exception {
        MenuActivity menu = ProgramTest.startAsAnna();
        search(menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView(), "Keller");
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // A search from Home marks the intent, so the search screen syncs before searching.
        assertTrue(intent.getBooleanExtra(SearchActivity.ARG_FROM_HOME, false));

        // the screen is laid out while speakers, programmes and evaluations are synced
        RecyclerView list = Robolectric.buildActivity(SearchActivity.class, intent).setup().get().findViewById(R.id.recyclerView);
        // Runs the sync started by the search screen. The rows appear only after it finishes.
        AppHost.runServices();
        assertEquals(Arrays.asList("Speakers", "Prof. Maria Keller"), await(list, 2));
    }

    /** Types the word into the screen's search view and presses the search key. */
    private static void search(View screen, String word) {
        enter(screen, word);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the word and presses the search key, leaving the screen's thread to run later. */
    private static void enter(View screen, String word) {
        // The search view's first child is its text field.
        EditText field = (EditText) ((ViewGroup) screen.findViewById(R.id.searchView)).getChildAt(0);
        field.setText(word);
        // Sending the search action is what starts the search. Setting the text alone does not.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The rows' first texts once the search, which runs on its own thread, shows that many rows. */
    private static List<String> await(RecyclerView list, int rows) throws InterruptedException {
        // Waits at most 300 × 10 ms = 3 s. If the count is never reached, the current rows are
        // returned and the caller's assertion shows the difference.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != rows; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ProgramTest.firstTexts(list);
    }
}
