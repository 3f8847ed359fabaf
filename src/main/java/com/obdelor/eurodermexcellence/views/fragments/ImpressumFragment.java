/*
 * Shows the impressum text in the regular typeface and a semi-bold button that opens
 * ImpressumDetailActivity. The fragment is its own click listener, and onClick compares the
 * clicked view with the stored button reference, so other views routed to it do nothing.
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
import com.obdelor.eurodermexcellence.views.activities.ImpressumDetailActivity;

public class ImpressumFragment extends BaseFragment implements View.OnClickListener {

    // views
    private Button downloadButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_impressum, container, false);

        // link views
        TextView textView = (TextView) view.findViewById(R.id.textView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, textView);

        this.downloadButton = (Button) view.findViewById(R.id.downloadButton);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, downloadButton);

        // configure views
        this.downloadButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == downloadButton)
            startActivity(new Intent(getActivity(), ImpressumDetailActivity.class));
    }
}
