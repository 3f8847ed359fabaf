/*
 * Checks the notes screens for anna, whom setUp logs in before starting the app through
 * ProgramTest.startAsAnna; ProgramTest's helpers tap the drawer, open program pages and read list
 * rows. Each step clicks a button, builds the next activity from its recorded intent with open,
 * and runs services so requests to the backend replacement finish. Note order, text and deletion
 * are checked on screen and in backend.data()'s "notes" array. The tests also edit that array to
 * set a date or to empty it.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.views.activities.CreateNoteActivity;
import com.obdelor.eurodermexcellence.views.activities.ImageDetailActivity;
import com.obdelor.eurodermexcellence.views.activities.MenuActivity;
import com.obdelor.eurodermexcellence.views.activities.MyNotesActivity;
import com.obdelor.eurodermexcellence.views.activities.PersonalProfileActivity;
import com.obdelor.eurodermexcellence.views.activities.PresentationActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;

/**
 * My notes, right after logging in, and writing, editing and deleting a note.
 */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * Started afresh before each test by setUp.
     */
    private MenuActivity menu;

    @Before
    public void setUp() throws Exception {
        menu = ProgramTest.startAsAnna();
    }

    @Test
    public void myNotesListsNotesRefreshesAndOpensANote() throws Exception {
        ProgramTest.tapDrawer(menu, "My notes");
        AppHost.runServices();
        View screen = menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView();
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        // notesDate is in epoch milliseconds; the row shows it in the default locale's date-time
        // format, so the test builds the expected text the same way instead of fixing it.
        long written = backend.data().getAsJsonArray("notes").get(0).getAsJsonObject().get("notesDate").getAsLong();
        assertEquals(Arrays.asList("Atopic dermatitis: new targets", DateFormat.getDateTimeInstance().format(new Date(written))),
                Screens.visibleTexts(ProgramTest.row(list, 0)));

        // Tapping the note opens the editor with the note id N-1 and its program item P-111.
        ProgramTest.row(list, 0).performClick();
        Intent note = shadowOf(menu).getNextStartedActivity();
        assertEquals(CreateNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals("N-1", note.getStringExtra(CreateNoteActivity.ARG_NOTE));
        assertEquals("P-111", note.getStringExtra(CreateNoteActivity.ARG_PROGRAM));

        // With the notes array emptied, refresh hides the list and shows only the empty-state
        // text.
        backend.data().add("notes", new JsonArray());
        menu.findViewById(R.id.rightBarButton).performClick();
        AppHost.runServices();
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(Arrays.asList("You have no notes yet."), Screens.visibleTexts(screen));
    }

    @Test
    public void noteIsWrittenEditedAndDeleted() throws Exception {
        // the seeded note was written an hour ago, whatever the time of day
        backend.data().getAsJsonArray("notes").get(0).getAsJsonObject().addProperty("notesDate", new Date().getTime() - 3600000);
        ProgramTest.tapDrawer(menu, "Program");
        AppHost.runServices();
        RecyclerView programme = ProgramTest.page(menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), 0)
                .findViewById(R.id.recyclerView);
        // Opens the presentation at position 4 of the first program page.
        PresentationActivity presentation = ProgramTest.openPresentation(programme, 4);
        // Take notes on the presentation's first row opens a new note, which has no delete button.
        ProgramTest.row((RecyclerView) presentation.findViewById(R.id.recyclerView), 0).findViewById(R.id.takeNotesButton).performClick();
        CreateNoteActivity write = open(presentation, CreateNoteActivity.class);
        assertEquals("Psoriasis and its comorbidities", ProgramTest.text(write.findViewById(R.id.programTextView)));
        assertEquals(View.GONE, write.findViewById(R.id.deleteButton).getVisibility());
        save(write, "Compare biologics by comorbidity.");

        // the profile's My notes lists the new note first
        menu.findViewById(R.id.userProfileContainer).performClick();
        PersonalProfileActivity profile = open(menu, PersonalProfileActivity.class);
        profile.findViewById(R.id.notesButton).performClick();
        // Kept as a controller so the screen can be paused and resumed later, which makes it load
        // the list again.
        ActivityController<MyNotesActivity> notes = Robolectric.buildActivity(MyNotesActivity.class,
                shadowOf(profile).getNextStartedActivity()).setup();
        AppHost.runServices();
        RecyclerView list = notes.get().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Psoriasis and its comorbidities", "Atopic dermatitis: new targets"), ProgramTest.firstTexts(list));

        // the older note, with its image, is edited and comes first
        ProgramTest.row(list, 1).performClick();
        CreateNoteActivity edit = open(notes.get(), CreateNoteActivity.class);
        assertEquals("Atopic dermatitis: new targets", ProgramTest.text(edit.findViewById(R.id.programTextView)));
        assertEquals("Ask about JAK inhibitor dosing in adolescents.", ProgramTest.text(edit.findViewById(R.id.noteEditText)));
        // The first image row opens ImageDetailActivity with a URL made of the base_url string and
        // the image path.
        ProgramTest.row((RecyclerView) edit.findViewById(R.id.recyclerView), 0).performClick();
        Intent image = shadowOf(edit).getNextStartedActivity();
        assertEquals(ImageDetailActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(edit.getString(R.string.base_url) + "images/note-I-1.png", image.getStringExtra(ImageDetailActivity.ARG_NOTE_IMAGE));
        save(edit, "Ask about JAK inhibitors for adolescents.");
        // The edited note is the first entry in the backend's notes.
        assertEquals("Ask about JAK inhibitors for adolescents.",
                backend.data().getAsJsonArray("notes").get(0).getAsJsonObject().get("notes").getAsString());
        // Pausing and resuming reloads the list into the same RecyclerView.
        notes.pause().resume();
        assertEquals(Arrays.asList("Atopic dermatitis: new targets", "Psoriasis and its comorbidities"), ProgramTest.firstTexts(list));

        // deleting asks first
        ProgramTest.row(list, 0).performClick();
        CreateNoteActivity delete = open(notes.get(), CreateNoteActivity.class);
        delete.findViewById(R.id.deleteButton).performClick();
        // The delete button only asks; nothing is removed until the positive button is clicked.
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you really want to delete this note?", shadowOf(question).getMessage().toString());
        question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.runServices();
        assertTrue(delete.isFinishing());
        notes.pause().resume();
        assertEquals(Arrays.asList("Psoriasis and its comorbidities"), ProgramTest.firstTexts(list));
        // Of the two notes, the deleted one is gone from the backend too: one is left.
        assertEquals(1, backend.data().getAsJsonArray("notes").size());
    }

    /** Starts the activity that the screen asked for, running its requests. */
    private static <T extends Activity> T open(Activity from, Class<T> type) throws Exception {
        // Fails if the next intent is for another class; getNextStartedActivity also takes it off
        // the queue.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs services so the requests the new screen starts while it is set up finish before the
        // caller reads it.
        AppHost.runServices();
        return activity;
    }

    /** Writes the text and saves; the screen closes once the note is stored. */
    private static void save(CreateNoteActivity screen, String text) throws Exception {
        ((EditText) screen.findViewById(R.id.noteEditText)).setText(text);
        screen.findViewById(R.id.saveButton).performClick();
        AppHost.runServices();
        // The screen finishes only once the note is stored, so a failed save fails here.
        assertTrue(screen.isFinishing());
    }
}
