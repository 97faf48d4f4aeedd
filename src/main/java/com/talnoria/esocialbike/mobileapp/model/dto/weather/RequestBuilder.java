package com.talnoria.esocialbike.mobileapp.model.dto.weather;

import android.net.Uri;

/**
 * Builds the path and query of a weather request. The result is appended to the "weather_url"
 * base, which therefore ends with "/".
 */
public class RequestBuilder {

    private RequestBuilder() {
    }

    /**
     * Request for one place given by coordinates, e.g. for Forecast, key "k", 45.1 and 7.6:
     * "forecast?access_key=k&query=45.1,7.6&hourly=1&interval=1". The hourly part asks for one
     * entry per hour of the day, so an hour of day can be used as index into the hourly list.
     *
     * @param methodType the call to make
     * @param apiKey     the weather service access key
     * @param latitude   latitude in decimal degrees, as text
     * @param longitude  longitude in decimal degrees, as text
     * @return the relative request, to be appended to the base URL
     */
    public static String PrepareRequestByLatLong(RequestBlocks.MethodType methodType, String apiKey,
                                                 String latitude, String longitude) {
        return methodType.getPath()
                + "?access_key=" + Uri.encode(apiKey)
                + "&query=" + latitude + "," + longitude
                + "&hourly=1&interval=1";
    }
}
