/*
 * Lists speakers from the local database in a sectioned RecyclerView and opens a detail screen on
 * tap. Creating the view, or receiving an EVENT_UPDATE local broadcast, starts the server chain of
 * speakers, then programs, then evaluation checks. The final success, any failure and every resume
 * call initValues, which reloads the speakers from the database and rebuilds the adapter, the
 * layout manager and the click listener.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.objects.Speaker;
import com.obdelor.eurodermexcellence.helper.ItemClickSupport;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.activities.SpeakersDetailActivity;
import com.obdelor.eurodermexcellence.views.adapters.SpeakersAdapter;
import com.tonicartos.superslim.LayoutManager;

import java.util.ArrayList;

public class SpeakersFragment extends BaseFragment {

    /**
     * This is the same action string as ProgramFragment.EVENT_UPDATE.
     */
    public static final String EVENT_UPDATE = "EVENT_UPDATE";

    private RecyclerView recyclerView;
    /**
     * Holds the latest list read by initValues; the click listener reads this field at click time,
     * so taps use the newest list.
     */
    private ArrayList<Speaker> speakers;

    public SpeakersFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_speakers, container, false);

        loadBaseViews(view, null);

        // The receiver is registered here and removed in onDestroyView, so refreshes arrive only
        // while a view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
                new IntentFilter(EVENT_UPDATE));

        recyclerView = view.findViewById(R.id.recyclerView);

        reloadSpeakers();

        return view;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(messageReceiver);
    }

    @Override
    public void onResume() {

        super.onResume();

        initValues();
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation operation, int errorCode) {

        super.dataModelOperationFailed(operation, errorCode);

        // A failed request still shows whatever speakers the database already holds.
        initValues();
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation operation, int code,
                                             Object result) {

        super.dataModelOperationSuccessful(operation, code, result);

        // Each success starts the next request, in the same order as ProgramFragment, and only the
        // last one refreshes the list.
        if (operation == DownloadOperation.GET_SPEAKERS)
            RestDataModel.getPrograms(this);
        else if (operation == DownloadOperation.GET_PROGRAMS)
            RestDataModel.getCheckEvaluationsList(this);
        else if (operation == DownloadOperation.GET_CHECK_EVALUATIONS_LIST)
            initValues();
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadSpeakers();
        }
    };

    private void reloadSpeakers() {

        RestDataModel.getSpeakers(this);
    }

    private void initValues() {

        // A new adapter and a new layout manager are set on every call, so the list is rebuilt
        // from scratch on each resume and after each finished or failed download.
        speakers = EurodermApplication.getDatabaseHelper().getSpeakers();

        SectionSLMAdapter slmAdapter = new SectionSLMAdapter(getActivity());
        slmAdapter.setSectionSLMBaseAdapter(
                new SpeakersAdapter((ArrayList) speakers, getContext()));

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutManager(getContext()));
        recyclerView.setAdapter(slmAdapter);
        // The divider decoration is added once; click support is reused by addTo.
        if (recyclerView.getItemDecorationCount() == 0)
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(),
                    DividerItemDecoration.VERTICAL));

        // The listener is replaced on each call; it looks up the clicked position in the speakers
        // field and passes that speaker's id to the detail screen.
        ItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                new ItemClickSupport.OnItemClickListener() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {

                        Speaker speaker = speakers.get(position);

                        startActivity(new Intent(getActivity(), SpeakersDetailActivity.class)
                                .putExtra(SpeakersDetailActivity.ARG_SPEAKER_ID, speaker.getId()));
                    }
                });
    }



}
