package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

/**
 * One forecast day. The hourly list is requested with a one-hour interval, so index n is the
 * hour starting at n:00.
 */
public class Forecast {

    @SerializedName("hourly")
    private List<Hourly> hourly;

    /**
     * Never null: a day without "hourly" gives an empty list.
     */
    public List<Hourly> getHourly() {
        return hourly != null ? hourly : Collections.<Hourly>emptyList();
    }
}
