/*
 * Fills a single headerless, two-column grid section with four fixed committee members. The
 * section adapter asks for counts and layout, then calls setupView, where the item index picks the
 * photo drawable and the name, position and location strings from resources. The header methods
 * return placeholders because no section shows a header.
 */
package com.obdelor.eurodermexcellence.views.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.cells.CommitteeCell;

/**
 * Section adapter showing the scientific committee members in a grid
 */
public class ScientificCommitteeAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {

    private Context context;

    public ScientificCommitteeAdapter(Context context) {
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
        // The fixed count of four matches the four cases in setupView; items beyond index three
        // would match no case and the cell would not be set.
        return 4;
    }

    @Override
    public int getNumberOfColumnsForGridInSection(int section) {
        // Two columns lay the four members out in two rows.
        return 2;
    }

    @Override
    public SectionSLMAdapter.LayoutType getLayoutTypeForSection(int section) {
        return SectionSLMAdapter.LayoutType.GRID;
    }

    @Override
    public int getViewType(int section, int item) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        return new CommitteeCell(LayoutInflater.from(context).inflate(R.layout.cell_committee, parent, false), context);
    }

    @Override
    public void setupView(RecyclerView.ViewHolder view, int section, int item) {
        CommitteeCell cell = (CommitteeCell) view;
        // Only the item index matters, since there is exactly one section.
        switch (item) {
            case 0:
                cell.setCell(R.drawable.president_photo, context.getString(R.string.name_text1), context.getString(R.string.name_position1), context.getString(R.string.name_location1));
                break;
            case 1:
                cell.setCell(R.drawable.prof_marie_comitee, context.getString(R.string.name_text2), context.getString(R.string.name_position2), context.getString(R.string.name_location2));
                break;
            case 2:
                cell.setCell(R.drawable.prof_michael_schon_comitee, context.getString(R.string.name_text3), context.getString(R.string.name_position3), context.getString(R.string.name_location3));
                break;
            case 3:
                cell.setCell(R.drawable.prof_antonio_comitee, context.getString(R.string.name_text4), context.getString(R.string.name_position4), context.getString(R.string.name_location4));
                break;
        }
    }

    @Override
    public int getHeaderViewType(int section) {
        // No header is ever shown because showHeaderForSection returns false, so these header
        // methods are never needed and return placeholders.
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
