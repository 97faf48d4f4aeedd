// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a tap on a point of interest of the
// map. The stand-in map has only the app's custom POIs, so only onCustomPOISelected is ever called.
package com.skobbler.ngx.map.maplistener;

import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKPOICluster;

public interface SKPOIListener {

    void onCustomPOISelected(SKMapCustomPOI customPOI);

    void onMapPOISelected(SKMapPOI mapPOI);

    void onPOIClusterSelected(SKPOICluster poiCluster);
}
