package com.talnoria.esocialbike.mobileapp.interfaces;

/**
 * This listener is used to get access to the response of Volley asynchronous requests
 */
public interface VolleyResponseListener {
    /**
     * requestTag tells requests apart, since one listener may serve several requests.
     */
    void onResponseSuccess(String requestTag, String responseString);
    void onResponseError(String requestTag, int errorCode);
    void onResponseParsed(String requestTag, Object obj);
}
