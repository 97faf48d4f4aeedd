/*
 * Shows the tutorial slideshow in a layout with a transparent toolbar. The base class commits the
 * page for index 0, and createFragment picks the tutorial kind from the intent.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.TutorialFragment;

/**
 * Shows a tutorial slideshow. Extra EXTRA_TUTORIAL_TYPE: 0 "discover the app", 1 "add a bike".
 */
public class TutorialActivity extends SingleFragmentActivity {

    public static final String EXTRA_TUTORIAL_TYPE = "EXTRA_TUTORIAL_TYPE";

    @Override
    protected Fragment createFragment(int index) {
        // Only 1 selects ADD_BIKE. A missing extra (default 0) or any other number, such as 2 or
        // -1, shows DISCOVER.
        TutorialFragment.TutorialType type = getIntent().getIntExtra(EXTRA_TUTORIAL_TYPE, 0) == 1
                ? TutorialFragment.TutorialType.ADD_BIKE
                : TutorialFragment.TutorialType.DISCOVER;
        return TutorialFragment.newInstance(type);
    }

    @Override
    protected String getFragmentTag(int index) {
        return TutorialFragment.TAG;
    }

    @Override
    protected int getLayoutResId() {
        // The replacement layout must still contain content_frame, because the base class commits
        // the fragment into it.
        return R.layout.activity_single_fragment_transparent_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.tutorial));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
