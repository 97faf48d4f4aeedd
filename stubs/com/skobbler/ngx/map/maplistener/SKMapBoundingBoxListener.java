// Stand-in of the map SDK (com.skobbler.ngx), which is not served: told when an image of a bounding
// box has been rendered (the stand-in renders no images, so it is never called).
package com.skobbler.ngx.map.maplistener;

public interface SKMapBoundingBoxListener {

    void onBoundingBoxImageRendered(int id);
}
