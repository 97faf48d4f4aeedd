package com.talnoria.esocialbike.mobileapp.model.businesslogic;

import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * Lazily created singleton. designCapacity is 0 until set, and 0 means "not known".
 */
public class DiagnosticDataCalculatorLogic extends BaseLogic {
    private static DiagnosticDataCalculatorLogic instance;
    private float designCapacity = 0;
    private static final float DEFAULT_HEALTH_VALUE = -1;

    public static DiagnosticDataCalculatorLogic get() {
        if(instance == null)
            instance = new DiagnosticDataCalculatorLogic();

        return instance;
    }

    /** Return the battery's design capacity.
     *
     * @return the design capacity
     */
    public float getDesignCapacity() {
        return designCapacity;
    }

    /** Return the current battery's health based on the most recent design capacity calculated or on the most recent rated capacity.
     *
     * @param remainingCapacity most recent remaining capacity transmitted by the device
     * @param relativeSOC most recent relative state of charge transmitted by the device
     * @param cycles most recent information about the cycles calculated at the electronics of the device
     * @return the current battery's health, value comprized between 0 and 100. A value of {@code -1} implies that the health value has not been computed yet
     */
    public Float getHealth(float remainingCapacity, Float relativeSOC, Integer cycles) {
        // Starts at -1, so the result reads "not computed" when neither formula applies.
        Float health = DEFAULT_HEALTH_VALUE;

        // Try to calculate health with design capacity
        if (designCapacity != 0) { // If there is an available design capacity calculated, use this one
            // For example, remaining 8 with design 10 gives 80. The result is capped at 100.
            health = remainingCapacity / designCapacity * 100;
            if (health > 100)
                health = (float) 100;
        }

        // Try to calculate health with the rated capacity
        if (health.floatValue() == 0 || health.floatValue() == DEFAULT_HEALTH_VALUE) {
            Float ratedCapacity = ApplicationSingleton.getApplication().getDiagnosticDataEntity().getRatedCapacity();
            // If it is possible, calculate the health indicator using the battery cycles and the relative charge level
            if (relativeSOC != null && cycles != null && cycles != 0 && ratedCapacity != null && ratedCapacity != 0) {
                // For example, relativeSOC 0.6 over 2 cycles gives 30. With rated capacity 100
                // that is 30 × (100 / 100) = 30. Zero cycles or a zero rated capacity skip this
                // branch to avoid dividing by zero.
                Float auxChargeLevel = (float) (relativeSOC*100 / cycles);
                health = auxChargeLevel * (100 / ratedCapacity);
                if (health > 100)
                    return (float) 100;
                else
                    return health;
            }
        }

        return health;
    }

    /** Updates the design capacity used for the diagnostic data calculations.
     *
     * @param designCapacity the new design capacity
     */
    public void setDesignCapacity(final float designCapacity) {
        // Setting 0 turns the design-capacity formula off again.
        this.designCapacity = designCapacity;
    }

    /** Return the current battery's autonomy indicator.
     *
     * @param remainingCapacity remaining capacity transmitted by the device
     * @param powerConsumption min OR max OR last power consumption calculated
     * @return the current battery's autonomy indicator
     */
    public double getAutonomy(final float remainingCapacity, final double powerConsumption) {
        // Plain product, for example 10 × 2.5 = 25.0. Units follow the inputs.
        return remainingCapacity * powerConsumption;
    }
}
