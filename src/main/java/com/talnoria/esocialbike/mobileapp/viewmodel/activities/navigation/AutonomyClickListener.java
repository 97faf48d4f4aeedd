package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.RecordingLayout;

/**
 * A tap on the navigation autonomy value opens the real-reach screen, through the same checks as
 * the recording panel's real-reach button (GPS on, bike connected with a known autonomy, network).
 */
class AutonomyClickListener implements View.OnClickListener {

    final NavigationActivity activity;

    AutonomyClickListener(NavigationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RecordingLayout recordingLayout = activity.findViewById(R.id.recording_navigation_layout);
        if (recordingLayout != null) {
            recordingLayout.realReach();
        }
    }
}
