/*
 * Shows a single line of text in the semi-bold font by default. The text comes from either a
 * string resource or a plain String. setTypeface lets the caller replace the font after
 * construction.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class GeneralCell extends RecyclerView.ViewHolder {

    private TextView textView;

    public GeneralCell(View itemView) {
        super(itemView);
        textView = itemView.findViewById(R.id.textView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, textView);
    }

    public void setCell(@StringRes int textResId) {
        textView.setText(textResId);
    }

    public void setCell(String text) {
        textView.setText(text);
    }

    /**
     * The font stays on the recycled holder for later binds until it is set again, because setCell
     * does not reset it.
     */
    public void setTypeface(FontManager.TypefaceType type) {
        FontManager.applyTypeface(type, textView);
    }
}
