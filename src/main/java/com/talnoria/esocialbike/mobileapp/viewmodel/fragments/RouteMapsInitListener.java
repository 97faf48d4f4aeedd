package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.skobbler.ngx.SKMapsInitializationListener;

/**
 * Continues a route-detail request once the map library is ready. Both the first-time and the
 * already-initialized callbacks fetch the details for the route user and position held by the
 * given RoutePermissionListener, whatever the success flag says. The details are requested with
 * that listener's fragment as the response receiver.
 */
class RouteMapsInitListener implements SKMapsInitializationListener {
    final RoutePermissionListener permissionListener;

    RouteMapsInitListener(RoutePermissionListener permissionListener) {
        this.permissionListener = permissionListener;
    }

    @Override
    public void onLibraryInitialized(boolean success) {
        RouteDetailLogic.getRouteV2Details(permissionListener.fragment.getRouteUserId(), permissionListener.position, permissionListener.fragment);
    }

    @Override
    public void onLibraryAlreadyInitialized() {
        RouteDetailLogic.getRouteV2Details(permissionListener.fragment.getRouteUserId(), permissionListener.position, permissionListener.fragment);
    }
}
