package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * A class representing CO₂ as savedco2 entity.
 */
public class SavedCO2Entity {

    /**
     * Calculates the amount of CO<sub>2</sub> saved during a trip.
     *
     * @param route Represents the distance of a trip.
     * @return the given value divided by 120, truncated to an integer
     */
    public static int saveCo2(double route) {
        // The cast truncates toward zero, e.g. 250 gives 2, 119 gives 0, and -239 gives -1.
        return (int) (route / 120);
    }

    /**
     * Private constructor to prevent this class to be instantiated.
     */
    private SavedCO2Entity() {}
}
