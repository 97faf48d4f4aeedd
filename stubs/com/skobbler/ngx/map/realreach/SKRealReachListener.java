// Stand-in of the map SDK (com.skobbler.ngx), which is not served: answer of
// SKMapSurfaceView.displayRealReachWithSettings, with the bounding box of the reachable area.
package com.skobbler.ngx.map.realreach;

import com.skobbler.ngx.map.SKBoundingBox;

public interface SKRealReachListener {

    void onRealReachCalculationCompleted(SKBoundingBox boundingBox);
}
