// Stand-in of the map SDK (com.skobbler.ngx), which is not served: told when the map needs an internet
// connection (the stand-in map needs none, so it is never called).
package com.skobbler.ngx.map.maplistener;

public interface SKInternetConnectionListener {

    void onInternetConnectionNeeded();
}
