/*
 * Pages through days with one ProgramContentFragment per Day. The pager asks getItem for a
 * fragment when it needs one, and the Day is handed over in the fragment's argument bundle.
 * setPrimaryItem records the page that is currently shown.
 */
package com.obdelor.eurodermexcellence.views.adapters;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obdelor.eurodermexcellence.datamodel.objects.Day;
import com.obdelor.eurodermexcellence.views.fragments.ProgramContentFragment;

import java.util.ArrayList;

/**
 * Pager adapter with one program fragment per day
 */
public class ProgramAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Day> days;

    public ProgramAdapter(FragmentManager fm, ArrayList<Day> days) {
        super(fm);
        this.days = days;
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, with its Day passed as a Serializable argument
        // under ARG_DAY.
        ProgramContentFragment fragment = new ProgramContentFragment();
        Bundle b = new Bundle();
        b.putSerializable(ProgramContentFragment.ARG_DAY, days.get(position));
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    /*
     * Setup
     */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Records the fragment the pager makes primary, and only reassigns the field when it
        // differs from the one already stored.
        if (getCurrentFragment() != object) {
            currentFragment = (Fragment) object;
        }
        super.setPrimaryItem(container, position, object);
    }

    /**
     * Set only in setPrimaryItem, and null until the pager first calls it.
     */
    private Fragment currentFragment;

    private Fragment getCurrentFragment() {
        return currentFragment;
    }
}
