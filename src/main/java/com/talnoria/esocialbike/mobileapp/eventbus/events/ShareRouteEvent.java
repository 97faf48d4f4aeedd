/*
 * Bundles a request to share a route: whether to post to each of two networks, plus the route's
 * id, brand name, bike name, time and distance.
 */
package com.talnoria.esocialbike.mobileapp.eventbus.events;

/**
 * Event to request sharing a route.
 */
public class ShareRouteEvent {
    public final boolean shareOnFacebook;
    public final boolean shareOnTwitter;
    public final String routeId;
    public final String brandName;
    public final String bikeName;
    /**
     * The boxed types let routeTime and routeDistance be null, unlike the two share flags.
     */
    public final Long routeTime;
    public final Double routeDistance;

    public ShareRouteEvent(boolean shareOnFacebook, boolean shareOnTwitter, String routeId, String brandName, String bikeName, Long routeTime, Double routeDistance) {
        this.shareOnFacebook = shareOnFacebook;
        this.shareOnTwitter = shareOnTwitter;
        this.routeId = routeId;
        this.brandName = brandName;
        this.bikeName = bikeName;
        this.routeTime = routeTime;
        this.routeDistance = routeDistance;

    }
}
