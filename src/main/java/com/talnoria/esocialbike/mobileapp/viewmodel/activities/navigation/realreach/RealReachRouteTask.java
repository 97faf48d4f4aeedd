/*
 * Builds and starts a bicycle route request between two coordinate pairs and sends the results to
 * the given RealReachSelectRouteActivity. The request asks for the fastest route plus one shortest
 * and one quietest alternative. The activity maps these three modes onto its three buttons.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.routing.SKRouteAlternativeSettings;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;

import java.util.ArrayList;

class RealReachRouteTask implements Runnable {

    /**
     * Each array holds two values that are passed in order to SKCoordinate.
     */
    final double[] startPosition;
    final double[] destinationPosition;
    final RealReachSelectRouteActivity activity;

    RealReachRouteTask(RealReachSelectRouteActivity activity, double[] startPosition, double[] destinationPosition) {
        this.activity = activity;
        this.startPosition = startPosition;
        this.destinationPosition = destinationPosition;
    }

    @Override
    public void run() {
        SKRouteSettings route = new SKRouteSettings();
        route.setStartCoordinate(new SKCoordinate(startPosition[0], startPosition[1]));
        route.setDestinationCoordinate(new SKCoordinate(destinationPosition[0], destinationPosition[1]));
        route.setMaximumReturnedRoutes(3);
        route.setDestinationIsPoint(false);
        route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);
        route.setRouteExposed(true);
        // The listener is set before calculateRoute, so every result callback for this request
        // reaches the activity.
        SKRouteManager.getInstance().setRouteListener(this.activity);
        SKRouteAlternativeSettings altRouteShortest = new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST);
        altRouteShortest.setNumberOfRoutesInThisMode(1);
        SKRouteAlternativeSettings altRouteQuietest = new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.BICYCLE_QUIETEST);
        altRouteQuietest.setNumberOfRoutesInThisMode(1);
        ArrayList<SKRouteAlternativeSettings> alternatives = new ArrayList<>();
        alternatives.add(altRouteShortest);
        alternatives.add(altRouteQuietest);
        // The alternatives are added next to the fastest primary mode, and each is limited to one
        // route.
        route.setAlternativeRouteModes(alternatives);
        SKRouteManager.getInstance().calculateRoute(route);
    }
}
