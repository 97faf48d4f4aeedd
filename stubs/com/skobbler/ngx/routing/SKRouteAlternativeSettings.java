// Stand-in of the map SDK (com.skobbler.ngx), which is not served: an extra route mode asked for along
// with the main one (how many routes in that mode, with which restrictions).
package com.skobbler.ngx.routing;

public class SKRouteAlternativeSettings {

    private final SKRouteSettings.SKRouteMode routeMode;
    private int numberOfRoutesInThisMode = 1;
    private SKRouteRestrictions routeRestrictions;

    public SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode routeMode) {
        this.routeMode = routeMode;
    }

    SKRouteSettings.SKRouteMode getRouteMode() {
        return routeMode;
    }

    public void setNumberOfRoutesInThisMode(int numberOfRoutesInThisMode) {
        this.numberOfRoutesInThisMode = numberOfRoutesInThisMode;
    }

    int getNumberOfRoutesInThisMode() {
        return numberOfRoutesInThisMode;
    }

    public void setRouteRestrictions(SKRouteRestrictions routeRestrictions) {
        this.routeRestrictions = routeRestrictions;
    }
}
