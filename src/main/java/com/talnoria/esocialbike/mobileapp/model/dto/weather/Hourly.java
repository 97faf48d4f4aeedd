package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One hour of a forecast day.
 */
public class Hourly {

    /**
     * Whole degrees in the units of the request (Celsius by default).
     */
    @SerializedName("temperature")
    private Long temperature;

    @SerializedName("weather_icons")
    private List<String> weatherIcons;

    public Long getTemperature() {
        return temperature;
    }

    public List<String> getWeatherIcons() {
        return weatherIcons;
    }
}
