/*
 * Click handler that SettingsFragment attaches to its privacy policy row; it starts
 * AppInfoActivity from the fragment's host activity, so that row opens the app info screen.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.Intent;
import android.view.View;

import com.talnoria.esocialbike.mobileapp.viewmodel.activities.AppInfoActivity;

class AppInfoClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    AppInfoClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(fragment.getActivity(), AppInfoActivity.class);
        fragment.startActivity(intent);
    }
}
