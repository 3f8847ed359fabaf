/*
 * Robolectric tests that log in as an attendee, start the app and drive the programme,
 * presentation and speaker screens against the data of the backend rule. startAsAnna, tapDrawer,
 * openFromHome and openPresentation bring up a screen and run its pending requests. row scrolls a
 * list and idles the main looper so its row is laid out; page, cellNames, firstTexts and
 * evaluationSection read the texts on screen. program and date read or edit the backend JSON, and
 * an edit only shows after a later fetch, so tests edit before starting the app or before tapping
 * refresh and running services.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.views.activities.MenuActivity;
import com.obdelor.eurodermexcellence.views.activities.PresentationActivity;
import com.obdelor.eurodermexcellence.views.activities.ProgramActivity;
import com.obdelor.eurodermexcellence.views.activities.SpeakersActivity;
import com.obdelor.eurodermexcellence.views.activities.SpeakersDetailActivity;
import com.obdelor.eurodermexcellence.views.fragments.ProgramContentFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Programme, presentation and speakers, each run from the app's start as an attendee.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramTest {

    /**
     * A new test instance is made for each test, so each test gets a fresh rule; the JSON that
     * program() edits is what the app reads when AppHost.runServices runs its requests.
     */
    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    @Test
    public void programmeShowsDayTreesAndOpensPresentations() throws Exception {
        // Each test starts from a full login and launch rather than building MenuActivity
        // directly, so the screen starts as it does from the launcher.
        MenuActivity menu = startAsAnna();
        tapDrawer(menu, "Program");
        // Runs the requests the Program screen queued; without this the pager and its lists would
        // still be empty when read below.
        AppHost.runServices();

        // The drawer's current screen lives in fragmentContainer, so after tapping "Program" this
        // is the programme fragment with its day tabs.
        Fragment program = menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        TabLayout tabs = program.getView().findViewById(R.id.tabLayout);
        assertEquals(Arrays.asList("Day 1", "Day 2"), Arrays.asList(tabs.getTabAt(0).getText().toString(), tabs.getTabAt(1).getText().toString()));

        // page sorts the pager's child fragments by day, so index 0 is the first day whatever
        // order the fragment manager holds them in.
        View day1 = page(program, 0);
        // The expected day is derived from P-100's startDate in the backend data rather than
        // written as a literal, so it follows the data.
        assertEquals(date(backend, "P-100"), text(day1.findViewById(R.id.dayTextView)));
        RecyclerView list = day1.findViewById(R.id.recyclerView);
        // top-level events with children are headers, their children follow fully expanded
        assertEquals(Arrays.asList("ProgramCell Opening and welcome", "EmptyCell ",
                "DoubleCell 09:00 - 10:30 Session 1: Inflammatory skin diseases",
                "ProgramCell Atopic dermatitis: new targets", "ProgramCell Psoriasis and its comorbidities",
                "ProgramCell Coffee break", "DoubleCell 11:00 - 12:30 Practical workshops",
                "ProgramCell Workshop A: Dermoscopy", "ProgramCell Hands-on cases",
                "ProgramCell Workshop B: Skin surgery", "ProgramCell Lunch"), cellNames(list));
        // the hidden briefing takes no room
        assertEquals(0, row(list, 1).getHeight());
        // Index 1 of the session header's visible texts is the chair and room block, joined with a
        // blank line.
        assertEquals("Chair: Prof. Maria Keller\n\nMain hall", Screens.visibleTexts(row(list, 2)).get(1));
        // speakers, CET times, and the evaluation marker of an open, unevaluated lecture
        assertEquals(Arrays.asList("Atopic dermatitis: new targets", "Dr. Jonas Weber, Zurich", "09:00 - 09:40", "Evaluate now"),
                Screens.visibleTexts(row(list, 3)));
        assertEquals(Arrays.asList("Coffee break", "Foyer", "from 10:30"), Screens.visibleTexts(row(list, 5)));
        // Row 3 is the open, unevaluated lecture that shows "Evaluate now", so its check image
        // shows; row 4 has neither.
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.checkImageView).getVisibility());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.checkImageView).getVisibility());
        // deeper levels are indented further
        int margin = menu.getResources().getDimensionPixelSize(R.dimen.big_margin);
        // Row 8 sits one level below Workshop A, which sits below the Practical workshops header,
        // so its left margin is three big_margin steps.
        assertEquals(3 * margin, ((ViewGroup.MarginLayoutParams) row(list, 8).getLayoutParams()).leftMargin);

        View day2 = page(program, 1);
        assertEquals(date(backend, "P-200"), text(day2.findViewById(R.id.dayTextView)));
        RecyclerView list2 = day2.findViewById(R.id.recyclerView);
        // the lecture anna has evaluated shows the check without the prompt
        assertEquals(Arrays.asList("Melanoma: what is new", "Prof. Henrik Larsen, Copenhagen", "09:00 - 09:45"),
                Screens.visibleTexts(row(list2, 1)));
        // On day 2 the evaluated lecture keeps the check image although the "Evaluate now" text is
        // absent from its texts above.
        assertEquals(View.VISIBLE, row(list2, 1).findViewById(R.id.checkImageView).getVisibility());

        // The coffee break is a plain entry; tapping it must start no activity, which the null
        // below checks.
        row(list, 5).performClick();
        assertNull(shadowOf(menu).getNextStartedActivity());
        // Rows 3 and 7 are a lecture and a workshop; each tap must start PresentationActivity with
        // that programme's id, P-111 and P-131.
        for (int position : new int[]{3, 7}) {
            row(list, position).performClick();
            Intent presentation = shadowOf(menu).getNextStartedActivity();
            assertEquals(PresentationActivity.class.getName(), presentation.getComponent().getClassName());
            assertEquals(position == 3 ? "P-111" : "P-131", presentation.getStringExtra(PresentationActivity.ARG_PROGRAM_ID));
        }
    }

    /**
     * Reaches the programme through Home button 0, which opens ProgramActivity with its own
     * programme fragment instead of the drawer one.
     */
    @Test
    public void programmeFromHomeResyncsOnRefresh() throws Exception {
        MenuActivity menu = startAsAnna();
        ProgramActivity screen = openFromHome(menu, 0, ProgramActivity.class);
        assertEquals("Program", text(screen.findViewById(R.id.titleTextView)));
        Fragment program = screen.getSupportFragmentManager().findFragmentById(R.id.programFragment);
        assertEquals("ProgramCell Opening and welcome", cellNames(page(program, 0).findViewById(R.id.recyclerView)).get(0));

        // This edit comes after the first fetch, so the new name can only show if the refresh
        // button triggers a new fetch.
        program(backend, "P-100").addProperty("displayName", "Opening ceremony");
        // The refresh button queues the request; runServices below runs it before the first row is
        // read again.
        screen.findViewById(R.id.rightBarButton).performClick();
        AppHost.runServices();
        assertEquals("ProgramCell Opening ceremony", cellNames(page(program, 0).findViewById(R.id.recyclerView)).get(0));
    }

    /**
     * Switches through every drawer screen and back to Home, then checks that no screen left a
     * receiver behind.
     */
    @Test
    public void screensLeftInTheDrawerStopListeningForRefresh() throws Exception {
        MenuActivity menu = startAsAnna();
        // Home is visited last, so each earlier screen has been replaced once and had its chance
        // to unregister.
        for (String screen : Arrays.asList("Program", "Speakers", "Attendees", "My notes", "Home")) {
            tapDrawer(menu, screen);
            AppHost.runServices();
        }
        // LocalBroadcastManager keeps its receivers per action in the private mActions map; a null
        // entry for "EVENT_UPDATE" means no receiver for that action is still registered.
        Map<String, ?> actions = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(menu), "mActions");
        assertNull(actions.get("EVENT_UPDATE"));
    }

    @Test
    public void evaluationShowsOnlyStrictlyInsideItsWindow() throws Exception {
        // ended a while ago, open for a while yet, opening in a while
        long now = new Date().getTime();
        // Ten minutes in milliseconds: 10 × 60000 = 600000, the margin on each side of now.
        long minutes = 10 * 60000;
        // P-111 now ended ten minutes ago; P-112 runs from ten minutes ago to ten minutes ahead;
        // P-131 becomes evaluable but opens ten minutes from now and closes a day later (86400000
        // ms).
        program(backend, "P-111").addProperty("evaluationEndDate", now - minutes);
        program(backend, "P-112").addProperty("evaluationStartDate", now - minutes);
        program(backend, "P-112").addProperty("evaluationEndDate", now + minutes);
        JsonObject workshop = program(backend, "P-131");
        workshop.addProperty("isEvaluable", true);
        workshop.addProperty("evaluationUrl", "https://evaluation.example.org/workshop");
        workshop.addProperty("evaluationStartDate", now + minutes);
        workshop.addProperty("evaluationEndDate", now + 86400000);
        // The edits are made before the app starts, so its first programme fetch already sees
        // them.
        MenuActivity menu = startAsAnna();
        tapDrawer(menu, "Program");
        AppHost.runServices();

        RecyclerView list = page(menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), 0).findViewById(R.id.recyclerView);
        // Only row 4, P-112, is strictly inside its window, so it alone shows the check image;
        // rows 3 and 7 lie outside.
        assertEquals(View.GONE, row(list, 3).findViewById(R.id.checkImageView).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.checkImageView).getVisibility());
        assertEquals(View.GONE, row(list, 7).findViewById(R.id.checkImageView).getVisibility());

        // Each presentation's rows after its programme cell give the evaluation state: closed for
        // rows 3 and 7, two submit buttons for row 4.
        assertEquals(Arrays.asList("The evaluation of this session is not open."), evaluationSection(openPresentation(list, 3)));
        assertEquals(Arrays.asList("Submit my evaluation", "Submit my evaluation"), evaluationSection(openPresentation(list, 4)));
        assertEquals(Arrays.asList("The evaluation of this session is not open."), evaluationSection(openPresentation(list, 7)));
        RecyclerView list2 = page(menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), 1).findViewById(R.id.recyclerView);
        // The day 2 lecture the attendee has evaluated shows the already-evaluated message instead
        // of the closed one.
        assertEquals(Arrays.asList("You have already evaluated this session."), evaluationSection(openPresentation(list2, 1)));
    }

    @Test
    public void presentationOpensNotesPollingEvaluationAndRefreshes() throws Exception {
        MenuActivity menu = startAsAnna();
        tapDrawer(menu, "Program");
        AppHost.runServices();
        RecyclerView program = page(menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer), 0).findViewById(R.id.recyclerView);
        PresentationActivity presentation = openPresentation(program, 3);

        assertEquals("Presentation", text(presentation.findViewById(R.id.titleTextView)));
        RecyclerView list = presentation.findViewById(R.id.recyclerView);
        View cell = row(list, 0);
        // The presentation cell lists title, day, CET time span, room, speaker and its two
        // buttons, in that order.
        assertEquals(Arrays.asList("Atopic dermatitis: new targets", date(backend, "P-100"), "09:00 - 09:40", "Main hall",
                "Dr. Jonas Weber, Zurich", "Take notes", "Polling"), Screens.visibleTexts(cell));

        // Take notes starts the note screen with the programme id and the id of the attendee's
        // existing note, N-1.
        cell.findViewById(R.id.takeNotesButton).performClick();
        Intent note = shadowOf(presentation).getNextStartedActivity();
        assertEquals("P-111", note.getStringExtra("ARG_PROGRAM"));
        assertEquals("N-1", note.getStringExtra("ARG_NOTE"));

        cell.findViewById(R.id.pollingButton).performClick();
        // The polling link gets the login name added as userId, while the evaluation link below
        // gets the user id U-1001, the form id and the mobile platform.
        assertEquals("https://polls.example.org/p/atopic-dermatitis?userId=anna", browsed(presentation));
        row(list, 2).findViewById(R.id.evaluateButton).performClick();
        assertEquals("https://evaluation.example.org/lecture?userId=U-1001&form=P-111&mobile=android", browsed(presentation));

        // refresh fetches the programme again
        program(backend, "P-111").addProperty("pollingUrl", "polls.example.org/p/atopic-dermatitis");
        // The pollingUrl set just above has no scheme; after the refresh fetch, the polling tap
        // must start nothing and show an alert instead.
        presentation.findViewById(R.id.rightBarButton).performClick();
        AppHost.runServices();
        row(list, 0).findViewById(R.id.pollingButton).performClick();
        assertNull(shadowOf(presentation).getNextStartedActivity());
        assertEquals("The poll link is not valid.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void speakersListSortedAndDetailGroupedByDay() throws Exception {
        MenuActivity menu = startAsAnna();
        // Home button 1 opens SpeakersActivity, whose list is checked against the same order as
        // the drawer's Speakers screen.
        Activity screen = openFromHome(menu, 1, SpeakersActivity.class);
        List<String> sorted = Arrays.asList("Dr. Jonas Weber", "Dr. Katarzyna Nowak", "Dr. Pieter de Vries",
                "Prof. Henrik Larsen", "Prof. Maria Keller", "Prof. Sofia Almeida");
        // The order compares the full displayed name, title included, so every "Dr." sorts before
        // every "Prof.".
        assertEquals(sorted, firstTexts(screen.findViewById(R.id.recyclerView)));

        tapDrawer(menu, "Speakers");
        AppHost.runServices();
        RecyclerView list = menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.recyclerView);
        assertEquals(sorted, firstTexts(list));
        // Row 4 is the fifth name in the sorted list; the detail checks below expect that
        // speaker's programmes.
        row(list, 4).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Robolectric only records started intents, so the detail screen is built from the
        // recorded one and taken through setup before its requests run.
        SpeakersDetailActivity detail = Robolectric.buildActivity(SpeakersDetailActivity.class, intent).setup().get();
        AppHost.runServices();

        assertEquals("Prof. Maria Keller", text(detail.findViewById(R.id.dayTextView)));
        RecyclerView programs = detail.findViewById(R.id.recyclerView);
        // The detail list alternates a day header and the speaker's programme on that day, so rows
        // 1 and 3 are the tappable programmes.
        assertEquals(Arrays.asList(date(backend, "P-100"), "Session 1: Inflammatory skin diseases",
                date(backend, "P-200"), "Keratinocyte cancers in practice"), firstTexts(programs));
        row(programs, 1).performClick();
        assertEquals("P-110", shadowOf(detail).getNextStartedActivity().getStringExtra(PresentationActivity.ARG_PROGRAM_ID));
        row(programs, 3).performClick();
        assertEquals("P-202", shadowOf(detail).getNextStartedActivity().getStringExtra(PresentationActivity.ARG_PROGRAM_ID));
    }

    /** Logs anna in, then starts the app as the launcher does. */
    static MenuActivity startAsAnna() throws Exception {
        // The login must come first; the cast below fails with a ClassCastException if the app
        // starts on any screen other than MenuActivity.
        AppHost.logIn("anna", "anna2024");
        return (MenuActivity) AppHost.startApp();
    }

    static void tapDrawer(Activity activity, String title) {
        // The drawer's list is a sibling of the profile header, so it is looked up from that
        // header's parent panel.
        View panel = (View) activity.findViewById(R.id.userProfileContainer).getParent();
        RecyclerView drawer = panel.findViewById(R.id.recyclerView);
        // The row index is the title's position in Screens.drawerRows, so the lookup follows the
        // drawer's order rather than a fixed index.
        row(drawer, Screens.drawerRows(activity).indexOf(title)).performClick();
        // Idling runs the fragment transaction the tap posted, so the new screen is in
        // fragmentContainer when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a Home button and starts the screen it asks for, running its requests. */
    static <T extends Activity> T openFromHome(MenuActivity menu, int button, Class<T> type) throws Exception {
        RecyclerView home = menu.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getView().findViewById(R.id.recyclerView);
        row(home, button).performClick();
        Intent intent = shadowOf(menu).getNextStartedActivity();
        // Fails fast if the Home button asked for another screen than the caller expects, before
        // building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views exist and its
        // requests are queued for runServices.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        AppHost.runServices();
        return activity;
    }

    /** Taps a programme row and starts the presentation it asks for, running its requests. */
    static PresentationActivity openPresentation(RecyclerView programmeList, int position) throws Exception {
        row(programmeList, position).performClick();
        // The list's context is the activity hosting it, whose shadow recorded the intent the row
        // tap started.
        Activity host = (Activity) programmeList.getContext();
        PresentationActivity presentation = Robolectric.buildActivity(PresentationActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        AppHost.runServices();
        return presentation;
    }

    /** The laid-out view of the list's row, scrolling the list to it. */
    static View row(RecyclerView list, int position) {
        // A row outside the laid-out range has no view holder; scrolling and idling lays it out so
        // the lookup below returns it.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The root view of the programme pager's page. */
    static View page(Fragment program, int index) {
        List<ProgramContentFragment> pages = new ArrayList<>();
        for (Fragment page : program.getChildFragmentManager().getFragments()) pages.add((ProgramContentFragment) page);
        // The pages are sorted by their day's value, so index 0 and 1 are the first and second
        // day.
        pages.sort(Comparator.comparing(page -> page.getDay().getDay()));
        return pages.get(index).getView();
    }

    /** Each row's holder type and first text. */
    static List<String> cellNames(RecyclerView list) {
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            List<String> texts = Screens.visibleTexts(row);
            // A row without visible text gives the holder name and a trailing space, as in
            // "EmptyCell " for the hidden briefing.
            cells.add(list.findViewHolderForAdapterPosition(i).getClass().getSimpleName() + " " + (texts.isEmpty() ? "" : texts.get(0)));
        }
        return cells;
    }

    /** Each row's first text. */
    static List<String> firstTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // get(0) throws if a row has no visible text, so this helper suits lists whose rows
            // all show a name or heading.
            texts.add(Screens.visibleTexts(row(list, i)).get(0));
        }
        return texts;
    }

    /** The texts of the presentation's rows after its programme cell. */
    private static List<String> evaluationSection(PresentationActivity presentation) {
        RecyclerView list = presentation.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // Starts at 1 to skip the programme cell, so only the evaluation rows are read.
        for (int i = 1; i < list.getAdapter().getItemCount(); i++) {
            texts.addAll(Screens.visibleTexts(row(list, i)));
        }
        return texts;
    }

    /** The URL of the Custom Tab the activity opened last. */
    private static String browsed(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The Custom Tab arrives as an ACTION_VIEW intent whose data string is the URL opened.
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The programme of the backend's data, to change before the app fetches it. */
    static JsonObject program(AppHost.Backend backend, String id) {
        // Walks the programme tree breadth first through childrenEvents, so nested entries such as
        // P-131 inside a session are found too.
        List<JsonElement> pending = new ArrayList<>();
        backend.data().getAsJsonArray("programs").forEach(pending::add);
        while (!pending.isEmpty()) {
            JsonObject program = pending.remove(0).getAsJsonObject();
            // Returns the object inside the backend data rather than a copy, so callers'
            // addProperty calls change what the app fetches next.
            if (program.get("uuid").getAsString().equals(id)) return program;
            if (program.has("childrenEvents")) program.getAsJsonArray("childrenEvents").forEach(pending::add);
        }
        // Null when no entry has that uuid; callers then fail with a NullPointerException on first
        // use.
        return null;
    }

    /** The programme's start day as dd.MM.yyyy in CET. */
    static String date(AppHost.Backend backend, String id) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
        // Formatting in CET keeps the expected day independent of the test machine's default time
        // zone.
        format.setTimeZone(TimeZone.getTimeZone("CET"));
        return format.format(new Date(program(backend, id).get("startDate").getAsLong()));
    }
}
