package com.talnoria.esocialbike.mobileapp.services.rest.response;

/**
 * Answer of navigationStart: the id of the route the server opened for the recording. A missing
 * id reads as 0.
 */
public class NavigationStartResponse {

    private int routeId;

    public int getRouteId() {
        return routeId;
    }
}
