package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.skobbler.ngx.SKMaps;

import java.util.List;

/**
 * Handles the permission check started when the navigation page's views are created. With every
 * permission granted the map library is initialised if needed (the fragment gets the library
 * callbacks) and the map is set up; otherwise the map stays blank until onResume asks again.
 */
class PermissionRequestListener implements MultiplePermissionsListener {

    final HomeNavigationFragment fragment;

    PermissionRequestListener(HomeNavigationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted() && fragment.getActivity() != null) {
            if (!SKMaps.getInstance().isSKMapsInitialized()) {
                SKMaps.getInstance().initializeSKMaps(fragment.getActivity().getApplication(), fragment);
            }
            HomeNavigationFragment.initMap(fragment);
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        token.continuePermissionRequest();
    }
}
