package com.obdelor.eurodermexcellence.views.activities;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.obdelor.eurodermexcellence.R;

/**
 * Shows one image, given by its URL, over the whole screen: a note's image or an attendee's
 * profile picture.
 */
public class ImageDetailActivity extends BaseActivity {

    /**
     * Holds the image URL for both cases, profile pictures included.
     */
    public static final String ARG_NOTE_IMAGE = "ARG_NOTE_IMAGE";
    public static final String ARG_FROM_PROFILE = "ARG_FROM_PROFILE";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        initToolbar();

        // Profile pictures can change at any time, so like everywhere else they are not cached.
        boolean fromProfile = getIntent().getBooleanExtra(ARG_FROM_PROFILE, false);
        titleTextView.setText(fromProfile ? R.string.personal_profile : R.string.image);

        ImageView imageView = findViewById(R.id.imageView);
        // A missing URL or a failed load shows no_image. Images not from a profile use Glide's
        // usual caches.
        Glide.with(this)
                .load(getIntent().getStringExtra(ARG_NOTE_IMAGE))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .skipMemoryCache(fromProfile)
                .diskCacheStrategy(fromProfile ? DiskCacheStrategy.NONE : DiskCacheStrategy.AUTOMATIC)
                .into(imageView);
    }
}
