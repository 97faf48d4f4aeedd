package com.talnoria.esocialbike.mobileapp.util.manager;

/**
 * The type Ride time manager.
 */
public class RideTimeManager {

    private static RideTimeManager instance;

    /**
     * Accumulated riding time in milliseconds.
     */
    private Long totalDuration = 0L;
    private Long lastStartTime;
    private Long sentDuration;

    /**
     * Gets the {@link RideTimeManager} singleton instance.
     *
     * @return the instance
     */
    public static RideTimeManager get() {
        if (instance == null) instance = new RideTimeManager();
        return instance;
    }

    /**
     * Gets the duration that was accumulated since the last
     * delta communication success.
     *
     * @return the delta duration in seconds
     */
    public Long getDeltaDuration() {
        // The whole seconds reported are marked as sent; success subtracts them, keeping the
        // remaining fraction and time gained in between.
        sentDuration = totalDuration / 1000 * 1000;

        // Milliseconds to whole seconds, e.g. 90500 gives 90; null when nothing has accumulated.
        return totalDuration > 0L ? sentDuration / 1000 : null;
    }

    /**
     * Reports a communication success in the delta duration process.
     * */
    public void onDeltaCommunicationSuccess() {
        if (sentDuration != null) totalDuration -= sentDuration;
    }

    /**
     * Reports a speed update.
     *
     * @param useKmh whether the speed unit is km/h
     * @param speed the speed value to report
     */
    public void reportNewSpeed(boolean useKmh, double speed) {
        // Counts as stopped when useKmh is set and speed is under 0.56, or otherwise at zero or
        // less. Time since lastStartTime is added and the clock is paused with 0.
        if (useKmh && speed < 0.56f || !useKmh && speed <= 0) {

            if (lastStartTime != null && lastStartTime != 0) {
                totalDuration += (System.currentTimeMillis() - lastStartTime);
                lastStartTime = 0L;
            }

            return;
        }

        // While moving, each update adds the time since the previous one and restarts the interval
        // at now.
        if (lastStartTime != null && lastStartTime != 0) {
            long currentTime = System.currentTimeMillis();
            totalDuration += (currentTime - lastStartTime);
            lastStartTime = currentTime;
        } else {
            lastStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Resets the {@link RideTimeManager} instance.
     */
    public void resetInstance() {
        totalDuration = 0L;
        lastStartTime = null;
        sentDuration = null;
    }
}
