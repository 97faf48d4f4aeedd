// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a tap on the compass shown on the
// map.
package com.skobbler.ngx.map.maplistener;

public interface SKCompassListener {

    void onCompassSelected();
}
