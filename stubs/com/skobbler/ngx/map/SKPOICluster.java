// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a cluster of base-map points of
// interest. The stand-in has no base-map data, so none is ever selected; the type exists for the app's
// SKPOIListener.
package com.skobbler.ngx.map;

public class SKPOICluster {

    SKPOICluster() {
    }
}
