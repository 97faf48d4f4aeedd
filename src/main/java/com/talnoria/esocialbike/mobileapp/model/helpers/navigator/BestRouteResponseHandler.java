/*
 * Handles the reply to a bicycling directions request and decides what the caller's
 * GetRouteListener hears. A ZERO_RESULTS status starts one more request through the same proxy in
 * driving mode. That request is handled by a DrivingRouteResponseHandler, which reads this
 * object's proxy and listener fields. Any other non-OK status reports no directions, and an OK
 * reply becomes route points and totals.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.navigator;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.GMapsRouteDirectionResponse;
import com.google.android.gms.maps.model.LatLng;

class BestRouteResponseHandler implements GoogleMapsApiProxy.GoogleMapsRouteResponseListener {

    final GoogleMapsApiProxy proxy;
    final Context context;
    /**
     * These are the origin and destination place id of the first request, kept so the driving
     * retry asks for the same trip.
     */
    final LatLng latLng;
    final String placeId;
    final GoogleMapsApiProxy.GetRouteListener listener;

    BestRouteResponseHandler(GoogleMapsApiProxy proxy,
                             Context context, LatLng latLng, String placeId, GoogleMapsApiProxy.GetRouteListener listener) {
        this.proxy = proxy;
        this.context = context;
        this.latLng = latLng;
        this.placeId = placeId;
        this.listener = listener;
    }

    @Override
    public void onResponseReceived(GMapsRouteDirectionResponse response) {
        if(response.getStatus().equals("ZERO_RESULTS"))// try again in DRIVING mode
            proxy.getRoute(
                    context,
                    latLng,
                    placeId,
                    GoogleMapsApiProxy.MODE_DRIVING,
                    new DrivingRouteResponseHandler(this));
        else if(!response.getStatus().equals("OK"))
            listener.onNoDirectionsReceived();
        else {
            listener.onDirectionsParsed(
                    GoogleMapsApiProxy.extractRoutePoints(
                            proxy,
                            response),
                    GoogleMapsApiProxy.getRouteTotals(
                            proxy,
                            response));
        }
    }

    /**
     * A failed bicycling request is not retried in driving mode; only a ZERO_RESULTS reply leads
     * to the retry.
     */
    @Override
    public void onErrorReceived() {
        listener.onNoDirectionsReceived();
    }
}
