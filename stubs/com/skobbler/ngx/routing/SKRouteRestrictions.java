// Stand-in of the map SDK (com.skobbler.ngx), which is not served: road types a route must avoid. Kept
// with the route settings; the stand-in's straight routes use no roads, so they avoid them all anyway.
package com.skobbler.ngx.routing;

public class SKRouteRestrictions {

    private boolean highWaysAvoided;
    private boolean ferriesAvoided;
    private boolean tollRoadsAvoided;

    public SKRouteRestrictions() {
    }

    public void setHighWaysAvoided(boolean highWaysAvoided) {
        this.highWaysAvoided = highWaysAvoided;
    }

    public void setFerriesAvoided(boolean ferriesAvoided) {
        this.ferriesAvoided = ferriesAvoided;
    }

    public void setTollRoadsAvoided(boolean tollRoadsAvoided) {
        this.tollRoadsAvoided = tollRoadsAvoided;
    }
}
