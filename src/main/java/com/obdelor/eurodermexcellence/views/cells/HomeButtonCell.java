/*
 * A tile with a label, an icon and a background image. The constructor caches the three views and
 * sets the label font. setCell fills all three on every bind, so none of them keeps a value from
 * an earlier row.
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

public class HomeButtonCell extends RecyclerView.ViewHolder {

    private TextView textView;
    private ImageView imageView;
    private ImageView backgroundImageView;

    public HomeButtonCell(View itemView) {
        super(itemView);
        backgroundImageView = itemView.findViewById(R.id.backgroundImageView);
        imageView = itemView.findViewById(R.id.imageView);
        textView = itemView.findViewById(R.id.textView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, textView);
    }

    /**
     * Both ids must be valid resources: setText(int) and setImageResource resolve them
     * immediately.
     */
    public void setCell(@StringRes int textResId, @DrawableRes int imageResId, boolean selected) {
        textView.setText(textResId);
        imageView.setImageResource(imageResId);
        // The selected flag is written on every bind, so passing false clears the selection of a
        // recycled tile. How the selection looks depends on the states of the background's
        // drawable.
        backgroundImageView.setSelected(selected);
    }
}
