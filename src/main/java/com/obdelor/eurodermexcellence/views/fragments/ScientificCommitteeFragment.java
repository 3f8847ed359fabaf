/*
 * Shows the scientific committee as a sectioned list: a ScientificCommitteeAdapter is wrapped in a
 * SectionSLMAdapter and shown in a RecyclerView laid out by the SuperSLIM LayoutManager. The list
 * is built once for each view creation, and nothing is refreshed afterwards.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.SectionSLMAdapter;
import com.obdelor.eurodermexcellence.views.adapters.ScientificCommitteeAdapter;
import com.tonicartos.superslim.LayoutManager;

public class ScientificCommitteeFragment extends BaseFragment {

    public ScientificCommitteeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scientific_committee, container, false);

        SectionSLMAdapter slmAdapter = new SectionSLMAdapter(getActivity());
        slmAdapter.setSectionSLMBaseAdapter(
                new ScientificCommitteeAdapter(getContext()));

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Tells the RecyclerView that item changes never alter its own size, so it can skip laying
        // itself out again.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LayoutManager(getContext()));
        recyclerView.setAdapter(slmAdapter);

        return view;
    }

}
