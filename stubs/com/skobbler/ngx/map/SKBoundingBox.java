// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a latitude/longitude rectangle built
// from two opposite corners (in either order; the extremes are taken from both).
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKBoundingBox {

    private final double north;
    private final double south;
    private final double west;
    private final double east;

    public SKBoundingBox(SKCoordinate topLeft, SKCoordinate bottomRight) {
        north = Math.max(topLeft.getLatitude(), bottomRight.getLatitude());
        south = Math.min(topLeft.getLatitude(), bottomRight.getLatitude());
        west = Math.min(topLeft.getLongitude(), bottomRight.getLongitude());
        east = Math.max(topLeft.getLongitude(), bottomRight.getLongitude());
    }

    double getNorth() {
        return north;
    }

    double getSouth() {
        return south;
    }

    double getWest() {
        return west;
    }

    double getEast() {
        return east;
    }
}
