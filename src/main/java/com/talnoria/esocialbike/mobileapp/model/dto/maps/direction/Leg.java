package com.talnoria.esocialbike.mobileapp.model.dto.maps.direction;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * One leg of a route: its total duration (seconds), distance (metres) and steps.
 */
public class Leg {

    /**
     * A Directions quantity: "value" in SI units (seconds or metres).
     */
    public static class Quantity {

        @SerializedName("value")
        private Double value;

        public Double getValue() {
            return value;
        }
    }

    @SerializedName("duration")
    private Quantity duration;

    @SerializedName("distance")
    private Quantity distance;

    @SerializedName("steps")
    private List<Step> steps;

    public Quantity getDistance() {
        return distance;
    }

    public Quantity getDuration() {
        return duration;
    }

    /**
     * Never null: a leg without "steps" gives an empty list.
     */
    public List<Step> getSteps() {
        return steps != null ? steps : Collections.<Step>emptyList();
    }
}
