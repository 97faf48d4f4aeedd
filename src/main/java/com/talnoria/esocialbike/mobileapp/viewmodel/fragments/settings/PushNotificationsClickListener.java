/*
 * Click handler for the push notification row of SettingsFragment: it opens
 * PushNotificationsActivity only once the personal page flag is set in shared preferences, and
 * otherwise shows a short toast.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.PushNotificationsActivity;

class PushNotificationsClickListener implements View.OnClickListener {
    final SettingsFragment fragment;

    PushNotificationsClickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        // The flag is read at each click with false as the default, so until something stores true
        // under PERSONAL_PAGE_OBTAINED the user gets the toast instead of the screen. The route
        // row in SettingsFragment uses the same check.
        if (SharedPreferenceManager.get().getBoolean("PERSONAL_PAGE_OBTAINED", false)) {
            Intent intent = new Intent(fragment.getActivity(), PushNotificationsActivity.class);
            fragment.startActivity(intent);
        } else {
            Toast.makeText(fragment.getActivity(), R.string.personal_page_no_data, Toast.LENGTH_SHORT).show();
        }
    }
}
