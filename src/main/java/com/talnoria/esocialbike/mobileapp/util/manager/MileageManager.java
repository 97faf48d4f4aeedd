package com.talnoria.esocialbike.mobileapp.util.manager;

/**
 * The type Mileage manager.
 */
public class MileageManager {

    private static MileageManager instance;

    private Integer totalDistance;
    private Integer sentDistance;
    private Integer lastTotalDistance;

    /**
     * Gets the {@link MileageManager} singleton instance.
     *
     * @return the instance
     */
    public static MileageManager get() {
        if (instance == null) instance = new MileageManager();
        return instance;
    }

    /**
     * Gets the distance that was accumulated since the last
     * delta communication success.
     *
     * @return the delta meters
     */
    public Integer getDeltaDistance() {
        Integer deltaDistance = null;

        // Distance is in km; the difference times 1000 gives metres, e.g. 125 - 120 = 5 km gives
        // 5000.
        if (totalDistance != null && sentDistance != null && !totalDistance.equals(sentDistance)) {
            // Records the total being sent so success acknowledges exactly this amount.
            lastTotalDistance = totalDistance;

            deltaDistance = (lastTotalDistance - sentDistance) * 1000;
        }

        // Negative deltas return null.
        return deltaDistance != null && deltaDistance > 0 ? deltaDistance : null;
    }

    /**
     * Reports a communication success in the delta distance process.
     * */
    public void onDeltaCommunicationSuccess() {
        // Without a prior getDeltaDistance this may set sentDistance to null, and the next report
        // sets it again.
        sentDistance = lastTotalDistance;
    }

    /**
     * Reports the new total distance.
     *
     * @param totalDistance                                        - the new total distance in km
     */
    public void reportNewTotalDistance(Integer totalDistance) {
        this.totalDistance = totalDistance;

        // The first report after a reset becomes the baseline, so distance before it is never
        // sent.
        if (sentDistance == null)
            sentDistance = totalDistance;
    }

    /**
     * Resets the {@link MileageManager} instance.
     */
    public void resetInstance() {
        totalDistance = null;
        sentDistance = null;
        lastTotalDistance = null;
    }
}
