package com.talnoria.esocialbike.mobileapp.model.dto.maps.direction;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * One route of a Directions answer, made of legs (one per pair of consecutive waypoints).
 */
public class Route {

    @SerializedName("legs")
    private List<Leg> legs;

    /**
     * Never null: a route without "legs" gives an empty list.
     */
    public List<Leg> getLegs() {
        return legs != null ? legs : Collections.<Leg>emptyList();
    }
}
