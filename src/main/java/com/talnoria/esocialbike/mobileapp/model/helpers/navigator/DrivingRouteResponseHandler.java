/*
 * Handles the reply to the driving-mode retry started by BestRouteResponseHandler, sending the
 * outcome to that handler's listener and parsing with its proxy. It never retries, so
 * ZERO_RESULTS, like a request error, ends in onNoDirectionsReceived.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.navigator;

import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.GMapsRouteDirectionResponse;

class DrivingRouteResponseHandler implements GoogleMapsApiProxy.GoogleMapsRouteResponseListener {

    final BestRouteResponseHandler bestRouteHandler;

    DrivingRouteResponseHandler(BestRouteResponseHandler bestRouteHandler) {
        this.bestRouteHandler = bestRouteHandler;
    }

    @Override
    public void onResponseReceived(GMapsRouteDirectionResponse response) {
        // Only an OK status is parsed.
        if (!response.getStatus().equals("OK"))
            bestRouteHandler.listener.onNoDirectionsReceived();
        else {
            bestRouteHandler.listener.onDirectionsParsed(
                    GoogleMapsApiProxy.extractRoutePoints(bestRouteHandler.proxy, response),
                    GoogleMapsApiProxy.getRouteTotals(bestRouteHandler.proxy, response));
        }
    }

    @Override
    public void onErrorReceived() {
        bestRouteHandler.listener.onNoDirectionsReceived();
    }

}
