/*
 * Hosts one tab and one pager page for each day stored in the database and keeps them in step with
 * the server. Each view creation, and each EVENT_UPDATE local broadcast, starts a chain of
 * requests: speakers, then programs, then evaluation checks, with each one started from the
 * success callback of the one before. When the last step succeeds, when any step fails, and on
 * every resume, initViewPager rebuilds the tabs and pages from the database while keeping the page
 * that was showing.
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
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obdelor.eurodermexcellence.EurodermApplication;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.DownloadOperation;
import com.obdelor.eurodermexcellence.datamodel.RestDataModel;
import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.views.activities.BaseActivity;
import com.obdelor.eurodermexcellence.views.adapters.ProgramAdapter;

import java.util.ArrayList;

public class ProgramFragment extends BaseFragment {

    /**
     * Local broadcast action that restarts the download chain; SpeakersFragment declares the same
     * string, so one such broadcast reaches both fragments while their views exist.
     */
    public static final String EVENT_UPDATE = "EVENT_UPDATE";

    private TabLayout tabLayout;
    private ViewPager viewPager;

    public ProgramFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_program, container, false);

        loadBaseViews(view, null);

        // The receiver is registered on every view creation, until onDestroyView, and any
        // EVENT_UPDATE broadcast restarts the whole download chain.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(messageReceiver,
                new IntentFilter(EVENT_UPDATE));

        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);

        reloadProgram();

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

        // The current page is saved before the rebuild because setting a new adapter resets the
        // pager; ViewPager clamps the restored index if there are now fewer days.
        int position = 0;

        if (viewPager != null)
            position = viewPager.getCurrentItem();

        initViewPager();

        viewPager.setCurrentItem(position);
    }

    @Override
    public void dataModelOperationFailed(DownloadOperation operation, int errorCode) {

        // A failed download still rebuilds the pager, so the days already in the database are
        // shown.
        super.dataModelOperationFailed(operation, errorCode);

        int position = 0;

        if (viewPager != null)
            position = viewPager.getCurrentItem();

        initViewPager();

        viewPager.setCurrentItem(position);
    }

    @Override
    public void dataModelOperationSuccessful(DownloadOperation operation, int code,
                                             Object result) {

        super.dataModelOperationSuccessful(operation, code, result);

        // Each success starts the next request; other operations that reach this callback do
        // nothing here.
        if (operation == DownloadOperation.GET_SPEAKERS)
            RestDataModel.getPrograms(this);
        else if (operation == DownloadOperation.GET_PROGRAMS)
            RestDataModel.getCheckEvaluationsList(this);
        else if (operation == DownloadOperation.GET_CHECK_EVALUATIONS_LIST) {

            int position = 0;

            if (viewPager != null)
                position = viewPager.getCurrentItem();

            initViewPager();

            viewPager.setCurrentItem(position);
        }
    }

    private BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            reloadProgram();
        }
    };

    private void reloadProgram() {

        RestDataModel.getSpeakers(this);
    }

    private void initViewPager() {

        ArrayList<Day> days = EurodermApplication.getDatabaseHelper().getDays();

        tabLayout.removeAllTabs();

        for (int i = 0; i < days.size(); i++) {
            // Tab labels are 1-based positions, not dates: the third day gets "3" filled into the
            // day_formatted string.
            tabLayout.addTab(tabLayout.newTab().setText(String.format(getString(R.string.day_formatted), String.valueOf(i + 1))));
        }

        // Pages are created through the child fragment manager, so the day fragments belong to
        // this fragment rather than to the activity.
        ProgramAdapter adapter = new ProgramAdapter(getChildFragmentManager(), days);
        viewPager.setAdapter(adapter);
        // Listeners of the previous rebuild are removed before new ones are added.
        viewPager.clearOnPageChangeListeners();
        tabLayout.clearOnTabSelectedListeners();
        // Together these two listeners keep both widgets in step: swiping the pager selects the
        // matching tab, and tapping a tab moves the pager to that index.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Fonts are applied after the tabs are added above, so every new tab gets them.
        BaseActivity.changeTabsFont(tabLayout);
    }
}
