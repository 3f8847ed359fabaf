/*
 * Shows the program of one conference day as a multi-level list. The Day comes from the fragment
 * arguments, its date is printed in the header, and its programs are loaded from the database
 * helper as a tree and passed to ProgramAdapter. The fragment and the adapter share the programs
 * list, and both the view-type choice and the binding index into it by position. A tap on a
 * program cell calls back into itemSelected, which opens the presentation screen for a fixed set
 * of event types.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.multilevelview.MultiLevelAdapter;
import com.multilevelview.MultiLevelRecyclerView;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.views.activities.PresentationActivity;
import com.obdelor.eurodermexcellence.views.cells.DoubleCell;
import com.obdelor.eurodermexcellence.views.cells.EmptyCell;
import com.obdelor.eurodermexcellence.views.cells.ProgramCell;

import java.util.List;

public class ProgramContentFragment extends BaseFragment implements ProgramCell.ProgramCellListener {

    public static final String ARG_DAY = "ARG_DAY";

    private MultiLevelRecyclerView recyclerView;
    private ProgramAdapter adapter;

    private Day day;
    private List<Program> programs;

    public ProgramContentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_program_content, container, false);

        if (getArguments() != null)
        {
            // When no arguments are set, day stays null, and the lines below use it without a
            // check, so every instance needs ARG_DAY in its arguments.
            day = (Day) getArguments().getSerializable(ARG_DAY);
        }

        TextView dayTextView = view.findViewById(R.id.dayTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, dayTextView);

        // The stored date must have at least three slash-separated parts, which are printed in
        // reverse order joined by dots, so a value a/b/c shows as c.b.a.
        String[] date = day.getDay().split("/");
        dayTextView.setText(String.format("%s.%s.%s", date[2], date[1], date[0]));

        programs = (List<Program>) EurodermApplication.getDatabaseHelper().getTreeProgramsByDay(day.getId());

        adapter = new ProgramAdapter(programs);
        recyclerView = view.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The default row click handling is removed, and clicks no longer toggle groups or
        // collapse siblings, so the expansion set up below stays as it is and taps reach only the
        // cell listener.
        recyclerView.removeItemClickListeners();
        recyclerView.setToggleItemOnClick(false);
        recyclerView.setAccordion(false);

        // Calls toggleItemsGroup once for each index from 0 to the list size minus one, so each
        // group at those positions changes its open state once when the view is built.
        for (int i = 0; i < programs.size(); i++) {
            recyclerView.toggleItemsGroup(i);
        }

        recyclerView.scrollToPosition(0);

        return view;
    }

    public Day getDay()
    {
        return day;
    }


    @Override
    public void itemSelected(int position) {

    }

    @Override
    public void itemSelected(Program program) {

        // Only these four event type strings open PresentationActivity with the program id; any
        // other type is ignored.
        if (program.getEventTypeText().equals("WORKSHOP_GROUP") ||
                program.getEventTypeText().equals("MAIN_LECTURE") ||
                program.getEventTypeText().equals("SESSION") ||
                program.getEventTypeText().equals("WORKSHOP"))
        {
            startActivity(new Intent(getContext(), PresentationActivity.class)
                    .putExtra(PresentationActivity.ARG_PROGRAM_ID, program.getId()));
        }
    }

    private class ProgramAdapter extends MultiLevelAdapter {

        ProgramAdapter(List<?> items) {
            super(items);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 is a header showing name and description, 1 is a tappable program cell,
            // and any other value is an empty cell.
            if (viewType == 0)
                return new DoubleCell(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_double_header, parent, false));
            else if (viewType == 1)
                return new ProgramCell(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_program, parent, false), getContext());
            else {
                return new EmptyCell(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_empty, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            Program program = programs.get(position);

            if (holder instanceof DoubleCell)
            {
                ((DoubleCell) holder).setCell(program.getName(), program.getDesc());
            }
            else if (holder instanceof ProgramCell)
            {
                ProgramCell view = (ProgramCell) holder;

                view.setCell(program, null);
                view.setListener(ProgramContentFragment.this);
            }
        }

        @Override
        public int getItemViewType(int position) {

            Program program = programs.get(position);

            // The checks run in order: no children list gives an empty cell, a top-level item with
            // at least one child gives a header, a hidden event gives an empty cell, and
            // everything else gives a program cell. For example, a level-0 item that is not hidden
            // and has an empty, non-null children list is shown as a program cell.
            if (program.getChildren() == null)
                return 2;
            else if (program.getLevel() == 0 && program.getChildren().size() > 0)
                return 0;
            else if (program.getHideEvent())
                return 2;
            else
                return 1;
        }
    }
}
