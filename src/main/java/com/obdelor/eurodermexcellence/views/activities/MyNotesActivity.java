/*
 * Standalone notes screen whose toolbar refresh button sends an EVENT_UPDATE local broadcast, the
 * same action MenuActivity sends for its notes section.
 */
package com.obdelor.eurodermexcellence.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obdelor.eurodermexcellence.R;

public class MyNotesActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_notes);
        initToolbar();
        titleTextView.setText(R.string.my_notes);
        // The refresh button is always visible here, unlike in MenuActivity where it depends on
        // the section.
        rightBarButton.setVisibility(View.VISIBLE);
        rightBarButton.setImageResource(R.drawable.update_icon_sgdv);
    }

    @Override
    protected void rightBarButtonPressed() {
        super.rightBarButtonPressed();
        // The intent carries only the action, so any EVENT_UPDATE receiver reacts to it.
        Intent updateIntent = new Intent("EVENT_UPDATE");
        LocalBroadcastManager.getInstance(MyNotesActivity.this).sendBroadcast(updateIntent);
    }

}
