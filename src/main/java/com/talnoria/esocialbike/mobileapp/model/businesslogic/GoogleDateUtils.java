/*
 * Gets the current date from the Date header of an HTTP HEAD request to google.com, sent through
 * the shared Volley queue, and hands it to the Callback. The header is read in
 * parseNetworkResponse, which Volley runs on a worker thread, so on success the callback fires
 * there. On a request error the callback instead gets the device clock from new Date(), on
 * Volley's delivery thread. A header that fails to parse is recorded to Crashlytics, and the
 * callback then receives null.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Date;

import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;

public class GoogleDateUtils {
    public interface Callback {
        void dateReceived(Date data);
    }

    public void getCurrentDateFromHeaders(final Callback dateCallback) {
        String url = "http://www.google.com";
        StringRequest request = new StringRequest(Request.Method.HEAD, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The date is read from the headers in parseNetworkResponse
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                TalnoriaLogger.logError("GoogleDateUtils", "Error obtaining current Date from Google");
                if (dateCallback != null) {
                    // The fallback is the device's own clock, so the callers still get a date when
                    // the request fails.
                    dateCallback.dateReceived(new Date());
                }
            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // The normal string parse is kept so Volley still gets a usable Response, while
                // the header is read from the raw NetworkResponse.
                Response res = super.parseNetworkResponse(response);

                Date date = null;
                String dateAsString = response.headers.get("Date");
                try {
                    date = DateUtils.parseDate(dateAsString);
                } catch (DateParseException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                if (dateCallback != null) {
                    dateCallback.dateReceived(date);
                }

                return res;
            }
        };
        // Caching is disabled so each call reaches the server and returns a fresh Date, not the
        // one from a stored response.
        request.setShouldCache(false);
        VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).add(request);
    }
}
