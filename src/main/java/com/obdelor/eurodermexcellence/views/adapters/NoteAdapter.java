/*
 * Lists notes in a RecyclerView, one NoteCell per note. When a row is bound, the program for the
 * note's event id is first looked up in BaseActivity's shared program cache, and on a miss it is
 * read from the database helper and stored in the cache. The cell then receives both the program
 * and the note.
 */
package com.obdelor.eurodermexcellence.views.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;
import com.obdelor.eurodermexcellence.views.cells.NoteCell;

import java.util.ArrayList;

public class NoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<Note> notes;

    /**
     * The given list is kept by reference and read on every bind and count.
     */
    public NoteAdapter(ArrayList<Note> notes) {
        this.notes = notes;
    }

    /**
     * Replaces the whole list and redraws every row.
     */
    public void setNotes(ArrayList<Note> notes) {
        this.notes = notes;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_note, parent, false);
        return new NoteCell(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NoteCell cell = (NoteCell) holder;
        Note note = notes.get(position);
        // Checking the cache first lets later binds for the same event id skip the database read.
        Program program = BaseActivity.retrieveProgramFromCache(note.getEventId());
        if (program == null) {
            program = EurodermApplication.getDatabaseHelper().getProgram(note.getEventId());
            BaseActivity.saveProgramToCache(program);
        }
        cell.setCell(program, note);
    }

    @Override
    public int getItemCount() {
        // The row count is the current list's size.
        return notes.size();
    }

}
