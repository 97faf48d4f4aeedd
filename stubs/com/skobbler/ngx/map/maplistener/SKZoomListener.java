// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a zoom gesture (pinch or double
// tap) on the map.
package com.skobbler.ngx.map.maplistener;

public interface SKZoomListener {

    void onActionZoom();
}
