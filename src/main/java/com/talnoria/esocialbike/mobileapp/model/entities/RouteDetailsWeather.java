/*
 * Holds three route figures as a package-private Serializable bean.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape; changing fields or
 * members makes older serialized copies fail to load.
 */
class RouteDetailsWeather implements Serializable
{
    private int SOCUsed;

    private float fuelSaved;

    private float CO2;

    public float getCO2() {
        return CO2;
    }

    public float getFuelSaved() {
        return fuelSaved;
    }

    public int getSOCUsed() {
        return SOCUsed;
    }

    public void setCO2(float CO2) {
        this.CO2 = CO2;
    }

    public void setFuelSaved(float fuelSaved) {
        this.fuelSaved = fuelSaved;
    }

    public void setSOCUsed(int SOCUsed) {
        this.SOCUsed = SOCUsed;
    }
}
