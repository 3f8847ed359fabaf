/*
 * Runs the drawer's static screens in Robolectric. Each test launches the app with AppHost and
 * stores the result in the shared activity field. It then calls open with a drawer position and
 * checks the fragment shown, plus any activity or browser intent that a button or link starts.
 * After each action, open and tapLink idle the main looper, so that posted work such as scrolls,
 * clicks and fragment transactions has run before the assertions read the views.
 */
package com.obdelor.eurodermexcellence.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.AppHost;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.Screens;
import com.obdelor.eurodermexcellence.views.activities.ImpressumDetailActivity;
import com.obdelor.eurodermexcellence.views.activities.TravelInfoActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The drawer's static screens: President letter, Scientific committee, Alumni, Venue with its
 * travel information, What is the EDF.
 */
@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    @Rule
    public final AppHost.Backend backend = new AppHost.Backend();

    /**
     * open reads this field, so each test must assign it from AppHost.startApp before calling
     * open.
     */
    private Activity activity;

    @Test
    public void presidentLetterAndScientificCommittee() throws Exception {
        activity = AppHost.startApp();

        // Position 2 is President letter in the logged-out drawer order that StartTest checks. The
        // letter must render exactly seven texts, with the greeting first and the sign-off last.
        List<String> letter = Screens.visibleTexts(open(2).getView());
        assertEquals(7, letter.size());
        assertEquals("Dear colleagues and friends,", letter.get(0));
        assertTrue(letter.get(6).startsWith("With warm regards,"));

        // The RecyclerView is looked up inside the fragment's view rather than the activity,
        // because the drawer also has a view with the recyclerView id.
        RecyclerView grid = open(3).getView().findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("Prof. Anna Example", "Prof. Clara Sample", "Prof. Lukas Muster", "Prof. Marco Esempio"),
                Screens.rowTexts(grid, R.id.nameTextView));
        // four cells in two columns and two rows
        Set<Integer> columns = new HashSet<>();
        Set<Integer> rows = new HashSet<>();
        // Distinct left and top edges count the columns and rows. Four cells at two lefts and two
        // tops form a 2×2 grid, whereas a single-column list would give one left and four tops.
        for (int i = 0; i < grid.getChildCount(); i++) {
            columns.add(grid.getChildAt(i).getLeft());
            rows.add(grid.getChildAt(i).getTop());
        }
        // A child count of 4 also means all four cells are laid out at once, so each getChildAt(i)
        // below refers to a bound cell.
        assertEquals(4, grid.getChildCount());
        assertEquals(2, columns.size());
        assertEquals(2, rows.size());
        // Picasso decodes each photo on its threads and hands the batch to the main thread after
        // a delay of the (Robolectric's) clock
        List<String> photos = new ArrayList<>();
        Screens.await(() -> {
            // photos is cleared on each evaluation, so a repeated check does not append to the
            // previous attempt's names.
            photos.clear();
            for (int i = 0; i < 4; i++) {
                photos.add(((ImageView) grid.getChildAt(i).findViewById(R.id.imageView)).getDrawable().getClass().getSimpleName());
            }
            return photos.equals(Arrays.asList("PicassoDrawable", "PicassoDrawable", "PicassoDrawable", "PicassoDrawable"));
        });
        // Asserting again after await turns any mismatch into a failure that shows the drawable
        // classes actually found.
        assertEquals(Arrays.asList("PicassoDrawable", "PicassoDrawable", "PicassoDrawable", "PicassoDrawable"), photos);
    }

    @Test
    public void alumniOpensThePortal() throws Exception {
        // logIn is called before startApp, so whatever state it sets up is in place when the
        // activity is created.
        AppHost.logIn("anna", "anna2024");
        activity = AppHost.startApp();

        View alumni = open(6).getView();
        assertEquals(activity.getString(R.string.alumni_text1), ((TextView) alumni.findViewById(R.id.text1View)).getText().toString());
        alumni.findViewById(R.id.urlButton).performClick();
        // getNextStartedActivity returns the intent that the activity passed to startActivity, or
        // null if none was started. No browser is actually opened.
        Intent tab = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        assertEquals("https://www.academy-portal.example/en/alumni-home", tab.getDataString());
    }

    @Test
    public void venueOpensTravelInformationWithWorkingLinks() throws Exception {
        activity = AppHost.startApp();

        View venue = open(7).getView();
        assertTrue(((TextView) venue.findViewById(R.id.textView)).getText().toString().startsWith("Grand Hotel Sampleburg"));
        venue.findViewById(R.id.travelButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Only the target class is checked here. The same intent is then used to build
        // TravelInfoActivity, so any extras it carries reach that activity as they would in a real
        // launch.
        assertEquals(TravelInfoActivity.class.getName(), intent.getComponent().getClassName());

        // setup() takes the activity through create, start, postCreate, resume and visible. Idling
        // afterwards runs work posted during those steps, so the texts and layouts exist before
        // they are read.
        Activity travel = Robolectric.buildActivity(TravelInfoActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The texts are collected from the parent container of zeroTextView; there must be 13 of
        // them, with the heading first.
        List<String> texts = Screens.visibleTexts((View) travel.findViewById(R.id.zeroTextView).getParent());
        assertEquals(13, texts.size());
        assertEquals("How to get to the congress", texts.get(0));
        assertEquals("Travel information", ((TextView) travel.findViewById(R.id.titleTextView)).getText().toString());

        // linked[i] must carry a link to urls[i], so the two arrays have to stay the same length
        // and in the same order.
        int[] linked = {R.id.fourTextView, R.id.sevenTextView, R.id.tenTextView};
        String[] urls = {"https://hotel.example.org", "https://airport.example.org/shuttle", "https://transit.example.org"};
        for (int i = 0; i < linked.length; i++) {
            TextView textView = travel.findViewById(linked[i]);
            // The touch only reaches the URLSpan through LinkMovementMethod, so this is checked
            // before tapping.
            assertTrue(textView.getMovementMethod() instanceof LinkMovementMethod);
            tapLink(textView);
            // The intent is read from the travel activity's shadow because the span's onClick
            // starts the browser through the TextView's context, which is the travel activity.
            Intent link = shadowOf(travel).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals(urls[i], link.getDataString());
        }
    }

    @Test
    public void whatIsTheEdfOpensItsDetail() throws Exception {
        activity = AppHost.startApp();

        View edf = open(8).getView();
        assertEquals(activity.getString(R.string.impressum_text), ((TextView) edf.findViewById(R.id.textView)).getText().toString());
        // On this screen, downloadButton opens ImpressumDetailActivity rather than starting a
        // download, as the next assertion requires.
        edf.findViewById(R.id.downloadButton).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImpressumDetailActivity.class.getName(), intent.getComponent().getClassName());

        Activity detail = Robolectric.buildActivity(ImpressumDetailActivity.class, intent).setup().get();
        assertEquals("What is the EDF", ((TextView) detail.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals(activity.getString(R.string.impressum_detail_text), ((TextView) detail.findViewById(R.id.textView)).getText().toString());
    }

    /** Taps the drawer row at that position (scrolled into view) and returns the screen it shows. */
    private Fragment open(int row) {
        // The drawer panel is found as the parent of the user profile header, and its RecyclerView
        // is then searched for inside that panel. Both must therefore sit under the same parent
        // view.
        View panel = (View) activity.findViewById(R.id.userProfileContainer).getParent();
        RecyclerView drawer = panel.findViewById(R.id.recyclerView);
        // The list is scrolled and idled before the lookup because
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, and the
        // click on the next line would then throw.
        drawer.scrollToPosition(row);
        shadowOf(Looper.getMainLooper()).idle();
        drawer.findViewHolderForAdapterPosition(row).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // If the click did not replace the fragment, this returns whichever fragment was already
        // in the container.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** Touches the text view on the first character of its link, as a finger does. */
    private static void tapLink(TextView textView) {
        Spanned text = (Spanned) textView.getText();
        URLSpan[] spans = text.getSpans(0, text.length(), URLSpan.class);
        // Exactly one link per view is required, so that the tap target and the expected URL are
        // unambiguous.
        assertEquals(1, spans.length);
        int start = text.getSpanStart(spans[0]);
        Layout layout = textView.getLayout();
        int line = layout.getLineForOffset(start);
        // Layout coordinates exclude padding, so the total left padding is added to the midpoint
        // of the first link character. For example, a padding of 16 and a character spanning 40 to
        // 50 gives x = 16 + 45 = 61.
        float x = textView.getTotalPaddingLeft() + (layout.getPrimaryHorizontal(start) + layout.getPrimaryHorizontal(start + 1)) / 2;
        // The tap lands halfway between the top and bottom of the line that holds the character.
        // For example, a top padding of 8 and a line from 0 to 20 gives y = 18.
        float y = textView.getTotalPaddingTop() + (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f;
        long now = SystemClock.uptimeMillis();
        // LinkMovementMethod clicks the span under the touch point on ACTION_UP. The matching
        // ACTION_DOWN at the same point makes the touch a complete gesture.
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        textView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs any work the touch posted, before the caller reads the started intent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
