/*
 * Shows one line of semi-bold text. The constructor caches the TextView and sets its font, and
 * setCell only replaces the text.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class HomeBottomCell extends RecyclerView.ViewHolder {

    private TextView textView;

    public HomeBottomCell(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.textView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, textView);
    }

    public void setCell(String text) {
        textView.setText(text);
    }
}
