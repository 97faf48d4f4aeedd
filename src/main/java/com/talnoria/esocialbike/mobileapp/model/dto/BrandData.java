package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;

/**
 * A bike brand of a dealer network. Serializable because NetworkInfo holds a list of these and
 * the list travels in intent extras. id is a primitive int, so a missing value reads as 0.
 */
public class BrandData implements Serializable {

    private int id;
    private String brand;
    private String manufacturerImage;

    public String getBrand() {
        return brand;
    }

    public int getId() {
        return id;
    }

    public String getManufacturerImage() {
        return manufacturerImage;
    }
}
