/*
 * A row with a bold title and an optional regular subtitle. The constructor caches both TextViews
 * and sets their fonts. Each setCell overload decides whether the subtitle is shown, so a recycled
 * holder never keeps a previous row's subtitle by accident.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class DoubleCell extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private TextView subtitleTextView;

    public DoubleCell(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, titleTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, subtitleTextView);
    }

    /**
     * The title-resource variant always hides the subtitle with GONE, so it takes no space.
     */
    public void setCell(@StringRes int titleResId) {
        titleTextView.setText(titleResId);
        subtitleTextView.setVisibility(View.GONE);
    }

    public void setCell(String title, String subtitle) {
        // A null subtitle hides the view with GONE. A non-null one is trimmed first, so "  Room A
        // " is shown as "Room A".
        if (subtitle != null) {
            subtitle = subtitle.trim();
        }
        titleTextView.setText(title);
        subtitleTextView.setText(subtitle);
        subtitleTextView.setVisibility(subtitle != null ? View.VISIBLE : View.GONE);
    }
}
