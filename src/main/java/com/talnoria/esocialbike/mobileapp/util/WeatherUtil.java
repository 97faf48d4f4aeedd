/*
 * Asks a weather service for a forecast at a latitude and longitude, then parses the reply, stores
 * the current temperature in RouteRegistrationManager and passes the forecast to a
 * WeatherUtilListener. The request is enqueued through OkHttp with Firebase performance tracing,
 * so the listener is called on OkHttp's background thread, not the main thread. Failure codes: -1
 * when building or enqueuing throws, 500 on a network IOException, and the HTTP status in every
 * other case.
 */
package com.talnoria.esocialbike.mobileapp.util;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.Converter;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.ForecastResponseDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.RequestBlocks;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.RequestBuilder;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class WeatherUtil {

    /**
     * Both values are read once when the class loads, so the application singleton must exist
     * before the first forecast request.
     */
    private static String weatherApiKey = ApplicationSingleton.getApplication().getString(R.string.weather_api_key);
    private static String weatherUrl = ApplicationSingleton.getApplication().getPath("weather_url");

    public static void getWeatherForecast(String latitude, String longitude, final WeatherUtilListener listener) {
        try {
            String url = weatherUrl + RequestBuilder.PrepareRequestByLatLong(RequestBlocks.MethodType.Forecast, weatherApiKey, latitude, longitude);
            final Gson gson = new GsonBuilder().create();
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(url).build();

            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A network IOException has no HTTP status, so a fixed 500 is reported.
                    listener.onGetWeatherForecastFailed(500);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (!response.isSuccessful()) {
                        // The response is closed before the failure is reported, since this branch
                        // never reads the body.
                        response.close();
                        listener.onGetWeatherForecastFailed(response.code());
                        return;
                    }
                    try {
                        JSONObject jsonWeatherResponse = new JSONObject(response.body().string());

                        // A missing "success" field counts as true; only an explicit false fails,
                        // and it reports the HTTP status, which is a success code here.
                        if (!jsonWeatherResponse.optBoolean("success", true)) {
                            listener.onGetWeatherForecastFailed(response.code());
                        } else {

                            ForecastResponseDTO weather = Converter.fromJsonString(jsonWeatherResponse.toString());
                            // The temperature is stored before the listener runs, so the listener
                            // sees it already updated.
                            RouteRegistrationManager.getInstance().setLastTemperature(weather.getCurrent().getTemperature());
                            listener.onGetWeatherForecastSuccess(weather);
                        }
                    }catch (Exception e){
                        listener.onGetWeatherForecastFailed(response.code());
                        return;
                    }
                }
            });
        }catch(Exception e){
            listener.onGetWeatherForecastFailed(-1);
            return;
        }
    }

    public interface WeatherUtilListener {
        void onGetWeatherForecastSuccess(ForecastResponseDTO weather);

        void onGetWeatherForecastFailed(int resultCode);
    }
}
