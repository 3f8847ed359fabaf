/*
 * Shows one program, found by the id passed in ARG_PROGRAM_ID, as a two-section list: the program
 * cell, then an evaluation cell that appears only while an evaluation window is open. With a
 * stored user, the program is fetched from the server, and the callbacks step through program
 * session, evaluation check list and notes before the list is read from the local database.
 * Without a stored user, it reads the database at once. Evaluation and polling links open in a
 * Custom Tab and set hasToDownloadInfo, so onResume refetches the evaluation list and notes. The
 * note link opens CreateNoteActivity for the program.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.datamodel.objects.Note;
import com.obdelor.eurodermexcellence.datamodel.objects.Program;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.cells.GeneralCell;
import com.obdelor.eurodermexcellence.views.cells.PresentationCell;
import com.obdelor.eurodermexcellence.views.cells.ProgramCell;
import com.tonicartos.superslim.LayoutManager;

import java.util.Date;

public class PresentationActivity extends BaseActivity implements ProgramCell.OnLinkListener,
        PresentationCell.OnLinkListener {

    public static final String ARG_PROGRAM_ID = "ARG_PROGRAM_ID";

    /**
     * Read from the local database by loadData. It is null until then, or when no row matches
     * programId, and a null program leaves both sections empty.
     */
    private Program program;

    private SectionSLMAdapter adapter;

    private String programId;

    /**
     * Set when an evaluation or polling page is opened, so that coming back to this screen
     * refetches the evaluation check list; onResume clears it after one use.
     */
    private boolean hasToDownloadInfo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_presentation);

        initToolbar();

        titleTextView.setText(R.string.presentation);

        rightBarButton.setVisibility(View.VISIBLE);
        rightBarButton.setImageResource(R.drawable.update_icon_sgdv);

        programId = getIntent().getStringExtra(ARG_PROGRAM_ID);

        adapter = new SectionSLMAdapter(this);
        PresentationAdapter presentationAdapter = new PresentationAdapter();
        adapter.setSectionSLMBaseAdapter(presentationAdapter);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        final LayoutManager sectionsLayoutManager = new LayoutManager(this);
        recyclerView.setLayoutManager(sectionsLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL));

        // Without a stored user, no server call is made and no progress dialog is shown; whatever
        // the local database holds is displayed.
        if (UserManager.getStoredUser() != null) {
            showProgressDialog();
            // The progress dialog stays up until the GET_NOTES step of the callback chain calls
            // hideProgressDialog.
            RestDataModel.getProgram(programId, this);
        } else {
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (hasToDownloadInfo) {
            showProgressDialog();

            // Enters the callback chain at its evaluation-list step and skips the program fetch;
            // the notes fetch, loadData and hiding the dialog still follow.
            RestDataModel.getCheckEvaluationsList(this);
            hasToDownloadInfo = false;
        }
    }

    @Override
    protected void rightBarButtonPressed() {
        super.rightBarButtonPressed();

        // Refresh does nothing when no user is stored.
        if (UserManager.getStoredUser() != null) {
            showProgressDialog();
            RestDataModel.getProgram(programId, this);
        }
    }

    /**
     * Needs a stored username and a stored user with a user id, and builds the link from the
     * program's evaluation URL with userId, form and mobile=android parameters. For example, an
     * evaluation URL with trailing spaces, user id "42" and programId "7" gives "<evaluation
     * URL>?userId=42&form=7&mobile=android" after each part is trimmed. The form value comes from
     * the activity's programId field, not from the program argument.
     */
    @Override
    public void onEvaluateSelected(Program program) {
        if (UserManager.getStoredUsername() != null) {
            if (program.getEvaluationUrl() != null) {

                UserManager.User user = UserManager.getStoredUser();

                String url = null;
                if (user != null && user.getUserId() != null) {
                    url = program.getEvaluationUrl().trim() +
                            "?userId=" + user.getUserId().trim() +
                            "&form=" + programId.trim() +
                            "&mobile=android";
                }

                if (url != null) {

                    // Set before launching, so that onResume sees it when the user returns and
                    // triggers a reload.
                    hasToDownloadInfo = true;

                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();

                    customTabsIntent.launchUrl(this, Uri.parse(url));
                } else {
                    showMessage(R.string.loading_data, R.string.error_ws);
                }

            } else {
                showMessage(R.string.loading_data, R.string.error_ws);
            }
        } else {
            showMessage(R.string.login, R.string.error_not_login);
        }
    }

    /**
     * Opens the note editor with the program id. If the local database already has a note for this
     * program, that note's id is passed as ARG_NOTE as well.
     */
    @Override
    public void onNoteSelected(Program program) {
        if (UserManager.getStoredUsername() != null) {
            Note note = EurodermApplication.getDatabaseHelper().getNoteByProgram(program.getId());
            Intent i = new Intent(this, CreateNoteActivity.class).putExtra(CreateNoteActivity.ARG_PROGRAM, program.getId());
            if (note != null) {
                i.putExtra(CreateNoteActivity.ARG_NOTE, note.getId());
            }
            startActivity(i);
        } else {
            showMessage(R.string.login, R.string.error_not_login);
        }
    }

    /**
     * Unlike the evaluation link, this needs only the stored username, which is sent as the userId
     * parameter.
     */
    @Override
    public void onPollingSelected(Program program) {
        final String username = UserManager.getStoredUsername();

        if (username != null) {
            final String url = program.getPollingUrl();

            if (url != null) {
                // The scheme check runs on the untrimmed URL, so a value with leading spaces is
                // rejected with error_polling_url. Trailing spaces are trimmed before launch.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    hasToDownloadInfo = true;

                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(this, Uri.parse(url.trim() + "?userId=" + username.trim()));
                } else {
                    showMessage(R.string.polling, R.string.error_polling_url);
                }
            } else {
                showMessage(R.string.polling, R.string.error_polling);
            }
        } else {
            showMessage(R.string.login, R.string.error_not_login);
        }
    }

    /**
     * Failure is handled exactly like success below: each step still starts the next one. A failed
     * download therefore never blocks the list, which then shows local data.
     */
    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        super.dataModelOperationFailed(downloadOperation, errorCode);

        if (downloadOperation == DownloadOperation.GET_PROGRAM_SESSION) {
            RestDataModel.getCheckEvaluationsList(this);
        } else if (downloadOperation == DownloadOperation.GET_CHECK_EVALUATIONS_LIST) {
            RestDataModel.getNotes(this);
        } else if (downloadOperation == DownloadOperation.GET_NOTES) {
            // Last step of the chain: the list is built from the database, and the dialog opened
            // at the start of the chain is closed.
            loadData();
            hideProgressDialog();
        }
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int errorCode, Object object) {
        super.dataModelOperationSuccessful(downloadOperation, errorCode, object);

        if (downloadOperation == DownloadOperation.GET_PROGRAM_SESSION) {
            RestDataModel.getCheckEvaluationsList(this);
        } else if (downloadOperation == DownloadOperation.GET_CHECK_EVALUATIONS_LIST) {
            RestDataModel.getNotes(this);
        } else if (downloadOperation == DownloadOperation.GET_NOTES) {
            loadData();
            hideProgressDialog();
        }
    }

    /**
     * Reloads the program and redraws every section, so item counts and the header text are
     * recomputed from the new program.
     */
    private void loadData() {
        program = EurodermApplication.getDatabaseHelper().getProgram(programId);
        adapter.notifyDataSetChanged();
    }

    /**
     * Feeds SectionSLMAdapter. Section 0 holds the program cell; section 1 holds the evaluation
     * cell and the only header.
     */
    private class PresentationAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {
        @Override
        public int getNumberOfItems(int section) {
            if (program == null) {
                return 0;
            }

            if (section == 0) {
                return 1;
            } else {
                // Section 1 gets its single cell only when the program is evaluable, is not yet
                // evaluated, has both dates, and now lies strictly between them. With a 09:00
                // start and a 10:00 end, 09:30 gives 1, while exactly 10:00 gives 0.
                if (!program.getEvaluable()) {
                    return 0;
                } else {
                    if (program.getEvaluate()) {
                        return 0;
                    } else {
                        if (program.getEvaluationStartDate() == null) {
                            return 0;
                        }

                        if (program.getEvaluationEndDate() == null) {
                            return 0;
                        }

                        Date now = new Date();
                        Date startDate = program.getEvaluationStartDate();
                        Date endDate = program.getEvaluationEndDate();
                        if (startDate.before(now) && endDate.after(now)) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }

        @Override
        public int getNumberOfSections() {
            return 2;
        }

        @Override
        public boolean showHeaderForSection(int section) {
            return section != 0;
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
         * getViewHolder maps 0 to the large program cell and any other value to the presentation
         * cell.
         */
        @Override
        public int getViewType(int section, int position) {
            if (section == 0) {
                return 0;
            } else {
                return 4;
            }
        }

        @Override
        public int getHeaderViewType(int section) {
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int headerType) {
            LayoutInflater inflater = LayoutInflater.from(PresentationActivity.this);
            return new GeneralCell(inflater.inflate(R.layout.cell_program_evaluation_header, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(PresentationActivity.this);

            if (viewType == 0) {
                return new ProgramCell(inflater.inflate(R.layout.cell_program_big, parent, false), PresentationActivity.this);
            } else {
                return new PresentationCell(inflater.inflate(R.layout.cell_presentation, parent, false));
            }
        }

        /**
         * Picks the header text from the same checks as the item count: empty when there is no
         * program or it is not evaluable, "evaluated" when it is already done, and otherwise "not
         * available" or "submit" depending on the window. headerType is passed to getNumberOfItems
         * as the section, and any value but 0 takes the evaluation-window branch.
         */
        @Override
        public void setupHeader(RecyclerView.ViewHolder viewHolder, int headerType) {
            GeneralCell cell = (GeneralCell) viewHolder;
            if (program == null) {
                cell.setCell("");
            } else {
                if (!program.getEvaluable()) {
                    cell.setCell("");
                } else {
                    if (program.getEvaluate()) {
                        cell.setCell(R.string.evaluation_evaluated);
                    } else {
                        if (this.getNumberOfItems(headerType) == 0) {
                            cell.setCell(R.string.evaluation_not_available);
                        } else {
                            cell.setCell(R.string.submit_my_evaluation);
                        }
                    }
                }
            }
            cell.setTypeface(FontManager.TypefaceType.BOLD);
        }

        @Override
        public void setupView(RecyclerView.ViewHolder viewHolder, int section, int position) {
            if (section == 0) {
                ((ProgramCell) viewHolder).setCell(program, PresentationActivity.this, true);
            } else {
                ((PresentationCell) viewHolder).setCell(program, PresentationActivity.this);
            }
        }
    }
}
