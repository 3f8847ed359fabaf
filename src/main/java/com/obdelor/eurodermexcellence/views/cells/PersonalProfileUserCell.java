/*
 * The header row of the user's profile: a Glide-loaded photo, a bold text line, and buttons to
 * choose an image, scan a QR code or delete the image. setCell binds the listener, sets the first
 * button visibility and starts the photo load. Glide's callbacks then adjust the delete button
 * once the load succeeds or fails. Clicks on the three buttons all go through onClick to the
 * single OnSelectImage listener.
 */
package com.obdelor.eurodermexcellence.views.cells;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.obdelor.eurodermexcellence.R;
import com.obdelor.eurodermexcellence.helper.FontManager;

public class PersonalProfileUserCell extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * button maps to onImageSelected, scanButton to onQrSelected and deleteButton to
     * onImageDeleted.
     */
    public interface OnSelectImage {
        void onImageSelected();
        void onImageDeleted();
        void onQrSelected();
    }

    private Context context;
    private ImageView imageView;
    private TextView textView;
    private Button button;
    private ImageButton scanButton;
    private ImageButton deleteButton;

    private OnSelectImage listener;

    public PersonalProfileUserCell(View itemView, Context context) {
        super(itemView);
        this.context = context;
        imageView = itemView.findViewById(R.id.imageView);
        textView = itemView.findViewById(R.id.textView);
        button = itemView.findViewById(R.id.button);
        scanButton = itemView.findViewById(R.id.scanButton);
        deleteButton = itemView.findViewById(R.id.deleteButton);
        // load fonts
        FontManager.applyTypeface(FontManager.TypefaceType.BOLD, textView);

        // setup click listeners
        button.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Each branch checks for a null listener, so taps before setCell or after binding null do
     * nothing.
     */
    @Override
    public void onClick(View view) {
        if (view == button) {
            if (listener != null) {
                listener.onImageSelected();
            }
        } else if (view == scanButton) {
            if (listener != null) {
                listener.onQrSelected();
            }
        } else if (view == deleteButton) {
            if (listener != null) {
                listener.onImageDeleted();
            }
        }
    }

    public void setCell(String image, String text, boolean isAttendee, OnSelectImage listener) {
        this.listener = listener;
        // A null listener hides the scan button with INVISIBLE, which keeps its space in the
        // layout.
        if (listener == null) {
            scanButton.setVisibility(View.INVISIBLE);
        }
        // This is the visibility before the photo loads: hidden for attendees, shown otherwise.
        // The Glide callbacks below may change it.
        deleteButton.setVisibility(isAttendee ? View.GONE : View.VISIBLE);
        // The URL is built from the host string resource with image put in place of %s. Caching is
        // off, so every bind fetches the photo again. no_image shows while loading and on error.
        Glide.with(context)
                .load(String.format(context.getString(R.string.profile_picture_host) + "api/ProfilePicture/File/%s?token=YOUR_API_TOKEN", image))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .centerInside()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        deleteButton.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        deleteButton.setVisibility(isAttendee ? View.GONE : View.VISIBLE);
                        return false;
                    }
                })
                .into(imageView);

        textView.setText(text);
    }

}
