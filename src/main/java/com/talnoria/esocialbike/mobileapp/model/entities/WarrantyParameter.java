package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * One measured battery parameter of the warranty info, e.g. name
 * "msg_warranty_max_charge_temp", unit "C", measured 41.0 and allowed 45.0. The values are boxed,
 * so a parameter that was not measured has a null measuredValue.
 */
public class WarrantyParameter {

    private String name;
    private String unit;
    private Float measuredValue;
    private Float allowedValue;

    public Float getAllowedValue() {
        return allowedValue;
    }

    public Float getMeasuredValue() {
        return measuredValue;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }
}
