/*
 * Starts RestDataModel operations as the screens do and checks the rows they leave in the
 * database, with the backend replacement answering. Each start only queues a service intent, so
 * every call is followed by AppHost.runServices, which runs the service synchronously and delivers
 * its callbacks on the main looper. One Recorder per test keeps the last success flag and result
 * of each operation. The sync test fetches speakers before programs and then checks
 * program-speaker links. The notes test logs in first, then posts, lists and deletes notes, edits
 * the backend's data and syncs again.
 */
package com.obdelor.eurodermexcellence.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.NoteImage;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * Operations started through RestDataModel as the screens start them, run against the backend
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class RestDownloadServiceTest {

    /**
     * A fresh backend for each test, stopped after it; data() lets a test change what the backend
     * answers.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * Shared by every call in a test, so a later outcome of the same operation overwrites the
     * earlier one.
     */
    private final Recorder listener = new Recorder();

    @Before
    public void setUp() throws Exception {
        // Drains services already queued before the test starts its own operations, so those do
        // not run between the test's steps.
        AppHost.runServices();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void syncFillsDaysTreeAndSpeakerLinks() throws Exception {
        RestDataModel.getSpeakers(listener);
        AppHost.runServices();
        RestDataModel.getPrograms(listener);
        AppHost.runServices();
        // success.get is null for an operation that never reported, and unboxing that null in
        // assertTrue throws rather than failing cleanly.
        assertTrue(listener.success.get(DownloadOperation.GET_SPEAKERS));
        assertTrue(listener.success.get(DownloadOperation.GET_PROGRAMS));

        DatabaseHelper db = EurodermApplication.getDatabaseHelper();
        ArrayList<Day> days = db.getDays();
        assertEquals(2, days.size());
        // The expected first day is derived at run time from the current date in CET as
        // yyyy/MM/dd, so this check follows the clock, not a fixed date.
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
        format.setTimeZone(TimeZone.getTimeZone("CET"));
        assertEquals(format.format(new Date()), days.get(0).getDay());

        // The tree form holds only top-level programs, with their children nested under them;
        // getLevel counts the depth, 0 at the top.
        List<Program> today = (List<Program>) db.getTreeProgramsByDay(days.get(0).getId());
        assertEquals(6, today.size());
        // Position 4 is a category entry whose first child is at level 1 and whose grandchild is
        // at level 2.
        Program workshops = today.get(4);
        assertEquals("P-130", workshops.getId());
        assertEquals(0, workshops.getLevel());
        assertTrue(workshops.getCategory());
        Program workshopA = (Program) workshops.getChildren().get(0);
        assertEquals("WORKSHOP", workshopA.getEventTypeText());
        assertEquals(1, workshopA.getLevel());
        assertEquals(2, workshopA.getChildren().get(0).getLevel());
        assertEquals("S-4", db.getSpeakersForProgram("P-131").get(0).getId());
        assertEquals(2, db.getSpeakersForProgram("P-202").size());

        // A second program sync must keep the existing day ids, compared pairwise, and the second
        // day's first program.
        RestDataModel.getPrograms(listener);
        AppHost.runServices();
        assertEquals(days.get(0).getId(), db.getDays().get(0).getId());
        assertEquals(days.get(1).getId(), db.getDays().get(1).getId());
        assertEquals("P-200", db.getProgramsByDay(days.get(1).getId()).get(0).getId());
    }

    @Test
    public void notesRoundTrip() throws Exception {
        // The notes operations run as a logged-in user.
        login("anna", "anna2024");
        DatabaseHelper db = EurodermApplication.getDatabaseHelper();
        HashMap<String, Object> params = new HashMap<>();
        params.put("eventId", "P-201");
        params.put("notes", "Compare the new staging.");
        // The posted Note comes back as the operation's result and is also stored locally under
        // its event id.
        RestDataModel.postNote(params, listener);
        AppHost.runServices();
        Note posted = (Note) listener.results.get(DownloadOperation.POST_NOTE);
        assertEquals("Compare the new staging.", db.getNoteByProgram("P-201").getNotes());

        RestDataModel.getNotes(listener);
        AppHost.runServices();
        assertEquals(2, db.getNotes().size());
        // The listing stores each note's images too, looked up by note id.
        assertEquals(1, db.getNoteImagesByNote("N-1").size());

        RestDataModel.deleteNote(posted.getId(), listener);
        AppHost.runServices();
        assertTrue(listener.success.get(DownloadOperation.POST_DELETE_NOTES));
        // The local row goes once the server confirms the delete.
        assertNull(db.getNote(posted.getId()));
        // a row stored anew answers its own id
        assertEquals(posted.getId(), db.insert(posted));
        // Images are inserted the same way, each answering its own id.
        assertEquals("I-9", db.insert(new NoteImage("I-9", new Date(), "https://example.org/i.png", posted.getId())));

        // After removing the first note on the backend, a fresh sync leaves no notes and no images
        // for N-1 locally, including the re-inserted ones, so local rows the server no longer
        // lists are dropped.
        backend.data().getAsJsonArray("notes").remove(0);
        RestDataModel.getNotes(listener);
        AppHost.runServices();
        assertEquals(0, db.getNotes().size());
        assertEquals(0, db.getNoteImagesByNote("N-1").size());
    }

    /**
     * Fails the test at once if the login does not succeed, before any operation that depends on
     * it runs.
     */
    private void login(String username, String password) throws Exception {
        RestDataModel.login(username, password, listener);
        AppHost.runServices();
        assertTrue(listener.success.get(DownloadOperation.POST_LOGIN));
    }

    /** Records the last outcome of each operation. */
    private static class Recorder implements DataModelListener {
        /**
         * Last success flag per operation; an operation that never reported has no entry.
         */
        final HashMap<DownloadOperation, Boolean> success = new HashMap<>();
        /**
         * Only successes write here, so after a failure this still holds the previous successful
         * result.
         */
        final HashMap<DownloadOperation, Object> results = new HashMap<>();

        @Override
        public Context getContextForDownloadService() {
            return RuntimeEnvironment.getApplication();
        }

        @Override
        public void dataModelOperationStarted(DownloadOperation operation) {
        }

        @Override
        public void dataModelOperationFailed(DownloadOperation operation, int code) {
            // The result map is left as it was.
            success.put(operation, false);
        }

        @Override
        public void dataModelOperationSuccessful(DownloadOperation operation, int code, Object result) {
            success.put(operation, true);
            results.put(operation, result);
        }
    }
}
