// Stand-in of the map SDK (com.skobbler.ngx), which is not served: answers of
// SKRouteManager.calculateRoute, on the main thread: one onRouteCalculationCompleted per route, then
// onAllRoutesCompleted; or onRouteCalculationFailed with the reason.
package com.skobbler.ngx.routing;

public interface SKRouteListener {

    enum SKRoutingErrorCode {
        /** No route joins the start and the destination (a coordinate is missing or not on Earth). */
        NO_RESULTS_FOUND,
        /** The device has no network connection. */
        APP_OFFLINE
    }

    void onRouteCalculationCompleted(SKRouteInfo routeInfo);

    void onRouteCalculationFailed(SKRoutingErrorCode errorCode);

    void onAllRoutesCompleted();

    void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer routeJsonAnswer);

    void onOnlineRouteComputationHanging(int status);
}
