/*
 * Describes one bike model: a brand id, a model name, an image reference and a display name.
 * NetworkInfo holds a list of these, and being Serializable keeps that list serializable.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

public class BikeModelData implements Serializable {

    /**
     * A primitive int, so it defaults to 0 when never set.
     */
    private int brandId;
    private String modelName;
    private String modelImage;
    private String displayName;

    public int getBrandId() {
        return brandId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getModelImage() {
        return modelImage;
    }

    public String getModelName() {
        return modelName;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setModelImage(String modelImage) {
        this.modelImage = modelImage;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

}
