/*
 * Gson model of a login reply: an API key, an exists flag, a privacy version, a status error and
 * the user profile. The JSON key exist fills the exists field, and profile fills user.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account;

import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginESocialBikeResponse {

    @SerializedName("apiKey")
    @Expose
    private String apiKey;

    /**
     * A primitive, so it reads false when the key is absent from the JSON.
     */
    @SerializedName("exist")
    @Expose
    private boolean exists;

    /**
     * A primitive, so it reads 0 when the key is absent.
     */
    @SerializedName("privacyVersion")
    @Expose
    private int privacyVersion;

    @Expose
    private StatusError statusError;

    @SerializedName("profile")
    @Expose
    private User user;

    public String getApiKey() {
        return apiKey;
    }

    public int getPrivacyVersion() {
        return privacyVersion;
    }

    public StatusError getStatusError() {
        return statusError;
    }

    public User getUser() {
        return user;
    }

    public boolean isExists() {
        return exists;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public void setPrivacyVersion(int privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public void setStatusError(StatusError statusError) {
        this.statusError = statusError;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
