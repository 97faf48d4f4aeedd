// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a calculated route (unique id, mode,
// distance in m, estimated time in s, and its nodes from start to destination).
package com.skobbler.ngx.routing;

import com.skobbler.ngx.SKCoordinate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SKRouteInfo {

    private final int routeID;
    private final SKRouteSettings.SKRouteMode mode;
    private final int distance;
    private final int estimatedTime;
    private final List<SKCoordinate> nodes;

    SKRouteInfo(int routeID, SKRouteSettings.SKRouteMode mode, int distance, int estimatedTime, List<SKCoordinate> nodes) {
        this.routeID = routeID;
        this.mode = mode;
        this.distance = distance;
        this.estimatedTime = estimatedTime;
        this.nodes = Collections.unmodifiableList(new ArrayList<>(nodes));
    }

    public int getRouteID() {
        return routeID;
    }

    public SKRouteSettings.SKRouteMode getMode() {
        return mode;
    }

    /** Length of the route, in metres. */
    public int getDistance() {
        return distance;
    }

    /** Estimated travel time, in seconds. */
    public int getEstimatedTime() {
        return estimatedTime;
    }

    /** Stand-in plumbing (not called by the app): the route's nodes, start first, for the navigation. */
    public List<SKCoordinate> getNodes() {
        return nodes;
    }
}
