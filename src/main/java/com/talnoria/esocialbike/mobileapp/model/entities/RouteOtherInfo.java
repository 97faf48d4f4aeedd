package com.talnoria.esocialbike.mobileapp.model.entities;

import java.io.Serializable;

/**
 * A class representing other information regarding a route.
 */
class RouteOtherInfo implements Serializable {
    /**
     * Filled by Gson from the "otherInfo" object, so a missing temperature reads as 0. It must
     * stay Serializable, because RouteEntityV2 is Serializable and holds an instance of it.
     */
    private String conditions;
    private float temperature;

    /**
     * Gets the weather conditions of a route.
     * @return a string representing the weather conditions of a route
     */
    public String getConditions() {
        return conditions;
    }

    /**
     * Gets the temperature of a route.
     * @return a float number representing the temperature
     */
    public float getTemperature() {
        return temperature;
    }

    /**
     * Sets the conditions of this route.
     * @param conditions a string representing the weather conditions of a route
     */
    public void setConditions(String conditions) {
        this.conditions = conditions;
    }

    /**
     * Sets the temperature of this route.
     * @param temperature a float number representing the temperature
     */
    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
