/*
 * Runs a local database search for a SearchRequest and lists the matching programs and speakers in
 * two sections. When started from the home screen, it first downloads speakers, then programs,
 * then the evaluation check list, with each step started by the previous step's success callback;
 * any failure jumps straight to the search. Each search runs on a worker thread, and its result
 * replaces resultSet on the UI thread. Tapping a program opens PresentationActivity for four event
 * types only; tapping a speaker opens SpeakersDetailActivity.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.SearchRequest;
import com.obdelor.eurodermexcellence.datamodel.SearchResultSet;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.cells.DoubleCell;
import com.obdelor.eurodermexcellence.views.cells.ProgramCell;
import com.obdelor.eurodermexcellence.views.cells.SpeakerCell;
import com.tonicartos.superslim.LayoutManager;

public class SearchActivity extends BaseActivity {

    public static String ARG_FROM_HOME = "ARG_FROM_HOME";

    public static String ARG_SEARCH_REQUEST = "ARG_SEARCH_REQUEST";

    /**
     * Null until the first search finishes. While it is null the adapter reports no items and no
     * headers; click handling reads rows from it.
     */
    private SearchResultSet resultSet;

    /**
     * Taken from the intent extra and replaced by goToSearchActivity; every performSearch call
     * reads its current value.
     */
    private SearchRequest searchRequest;

    private SectionSLMAdapter adapter;

    /**
     * Chooses between downloading before searching and searching the database at once.
     */
    private boolean fromHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        initToolbar();

        titleTextView.setText(R.string.search);

        searchRequest = (SearchRequest) getIntent().getSerializableExtra(ARG_SEARCH_REQUEST);

        fromHome = getIntent().getBooleanExtra(ARG_FROM_HOME, false);

        loadBaseViews(searchRequest);

        adapter = new SectionSLMAdapter(this);
        SearchAdapter searchAdapter = new SearchAdapter();
        adapter.setSectionSLMBaseAdapter(searchAdapter);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        final LayoutManager sectionsLayoutManager = new LayoutManager(this);
        recyclerView.setLayoutManager(sectionsLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                // Converts the flat adapter position into a section and a row within it. A click
                // whose section or row is negative is ignored.
                Pair<Integer, Integer> indexPath = adapter.getIndexPath(position);
                if (indexPath.first < 0 || indexPath.second < 0) return;

                switch (indexPath.first) {
                    case 0:
                        // The row index is used directly on the programs list, matching the counts
                        // given by getNumberOfItems.
                        Program program = resultSet.getPrograms().get(indexPath.second);

                        String eventType = program.getEventTypeText();
                        // Only these four event types open the presentation screen; other programs
                        // do nothing when tapped.
                        if (eventType.equals("WORKSHOP_GROUP") || eventType.equals("MAIN_LECTURE") || eventType.equals("SESSION") || eventType.equals("WORKSHOP")) {
                            startActivity(new Intent(SearchActivity.this, PresentationActivity.class).putExtra(PresentationActivity.ARG_PROGRAM_ID, program.getId()));
                        }
                        break;
                    case 1:
                        Speaker speaker = resultSet.getSpeakers().get(indexPath.second);
                        startActivity(new Intent(SearchActivity.this, SpeakersDetailActivity.class)
                                .putExtra(SpeakersDetailActivity.ARG_SPEAKER_ID, speaker.getId()));
                        break;
                }
            }
        });

        // When ARG_FROM_HOME is absent, the extra defaults to false and the search runs at once on
        // existing local data.
        if (fromHome) {
            RestDataModel.getSpeakers(this);
        } else {
            performSearch();
        }
    }

    /**
     * Any failed download, at any step, goes straight to the search, so the list still appears
     * from whatever the database holds.
     */
    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        super.dataModelOperationFailed(downloadOperation, errorCode);

        performSearch();
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object object) {
        super.dataModelOperationSuccessful(downloadOperation, errorCode, object);

        // Each success starts the next download in turn. The search runs only after the evaluation
        // check list succeeds, and other operations are ignored here.
        if (downloadOperation == DownloadOperation.GET_SPEAKERS) {
            RestDataModel.getPrograms(this);
        } else if (downloadOperation == DownloadOperation.GET_PROGRAMS) {
            RestDataModel.getCheckEvaluationsList(this);
        } else if (downloadOperation == DownloadOperation.GET_CHECK_EVALUATIONS_LIST) {
            performSearch();
        }
    }

    /**
     * Overridden to keep the new request in this activity and search again within this screen.
     */
    @Override
    protected void goToSearchActivity(SearchRequest searchRequest) {
        this.searchRequest = searchRequest;
        performSearch();
    }

    private void performSearch() {

        // Shown on every call, and hidden only in the UI-thread callback once the result is in.
        showProgressDialog();

        // The database search runs off the UI thread; the result is taken and the adapter notified
        // on the UI thread. Overlapping searches can finish in any order; the last to finish wins.
        new Thread(new Runnable() {
            @Override
            public void run() {

                final SearchResultSet result = EurodermApplication.getDatabaseHelper().search(searchRequest);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultSet = result;
                        adapter.notifyDataSetChanged();

                        hideProgressDialog();
                    }
                });
            }
        }).start();
    }

    private class SearchAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {

        /**
         * Section 0 counts programs and section 1 counts speakers; any other section has none.
         */
        @Override
        public int getNumberOfItems(int section) {
            if (resultSet == null) {
                return 0;
            } else {
                if (section == 0) {
                    return resultSet.getPrograms().size();
                } else if (section == 1) {
                    return resultSet.getSpeakers().size();
                }
            }

            return 0;
        }

        @Override
        public int getNumberOfSections() {
            return 2;
        }

        @Override
        public boolean showHeaderForSection(int section) {
            // The list is laid out before the first search ends, while resultSet is still null.
            if (resultSet == null) {
                return false;
            }
            if (section == 0) {
                // Headers appear only for non-empty sections.
                return !resultSet.getPrograms().isEmpty();
            } else {
                return !resultSet.getSpeakers().isEmpty();
            }
        }

        @Override
        public SectionSLMAdapter.LayoutType getLayoutTypeForSection(int section) {
            return SectionSLMAdapter.LayoutType.LINEAR;
        }

        @Override
        public int getNumberOfColumnsForGridInSection(int section) {
            return 0;
        }

        /**
         * The section number doubles as the view type: 0 gives a ProgramCell, and anything else
         * gives a SpeakerCell.
         */
        @Override
        public int getViewType(int section, int position) {
            return section;
        }

        @Override
        public int getHeaderViewType(int section) {
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int headerType) {
            LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
            return new DoubleCell(inflater.inflate(R.layout.cell_double_header, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(SearchActivity.this);
            if (viewType == 0) {
                return new ProgramCell(inflater.inflate(R.layout.cell_program, parent, false), SearchActivity.this);
            } else {
                return new SpeakerCell(inflater.inflate(R.layout.cell_speaker, parent, false));
            }
        }

        /**
         * headerType 0 labels the programs header and 1 the speakers header; any other value
         * leaves the cell's text unchanged.
         */
        @Override
        public void setupHeader(RecyclerView.ViewHolder viewHolder, int headerType) {
            DoubleCell cell = (DoubleCell) viewHolder;
            switch (headerType) {
                case 0:
                    cell.setCell(R.string.program);
                    break;
                case 1:
                    cell.setCell(R.string.speakers);
                    break;
            }
        }

        /**
         * Rows are read from resultSet by position, so the counts above must come from the same
         * result set.
         */
        @Override
        public void setupView(RecyclerView.ViewHolder viewHolder, int section, int position) {
            switch (section) {
                case 0:
                    ((ProgramCell) viewHolder).setCell(resultSet.getPrograms().get(position), null);
                    break;
                case 1:
                    ((SpeakerCell) viewHolder).setCell(resultSet.getSpeakers().get(position));
                    break;
            }
        }
    }
}
