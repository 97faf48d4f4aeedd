// Stand-in of the map SDK (com.skobbler.ngx), which is not served: receives the positions of an
// SKCurrentPositionProvider.
package com.skobbler.ngx.positioner;

public interface SKCurrentPositionListener {

    void onCurrentPositionUpdate(SKPosition position);
}
