package com.talnoria.esocialbike.mobileapp.services.rest.response;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Answer of getBikePassport, passed to BikePassportActivity as an intent extra. specialEquipment
 * is the owner's free text about the bike's extra equipment; it may be missing.
 */
public class BikePassportResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    private String specialEquipment;

    public String getSpecialEquipment() {
        return specialEquipment;
    }

    public void setSpecialEquipment(String specialEquipment) {
        this.specialEquipment = specialEquipment;
    }

    /**
     * Rows for BikeInfosAdapter, keyed by full string resource name. A missing special equipment
     * text gives an empty row.
     */
    public HashMap<String, String> toMap(Context context) {
        HashMap<String, String> rows = new HashMap<>();
        rows.put(context.getResources().getResourceName(R.string.bike_special_equipment),
                specialEquipment != null ? specialEquipment : "");
        return rows;
    }
}
