/*
 * Binds a committee member row with a picture, name, position and location. The constructor caches
 * the four views and sets their fonts. Both setCell overloads set the three texts the same way and
 * load the picture with Picasso into the same ImageView. One overload loads from a drawable
 * resource id and the other from a URL string.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class CommitteeCell extends RecyclerView.ViewHolder {

    private Context context;
    private ImageView imageView;
    private TextView nameTextView;
    private TextView positionTextView;
    private TextView locationTextView;

    /**
     * The Context is kept only to tag Picasso requests, so all requests made for the same context
     * share one tag.
     */
    public CommitteeCell(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imageView = itemView.findViewById(R.id.imageView);
        nameTextView = itemView.findViewById(R.id.nameTextView);
        positionTextView = itemView.findViewById(R.id.positionTextView);
        locationTextView = itemView.findViewById(R.id.locationTextView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, nameTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, positionTextView);
        FontManager.applyTypeface(FontManager.TypefaceType.REGULAR, locationTextView);
    }

    public void setCell(@DrawableRes int imageResId, String personName, String position, String location) {
        // fit() resizes the image to the ImageView's measured size, so Picasso waits until the
        // view is laid out before loading. centerInside keeps the whole image visible within those
        // bounds. The tag lets requests for this context be paused or cancelled together by tag.
        // no_image is both the placeholder and the error image.
        Picasso.get().load(imageResId).placeholder(R.drawable.no_image).error(R.drawable.no_image).centerInside().fit().tag(context).into(imageView);
        nameTextView.setText(personName);
        positionTextView.setText(position);
        locationTextView.setText(location);
    }

    /**
     * Same binding as the resource overload, except the picture comes from a URL string, so it is
     * fetched by Picasso rather than read from app resources.
     */
    public void setCell(String imageUrl, String personName, String position, String location) {
        Picasso.get().load(imageUrl).placeholder(R.drawable.no_image).error(R.drawable.no_image).centerInside().fit().tag(context).into(imageView);
        nameTextView.setText(personName);
        positionTextView.setText(position);
        locationTextView.setText(location);
    }
}
