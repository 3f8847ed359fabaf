package com.obdelor.eurodermexcellence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Reads what a screen shows, for the tests and the start harness.
 */
public final class Screens {

    /**
     * Kept across calls, and across tests in one JVM, so each dialog can be asserted only once.
     */
    private static AlertDialog lastMessage;

    private Screens() {
    }

    /**
     * The newest dialog is a new message with that title and text; returns it.
     */
    public static AlertDialog assertMessage(String title, String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Fails when no dialog has appeared since the last assertion, including when there has
        // never been one.
        assertNotSame(lastMessage, dialog);
        assertEquals(title, shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        lastMessage = dialog;
        return dialog;
    }

    /**
     * Idles the main looper while pictures load on their libraries' own threads (Glide, Picasso),
     * until done or three seconds have passed.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms each: 3 seconds of real time, and the same amount of looper
        // time.
        for (int wait = 0; wait < 300 && !done.getAsBoolean(); wait++) {
            // A real sleep, so that the libraries' own threads get time to finish.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * The drawer's row titles, each row bound through the drawer's own adapter.
     */
    public static List<String> drawerRows(Activity activity) {
        // The drawer list sits beside the profile header, so it is found through their shared
        // parent.
        View panel = (View) activity.findViewById(R.id.userProfileContainer).getParent();
        RecyclerView drawer = panel.findViewById(R.id.recyclerView);
        return rowTexts(drawer, R.id.textView);
    }

    /**
     * The text of the view with the given id in each row of the list, every row bound in turn.
     */
    @SuppressWarnings("unchecked")
    public static List<String> rowTexts(RecyclerView list, int textViewId) {
        List<String> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A fresh holder for each row, so rows need not be on screen.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView textView = holder.itemView.findViewById(textViewId);
            // null where a row has no view with that id, keeping exactly one entry per row.
            rows.add(textView == null ? null : textView.getText().toString());
        }
        return rows;
    }

    /**
     * Every non-empty text shown on the screen, in layout order.
     */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // isShown also checks every ancestor, so texts inside hidden groups are walked but left
        // out.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
