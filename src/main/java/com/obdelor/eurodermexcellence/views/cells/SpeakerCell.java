/*
 * Shows a speaker's or an attendee's name. The second line, for location, appears only for a
 * speaker with a non-empty location.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Attendee;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class SpeakerCell extends RecyclerView.ViewHolder {

    private TextView nameTextView;
    private TextView locationTextView;

    public SpeakerCell(View itemView) {
        super(itemView);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        locationTextView = itemView.findViewById(R.id.locationTextView);

        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, nameTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, locationTextView);
    }

    public void setCell(Speaker speaker) {
        nameTextView.setText(speaker.getFullName());
        locationTextView.setText(speaker.getLocation());
        // A null or empty location uses GONE rather than INVISIBLE, so the row shrinks to the name
        // line alone.
        if (speaker.getLocation() != null && !speaker.getLocation().isEmpty()) {
            locationTextView.setVisibility(View.VISIBLE);
        } else {
            locationTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Attendees have no location. The text is cleared and the view hidden so that a recycled
     * holder does not keep an earlier speaker's location.
     */
    public void setCell(Attendee attendee) {
        nameTextView.setText(attendee.getFullName());
        locationTextView.setText("");
        locationTextView.setVisibility(View.GONE);
    }
}
