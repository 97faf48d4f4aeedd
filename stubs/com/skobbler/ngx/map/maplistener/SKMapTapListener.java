// Stand-in of the map SDK (com.skobbler.ngx), which is not served: taps on the map (single, double,
// long press), with the screen point touched.
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKScreenPoint;

public interface SKMapTapListener {

    void onSingleTap(SKScreenPoint point);

    void onLongPress(SKScreenPoint point);

    void onDoubleTap(SKScreenPoint point);
}
