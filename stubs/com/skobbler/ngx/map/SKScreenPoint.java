// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a point on the map view, in pixels
// from its top-left corner.
package com.skobbler.ngx.map;

public class SKScreenPoint {

    private final float x;
    private final float y;

    public SKScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    float getX() {
        return x;
    }

    float getY() {
        return y;
    }
}
