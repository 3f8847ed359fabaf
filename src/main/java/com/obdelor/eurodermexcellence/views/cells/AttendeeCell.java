/*
 * Binds one attendee row in a list. The constructor looks up the name label and photo view once
 * and gives the name the semi-bold font. setCell, called on each bind, sets the name and starts a
 * Glide load of the attendee's picture. The stored Context scopes the Glide request and supplies
 * the host string resource that begins the picture URL.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.datamodel.objects.Attendee;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class AttendeeCell extends RecyclerView.ViewHolder {

    private Context context;
    private TextView nameTextView;
    private ImageView imageView;

    public AttendeeCell(View itemView, Context context) {
        super(itemView);
        this.context = context;
        nameTextView = itemView.findViewById(R.id.nameTextView);
        imageView = itemView.findViewById(R.id.imageView);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.SEMI_BOLD, nameTextView);
    }

    public void setCell(Attendee attendee) {
        nameTextView.setText(attendee.getFullName());
        // The URL is the host string resource followed by the picture path, with the attendee id
        // put in place of %s. Memory and disk caching are both off, so every bind fetches the
        // picture again. The no_image drawable shows while loading and after a failure.
        Glide.with(context)
                .load(String.format(context.getString(R.string.profile_picture_host) + "api/ProfilePicture/File/%s?token=YOUR_API_TOKEN", attendee.getId()))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerInside()
                .into(imageView);
    }
}
