/*
 * A note row that shows the program's display name as a bold title and the note's date in the
 * regular font. The constructor caches the two views, and setCell reads from both the Program and
 * the Note.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FontManager;

import java.text.DateFormat;

public class NoteCell extends RecyclerView.ViewHolder {

    private TextView titleTextView;
    private TextView dateTextView;


    public NoteCell(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        dateTextView = itemView.findViewById(R.id.dateTextView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, titleTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, dateTextView);
    }

    /**
     * Both arguments must be non-null because each is dereferenced directly.
     */
    public void setCell(Program program, Note note) {
        titleTextView.setText(program.getDisplayName());
        // A present date is formatted by DateFormat's default date-time style for the device
        // locale. A missing date shows "-", so the field never keeps an earlier row's date.
        if (note.getNotesDate() != null) {
            dateTextView.setText(DateFormat.getDateTimeInstance().format(note.getNotesDate()));
        } else {
            dateTextView.setText("-");
        }
    }
}
