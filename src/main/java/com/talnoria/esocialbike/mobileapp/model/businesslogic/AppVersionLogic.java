/*
 * Asks the server whether an app version may run by POSTing a JSON body of version, os and app
 * name. The outcome is reported to a VolleyResponseListener. On success the raw body goes to
 * onResponseSuccess. Errors are turned into status codes for onResponseError. Server responses
 * that are neither 4xx nor covered by another branch are retried after ten seconds, up to three
 * times, before they are reported.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import android.content.Context;
import android.os.Handler;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionLogic extends BaseLogic {

    /**
     * Created on the first getInstance call and shared afterwards, so retryCount belongs to that
     * one instance.
     */
    private static AppVersionLogic instance = null;
    /**
     * Counts retries on the shared instance. The limit of three applies across calls, not to each
     * request.
     */
    int retryCount = 0;

    private AppVersionLogic(){

    }

    public static AppVersionLogic getInstance(){
        if(instance == null)
            instance = new AppVersionLogic();
        return instance;
    }

    /**
     * Asks the server whether this app version is allowed
     */
    public void getAppVersionPermission(final Context context, String version,final String appName, final VolleyResponseListener responseListener){

        try {
            // A fresh request queue is built on each call, including each retry.
            RequestQueue queue = Volley.newRequestQueue(context);

            // The endpoint is looked up by key through mApp.
            final String URL = mApp.getPath("getAppVersionPermission");
            JSONObject bodyContent = new JSONObject();

            bodyContent.put("version", version);
            bodyContent.put("os", "Android");
            bodyContent.put("appName", appName);

            final String requestBody = bodyContent.toString();

            // Request a String response from the provided URL.
            StringRequest stringRequest = new StringRequest (Request.Method.POST, URL,
                    new Response.Listener<String>() {
                        // Left empty because success is already reported from
                        // parseNetworkResponse.
                        @Override
                        public void onResponse(String response) {

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    // Timeouts and connection failures are reported as 503 and auth failures as
                    // 401. A ServerError keeps its own status code.
                    if (error instanceof TimeoutError || error instanceof NetworkError) {
                        responseListener.onResponseError("getAppVersionPermission", 503);
                    } else if (error instanceof AuthFailureError ) {
                        responseListener.onResponseError("getAppVersionPermission", 401);
                    } else if (error instanceof ServerError ) {
                        responseListener.onResponseError("getAppVersionPermission", error.networkResponse.statusCode);
                    } else if (error.networkResponse!=null){
                        // A 4xx status such as 404 is reported at once. Any other status goes to
                        // the retry path.
                        if(String.valueOf(error.networkResponse.statusCode).startsWith("4")) {
                            responseListener.onResponseError("getAppVersionPermission", error.networkResponse.statusCode);
                        }else {
                            if(retryCount < 3){
                                retryCount++;
                                // The Handler binds to the looper of the thread that delivers this
                                // error. After ten seconds it repeats the whole call with the same
                                // arguments.
                                new Handler().postDelayed(() -> {
                                    // Ejecuta la operación de volver a intentar la solicitud
                                    getAppVersionPermission(context, version, appName, responseListener);
                                }, 10000);
                            }else {
                                // Ya se alcanzó el número máximo de intentos permitidos
                                responseListener.onResponseError("getAppVersionPermission", error.networkResponse.statusCode);
                            }
                        }
                    }
                    else {
                        // An error with no network response is reported as 500.
                        responseListener.onResponseError("getAppVersionPermission", 500);
                    }
                }
            }) {
                @Override
                public byte[] getBody() throws AuthFailureError {
                    // Sends the JSON built above as UTF-8 bytes, matching getBodyContentType.
                    return requestBody.getBytes(StandardCharsets.UTF_8);
                }

                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response) {
                    // This runs on a Volley network thread, so onResponseSuccess is called from
                    // there. The status code, as text, becomes the value that reaches the empty
                    // onResponse.
                    String responseString = String.valueOf(response.statusCode);
                    responseListener.onResponseSuccess("getAppVersionPermission", new String(response.data));
                    return Response.success(responseString, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            queue.add(stringRequest);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
