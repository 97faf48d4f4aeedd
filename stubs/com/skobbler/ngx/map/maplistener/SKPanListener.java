// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a pan gesture on the map.
package com.skobbler.ngx.map.maplistener;

public interface SKPanListener {

    void onActionPan();
}
