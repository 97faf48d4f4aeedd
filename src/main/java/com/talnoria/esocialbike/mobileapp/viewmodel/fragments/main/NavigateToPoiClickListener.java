package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.view.View;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;

/**
 * The navigate icon of a POI callout: opens route selection towards the POI, with the callout
 * text as destination name. Like a searched place, it needs GPS and a network connection.
 */
class NavigateToPoiClickListener implements View.OnClickListener {

    final HomeNavigationFragment fragment;
    final double latitude;
    final double longitude;
    final String description;

    NavigateToPoiClickListener(HomeNavigationFragment fragment, double latitude, double longitude, String description) {
        this.fragment = fragment;
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
    }

    @Override
    public void onClick(View view) {
        if (fragment.getActivity() == null) {
            return;
        }
        if (!NavigationUtil.isGpsEnabled(fragment.getActivity())) {
            Toast.makeText(fragment.getActivity(), R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
        } else if (!ConnectionHelper.isConnected(fragment.getActivity())) {
            Toast.makeText(fragment.getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        } else {
            fragment.startSelectRoute(latitude, longitude, description, view);
        }
    }
}
