/*
 * Serializable Gson model of the user's current bike: a bike value, a bike model and an image
 * link, each mapped to the JSON key of the same name.
 */
package com.talnoria.esocialbike.mobileapp.model.dto.account.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentBike implements Serializable {

    /**
     * A fixed stream id, so serialized instances stay readable after recompiling as long as later
     * changes are compatible.
     */
    private static final long serialVersionUID = -6416856192052745578L;

    @SerializedName("bike")
    @Expose
    private String bike;

    @SerializedName("bikeModel")
    @Expose
    private String bikeModel;

    @SerializedName("imageLink")
    @Expose
    private String imageLink;

    public String getBike() {
        return bike;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public String getImageLink() {
        return imageLink;
    }

    public void setBike(String bike) {
        this.bike = bike;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    public void setImageLink(String imageLink) {
        this.imageLink = imageLink;
    }
}
