// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the raw answer of a server-like route
// request. The stand-in calculates no such requests, so none is ever made; the type exists for the app's
// SKRouteListener.
package com.skobbler.ngx.routing;

public class SKRouteJsonAnswer {

    SKRouteJsonAnswer() {
    }
}
