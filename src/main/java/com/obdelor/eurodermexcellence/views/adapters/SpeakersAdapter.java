/*
 * Lists speakers and attendees in one linear section without a header. The list holds
 * DatabaseObject entries, and setupView picks the SpeakerCell overload that matches each entry's
 * runtime type. The header methods return placeholders because no header is shown.
 */
package com.obdelor.eurodermexcellence.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Attendee;
import com.obdelor.eurodermexcellence.datamodel.objects.DatabaseObject;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.cells.SpeakerCell;

import java.util.ArrayList;

/**
 * Single-section list adapter for speakers and attendees
 */
public class SpeakersAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {

    private ArrayList<DatabaseObject> objects;
    private Context context;

    /**
     * The list is kept by reference, so the item count and the bound rows follow its current
     * contents.
     */
    public SpeakersAdapter(ArrayList<DatabaseObject> objects, Context context) {
        this.objects = objects;
        this.context = context;
    }

    @Override
    public int getNumberOfSections() {
        return 1;
    }

    @Override
    public boolean showHeaderForSection(int section) {
        return false;
    }

    @Override
    public int getNumberOfItems(int section) {
        return objects.size();
    }

    @Override
    public int getNumberOfColumnsForGridInSection(int section) {
        // No grid columns are needed because the section is linear.
        return 0;
    }

    @Override
    public SectionSLMAdapter.LayoutType getLayoutTypeForSection(int section) {
        return SectionSLMAdapter.LayoutType.LINEAR;
    }

    @Override
    public int getViewType(int section, int item) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new SpeakerCell(LayoutInflater.from(context).inflate(R.layout.cell_speaker, parent, false));
    }

    @Override
    public void setupView(RecyclerView.ViewHolder viewHolder, int section, int item) {
        SpeakerCell cell = (SpeakerCell) viewHolder;
        DatabaseObject object = objects.get(item);
        // The runtime type picks the matching setCell overload; an entry that is neither a Speaker
        // nor an Attendee leaves the cell unchanged.
        if (object instanceof Speaker) {
            cell.setCell((Speaker) object);
        } else if (object instanceof Attendee) {
            cell.setCell((Attendee) object);
        }
    }

    @Override
    public int getHeaderViewType(int section) {
        // No header is ever shown because showHeaderForSection returns false, so these header
        // methods return placeholders.
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void setupHeader(RecyclerView.ViewHolder viewHolder, int section) {

    }
}
