package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The current conditions of a forecast answer.
 */
public class Current {

    /**
     * Whole degrees in the units of the request (Celsius by default).
     */
    @SerializedName("temperature")
    private Long temperature;

    /**
     * "yes" or "no" as sent by the weather service.
     */
    @SerializedName("is_day")
    private String isDay;

    @SerializedName("weather_icons")
    private List<String> weatherIcons;

    public Long getTemperature() {
        return temperature;
    }

    public List<String> getWeatherIcons() {
        return weatherIcons;
    }

    /**
     * Whether it is day at the requested place, as the text "true" or "false"; null when the
     * answer has no "is_day". The service's "no" (as well as "false" or "0") gives "false", any
     * other value "true".
     */
    public String isDay() {
        if (isDay == null) {
            return null;
        }
        String value = isDay.trim();
        boolean night = value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false") || value.equals("0");
        return night ? "false" : "true";
    }
}
