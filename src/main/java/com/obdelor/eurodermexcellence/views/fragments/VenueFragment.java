/*
 * Inflates the venue layout, sets the regular typeface on its text and the semi-bold one on its
 * travel button, and registers the fragment as that button's click listener. A click on the button
 * starts TravelInfoActivity from the hosting activity.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;
import com.obdelor.eurodermexcellence.views.activities.TravelInfoActivity;

/**
 * Shows the congress venue; the button opens the travel information.
 */
public class VenueFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onCreateView and kept so onClick can tell the clicked view apart by identity.
     */
    private Button travelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_venue, container, false);

        TextView textView = view.findViewById(R.id.textView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, textView);

        travelButton = view.findViewById(R.id.travelButton);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, travelButton);
        travelButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        // Any other view routed to this listener is ignored.
        if (v == travelButton) {
            startActivity(new Intent(getActivity(), TravelInfoActivity.class));
        }
    }
}
