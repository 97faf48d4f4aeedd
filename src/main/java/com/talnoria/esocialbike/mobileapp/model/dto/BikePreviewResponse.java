/*
 * Wraps a list of BikePreview entries; the list stays null if it is never set.
 */
package com.talnoria.esocialbike.mobileapp.model.dto;

import java.util.List;

public class BikePreviewResponse {

    private List<BikePreview> bikes;

    public List<BikePreview> getBikes() {
        return bikes;
    }

    public void setBikes(List<BikePreview> bikes) {
        this.bikes = bikes;
    }
}
