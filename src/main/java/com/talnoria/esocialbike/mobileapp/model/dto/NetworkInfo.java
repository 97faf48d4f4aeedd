/*
 * Describes the network data returned with a bike lookup: its id, purchase date, bike serial,
 * whether a serial is required, and its shops, brands and bike models. FindByBTNameDto nests it,
 * and it is Serializable so it can serialize inside that object.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class NetworkInfo implements Serializable {

    private Integer networkId;
    private Date purchaseDate;
    private String bikeSerial;
    /**
     * The field keeps its is prefix, while the setter is named setBikeSerialRequired. Any mapping
     * done by field name sees isBikeSerialRequired, not bikeSerialRequired.
     */
    private boolean isBikeSerialRequired;
    /**
     * The list setters store the caller's references, so edits to those lists show through the
     * getters.
     */
    private List<String> shops;
    private List<BrandData> brands;
    private List<BikeModelData> bikeModels;

    public List<BikeModelData> getBikeModels() {
        return bikeModels;
    }

    public String getBikeSerial() {
        return bikeSerial;
    }

    public List<BrandData> getBrands() {
        return brands;
    }

    public Integer getNetworkId() {
        return networkId;
    }

    public Date getPurchaseDate() {
        return purchaseDate;
    }

    public List<String> getShops() {
        return shops;
    }

    public boolean isBikeSerialRequired() {
        return isBikeSerialRequired;
    }

    public void setBikeModels(List<BikeModelData> models) {
        this.bikeModels = models;
    }

    public void setBikeSerial(String serial) {
        this.bikeSerial = serial;
    }

    public void setBikeSerialRequired(boolean required) {
        isBikeSerialRequired = required;
    }

    public void setBrands(List<BrandData> brands) {
        this.brands = brands;
    }

    public void setNetworkId(Integer id) {
        this.networkId = id;
    }

    public void setPurchaseDate(Date date) {
        this.purchaseDate = date;
    }

    public void setShops(List<String> shops) {
        this.shops = shops;
    }
}
