/*
 * Builds the home screen: a grid of four buttons (program, speakers, polling, congress evaluation)
 * and a label with the app version. Each button needs a stored username; without one it shows a
 * login message instead. A polling tap requests the active poll and opens its first URL in a
 * custom tab. Both the automatic congress fetch in onCreateView and the evaluation tap follow the
 * same callback chain: congress, then the evaluated-form check when a user is stored, then
 * getCongress(). That method copies the evaluation settings into fields and calls openEvaluation()
 * only when the tap set hasToOpenEvaluation.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.CongressManager;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.SearchRequest;
import com.obdelor.eurodermexcellence.datamodel.UserManager;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;
import com.obdelor.eurodermexcellence.views.activities.ProgramActivity;
import com.obdelor.eurodermexcellence.views.activities.SearchActivity;
import com.obdelor.eurodermexcellence.views.activities.SpeakersActivity;
import com.obdelor.eurodermexcellence.views.cells.HomeBottomCell;
import com.obdelor.eurodermexcellence.views.cells.HomeButtonCell;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;
import java.util.Date;

public class HomeFragment extends BaseFragment {

    /**
     * Shown in the bottom label and in the bottom cell; stays empty if the package lookup fails.
     */
    private String versionName = "";

    /**
     * Filled by getCongress() from the stored congress; only non-null values overwrite, so a field
     * keeps its earlier value when a later congress lacks it.
     */
    private Date evaluationStartDate = null;
    private Date evaluationEndDate = null;
    private String evaluationUrl = null;
    private String evaluationMessage = null;

    /**
     * First URL from the latest successful active-poll response, read by openPolling().
     */
    private String urlPolling = null;
    /**
     * Tells the evaluation tap apart from the automatic congress fetch made at creation;
     * openEvaluation() clears it again.
     */
    private boolean hasToOpenEvaluation = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        loadBaseViews(view, null);

        try {
            // On NameNotFoundException the version label keeps the empty default.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // load search view
        loadSearchView();

        // configure listview
        SectionSLMAdapter adapter = new SectionSLMAdapter(getActivity());
        adapter.setSectionSLMBaseAdapter(new HomeAdapter());
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // Positions follow the cell order in HomeAdapter.setupView: 0 program, 1 speakers, 2
        // polling, 3 congress evaluation.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View view) {
                switch (position) {
                    case 0:
                        if (UserManager.getStoredUsername() != null)
                            startActivity(new Intent(getActivity(), ProgramActivity.class));
                        else
                            ((BaseActivity)getActivity()).showMessage(R.string.login, R.string.error_not_login);
                        break;
                    case 1:
                        if (UserManager.getStoredUsername() != null)
                            startActivity(new Intent(getActivity(), SpeakersActivity.class));
                        else
                            ((BaseActivity)getActivity()).showMessage(R.string.login, R.string.error_not_login);
                        break;
                    case 2:
                        if (UserManager.getStoredUsername() != null)
                            RestDataModel.getActivePoll(HomeFragment.this);
                        else
                            ((BaseActivity)getActivity()).showMessage(R.string.login, R.string.error_not_login);
                        break;
                    case 3:
                        if (UserManager.getStoredUsername() != null) {
                            // Set before the request so that getCongress(), at the end of the
                            // callback chain, goes on to openEvaluation().
                            hasToOpenEvaluation = true;
                            RestDataModel.getCongress(HomeFragment.this);
                        } else
                            ((BaseActivity)getActivity()).showMessage(R.string.login, R.string.error_not_login);
                        break;
                }
            }
        });

        //load bottom label
        View bottomRow = view.findViewById(R.id.bottomView);
        TextView versionTextView = (TextView) bottomRow.findViewById(R.id.textView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, versionTextView);
        versionTextView.setText(versionName);

        // Automatic fetch with the flag still false: it only refreshes the evaluation fields and
        // opens nothing.
        RestDataModel.getCongress(this);

        return view;
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation downloadOperation, int errorCode) {
        super.dataModelOperationFailed(downloadOperation, errorCode);

        // A failed congress fetch still continues the chain, so the previously stored congress is
        // used.
        if (downloadOperation == DownloadOperation.GET_CONGRESS) {
            // With a stored user the evaluated-form check runs first; its success and its failure
            // both end in getCongress().
            if (UserManager.getStoredUser() != null)
                RestDataModel.getHasEvaluatedForm("euroderm2024", this);
            else
                getCongress();
        } else if (downloadOperation == DownloadOperation.GET_HAS_EVALUATED_FORM) {
            getCongress();
        } else if (downloadOperation == DownloadOperation.GET_ACTIVE_POLL) {
            ((BaseActivity)getActivity()).showMessage(R.string.home, R.string.error_polling_active);
        }
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation downloadOperation, int statusCode, Object entity) {
        super.dataModelOperationSuccessful(downloadOperation, statusCode, entity);

        if (downloadOperation == DownloadOperation.GET_CONGRESS) {
            if (UserManager.getStoredUser() != null) {
                RestDataModel.getHasEvaluatedForm("euroderm2024", this);
            } else
                getCongress();
        } else if (downloadOperation == DownloadOperation.GET_HAS_EVALUATED_FORM) {
            getCongress();
        } else if (downloadOperation == DownloadOperation.GET_ACTIVE_POLL) {
            // For GET_ACTIVE_POLL the entity is cast to a list of URLs. An empty list shows the
            // same "no active polling" message as a failed request.
            ArrayList<String> urls = (ArrayList<String>) entity;

            if (urls.size() > 0) {
                urlPolling = urls.get(0);
                openPolling();
            } else
                ((BaseActivity)getActivity()).showMessage(R.string.home, R.string.error_polling_active);
        }
    }

    @Override
    protected void goToSearchActivity(SearchRequest searchRequest) {
        // REORDER_TO_FRONT brings an existing SearchActivity forward instead of stacking a new
        // one; the extras carry the request and mark the home screen as origin.
        startActivity(new Intent(getActivity(), SearchActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).putExtra(SearchActivity.ARG_SEARCH_REQUEST, searchRequest).putExtra(SearchActivity.ARG_FROM_HOME, true));
    }

    private void getCongress() {
        // Reads the locally stored congress rather than any response entity, so it depends on the
        // data model having stored it.
        CongressManager.Congress congress = CongressManager.getStoredCongress();
        if (congress != null) {
            if (congress.getEvaluationStartDate() != null)
                evaluationStartDate = congress.getEvaluationStartDate();
            if (congress.getEvaluationEndDate() != null)
                evaluationEndDate = congress.getEvaluationEndDate();
            if (congress.getEvaluationUrl() != null)
                evaluationUrl = congress.getEvaluationUrl();
            if (congress.getEvaluationMessage() != null)
                evaluationMessage = congress.getEvaluationMessage();
        }

        if (hasToOpenEvaluation)
            openEvaluation();
    }

    private void openPolling() {
        String userId = UserManager.getStoredUsername();

        if (userId != null) {
            if (urlPolling != null) {
                // Only absolute http or https URLs are launched. For URL "U " and username " 42 ",
                // both are trimmed and the tab opens "U?userId=42".
                if (urlPolling.startsWith("http://") || urlPolling.startsWith("https://")) {
                    CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                    customTabsIntent.launchUrl(getContext(), Uri.parse(urlPolling.trim() + "?userId=" + userId.trim()));
                } else {
                    ((BaseActivity)getActivity()).showMessage(R.string.polling, R.string.error_polling_url);
                }
            } else
                ((BaseActivity)getActivity()).showMessage(R.string.polling, R.string.error_polling);

        } else {
            ((BaseActivity)getActivity()).showMessage(R.string.login, R.string.error_not_login);
        }
    }

    private void openEvaluation() {
        // Once the preference flag records a completed evaluation, the "already answered" message
        // is shown whatever the dates are.
        boolean evaluationDone = EurodermApplication.getSharedPreferences().getBoolean(EurodermApplication.PREFS_CONGRESS_EVALUATION, false);

        if (!evaluationDone) {
            if (evaluationStartDate != null) {
                if (evaluationEndDate != null) {
                    Date nowDate = new Date();
                    // The window is exclusive at both ends. Outside it, or when either date is
                    // missing, the congress message is shown, falling back to the generic "not
                    // available" text.
                    if (evaluationStartDate.before(nowDate) && evaluationEndDate.after(nowDate)) {
                        if (evaluationUrl != null) {
                            UserManager.User user = UserManager.getStoredUser();

                            // Stays null when there is no stored user or the user has no id, which
                            // leads to the generic loading error.
                            String urlToOpen = null;
                            if (user != null)
                            {
                                String userId = user.getUserId();
                                if (userId != null) {
                                    // Example: evaluationUrl "U " and user id "7" give
                                    // "U?userId=7&form=<form id>&mobile=android".
                                    urlToOpen = evaluationUrl.trim() + "?userId=" + userId.trim();
                                    urlToOpen += "&form=euroderm2024";
                                    urlToOpen += "&mobile=android";
                                }
                            }

                            if (urlToOpen != null) {
                                CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
                                customTabsIntent.launchUrl(getContext(), Uri.parse(urlToOpen));
                            } else
                                ((BaseActivity)getActivity()).showMessage(R.string.loading_data, R.string.error_ws);
                        } else
                            ((BaseActivity)getActivity()).showMessage(R.string.loading_data, R.string.error_ws);
                    } else
                        ((BaseActivity)getActivity()).showMessage(R.string.congress_evaluation, evaluationMessage != null ? evaluationMessage : getString(R.string.error_congress_evaluation_not_available));
                } else
                    ((BaseActivity)getActivity()).showMessage(R.string.congress_evaluation, evaluationMessage != null ? evaluationMessage : getString(R.string.error_congress_evaluation_not_available));
            } else
                ((BaseActivity)getActivity()).showMessage(R.string.congress_evaluation, evaluationMessage != null ? evaluationMessage : getString(R.string.error_congress_evaluation_not_available));

        } else
            ((BaseActivity)getActivity()).showMessage(R.string.congress_evaluation, R.string.error_congress_evaluation_answered);

        // Cleared on every path, so a later automatic congress refresh doesn't reopen the
        // evaluation.
        hasToOpenEvaluation = false;
    }

    private void loadSearchView() {
        if (UserManager.getStoredUsername() != null)
            showBaseViews(false);
        else
            showBaseViews(false);
    }

    /**
     * Supplies the sectioned adapter with its layout: section 0 is a two-column grid of button
     * cells, any other section is a linear list with one bottom cell showing the version, and no
     * section has a header.
     */
    private class HomeAdapter implements SectionSLMAdapter.SectionSLMBaseAdapter {

        @Override
        public SectionSLMAdapter.LayoutType getLayoutTypeForSection(int section) {
            return section == 0 ? SectionSLMAdapter.LayoutType.GRID : SectionSLMAdapter.LayoutType.LINEAR;
        }

        @Override
        public int getHeaderViewType(int section) {
            // Header support is turned off in all three hooks: -1 here, null from getHeaderView
            // and false from showHeaderForSection.
            return -1;
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
            // View types equal section indexes (see getViewType), so 0 gives a button cell and any
            // other value gives the bottom cell.
            if (viewType == 0)
                return new HomeButtonCell(LayoutInflater.from(getContext()).inflate(R.layout.cell_home_button, parent, false));
            else
                return new HomeBottomCell(LayoutInflater.from(getContext()).inflate(R.layout.cell_home_bottom, parent, false));
        }

        @Override
        public RecyclerView.ViewHolder getHeaderView(ViewGroup parent, int viewType) {
            return null;
        }

        @Override
        public void setupView(RecyclerView.ViewHolder viewHolder, int section, int position) {
            if (section == 0) {
                HomeButtonCell theViewHolder = (HomeButtonCell) viewHolder;
                // This order must match the click switch in onCreateView, or a tap would open a
                // different feature from the one its cell shows.
                switch (position) {
                    case 0:
                        theViewHolder.setCell(R.string.program, R.drawable.program_home, false);
                        break;
                    case 1:
                        theViewHolder.setCell(R.string.speakers, R.drawable.speakers_home, false);
                        break;
                    case 2:
                        theViewHolder.setCell(R.string.polling, R.drawable.polling_home_icon_euroderm, true);
                        break;
                    case 3:
                        theViewHolder.setCell(R.string.congress_evaluation, R.drawable.congress_eva, true);
                        break;
                }
            } else {
                HomeBottomCell theViewHolder = (HomeBottomCell) viewHolder;

                theViewHolder.setCell(versionName);
            }
        }

        @Override
        public void setupHeader(RecyclerView.ViewHolder viewHolder, int section) {

        }

        @Override
        public boolean showHeaderForSection(int section) {
            return false;
        }

        @Override
        public int getViewType(int section, int positionInSection) {
            // The view type is the section index, which getViewHolder uses to pick the cell class.
            return section;
        }

        @Override
        public int getNumberOfColumnsForGridInSection(int section) {
            return 2;
        }

        @Override
        public int getNumberOfSections() {
            return 1;
        }

        @Override
        public int getNumberOfItems(int section) {
            // Four items in section 0, one for each case handled by the click listener.
            return section == 0 ? 4 : 1;
        }
    }
}
