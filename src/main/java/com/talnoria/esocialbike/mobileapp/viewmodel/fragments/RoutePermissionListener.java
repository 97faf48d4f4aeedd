/*
 * Handles the outcome of the permission request made when a route is tapped in RoutesFragment.
 * When every permission is granted, it makes sure the map library is initialized, through
 * RouteMapsInitListener when needed. It then asks for the route details, with the fragment
 * receiving the response. On refusal, it hides the progress bar that the fragment showed before
 * the request.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.view.View;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.skobbler.ngx.SKMaps;

import java.util.List;

class RoutePermissionListener implements MultiplePermissionsListener {
    final RoutesFragment fragment;
    /**
     * Receives the route id from RoutesFragment.onClick and forwards it unchanged to
     * getRouteV2Details.
     */
    final int position;

    RoutePermissionListener(RoutesFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        if (report.areAllPermissionsGranted()) {
            //Ensure Maps is initialised
            if (!SKMaps.getInstance().isSKMapsInitialized()) {
                SKMaps.getInstance().initializeSKMaps(fragment.getActivity().getApplication(), new RouteMapsInitListener(RoutePermissionListener.this));
            } else {
                //get route details
                RouteDetailLogic.getRouteV2Details(fragment.getRouteUserId(), position, fragment);
            }
        } else {
            fragment.progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
        // Lets the system request go on without showing a rationale; the progress bar is hidden at
        // this point, before the outcome reaches onPermissionsChecked.
        token.continuePermissionRequest();
        fragment.progressBar.setVisibility(View.GONE);
    }
}
