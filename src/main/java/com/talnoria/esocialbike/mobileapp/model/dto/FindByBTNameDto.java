/*
 * Returns a lookup by btName as the matching bike id, a flag saying whether the bike is already
 * registered, and its NetworkInfo.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

public class FindByBTNameDto implements Serializable {

    private String bikeId;
    private boolean alreadyRegistered;
    private NetworkInfo networkInfo;

    /**
     * The constructor is package-private, so code outside this package cannot create an instance
     * with new.
     */
    FindByBTNameDto() {
    }

    public String getBikeId() {
        return bikeId;
    }

    public NetworkInfo getNetworkInfo() {
        return networkInfo;
    }

    public boolean isAlreadyRegistered() {
        return alreadyRegistered;
    }

    public void setAlreadyRegistered(boolean alreadyRegistered) {
        this.alreadyRegistered = alreadyRegistered;
    }

    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    public void setNetworkInfo(NetworkInfo networkInfo) {
        this.networkInfo = networkInfo;
    }

}
