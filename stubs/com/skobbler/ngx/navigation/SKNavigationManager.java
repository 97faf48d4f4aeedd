// Stand-in of the map SDK (com.skobbler.ngx), which is not served: runs a navigation along the current
// route of SKRouteManager. Each position reported to SKPositionerManager while it runs gives the
// SKNavigationListener a new SKNavigationState (distance left along the route, time left at bike speed,
// distance to the next route node); within DESTINATION_RADIUS_METERS of the destination it calls
// onDestinationReached once. Without a current route nothing is reported.
package com.skobbler.ngx.navigation;

import android.os.Handler;
import android.os.Looper;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.ArrayList;
import java.util.List;

public class SKNavigationManager {

    private static final double EARTH_RADIUS_METERS = 6371008.8;
    /** Bike speed used for the time left, in m/s (15 km/h). */
    private static final double BIKE_SPEED = 15 / 3.6;
    /** Distance from the destination at which it counts as reached, in m. */
    private static final double DESTINATION_RADIUS_METERS = 20;

    private static SKNavigationManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SKNavigationListener navigationListener;
    private SKMapSurfaceView mapView;
    private SKNavigationSettings navigationSettings;
    private boolean navigating;
    private boolean destinationReached;
    private List<SKCoordinate> routeNodes = new ArrayList<>();

    private SKNavigationManager() {
    }

    public static synchronized SKNavigationManager getInstance() {
        if (instance == null) {
            instance = new SKNavigationManager();
        }
        return instance;
    }

    public void setNavigationListener(SKNavigationListener navigationListener) {
        this.navigationListener = navigationListener;
    }

    /** The map the navigation is shown on. */
    public void setMapView(SKMapSurfaceView mapView) {
        this.mapView = mapView;
    }

    /**
     * Starts navigating along the current route. When a position is already known, the first state is
     * reported right after (on the main thread).
     */
    public void startNavigation(SKNavigationSettings settings) {
        navigationSettings = settings;
        SKRouteInfo route = SKRouteManager.getInstance().getCurrentRoute();
        routeNodes = route == null ? new ArrayList<>() : new ArrayList<>(route.getNodes());
        navigating = true;
        destinationReached = false;
        final SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
        if (position != null) {
            mainHandler.post(() -> onPositionReported(position));
        }
    }

    public void stopNavigation() {
        navigating = false;
        routeNodes = new ArrayList<>();
    }

    /**
     * Stand-in plumbing (not called by the app): SKPositionerManager hands every reported position here.
     * The listener is called on the main thread.
     */
    public void onPositionReported(final SKPosition position) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> onPositionReported(position));
            return;
        }
        if (!navigating || destinationReached || routeNodes.size() < 2 || navigationListener == null) {
            return;
        }
        SKCoordinate here = position.getCoordinate();
        SKCoordinate destination = routeNodes.get(routeNodes.size() - 1);
        if (distance(here, destination) <= DESTINATION_RADIUS_METERS) {
            destinationReached = true;
            navigationListener.onDestinationReached();
            return;
        }
        // The next node is the end of the route segment nearest to the position.
        int next = nearestSegmentEnd(here);
        double toNextNode = distance(here, routeNodes.get(next));
        double left = toNextNode;
        for (int i = next; i < routeNodes.size() - 1; i++) {
            left += distance(routeNodes.get(i), routeNodes.get(i + 1));
        }
        navigationListener.onUpdateNavigationState(new SKNavigationState(left, (int) Math.round(left / BIKE_SPEED),
                (int) Math.round(toNextNode), "", null));
    }

    private int nearestSegmentEnd(SKCoordinate here) {
        int best = 1;
        double bestDistance = Double.MAX_VALUE;
        for (int i = 0; i < routeNodes.size() - 1; i++) {
            double d = distanceToSegment(here, routeNodes.get(i), routeNodes.get(i + 1));
            if (d < bestDistance) {
                bestDistance = d;
                best = i + 1;
            }
        }
        return best;
    }

    /** Distance from a point to a segment, on a local flat projection around the point. */
    private static double distanceToSegment(SKCoordinate point, SKCoordinate a, SKCoordinate b) {
        double metersPerDegree = Math.toRadians(EARTH_RADIUS_METERS);
        double cosLat = Math.cos(Math.toRadians(point.getLatitude()));
        double ax = (a.getLongitude() - point.getLongitude()) * metersPerDegree * cosLat;
        double ay = (a.getLatitude() - point.getLatitude()) * metersPerDegree;
        double bx = (b.getLongitude() - point.getLongitude()) * metersPerDegree * cosLat;
        double by = (b.getLatitude() - point.getLatitude()) * metersPerDegree;
        double dx = bx - ax;
        double dy = by - ay;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / lengthSquared));
        return Math.hypot(ax + t * dx, ay + t * dy);
    }

    private static double distance(SKCoordinate from, SKCoordinate to) {
        double lat1 = Math.toRadians(from.getLatitude());
        double lat2 = Math.toRadians(to.getLatitude());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(to.getLongitude() - from.getLongitude());
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
