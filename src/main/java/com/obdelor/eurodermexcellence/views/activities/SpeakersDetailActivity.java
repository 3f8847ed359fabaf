/*
 * Shows one speaker's name and the programs that speaker takes part in, as a sectioned list read
 * from the local database helper. onCreate reads the speaker id from the launching intent, sets up
 * the toolbar and header font, and starts the evaluations-list request through RestDataModel.
 * onResume and both callbacks of that request call loadData, which rebuilds the programs field,
 * the adapter and the click listener. The inner adapter and the click listener both read the
 * shared programs field, so loadData must assign it before the adapter is attached.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;
import com.obdelor.eurodermexcellence.helper.NamedArrayList;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.cells.DoubleCell;
import com.obdelor.eurodermexcellence.views.cells.ProgramCell;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;

/**
 * Shows a speaker and the programs the speaker takes part in
 */
public class SpeakersDetailActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the id of the speaker to show.
     */
    public static String ARG_SPEAKER_ID = "ARG_SPEAKER_ID";

    private String speakerId;
    private TextView dayTextView;
    private SectionSLMAdapter adapter;
    private ArrayList<NamedArrayList<Program>> programs;

    /*
     * Lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers_detail);

        initToolbar();
        titleTextView.setText(R.string.speakers);

        Intent intent = getIntent();
        // The id is read once here, and every later loadData call looks the speaker up with it.
        speakerId = intent.getStringExtra(ARG_SPEAKER_ID);
        dayTextView = (TextView) findViewById(R.id.dayTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, dayTextView);

        // The response is not used on this screen: whichever callback fires, success or failure,
        // reloads the list so it reflects the database once the request is done.
        RestDataModel.getCheckEvaluationsList(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadData();
    }

    /*
     * Data model callbacks
     */
    @Override
    public void dataModelOperationFailed(DownloadOperation operation, int statusCode) {
        super.dataModelOperationFailed(operation, statusCode);
        // The list is reloaded on failure as well, so the screen still shows what the local
        // database holds.
        if (operation == DownloadOperation.GET_CHECK_EVALUATIONS_LIST) {
            loadData();
        }
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation operation, int statusCode, Object response) {
        super.dataModelOperationSuccessful(operation, statusCode, response);
        if (operation == DownloadOperation.GET_CHECK_EVALUATIONS_LIST) {
            loadData();
        }
    }

    /*
     * Setup
     */
    private void loadData() {
        Speaker speaker = EurodermApplication.getDatabaseHelper().getSpeaker(speakerId);

        // The speaker's full name goes in the day text view, under the toolbar title set in
        // onCreate.
        dayTextView.setText(speaker.getFullName());

        // Programs come back grouped: each NamedArrayList is one section, its name is the header
        // text and its elements are the rows.
        programs = EurodermApplication.getDatabaseHelper().getTreeProgramsBySpeaker(speaker.getId());

        // A new adapter is built on every call, so the adapter field always matches the programs
        // list that the click listener indexes into.
        adapter = new SectionSLMAdapter(this); //use the helper class
        adapter.setSectionSLMBaseAdapter(new SpeakersDetailAdapter());

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutManager(this)); //the SuperSlim layout manager
        recyclerView.setAdapter(adapter); //the adapter
        // loadData runs repeatedly, so the divider is only added once
        if (recyclerView.getItemDecorationCount() == 0) {
            recyclerView.addItemDecoration(new DividerItemDecoration(
                    recyclerView.getContext(), DividerItemDecoration.VERTICAL));
        }

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // getIndexPath turns a flat position into a (section, row) pair, and a negative
                // part skips the tap, so only positions that map to a real program can open one.
                Pair<Integer, Integer> indexPath = adapter.getIndexPath(position);
                if (indexPath.first >= 0 && indexPath.second >= 0) {
                    Program program = programs.get(indexPath.first).get(indexPath.second);
                    // Only these four event type strings open the presentation screen; taps on a
                    // program of any other type do nothing.
                    if (program.getEventTypeText().equals("WORKSHOP_GROUP")
                            || program.getEventTypeText().equals("MAIN_LECTURE")
                            || program.getEventTypeText().equals("SESSION")
                            || program.getEventTypeText().equals("WORKSHOP")) {

                        startActivity(new Intent(SpeakersDetailActivity.this, PresentationActivity.class).putExtra(PresentationActivity.ARG_PROGRAM_ID, program.getId()));

                    }
                }
            }
        });
    }

    /*
     * Adapter
     */
    public class SpeakersDetailAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {

        @Override
        public int getNumberOfSections() {
            // Reports zero sections while programs is still null, before the first loadData.
            return (programs != null) ? programs.size() : 0;
        }

        @Override
        public boolean showHeaderForSection(int section) {
            // A section shows a header only when its list has a non-empty name.
            return !programs.get(section).getName().isEmpty();
        }

        @Override
        public int getNumberOfItems(int section) {
            return programs.get(section).size();
        }

        @Override
        public int getNumberOfColumnsForGridInSection(int section) {
            // No grid columns are needed because every section uses the linear layout.
            return 0;
        }

        @Override
        public SectionSLMAdapter.LayoutType getLayoutTypeForSection(int section) {
            return SectionSLMAdapter.LayoutType.LINEAR;
        }

        @Override
        public int getHeaderViewType(int section) {
            // Every section header uses the same view type, -1.
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int viewType) {
            return new DoubleCell(LayoutInflater.from(SpeakersDetailActivity.this).inflate(R.layout.cell_double_header, parent, false));
        }

        @Override
        public void setupHeader(RecyclerView.ViewHolder viewHolder, int section) {
            DoubleCell cell = (DoubleCell) viewHolder;

            String date = programs.get(section).getName();
            String[] components = date.split("/");
            // A name with exactly three slash-separated parts is reversed and joined with dots, so
            // "a/b/c" shows as "c.b.a"; any other name is shown unchanged.
            date = (components.length == 3) ? String.format("%s.%s.%s", components[2], components[1], components[0]) : date; //format date
            cell.setCell(date, programs.get(section).getDescription());
        }

        @Override
        public int getViewType(int section, int row) {
            return 0;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            // Every row uses the same program cell, which also receives the activity.
            return new ProgramCell(LayoutInflater.from(SpeakersDetailActivity.this).inflate(R.layout.cell_program, parent, false), SpeakersDetailActivity.this);
        }

        @Override
        public void setupView(RecyclerView.ViewHolder viewHolder, int section, int item) {
            ProgramCell cell = (ProgramCell) viewHolder;
            Program program = programs.get(section).get(item);
            cell.setCell(program, null);
        }
    }

}
