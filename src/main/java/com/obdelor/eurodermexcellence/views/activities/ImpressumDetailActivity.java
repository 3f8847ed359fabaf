/*
 * Shows a fixed text screen: the toolbar titled with the forum question and a text view from the
 * layout in the regular typeface.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.os.Bundle;
import android.widget.TextView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

/**
 * Shows the full text about the forum.
 */
public class ImpressumDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_impressum_detail);

        initToolbar();
        titleTextView.setText(R.string.what_is_the_edf);

        // Only the typeface is set; the text itself comes from the layout.
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, (TextView) findViewById(R.id.textView));
    }
}
