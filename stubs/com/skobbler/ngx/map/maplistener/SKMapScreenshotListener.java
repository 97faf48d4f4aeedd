// Stand-in of the map SDK (com.skobbler.ngx), which is not served: receives a screenshot of the map
// (the stand-in renders no map, so it is never called).
package com.skobbler.ngx.map.maplistener;

import android.graphics.Bitmap;

public interface SKMapScreenshotListener {

    void onScreenshotReady(Bitmap screenshot);
}
