package com.talnoria.esocialbike.mobileapp.model.dto.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Server answer to a successful registration: the id of the new user and the api key of its
 * session.
 */
public class RegisterESocialBikeResponse {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("apiKey")
    @Expose
    private String apiKey;

    public String getApiKey() {
        return apiKey;
    }

    public String getId() {
        return id;
    }
}
