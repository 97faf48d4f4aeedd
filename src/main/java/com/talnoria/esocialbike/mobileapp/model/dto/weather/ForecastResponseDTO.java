package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Answer of the weather "forecast" call, built by {@link Converter#fromJsonString(String)}: the
 * current conditions and the forecast days, keyed by date.
 */
public class ForecastResponseDTO {

    @SerializedName("current")
    private Current current;

    /**
     * One entry per forecast day, keyed by the day's date text (e.g. "2024-05-01").
     */
    @SerializedName("forecast")
    private Map<String, Forecast> forecast;

    public Current getCurrent() {
        return current;
    }

    public Map<String, Forecast> getForecast() {
        return forecast;
    }
}
