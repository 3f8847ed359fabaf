/*
 * A profile detail row with an icon, an optional title and a subtitle. The constructor caches the
 * views and sets a semi-bold title and a regular subtitle. setCell binds all three on each call.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class PersonalProfileCell extends RecyclerView.ViewHolder {

    private ImageView imageView;
    private TextView titleTextView;
    private TextView subtitleTextView;

    public PersonalProfileCell(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.imageView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        subtitleTextView = itemView.findViewById(R.id.subtitleTextView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, titleTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, subtitleTextView);
    }

    /**
     * titleResId is a boxed Integer, so null means no title. Null hides the title with GONE, and a
     * value sets it and makes it VISIBLE again, which a recycled holder needs. The subtitle is
     * always set, including when it is null.
     */
    public void setCell(@DrawableRes int imageResId, @StringRes Integer titleResId, String subtitle) {
        imageView.setImageResource(imageResId);
        if (titleResId != null) {
            titleTextView.setText(titleResId);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }
        subtitleTextView.setText(subtitle);
    }
}
