// Stand-in of the map SDK (com.skobbler.ngx), which is not served: called on the main thread when the
// holder's map surface is ready (attached to a window and not paused); again after onPause/onResume
// unless SKMapSurfaceView.setPreserveGLContext(true).
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKMapViewHolder;

public interface SKMapSurfaceCreatedListener {

    void onSurfaceCreated(SKMapViewHolder mapHolder);
}
