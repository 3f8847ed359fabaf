/*
 * Shows a static alumni screen with two body texts and a button, styling each with the app's font
 * helper, and opens a fixed alumni web page in a Custom Tab when the button is tapped.
 */
package com.obdelor.eurodermexcellence.views.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.browser.customtabs.CustomTabsIntent;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class AlumniFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept as a field so onClick can tell this button apart from any other view passed to the
     * shared listener.
     */
    private Button urlButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alumni, container, false);

        TextView text1TextView = view.findViewById(R.id.text1View);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, text1TextView);

        TextView text2TextView = view.findViewById(R.id.text2View);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, text2TextView);

        urlButton = view.findViewById(R.id.urlButton);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, urlButton);
        urlButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onClick(View v) {
        if (v == urlButton) {
            // A default builder is enough here; the page opens in a Custom Tab with no toolbar
            // color or other options set.
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.launchUrl(getContext(), Uri.parse("https://www.academy-portal.example/en/alumni-home"));
        }
    }
}
