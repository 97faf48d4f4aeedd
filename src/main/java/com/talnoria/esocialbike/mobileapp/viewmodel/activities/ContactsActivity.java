/*
 * Hosts the contacts fragment with the impressum title, an up arrow and no dispatch-event
 * listener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.ContactsFragment;

public class ContactsActivity extends SingleFragmentActivity {

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    protected Fragment createFragment(int index) {
        return new ContactsFragment();
    }

    @Override
    protected String getFragmentTag(int index) {
        return ContactsFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the title directly on the support action bar, unlike the other screens here, which
        // go through setToolbarTitle.
        getSupportActionBar().setTitle(R.string.impressum_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
}
