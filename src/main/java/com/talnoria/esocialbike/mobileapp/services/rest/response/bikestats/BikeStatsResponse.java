/*
 * Top-level result of the bike statistics request, built through fromJson: Gson maps the JSON key
 * bikeKmList to a list of BikeKm and histStats to a HistStats object.
 */
package com.talnoria.esocialbike.mobileapp.services.rest.response.bikestats;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;
import java.util.List;

public class BikeStatsResponse implements Serializable {

    //region Fields
    private List<BikeKm> bikeKmList;
    private HistStats histStats;
    //endregion

    //region Methods
    public static BikeStatsResponse fromJson(String json) throws JsonSyntaxException {
        // A default Gson is created on each call with no naming policy, so JSON keys must equal
        // the field names exactly; malformed input surfaces as JsonSyntaxException.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, BikeStatsResponse.class);
    }
    //endregion

    //region Getters
    public List<BikeKm> getBikeKmList() {
        // Null when the JSON had no bikeKmList key.
        return bikeKmList;
    }

    public HistStats getHistStats() {
        return histStats;
    }
    //endregion

    //region Setters
    public void setBikeKmList(List<BikeKm> bikeKmList) {
        this.bikeKmList = bikeKmList;
    }

    public void setHistStats(HistStats histStats) {
        this.histStats = histStats;
    }
    //endregion
}
