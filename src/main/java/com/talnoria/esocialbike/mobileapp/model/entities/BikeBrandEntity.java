/*
 * Describes a bike brand with an id, a logo image reference and a name. The logo and name are
 * bound to JSON keys that differ from their field names.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Entity that represents a bicycle brand
 */
public class BikeBrandEntity implements Serializable {

    private int id;
    @SerializedName("manufacturerImage")
    private String imgLogo;
    @SerializedName("bikeBrand")
    private String name;

    /**
     * Leaves id at 0 and both strings null. The id constructor below sets only the id.
     */
    public BikeBrandEntity (){
        //Empty constructor
    }

    public int getId() {
        return id;
    }

    public String getImgLogo() {
        return imgLogo;
    }

    public String getName() {
        return name;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImgLogo(String imgLogo) {
        this.imgLogo = imgLogo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BikeBrandEntity(int id) {
        this.id = id;
    }
}
