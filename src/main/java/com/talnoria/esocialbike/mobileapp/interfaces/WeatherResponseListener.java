package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * This listener is used to receive the response of a weather request.
 */
public interface WeatherResponseListener {
    /**
     * A received response still carries a code to check; onErrorReceived passes no details.
     */
    void onResponseReceived(String response, int code);
    void onErrorReceived();
}
