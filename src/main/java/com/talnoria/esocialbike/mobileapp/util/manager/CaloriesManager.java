package com.talnoria.esocialbike.mobileapp.util.manager;

import app.text.AppHelpers;

import android.location.Location;
import android.os.Build;

import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.skobbler.ngx.positioner.SKPosition;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Calories manager.
 */
public class CaloriesManager {

    private static CaloriesManager instance;

    /**
     * Kilocalories accumulated and not yet acknowledged, persisted per user under DELTA_KCAL_ plus
     * the user id.
     */
    private Float deltaKcal;
    /**
     * Snapshot handed out by getDeltakCal; subtracted on success so kcal added in between is kept.
     */
    private Float pendingDeltaKcal;

    private double lastCyclistPower;
    private double lastMotorPower;
    private double speed;

    private List<Double> speedSamples = new ArrayList<>();

    private Location lastLocation;
    private Location startLocation;

    private Long elapsedMillis = 0L;
    private Long lastUpdateTime;

    private List<CaloriesManagerListener> listeners = new ArrayList<>();

    private double extraValue;
    private float extraFactor;
    private double totalPower;

    /**
     * Returns 0 for an empty list.
     */
    private double average(List<Double> values) {
        Double average = 0.0D;
        if(!values.isEmpty()) {
            for (Double item : values) {
                average += item;
            }
            return average / values.size();
        }
        return average;
    }
    private void accumulateCalories(double power) {
        // Negative power is not counted and discards the pending elapsed time.
        if (power < 0) {
            elapsedMillis = 0L;
            return;
        }

        // With no measured time and at most one sample, a default 12 s interval is assumed.
        if (elapsedMillis == 0 && speedSamples.size() <= 1)
            elapsedMillis = 12000L;
        // Watts times whole seconds (long division drops the remainder) over 4186 J/kcal, e.g. 150
        // W for 12000 ms: 150*12/4186 ≈ 0.43 kcal.
        float paidWork = (float) ((power * (elapsedMillis/1000))/4186);
        deltaKcal += paidWork;

        if (deltaKcal != Double.NaN){
            SharedPreferenceManager.get().save(AppHelpers.newStringBuilderFromString("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), deltaKcal);
        }

        // Interval and samples restart so the next accumulation covers only new data.
        elapsedMillis = 0L;
        speedSamples.clear();

        // Listeners receive this step's kcal and the running unacknowledged total.
        for (CaloriesManagerListener listener : listeners) {
            listener.onCaloriesUpdate(paidWork, deltaKcal.doubleValue());
        }
    }

    private double computePowerFactor() {
        // speed is stored in m/s; the fit below takes km/h, e.g. 5 m/s becomes 18 km/h.
        double speedKmh = speed * 3.6;
        double result = 0;

        // Piecewise fit in km/h, scaled by 0.01 at the end. Zero or negative speed gives 0; 26.5
        // km/h or more gives 0.05. E.g. 10 km/h: 85.41 - 29.63 - 8.20 = 47.58, returned as 0.476.
        if (speedKmh > 0 && speedKmh <= 5) {
            result = 7.0023 * speedKmh + (-0.3243 * Math.pow(speedKmh, 2)) + 0.0587;
        } else if (speedKmh > 5 && speedKmh <= 11) {
            result = 8.5407 * speedKmh + (-0.2963 * Math.pow(speedKmh, 2)) - 8.1963;
        } else if (speedKmh > 11 && speedKmh <= 17.5) {
            result = 6.1715 * speedKmh + (-0.0869 * Math.pow(speedKmh, 2)) - 7.4043;
        } else if (speedKmh > 17.5 && speedKmh < 26.5) {
            result = (-0.00690795 * Math.pow(speedKmh, 5)) + (0.685295 * Math.pow(speedKmh, 4)) - (27.1777 * Math.pow(speedKmh, 3))
                    + (538.416 * Math.pow(speedKmh, 2)) - (5324.31 * speedKmh) + 21080.3;
        } else if (speedKmh >= 26.5) {
            result = 5;
        }

        return result * 0.01;
    }

    private CaloriesManager() {
        // Without a loaded user deltaKcal stays null until resetInstance.
        if (UserSingleton.get().getUser() != null) {
            deltaKcal = SharedPreferenceManager.get().getFloat(AppHelpers.newStringBuilderFromString("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), 0.0f);
        }
    }
    /**
     * locationUpdate true means speed is already m/s; false means km/h, divided by 3.6. The speed
     * is stored even when no bike is connected.
     */
    private void onSpeedUpdate(boolean locationUpdate, double speed, Location location) {
        if (!locationUpdate) {
            this.speed = locationUpdate ? speed : speed / 3.6;

            if (!BTConnectionManager.isBikeConnected()) {
                return;
            }

            // Location speed under 0.56 m/s (about 2 km/h), or a km/h value of zero or less,
            // counts as stopped: time so far is added and the clock is paused by setting
            // lastUpdateTime to 0.
            if (locationUpdate && speed < 0.56f || !locationUpdate && speed <= 0) {

                if (lastUpdateTime != null && lastUpdateTime != 0) {
                    elapsedMillis = elapsedMillis + (System.currentTimeMillis() - lastUpdateTime);
                    lastUpdateTime = 0L;
                }

                return;
            }
        } else {
            this.speed = locationUpdate ? speed : speed / 3.6;

            if (!BTConnectionManager.isBikeConnected()){
                return;
            }

            if (locationUpdate && speed < 0.56f || !locationUpdate && speed <= 0) {

                if (lastUpdateTime != null && lastUpdateTime != 0) {
                    elapsedMillis = elapsedMillis + (System.currentTimeMillis() - lastUpdateTime);
                    lastUpdateTime = 0L;
                }

                return;
            }
        }

        long currentTime = System.currentTimeMillis();

        // A null or 0 lastUpdateTime marks a paused clock, so the first moving update after a stop
        // only restarts timing.
        if (lastUpdateTime != null && lastUpdateTime != 0)
            elapsedMillis += (currentTime - lastUpdateTime);


        lastUpdateTime = currentTime;

        speedSamples.add(this.speed);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (location != null && location.getVerticalAccuracyMeters() > 25.f)) {
            lastLocation = location;

            // startLocation is set once, from the first location kept after a reset.
            if (startLocation == null)
                startLocation = location;
        }

    }

    /**
     * Gets the {@link CaloriesManager} singleton instance.
     *
     * @return the instance
     */
    public static CaloriesManager get() {
        if (instance == null)
            instance = new CaloriesManager();
        return instance;
    }

    /**
     * Gets the calories that were accumulated from the last delta calories communication.
     *
     * @return the delta kilocalories
     */
    public Float getDeltakCal() {
        // Snapshots the total before returning it so onDeltaCommunicationSuccess subtracts exactly
        // what was handed out; zero or negative totals return null.
        if (deltaKcal != null) {
            pendingDeltaKcal = deltaKcal;
        }

        return deltaKcal != null && deltaKcal > 0 ? deltaKcal : null;
    }

    /**
     * Gets the power generated by the cyclist on the last pedaling.
     *
     * @return the last cyclist power
     */
    public double getLastCyclistPower() {
        return lastCyclistPower;
    }

    /**
     * Gets the power generated by the motor on the last pedaling.
     *
     * @return the last motor power
     */
    public double getLastMotorPower() {
        return lastMotorPower;
    }

    /**
     * Reports a communication success in the delta calories process.
     * */
    public void onDeltaCommunicationSuccess() {
        // Without a prior getDeltakCal there is nothing to subtract.
        if (pendingDeltaKcal != null) {
            deltaKcal -= pendingDeltaKcal;
            SharedPreferenceManager.get().save(AppHelpers.newStringBuilderFromString("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), deltaKcal);
        }
    }

    /**
     * Register to receive {@link CaloriesManagerListener} callbacks.
     *
     * @param listener - the listener
     */
    public void registerListener(CaloriesManagerListener listener) {

        if (listeners == null) {return;}

        listeners.add(listener);

        // Every registered listener, not only the new one, receives the current values.
        for (CaloriesManagerListener listener0 : listeners) {
            listener0.onUpdateCaloriesData(lastMotorPower, totalPower, lastCyclistPower, average(speedSamples), extraValue, extraFactor);
        }
    }

    /**
     * Reports a location update.
     *
     * @param inTunnel whether the speed is already expressed in m/s
     * @param pos the last received {@link SKPosition}
     */
    public void reportNewLocation(boolean inTunnel, SKPosition pos) {
        // Wraps the SKPosition in a Location so both overloads share onSpeedUpdate.
        Location location = new Location("mock");


        location.setSpeed(((float) pos.getSpeed()));
        location.setLatitude(pos.getCoordinate().getLatitude());
        location.setLongitude(pos.getCoordinate().getLongitude());
        location.setAltitude(pos.getAltitude());

        // setVerticalAccuracyMeters exists only from API 26 (O).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            location.setVerticalAccuracyMeters((float) pos.getVerticalAccuracy());
        }

        // inTunnel is passed as locationUpdate: true treats the speed as m/s, false as km/h.
        onSpeedUpdate(inTunnel, pos.getSpeed(), location);
    }

    /**
     * Reports a location update.
     *
     * @param inTunnel whether the speed is already expressed in m/s
     * @param location the last received {@link Location}
     */
    public void reportNewLocation(boolean inTunnel, Location location) {
        onSpeedUpdate(inTunnel, location.getSpeed(), location);
    }

    /**
     * Reports a non torque record.
     *
     * @param cyclistPower               the cyclist power at the current time
     * @param instantaneousSpeed         the current instantaneous speed
     * @param power                      the power to report
     * @param maxPower                   the max power recorded
     */
    public void reportNewNonTorqueValues(double cyclistPower, double instantaneousSpeed, double power, float maxPower) {
        // Needs a user weight and a positive stored speed; otherwise listeners get zero powers.
        if (UserSingleton.get().getUser().getWeight() != null && speed > 0) {
            double pedaling_factor = computePowerFactor();
            lastMotorPower = cyclistPower * Math.abs(instantaneousSpeed) * pedaling_factor;
            // rider weight plus 30 kg, scaled by gravity and a 1% slope factor
            double weightForce = (UserSingleton.get().getUser().getWeight() + 30.0) * 9.80665d * 0.01d;
            double averageSpeed = average(speedSamples);

            // Estimated power (slope force + 0.3·v²)·v / 0.8 with v in m/s. E.g. 70 kg at 5 m/s:
            // (9.81 + 7.5) × 5 / 0.8 ≈ 108 W.
            totalPower = (weightForce + Math.pow(averageSpeed, 2.0) * 0.3) * averageSpeed / 0.8;
            // Cyclist share is what the motor estimate does not cover; a negative result is
            // discarded by accumulateCalories.
            lastCyclistPower = totalPower - lastMotorPower;

            extraValue = power;
            extraFactor = maxPower;

            accumulateCalories(lastCyclistPower);

            for (CaloriesManagerListener listener : listeners) {
                listener.onUpdateCaloriesData(lastMotorPower, totalPower, lastCyclistPower, averageSpeed, power, maxPower);
            }
        } else {
            for (CaloriesManagerListener listener : listeners) {
                listener.onUpdateCaloriesData(0, 0, 0, average(speedSamples), power, maxPower);
            }
        }
    }

    /**
     * Reports the current speed.
     *
     * @param speed the speed to report in km/h
     */
    public void reportNewSpeed(double speed) {
        onSpeedUpdate(false, speed, null);
    }

    /**
     * Reports a torque record.
     *
     * @param cyclistPower               the cyclist power at the current time
     * @param instantaneousSpeed         the instantaneous speed
     * @param instantaneousCadence       the instantaneous cadence
     * @param power                      the power to report
     */
    public void reportNewTorqueValues(double cyclistPower, double instantaneousSpeed, double instantaneousCadence, double power, double torque, float maxTorque) {
        // Uses the stored speed from onSpeedUpdate, not instantaneousSpeed, to decide whether the
        // rider is moving.
        if (speed > 0) {
            double pedaling_factor = computePowerFactor();
            // E.g. power 2500 and cadence 60 give 1500.
            lastCyclistPower = power / 100.0D * instantaneousCadence;
            lastMotorPower = cyclistPower * Math.abs(instantaneousSpeed) * pedaling_factor;

            double averageSpeed = average(speedSamples);

            accumulateCalories(lastCyclistPower);

            totalPower = lastMotorPower + lastCyclistPower;

            extraValue = torque;
            extraFactor = maxTorque;

            for (CaloriesManagerListener listener : listeners) {
                // Cadence is reported on every torque record, moving or not.
                listener.onRPMUpdate(instantaneousCadence);
                listener.onUpdateCaloriesData(lastMotorPower, totalPower, lastCyclistPower, averageSpeed, torque, maxTorque);
            }
        } else {
            for (CaloriesManagerListener listener : listeners) {
                listener.onRPMUpdate(instantaneousCadence);
                listener.onUpdateCaloriesData(0, 0, 0, average(speedSamples), torque, maxTorque);
            }
        }
    }

    /**
     * Resets the {@link CaloriesManager} instance.
     */
    public void resetInstance() {
        // Drops any unacknowledged snapshot and reloads the persisted total; a user must be
        // loaded.
        pendingDeltaKcal = null;

        elapsedMillis = 0L;
        lastUpdateTime = null;

        deltaKcal = SharedPreferenceManager.get().getFloat(AppHelpers.newStringBuilderFromString("DELTA_KCAL_").append(UserSingleton.get().getUser().getUserId()).toString(), 0.0f);

        speedSamples = new ArrayList<>();

        startLocation = null;
        lastLocation = null;
    }

    /**
     * Sets the last power generated by the cyclist.
     *
     * @param cyclistPower the last cyclist power to set
     */
    public void setLastCyclistPower(double cyclistPower) {
        lastCyclistPower = cyclistPower;
    }

    /**
     * Sets the last power generated by the motor.
     *
     * @param motorPower the last motor power to set
     */
    public void setLastMotorPower(double motorPower) {
        lastMotorPower = motorPower;
    }

    /**
     * Unregisters {@link CaloriesManagerListener} callbacks.
     *
     * @param listener the listener to be unregistered
     */
    public void unregisterListener(CaloriesManagerListener listener) {

        if (listeners == null) {return;}

        listeners.remove(listener);
    }

    /**
     * onCaloriesUpdate receives the step's kcal and the running total.
     */
    public interface CaloriesManagerListener {

        void onCaloriesUpdate(double delta, Double total);
        void onRPMUpdate(double rpm);
        void onUpdateCaloriesData(double motorPower, double humanPower, double cyclistPower, double speed, double addData, float maxAddData);
    }
}
