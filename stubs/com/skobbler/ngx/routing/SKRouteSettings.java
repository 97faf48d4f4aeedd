// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a route request (start, destination,
// main mode, alternative modes, how many routes at most, restrictions) for SKRouteManager.calculateRoute.
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.List;

public class SKRouteSettings {

    /**
     * Route modes. The app reads the ordinal of a route's mode (1 = car fastest, 4 = bicycle fastest),
     * so the order of the constants matters.
     */
    public enum SKRouteMode {
        CAR_SHORTEST,
        CAR_FASTEST,
        EFFICIENT,
        PEDESTRIAN,
        BICYCLE_FASTEST,
        BICYCLE_SHORTEST,
        BICYCLE_QUIETEST
    }

    private SKCoordinate startCoordinate;
    private SKCoordinate destinationCoordinate;
    private SKRouteMode routeMode = SKRouteMode.CAR_FASTEST;
    private int maximumReturnedRoutes = 1;
    private boolean destinationIsPoint = true;
    private boolean routeExposed;
    private SKRouteRestrictions routeRestrictions;
    private List<SKRouteAlternativeSettings> alternativeRouteModes = new ArrayList<>();

    public SKRouteSettings() {
    }

    public void setStartCoordinate(SKCoordinate startCoordinate) {
        this.startCoordinate = startCoordinate;
    }

    SKCoordinate getStartCoordinate() {
        return startCoordinate;
    }

    public void setDestinationCoordinate(SKCoordinate destinationCoordinate) {
        this.destinationCoordinate = destinationCoordinate;
    }

    SKCoordinate getDestinationCoordinate() {
        return destinationCoordinate;
    }

    public void setRouteMode(SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    SKRouteMode getRouteMode() {
        return routeMode;
    }

    public void setMaximumReturnedRoutes(int maximumReturnedRoutes) {
        this.maximumReturnedRoutes = maximumReturnedRoutes;
    }

    int getMaximumReturnedRoutes() {
        return maximumReturnedRoutes;
    }

    public void setDestinationIsPoint(boolean destinationIsPoint) {
        this.destinationIsPoint = destinationIsPoint;
    }

    /** Whether the routes are shown on the map once calculated. */
    public void setRouteExposed(boolean routeExposed) {
        this.routeExposed = routeExposed;
    }

    public void setRouteRestrictions(SKRouteRestrictions routeRestrictions) {
        this.routeRestrictions = routeRestrictions;
    }

    public void setAlternativeRouteModes(List<SKRouteAlternativeSettings> alternativeRouteModes) {
        this.alternativeRouteModes = new ArrayList<>(alternativeRouteModes);
    }

    List<SKRouteAlternativeSettings> getAlternativeRouteModes() {
        return alternativeRouteModes;
    }
}
