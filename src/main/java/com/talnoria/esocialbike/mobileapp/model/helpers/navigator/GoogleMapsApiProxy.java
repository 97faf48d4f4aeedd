/*
 * Sends requests to the Google Maps place autocomplete, reverse geocoding and directions web
 * services through the shared VolleyRestHelper, and turns each raw reply into a callback on a
 * listener interface declared here. Each request method needs a current user from UserSingleton
 * and builds a JSONObject of query fields that includes the server key from string resources. It
 * handles the reply in a Handler that treats message code 0 as a delivered body and any other code
 * as an error. getBestRoute chains getRoute with BestRouteResponseHandler and
 * DrivingRouteResponseHandler, which call the static extractRoutePoints and getRouteTotals to turn
 * an OK directions reply into a point list and a pair of totals.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.navigator;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.GMapsRouteDirectionResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.Leg;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.Route;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.direction.Step;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.geocode.GMapGeocodeResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.maps.place.PlaceAutocompleteResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleMapsApiProxy {

    /**
     * These are values sent as the mode field of a directions request; getBestRoute starts with
     * MODE_BICYCLING and its fallback uses MODE_DRIVING.
     */
    public static final String MODE_BICYCLING = "bicycling";
    public static final String MODE_DRIVING = "driving";
    public static final String MODE_WALKING = "walking";

    /**
     * Azioni da compiere in seguito all'elaborazione di una richiesta al server per ottenere (come
     * indicazioni stradali) tutti i punti intermedi che compongono una strada tra due punti.
     */
    public interface GetRouteListener {
        /**
         * Metodo chiamato in caso di successo.
         * @param waypoints punti intermedi tra i due punti di interesse (origine e destinazione)
         * @param totals valori totali di tempo e distanza di percorrenza del percorso indicato
         */
        void onDirectionsParsed(ArrayList<LatLng> waypoints, int[] totals);
        /** Metodo chiamato in caso di insuccesso o dopo un errore (errore di comunicazione, server o sconosciuto). */
        void onNoDirectionsReceived();
    }

    /** Azioni da compiere in seguito all'elaborazione di una richiesta per ottenere una lista di luoghi suggeriti. */
    public interface PlacesAutocompleteResponseListener{
        /** @param response ricevuta dal server in caso di successo */
        void onResponseReceived(PlaceAutocompleteResponse response);
        /** Metodo da eseguire nel caso in cui il server non restituisce nessun risultato */
        void onNoResultReceived();
        /** Metodo da eseguire in caso di errore generico */
        void onErrorReceived();
    }

    /** Azioni da compiere in seguito all'elaborazione di una richiesta per ottenere il nome di un indirizzo
     * in base alle sue coordinate. */
    public interface GoogleMapsReverseGeocodingResponseListener{
        /** @param response ricevuta dal server in caso di successo */
        void onResponseReceived(GMapGeocodeResponse response);
        /** Metodo da eseguire in caso di errore generico */
        void onErrorReceived();
    }

    /** Azioni da compiere in seguito all'elaborazione di una richiesta per ottenere la direzione verso un luogo. */
    public interface GoogleMapsRouteResponseListener{
        /** @param response ricevuta dal server in caso di successo */
        void onResponseReceived(GMapsRouteDirectionResponse response);
        /** Metodo da eseguire in caso di errore generico */
        void onErrorReceived();
    }

    /**
     * Requests place suggestions for the text in from. At most one listener method runs per reply:
     * onResponseReceived for status OK and onNoResultReceived for ZERO_RESULTS. onErrorReceived
     * runs for any other status, an error body, a parse failure or a non-zero message code, while
     * a code 0 message with a null body calls nothing.
     */
    public void getListOfPlaces(final Context context,
                                                String from,
                                                final PlacesAutocompleteResponseListener listener) {

        JSONObject jsonObject = new JSONObject();
        User user = UserSingleton.get().getUser();
        // Without a current user there is no api key or user id to send, so the listener gets an
        // error at once and no request is made.
        if(user == null) {
            listener.onErrorReceived();
            return;
        }

        // A JSONException is only logged; the request is still sent with whichever fields were put
        // before it.
        try {
            jsonObject.put("input", from);
            jsonObject.put("language", Locale.getDefault());
            // The context argument is used only to read this key; the request itself goes out with
            // the application context.
            jsonObject.put("key", context.getString(R.string.google_api_server_key));
            jsonObject.put("type", "geocode");
        } catch (JSONException e) {
            TalnoriaLogger.logError("GoogleMapsApiProxy", "JSONException ", e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                "https://maps.googleapis.com/maps/api/place/autocomplete/json",
                jsonObject,
                false,
                user.getApiKey(),
                user.getUserId(),
                user.getUserId() + "_gmapsPlaceAutocomplete",
                Request.Priority.HIGH,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                new Handler() {
                    // The no-argument Handler binds to the Looper of the thread that called
                    // getListOfPlaces, so the listener runs on that thread, which must have a
                    // Looper.
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0: //GOOD EXECUTION
                                if(msg.obj != null) {
                                    String responseMessage = String.valueOf(msg.obj);
                                    // A body equal to the text of 404, 401 or 405 is treated as an
                                    // error instead of JSON; for example a body of "404" calls
                                    // onErrorReceived without parsing.
                                    if (responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
                                            || responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))
                                            || responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) {
                                        listener.onErrorReceived();
                                    } else {
                                        Gson gson = new Gson();
                                        // JsonParseException also covers Gson's
                                        // JsonSyntaxException, so a malformed body ends in
                                        // onErrorReceived.
                                        try {
                                          PlaceAutocompleteResponse response = gson.fromJson(String.valueOf(msg.obj), PlaceAutocompleteResponse.class);
                                          if(response.getStatus().equals("OK"))
                                              listener.onResponseReceived(response);
                                          else if (response.getStatus().equals("ZERO_RESULTS"))
                                              listener.onNoResultReceived();
                                          else
                                              listener.onErrorReceived();
                                        } catch (JsonParseException e) {
                                          listener.onErrorReceived();
                                        }
                                    }
                                }
                                break;
                            // Any message code other than 0 counts as a failed request.
                            default:
                                listener.onErrorReceived();
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Looks up a route-type address for the coordinates in where. An OK status delivers the whole
     * GMapGeocodeResponse to the listener. Any other status, an error body, a malformed body or a
     * non-zero message code calls onErrorReceived.
     */
    public void getLocationName(final Context context,
                                             final LatLng where,
                                             final GoogleMapsReverseGeocodingResponseListener listener) {

        JSONObject jsonObject = new JSONObject();
        User user = UserSingleton.get().getUser();
        // Unlike the other two request methods, a missing user ends the call here without any
        // listener callback.
        if(user == null)
            return;

        try{
            // Coordinates go out as "lat,lng" in decimal degrees, e.g. latitude 45.07 and
            // longitude 7.68 give "45.07,7.68".
            jsonObject.put("latlng", where.latitude + "," + where.longitude);
            // result_type route asks the service for results of the route type only.
            jsonObject.put("result_type", "route");
            jsonObject.put("key", context.getString(R.string.google_api_server_key));
        } catch (JSONException e){
          TalnoriaLogger.logError("GoogleMapsApiProxy", "JSONException ", e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                "https://maps.googleapis.com/maps/api/geocode/json",
                jsonObject,
                false,
                user.getApiKey(),
                user.getUserId(),
                user.getUserId() + "_gmapsReverseGeocoding",
                Request.Priority.HIGH,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        switch (msg.what) {
                            case 0: //GOOD EXECUTION
                                if(msg.obj != null) {
                                    String responseMessage = String.valueOf(msg.obj);
                                    if (responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
                                            || responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))
                                            || responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) {
                                        listener.onErrorReceived();
                                    } else {
                                        Gson gson = new Gson();
                                        // A malformed body throws JsonSyntaxException from
                                        // fromJson and ends in onErrorReceived.
                                        try {
                                            GMapGeocodeResponse response = gson.fromJson(String.valueOf(msg.obj), GMapGeocodeResponse.class);
                                            if (response.getStatus().equals("OK"))
                                                listener.onResponseReceived(response);
                                            else
                                                listener.onErrorReceived();
                                        } catch (JsonSyntaxException e) {
                                            listener.onErrorReceived();
                                        }
                                    }
                                }
                                break;
                            default:
                                listener.onErrorReceived();
                                break;
                        }
                    }
                }
        );
    }

    /**
     * Requests directions from the coordinates in from to the place whose id is to, in the given
     * travel mode. The reply status is not checked here: any parsed reply, ZERO_RESULTS or error
     * statuses included, goes to onResponseReceived. Status handling is therefore left to the
     * listener, such as BestRouteResponseHandler.
     */
    public void getRoute(final Context context,
                                       LatLng from,
                                       String to,
                                       String mode,
                                       final GoogleMapsRouteResponseListener listener) {

        JSONObject jsonObject = new JSONObject();
        User user = UserSingleton.get().getUser();
        if(user == null) {
            listener.onErrorReceived();
            return;
        }
        try {
            jsonObject.put("mode", mode);
            jsonObject.put("origin", from.latitude + "," + from.longitude);
            // The destination is a place id sent with the place_id: prefix, e.g. an id "abc"
            // becomes "place_id:abc".
            jsonObject.put("destination", "place_id:" + to);
            jsonObject.put("sensor", "false");
            jsonObject.put("units", "metric");
            // The pipe-separated avoid value asks for routes that use no tolls, highways or
            // ferries.
            jsonObject.put("avoid", "tolls|highways|ferries");
            jsonObject.put("key", context.getString(R.string.google_api_server_key));
        } catch (JSONException e) {
            TalnoriaLogger.logError("GoogleMapsApiProxy", "JSONException ", e);
        }

        VolleyRestHelper.getInstance().sendVolleyRequest(
                ApplicationSingleton.getApplication().getContext(),
                "GET",
                "https://maps.googleapis.com/maps/api/directions/json",
                jsonObject,
                false,
                user.getApiKey(),
                user.getUserId(),
                user.getUserId() + "_gmaps",
                Request.Priority.HIGH,
                ConnectionHelper.isConnected(ApplicationSingleton.getApplication()),
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // The try wraps the whole switch, so a malformed body thrown from fromJson
                        // is caught here instead of escaping handleMessage.
                        try{
                            switch (msg.what) {
                                case 0: {//GOOD EXECUTION
                                    if(msg.obj != null) {
                                        String responseMessage = String.valueOf(msg.obj);
                                        if (responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_NOT_FOUND))
                                                || responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_UNAUTHORIZED))
                                                || responseMessage.equals(String.valueOf(HttpURLConnection.HTTP_BAD_METHOD))) {
                                            listener.onErrorReceived();
                                        } else {
                                            Gson gson = new Gson();
                                            GMapsRouteDirectionResponse response = gson.fromJson(String.valueOf(msg.obj), GMapsRouteDirectionResponse.class);
                                            listener.onResponseReceived(response);
                                        }
                                    }
                                    break;
                                }
                                default:
                                    listener.onErrorReceived();
                                    break;
                            }
                        } catch (JsonSyntaxException jsonSyntaxException){
                            // The exception recorded to Crashlytics carries the raw body text in
                            // its message, so the bad reply can be inspected; the listener then
                            // gets onErrorReceived.
                            FirebaseCrashlytics.getInstance().recordException(new JsonSyntaxException("JSON ricevuto: " + String.valueOf(msg.obj), jsonSyntaxException));
                            // La risposta risulta malformata
                          listener.onErrorReceived();
                        }
                    }
                }
        );

    }

    /**
     * Delivers route points and totals to listener through at most two directions requests, the
     * second one only after a ZERO_RESULTS reply. The handler keeps context, from and to so the
     * second request can repeat them.
     */
    public void getBestRoute(Context context,
                                      LatLng from,
                                      String to,
                                      GetRouteListener listener) {

        // BICYCLING first, DRIVING as fallback when no result
        getRoute(context,
                from, to,
                MODE_BICYCLING,
                new BestRouteResponseHandler(
                        this,
                        context,
                        from,
                        to,
                        listener));

    }

    /**
     * Flattens every step of every leg of every route into one ordered list. For each step it adds
     * the start location, then the points decoded from the step's polyline, then the end location.
     * Neighbouring entries can be equal when those positions coincide.
     */
    static ArrayList extractRoutePoints(GoogleMapsApiProxy proxy, GMapsRouteDirectionResponse response) {
        ArrayList waypoints = new ArrayList();

        for(Route currentRoute : response.getRoutes()){
            for(Leg leg : currentRoute.getLegs()){
                for(Step step : leg.getSteps()){

                    // Start and end locations are optional; a null one is skipped while the
                    // polyline is still decoded.
                    if(step.getStartLocation() != null){
                        double lat = step.getStartLocation().getLat();
                        double lng = step.getStartLocation().getLng();
                        waypoints.add(new LatLng(lat, lng));
                    }

                    String pointsEncoded = step.getPolyline().getPoints();
                    if(pointsEncoded != null) {

                        ArrayList points = new ArrayList();

                        // This decodes the encoded polyline format, where each number is a run of
                        // characters offset by 63 carrying 5 bits each, lowest bits first.
                        int index = 0, len = pointsEncoded.length();
                        // lat and lng are running sums in units of 1e-5 degrees; each decoded
                        // number is a delta from the previous point, and the sums restart at zero
                        // for each step's polyline.
                        int lat = 0, lng = 0;

                        while (index < len) {
                            int b, shift = 0, result = 0;
                            do {
                                // Subtracting 63 gives a 0 to 63 chunk whose low 5 bits are
                                // shifted into place, while bit 0x20 means another character
                                // follows. For example, '_' (95) gives 32, adding nothing and
                                // continuing, and 'A' (65) gives 2, ending the number with result
                                // 2.
                                b = pointsEncoded.charAt(index++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            // Bit 0 of the result is the sign. An even result is halved as it is,
                            // while an odd one is halved and inverted, so result 2 gives +1 and
                            // result 1 (from '@') gives ~0 = -1.
                            int dlat = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                            lat += dlat;

                            shift = 0;
                            result = 0;
                            do {
                                b = pointsEncoded.charAt(index++) - 63;
                                result |= (b & 0x1f) << shift;
                                shift += 5;
                            } while (b >= 0x20);
                            int dlng = ((result & 1) != 0 ? ~(result >> 1) : (result >> 1));
                            lng += dlng;

                            // Dividing by 100000 turns the sums into degrees, e.g. a running lat
                            // of 4507000 becomes 45.07.
                            double latitude = (double) lat / 100000d;
                            double longitude = (double) lng / 100000d;
                            points.add(new LatLng(latitude, longitude));
                        }

                        waypoints.addAll(points);
                    }

                    if(step.getEndLocation() != null){
                        double lat = step.getEndLocation().getLat();
                        double lng = step.getEndLocation().getLng();
                        waypoints.add(new LatLng(lat, lng));
                    }

                }
            }
        }

        return waypoints;
    }

    /**
     * Sums the duration and distance values of every leg across every route in the reply. It
     * returns {seconds, metres}, the totals order GetRouteListener.onDirectionsParsed receives.
     * For example, legs of 300 s / 1200 m and 180 s / 800 m give {480, 2000}.
     */
    static int[] getRouteTotals(GoogleMapsApiProxy proxy, GMapsRouteDirectionResponse response) {
        int totalDurationSec = 0;
        int totalDistanceMeters = 0;
        for(Route currentRoute : response.getRoutes()){
            for(Leg leg : currentRoute.getLegs()){
                totalDurationSec += leg.getDuration().getValue().intValue();
                totalDistanceMeters += leg.getDistance().getValue().intValue();
            }
        }
        return new int[]{totalDurationSec, totalDistanceMeters};
    }

}
