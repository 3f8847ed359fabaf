/*
 * Displays a fixed travel information screen with no data loading. It inflates the layout, sets
 * the toolbar title, gives thirteen text views their typefaces and makes three of them respond to
 * link taps.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

/**
 * Shows the travel information
 */
public class TravelInfoActivity extends BaseActivity {

    /*
     * Lifecycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_travel_info);

        initToolbar();
        titleTextView.setText(R.string.travel_info);

        // Text Views
        TextView zeroTextView = (TextView) findViewById(R.id.zeroTextView);
        TextView oneTextView = (TextView) findViewById(R.id.oneTextView);
        TextView twoTextView = (TextView) findViewById(R.id.twoTextView);
        TextView threeTextView = (TextView) findViewById(R.id.threeTextView);
        TextView fourTextView = (TextView) findViewById(R.id.fourTextView);
        TextView fiveTextView = (TextView) findViewById(R.id.fiveTextView);
        TextView sixTextView = (TextView) findViewById(R.id.sixTextView);
        TextView sevenTextView = (TextView) findViewById(R.id.sevenTextView);
        TextView eightTextView = (TextView) findViewById(R.id.eightTextView);
        TextView nineTextView = (TextView) findViewById(R.id.nineTextView);
        TextView tenTextView = (TextView) findViewById(R.id.tenTextView);
        TextView elevenTextView = (TextView) findViewById(R.id.elevenTextView);
        TextView twelveTextView = (TextView) findViewById(R.id.twelveTextView);

        // Typefaces
        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, zeroTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, oneTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, twoTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, threeTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, fourTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, fiveTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, sixTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, sevenTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, eightTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, nineTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, tenTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, elevenTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, twelveTextView);

        // Links
        fourTextView.setMovementMethod(LinkMovementMethod.getInstance());
        sevenTextView.setMovementMethod(LinkMovementMethod.getInstance());
        tenTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
