// Stand-in of the map SDK (com.skobbler.ngx), which is not served. The real router works on the road
// network; this one has none: each route asked for (the main mode, then each alternative mode, up to the
// maximum number of routes) is the straight line from start to destination, its distance the great-circle
// distance and its time that distance at the mode's usual speed. Answers go to the SKRouteListener on the
// main thread; a request without a usable start/destination fails with NO_RESULTS_FOUND, and with
// APP_OFFLINE when the device has no network. It keeps the calculated routes, the current one and the
// advisor settings, and zooms the map to the current route.
package com.skobbler.ngx.routing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.navigation.SKAdvisorSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKRouteManager {

    private static final double EARTH_RADIUS_METERS = 6371008.8;
    /** Usual speeds, in m/s: car 50 km/h, bicycle 15 km/h, on foot 5 km/h. */
    private static final double CAR_SPEED = 50 / 3.6;
    private static final double BICYCLE_SPEED = 15 / 3.6;
    private static final double PEDESTRIAN_SPEED = 5 / 3.6;
    /** Margin around the route when the map is zoomed to it, in dp. */
    private static final int ROUTE_MARGIN_DP = 48;

    private static SKRouteManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Calculated routes by id, in the order they were calculated. */
    private final Map<Integer, SKRouteInfo> routes = new LinkedHashMap<>();
    private Integer currentRouteId;
    private int nextRouteId = 1;
    /** Bumped by each request, so that only the latest one is answered. */
    private int requestNumber;
    private SKRouteListener routeListener;
    private SKAdvisorSettings advisorSettings;

    private SKRouteManager() {
    }

    public static synchronized SKRouteManager getInstance() {
        if (instance == null) {
            instance = new SKRouteManager();
        }
        return instance;
    }

    public void setRouteListener(SKRouteListener routeListener) {
        this.routeListener = routeListener;
    }

    public void setAdvisorSettings(SKAdvisorSettings advisorSettings) {
        this.advisorSettings = advisorSettings;
    }

    /** Calculates the routes of the request; the answers come later, on the main thread. */
    public void calculateRoute(final SKRouteSettings settings) {
        final int request = ++requestNumber;
        mainHandler.post(() -> {
            if (request == requestNumber) {
                answer(settings);
            }
        });
    }

    private void answer(SKRouteSettings settings) {
        SKCoordinate start = settings.getStartCoordinate();
        SKCoordinate destination = settings.getDestinationCoordinate();
        if (!isRoutable(start) || !isRoutable(destination)) {
            fail(SKRouteListener.SKRoutingErrorCode.NO_RESULTS_FOUND);
            return;
        }
        if (isOffline()) {
            fail(SKRouteListener.SKRoutingErrorCode.APP_OFFLINE);
            return;
        }
        // One route per mode: a straight line is the same whatever else is asked of it.
        List<SKRouteSettings.SKRouteMode> modes = new ArrayList<>();
        modes.add(settings.getRouteMode());
        for (SKRouteAlternativeSettings alternative : settings.getAlternativeRouteModes()) {
            if (alternative.getNumberOfRoutesInThisMode() > 0 && !modes.contains(alternative.getRouteMode())) {
                modes.add(alternative.getRouteMode());
            }
        }
        int count = Math.min(modes.size(), Math.max(1, settings.getMaximumReturnedRoutes()));
        double distance = greatCircleDistance(start, destination);
        List<SKCoordinate> nodes = Arrays.asList(new SKCoordinate(start.getLatitude(), start.getLongitude()),
                new SKCoordinate(destination.getLatitude(), destination.getLongitude()));
        for (int i = 0; i < count; i++) {
            SKRouteSettings.SKRouteMode mode = modes.get(i);
            SKRouteInfo route = new SKRouteInfo(nextRouteId++, mode, (int) Math.round(distance),
                    (int) Math.round(distance / speedOf(mode)), nodes);
            routes.put(route.getRouteID(), route);
            // The first route calculated becomes the current one.
            if (currentRouteId == null) {
                currentRouteId = route.getRouteID();
            }
            if (routeListener != null) {
                routeListener.onRouteCalculationCompleted(route);
            }
        }
        if (routeListener != null) {
            routeListener.onAllRoutesCompleted();
        }
    }

    private void fail(SKRouteListener.SKRoutingErrorCode errorCode) {
        if (routeListener != null) {
            routeListener.onRouteCalculationFailed(errorCode);
        }
    }

    /**
     * A coordinate a route can start or end at: present, on Earth, and not (0, 0), which lies in the open
     * sea (the app also sends it when it has no position).
     */
    private static boolean isRoutable(SKCoordinate coordinate) {
        if (coordinate == null) {
            return false;
        }
        double latitude = coordinate.getLatitude();
        double longitude = coordinate.getLongitude();
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    private static boolean isOffline() {
        Context context = SKMaps.getInstance().getContext();
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        return network == null || !network.isConnected();
    }

    private static double speedOf(SKRouteSettings.SKRouteMode mode) {
        switch (mode) {
            case BICYCLE_FASTEST:
            case BICYCLE_SHORTEST:
            case BICYCLE_QUIETEST:
                return BICYCLE_SPEED;
            case PEDESTRIAN:
                return PEDESTRIAN_SPEED;
            default:
                return CAR_SPEED;
        }
    }

    private static double greatCircleDistance(SKCoordinate from, SKCoordinate to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    public int getNumberOfCalculatedRoutes() {
        return routes.size();
    }

    /** The calculated route with that id, or null. */
    public SKRouteInfo getRouteInfo(int routeId) {
        return routes.get(routeId);
    }

    public void setCurrentRouteByUniqueId(int routeId) {
        if (routes.containsKey(routeId)) {
            currentRouteId = routeId;
        }
    }

    /** Stand-in plumbing (not called by the app): the current route, or null; used by the navigation. */
    public SKRouteInfo getCurrentRoute() {
        return currentRouteId == null ? null : routes.get(currentRouteId);
    }

    /** Drops the current route. */
    public void clearCurrentRoute() {
        if (currentRouteId != null) {
            routes.remove(currentRouteId);
            currentRouteId = null;
        }
    }

    /** Drops every calculated route but the current one. */
    public void clearRouteAlternatives() {
        Iterator<Integer> ids = routes.keySet().iterator();
        while (ids.hasNext()) {
            if (!ids.next().equals(currentRouteId)) {
                ids.remove();
            }
        }
    }

    /** Drops every calculated route, the current one too. */
    public void clearAllRoutesFromCache() {
        routes.clear();
        currentRouteId = null;
    }

    /**
     * Zooms the map created last to the current route. The argument is the caller's index of that route
     * among its buttons; the current route set by setCurrentRouteByUniqueId is the one shown.
     */
    public void zoomMapToCurrentRoute(int routeIndex) {
        SKMapSurfaceView map = SKMapSurfaceView.getLastCreatedSurface();
        SKRouteInfo route = getCurrentRoute();
        if (map == null || route == null || route.getNodes().isEmpty()) {
            return;
        }
        double north = -90, south = 90, west = 180, east = -180;
        for (SKCoordinate node : route.getNodes()) {
            north = Math.max(north, node.getLatitude());
            south = Math.min(south, node.getLatitude());
            west = Math.min(west, node.getLongitude());
            east = Math.max(east, node.getLongitude());
        }
        int margin = Math.round(ROUTE_MARGIN_DP * map.getResources().getDisplayMetrics().density);
        map.fitBoundingBox(new SKBoundingBox(new SKCoordinate(north, west), new SKCoordinate(south, east)),
                margin, margin, margin, margin);
    }
}
