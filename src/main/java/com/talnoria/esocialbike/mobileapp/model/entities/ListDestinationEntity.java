/*
 * Wraps a list of DestinationEntity items and a maxDim value as Gson reads them from JSON, with
 * plain getters and setters.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * ListDestinationEntity class is the representation of a class
 * useful to map the entity ListDestinationEntity.
 */
public class ListDestinationEntity
{
    /**
     * The JSON key is capitalized, "Destination"; Gson matches keys by exact case, so a lowercase
     * key would leave the list null.
     */
    @SerializedName("Destination")
    private List<DestinationEntity> destinationList;

    @SerializedName("maxDim")
    private Integer maxDim;

    public List<DestinationEntity> getDestinationList() {
        return destinationList;
    }

    public void setDestinationList(List<DestinationEntity> destinationList) {
        this.destinationList = destinationList;
    }

    public Integer getMaxDim() {
        return maxDim;
    }

    public void setMaxDim(Integer maxDim) {
        this.maxDim = maxDim;
    }
}
