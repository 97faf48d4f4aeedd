// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a point of interest of the base map.
// The stand-in has no base-map data, so none is ever selected; the type exists for the app's
// SKPOIListener.
package com.skobbler.ngx.map;

public class SKMapPOI {

    SKMapPOI() {
    }
}
