/*
 * Sets up the speakers screen with a title and a refresh button. Pressing refresh sends a local
 * EVENT_UPDATE broadcast and leaves the reload to whatever listens for it.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obdelor.eurodermexcellence.R;

public class SpeakersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speakers);

        initToolbar();

        titleTextView.setText(R.string.speakers);

        rightBarButton.setVisibility(View.VISIBLE);
        rightBarButton.setImageResource(R.drawable.update_icon_sgdv);
    }

    @Override
    protected void rightBarButtonPressed() {
        super.rightBarButtonPressed();

        // The broadcast stays inside the app through LocalBroadcastManager; this activity does no
        // downloading itself.
        Intent intent = new Intent("EVENT_UPDATE");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
