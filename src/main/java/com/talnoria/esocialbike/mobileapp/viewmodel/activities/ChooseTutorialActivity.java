/*
 * Hosts the tutorial-choice fragment in a transparent-toolbar layout with an up arrow and no
 * dispatch-event listener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.ChooseTutorialFragment;

public class ChooseTutorialActivity extends SingleFragmentActivity {

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    protected Fragment createFragment(int index) {
        return ChooseTutorialFragment.newInstance();
    }

    @Override
    protected String getFragmentTag(int index) {
        return ChooseTutorialFragment.TAG;
    }

    @Override
    protected int getLayoutResId() {
        // Swaps in the transparent-toolbar variant of the single-fragment layout in place of the
        // inherited one.
        return R.layout.activity_single_fragment_transparent_toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.tutorial));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
