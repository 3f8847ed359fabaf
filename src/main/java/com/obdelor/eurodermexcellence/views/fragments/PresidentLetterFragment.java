/*
 * Shows a fixed letter from the fragment_president_letter layout, with no data loading or
 * interaction. onCreateView only finds seven text views and gives the first a semi-bold typeface
 * and the other six a regular one.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class PresidentLetterFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_president_letter, container, false);

        // link views
        TextView oneTextView = (TextView) view.findViewById(R.id.oneTextView);
        TextView twoTextView = (TextView) view.findViewById(R.id.twoTextView);
        TextView threeTextView = (TextView) view.findViewById(R.id.threeTextView);
        TextView fourTextView = (TextView) view.findViewById(R.id.fourTextView);
        TextView fiveTextView = (TextView) view.findViewById(R.id.fiveTextView);
        TextView sixTextView = (TextView) view.findViewById(R.id.sixTextView);
        TextView sevenTextView = (TextView) view.findViewById(R.id.sevenTextView);

        // configure views
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, oneTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, twoTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, threeTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, fourTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, fiveTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, sixTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, sevenTextView);

        return view;
    }
}
