package com.talnoria.esocialbike.mobileapp.model.entities;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A class representing the entity Route version 2.
 */
public class RouteEntityV2 implements Comparable<RouteEntityV2>, Serializable, Cloneable {

    /**
     * Constant names are also the keys for the string resources used as labels.
     */
    @SuppressWarnings("WeakerAccess")
    public enum RouteTypes {
        TREKKING, ROAD, CITY, MTB;

        /**
         * Looks up a string resource named exactly like the constant, e.g. "MTB". getIdentifier
         * returns 0 when no such resource exists, and the raw constant name is then shown instead
         * of failing.
         */
        public String getLabel(Context context) {
            Resources resources = context.getResources();
            int id = resources.getIdentifier(this.name(), "string", context.getPackageName());
            if (id != 0)
                return resources.getString(id);
            else
                return this.name();
        }

        /**
         * Both halves are upper-cased, so the result equals name(), e.g. "R" + "OAD" gives "ROAD".
         */
        public String getRemoteValue() {
            return this.name().substring(0, 1).toUpperCase() + this.name().substring(1).toUpperCase();
        }

        /**
         * Matching is case-insensitive because the input is upper-cased first, so "road" finds
         * ROAD. An unknown name makes valueOf throw IllegalArgumentException, and a null routeType
         * throws NullPointerException.
         */
        public static String getLabel(Context context, String routeType) {
            return RouteTypes.valueOf(routeType.toUpperCase()).getLabel(context);
        }
    }

    private float avgSpeed;
    private String bikeBrandName;
    private String bikeId;
    private String bikeImage;
    private String bikeName;
    private float cadenceAvg;
    private float cadenceMax;
    private String date;
    private float distance;
    private float elevationGain;
    private float elevationLoss;
    private String endTime;
    private int eval;
    private String gpxLink;
    private Integer id;
    private float kCal;
    private float maxElevation;
    private float maxSpeed;
    private float mPowerAvg;
    private float mPowerMax;
    /**
     * Pins the JSON key, so renaming the field does not change which key Gson reads.
     */
    @SerializedName("otherInfo")
    private RouteOtherInfo otherInfo;
    private float paceAvg;
    private String pathImage;
    private float rPowerAvg;
    private float rPowerMax;
    private int severity;
    private float slopeAvg;
    private float slopeMax;
    private String startTime;
    private long time;
    private String title;
    private float totPowerAvg;
    private float totPowerMax;
    private String type;
    /**
     * Pins the JSON key, so renaming the field does not change which key Gson reads.
     */
    @SerializedName("weather")
    private RouteDetailsWeather weather;
    /**
     * Holds seconds exactly as received or set. Only getSaveTime converts to milliseconds.
     */
    private long saveTime;

    /**
     * Creates a new route from JSON.
     *
     * @param json a string in JSON format representing one route
     * @return a new {@link RouteEntityV2} with the right values
     * @throws JsonSyntaxException thrown if the JSON cannot be parsed into a route
     */
    public static RouteEntityV2 fromJson(String json) throws JsonSyntaxException {
        // Gson matches JSON keys to field names. Keys absent from the input leave numeric fields
        // at 0 and object or string fields at null.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, RouteEntityV2.class);
    }

    /**
     * A shallow copy: otherInfo and weather are shared between the original and the clone, so
     * changing them through one is visible through the other. Implementing Cloneable is what keeps
     * super.clone() from throwing.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Retrieves the value of the {@code avgSpeed} attribute.
     * @return the average speed of the route as a float in km/h
     */
    public float getAvgSpeed() {
        return avgSpeed;
    }

    /**
     * Retrieves the value of the {@code avgSpeed} attribute, but this time with the metric
     * converted to what the user preferred
     *
     * @return the average speed of the route as a float in mp/h or km/h, based on the user's
     * preference
     */
    public float getAvgSpeedInUnit() {
        // Converted on every call from the user's current preference. A user must be set in
        // UserSingleton.
        return (float) DistanceHelper.getSpeedInUserUnit(avgSpeed,
                UserSingleton.get().getUser().isMetric());
    }

    /**
     * Retrieves the value of the {@code bikeBrandName} attribute.
     * @return the brand name of the bike as a string
     */
    public String getBikeBrandName() {
        return bikeBrandName;
    }

    /**
     * Retrieves and concatenates the brand name and the full name of the bike associated with this
     * route.
     *
     * @return the full name of the bike as a string
     */
    public String getBikeFullName() {
        // A null brand counts as empty. Brand "A" with name "B" gives "A B", a null brand with
        // name "B" gives " B" with a leading space, and both null give "".
        String brandName = bikeBrandName;
        if (brandName == null) {
            brandName = "";
        }
        if (bikeName != null) {
            return new StringBuilder()
                    .append(brandName)
                    .append(" ")
                    .append(bikeName)
                    .toString();
        }
        return brandName;
    }

    /**
     * Retrieves the value of the {@code bikeId} attribute.
     * @return the id of the bike as a string
     */
    public String getBikeId() {
        return bikeId;
    }

    /**
     * Retrieves the value of the {@code bikeImage} attribute.
     * @return the URL of the bike's image as a string
     */
    public String getBikeImage() {
        return bikeImage;
    }

    /**
     * Retrieves the value of the {@code bikeName} attribute.
     * @return the name of the bike as a string
     */
    public String getBikeName() {
        return bikeName;
    }

    /**
     * Retrieves the value of the {@code cadenceAvg} attribute.
     * @return the average cadence of the route as a float in rpm
     */
    public float getCadenceAvg() {
        return cadenceAvg;
    }

    /**
     * Retrieves the value of the {@code cadenceMax} attribute.
     * @return the max. cadence of the route as a float in rpm
     */
    public float getCadenceMax() {
        return cadenceMax;
    }

    /**
     * Retrieves the value of the {@code date} attribute.
     * @return the date associated with this route as a string
     */
    public String getDate() {
        return date;
    }

    /**
     * Retrieves the value of the {@code distance} attribute.
     * @return the distance of the route in meters
     */
    public float getDistance() {
        return distance;
    }

    /**
     * Retrieves the distance of the route, but converted to kilometers, and excludes the
     * unimportant digits after the thousand place.
     *
     * @return the distance of the route, in km
     */
    public float getDistanceKm() {
        // distance / 1000 is float division, then rounded to three decimals, i.e. whole meters.
        // For example, 12345.6 m gives 12.3456, scaled to 12345.6, rint gives 12346, and the
        // result is 12.346. rint rounds exact halves to even.
        double km = distance / 1000;
        return Double.valueOf(Math.rint(km * (Math.pow(10, 3))) / Math.pow(10, 3)).floatValue();
    }

    /**
     * Retrieves the value of the {@code elevationGain} attribute.
     * @return the elevation gain associated with the route, in kilometers
     */
    public float getElevationGain() {
        return elevationGain;
    }

    /**
     * Retrieves the value of the {@code getElevationGain()} attribute, but this time with the metric
     * converted to what the user preferred
     *
     * @return the elevation gain of the route as a float in feet or meters, based on the
     * user's preference
     */
    public float getElevationGainInUnit() {
        // The stored value is scaled by 1000 before conversion, e.g. 0.25 becomes 250.
        return DistanceHelper.getDistanceUserRelatedVal(
                elevationGain * 1000,
                UserSingleton.get().getUser().isMetric()
        );
    }

    /**
     * Retrieves the value of the {@code elevationLoss} attribute.
     * @return the elevation loss associated with the route, in kilometers
     */
    public float getElevationLoss() {
        return elevationLoss;
    }

    /**
     * Retrieves the value of the {@code getElevationLoss()} attribute, but this time with the metric
     * converted to what the user preferred
     *
     * @return the elevation loss of the route as a float in feet or meters, based on the
     * user's preference
     */
    public float getElevationLossInUnit() {
        // Same scaling as the elevation gain: the stored value is multiplied by 1000 before the
        // user-unit conversion.
        return DistanceHelper.getDistanceUserRelatedVal(
                elevationLoss * 1000,
                UserSingleton.get().getUser().isMetric()
        );
    }

    /**
     * Retrieves the value of the {@code endTime} attribute.
     * @return the time the user stopped the routing as a string
     */
    public String getEndTime() {
        return endTime;
    }

    /**
     * Retrieves the value of the {@code eval} attribute.
     * @return an evaluation of the route
     */
    public int getEval() {
        return eval;
    }

    /**
     * Retrieves the value of the {@code gpxLink} attribute.
     * @return the URL of the route's GPX file as a string
     */
    public String getGpxLink() {
        return gpxLink;
    }

    /**
     * Geodata is not kept in this version of the route.
     * @return always {@code null}
     */
    public List<LocationEntity> getGeodata() {
        return null;
    }

    /**
     * Retrieves the value of the {@code id} attribute.
     * @return the id associated with the route as a integer
     */
    public Integer getId() {
        return id;
    }

    /**
     * Retrieves the value of the {@code maxElevation} attribute.
     * @return the max. elevation of the route as a float in kilometres
     */
    public float getMaxElevation() {
        return maxElevation;
    }

    /**
     * Retrieves the value of the {@code maxElevation} attribute, but this time with the metric
     * converted to what the user preferred
     *
     * @return the max. elevation of the route as a float in feet or meters, based on the
     * user's preference
     */
    public float getMaxElevationInUnit() {
        // Multiplied by 1000 before conversion, e.g. 1.2 becomes 1200.
        return DistanceHelper.getDistanceUserRelatedVal(
                maxElevation * 1000,
                UserSingleton.get().getUser().isMetric()
        );
    }

    /**
     * Retrieves the value of the {@code maxSpeed} attribute.
     * @return the max. recorded speed of the bike during the route as a float in km/h
     */
    public float getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * Retrieves the value of the {@code maxSpeed} attribute, but this time with the metric
     * converted to what the user preferred
     *
     * @return the max. speed of the route as a float in mp/h or km/h, based on the
     * user's preference
     */
    public float getMaxSpeedInUnit() {
        // Converted on every call from the user's current preference, so a user must be set.
        return (float) DistanceHelper.getSpeedInUserUnit(maxSpeed,
                UserSingleton.get().getUser().isMetric());
    }

    /**
     * Retrieves the value of the {@code otherInfo} attribute.
     * @return other information regarding the route as a {@link RouteOtherInfo} object
     */
    public RouteOtherInfo getOtherInfo() {
        return otherInfo;
    }

    /**
     * Retrieves the value of the {@code paceAvg} attribute.
     * @return the average pace of the route as a float
     */
    public float getPaceAvg() {
        return paceAvg;
    }

    /**
     * Retrieves the value of the {@code pathImage} attribute.
     * @return the URL of the route's image as a string
     */
    public String getPathImage() {
        return pathImage;
    }

    /**
     * Retrieves the value of the {@code saveTime} attribute.
     * @return the time when the route was saved as a long in milliseconds
     */
    public long getSaveTime() {
        // The field holds seconds, e.g. 1600000000 becomes 1600000000000 ms. setSaveTime stores
        // its argument unscaled, so passing this result back to it multiplies by 1000 again.
        return saveTime*1000;
    }

    /**
     * Retrieves the value of the {@code severity} attribute.
     * @return the difficulty of the route as a integer
     */
    public int getSeverity() {
        return severity;
    }

    /**
     * Retrieves the value of the {@code slopeAvg} attribute.
     * @return the average slope of the route
     */
    public float getSlopeAvg() {
        return slopeAvg;
    }

    /**
     * Retrieves the value of the {@code slopeMax} attribute.
     * @return the max. slope of the route
     */
    public float getSlopeMax() {
        return slopeMax;
    }

    /**
     * Retrieves the value of the {@code startTime} attribute.
     * @return the time when the user started the trip as a string
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * Retrieves the value of the {@code time} attribute.
     * @return the moving time of the route as a long
     */
    public long getTime() {
        return time;
    }

    /**
     * Retrieves the value of the {@code title} attribute.
     * @return the title of the route as a string
     */
    public String getTitle() {
        return title;
    }

    /**
     * Retrieves the value of the {@code totPowerAvg} attribute.
     * @return the total avg. power during the route as a float
     */
    public float getTotPowerAvg() {
        return totPowerAvg;
    }

    /**
     * Retrieves the value of the {@code totPowerMax} attribute.
     * @return the total max. power during the route as a float
     */
    public float getTotPowerMax() {
        return totPowerMax;
    }

    /**
     * Retrieves the value of the {@code type} attribute.
     * @return the type of the route as a string
     */
    public String getType() {
        return type;
    }

    /**
     * Retrieves the value of the {@code weather} attribute.
     * @return the weather details of the route as a {@link RouteDetailsWeather} object
     */
    public RouteDetailsWeather getWeather() {
        return weather;
    }

    /**
     * Retrieves the value of the {@code kCal} attribute, which represents an estimate of how
     * many kcal the user has spent during this route.
     *
     * @return the number of kcal spent during the route
     */
    public float getkCal() {
        return kCal;
    }

    /**
     * Retrieves the value of the {@code mPowerAvg} attribute, which represents an estimate of how the
     * average power of the motor wheel spent during this route.
     *
     * @return the avg. power of the motor wheel spent during the route
     */
    public float getmPowerAvg() {
        return mPowerAvg;
    }

    /**
     * Retrieves the value of the {@code mPowerMax} attribute, which represents an estimate of how the
     * max. power of the motor wheel spent during this route.
     *
     * @return the max. power of the motor wheel spent during the route
     */
    public float getmPowerMax() {
        return mPowerMax;
    }

    /**
     * Retrieves the value of the {@code rPowerAvg} attribute, which represents an estimate of how the
     * average power of the bike spent during this route.
     *
     * @return the avg. power of the bike spent during the route
     */
    public float getrPowerAvg() {
        return rPowerAvg;
    }

    /**
     * Retrieves the value of the {@code rPowerMax} attribute, which represents an estimate of how the
     * max. power of the bike spent during this route.
     *
     * @return the max. power of the bike spent during the route
     */
    public float getrPowerMax() {
        return rPowerMax;
    }

    /**
     * Changes the value of the {@code avgSpeed} attribute.
     * @param avgSpeed the new average speed
     */
    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    /**
     * Changes the value of the {@code bikeBrandName} attribute.
     * @param bikeBrandName the new brand name of the bike
     */
    public void setBikeBrandName(String bikeBrandName) {
        this.bikeBrandName = bikeBrandName;
    }

    /**
     * Changes the value of the {@code bikeId} attribute.
     * @param bikeId the new bike id
     */
    public void setBikeId(String bikeId) {
        this.bikeId = bikeId;
    }

    /**
     * Changes the value of the {@code bikeImage} attribute.
     * @param bikeImage the new URL for the bike's image
     */
    public void setBikeImage(String bikeImage) {
        this.bikeImage = bikeImage;
    }

    /**
     * Changes the value of the {@code bikeName} attribute.
     * @param bikeName the new name of the bike
     */
    public void setBikeName(String bikeName) {
        this.bikeName = bikeName;
    }

    /**
     * Changes the value of the {@code cadenceAvg} attribute.
     * @param cadenceAvg the new average cadence of the route
     */
    public void setCadenceAvg(float cadenceAvg) {
        this.cadenceAvg = cadenceAvg;
    }

    /**
     * Changes the value of the {@code cadenceMax} attribute.
     * @param cadenceMax the new max. cadence of the route
     */
    public void setCadenceMax(float cadenceMax) {
        this.cadenceMax = cadenceMax;
    }

    /**
     * Changes the value of the {@code date} attribute.
     * @param date the new date of the route
     */
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Changes the value of the {@code distance} attribute.
     * @param distance the distance of the route in meters
     */
    public void setDistance(float distance) {
        this.distance = distance;
    }

    /**
     * Changes the value of the {@code elevationGain} attribute.
     * @param elevationGain the new elevation gain of the route
     */
    public void setElevationGain(float elevationGain) {
        this.elevationGain = elevationGain;
    }

    /**
     * Changes the value of the {@code elevationLoss} attribute.
     * @param elevationLoss the new elevation loss of the route
     */
    public void setElevationLoss(float elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    /**
     * Changes the value of the {@code endTime} attribute.
     * @param endTime the new end time of the route
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Changes the value of the {@code eval} attribute.
     * @param eval the new rating of the route
     */
    public void setEval(int eval) {
        this.eval = eval;
    }

    /**
     * Changes the value of the {@code gpxLink} attribute.
     * @param gpxLink the URL of the GPX file associated with the route
     */
    public void setGpxLink(String gpxLink) {
        this.gpxLink = gpxLink;
    }

    /**
     * Changes the value of the {@code id} attribute.
     * @param id the new id of the route
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Changes the value of the {@code maxElevation} attribute.
     * @param maxElevation the new max. elevation
     */
    public void setMaxElevation(float maxElevation) {
        this.maxElevation = maxElevation;
    }

    /**
     * Changes the value of the {@code maxSpeed} attribute.
     * @param maxSpeed the new max. speed
     */
    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    /**
     * Changes the value of the {@code otherInfo} attribute.
     * @param otherInfo other info regarding the route
     */
    public void setOtherInfo(RouteOtherInfo otherInfo) {
        this.otherInfo = otherInfo;
    }

    /**
     * Changes the value of the {@code paceAvg} attribute.
     * @param paceAvg the new average pace of the route
     */
    public void setPaceAvg(float paceAvg) {
        this.paceAvg = paceAvg;
    }

    /**
     * Changes the value of the {@code pathImage} attribute.
     * @param pathImage the URL of the image of the route
     */
    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    /**
     * Changes the value of the {@code saveTime} attribute.
     * @param saveTime the new save time of the route
     */
    public void setSaveTime(long saveTime) {
        // Expects seconds, because getSaveTime multiplies by 1000.
        this.saveTime = saveTime;
    }

    /**
     * Changes the value of the {@code severity} attribute.
     * @param severity the new difficulty
     */
    public void setSeverity(int severity) {
        this.severity = severity;
    }

    /**
     * Changes the value of the {@code slopeAvg} attribute.
     * @param slopeAvg the new average slope
     */
    public void setSlopeAvg(float slopeAvg) {
        this.slopeAvg = slopeAvg;
    }

    /**
     * Changes the value of the {@code slopeMax} attribute.
     * @param slopeMax the new max. slope
     */
    public void setSlopeMax(float slopeMax) {
        this.slopeMax = slopeMax;
    }

    /**
     * Changes the value of the {@code startTime} attribute.
     * @param startTime the new start time of the route
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * Changes the value of the {@code time} attribute.
     * @param time the new moving time of the route
     */
    public void setTime(long time) {
        this.time = time;
    }

    /**
     * Changes the value of the {@code title} attribute.
     * @param title the new title of the route
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Changes the value of the {@code totPowerAvg} attribute.
     * @param totPowerAvg the new avg. total power
     */
    public void setTotPowerAvg(float totPowerAvg) {
        this.totPowerAvg = totPowerAvg;
    }

    /**
     * Changes the value of the {@code totPowerMax} attribute.
     * @param totPowerMax the new max. total power
     */
    public void setTotPowerMax(float totPowerMax) {
        this.totPowerMax = totPowerMax;
    }

    /**
     * Changes the value of the {@code type} attribute.
     * @param type the new type of route
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Changes the value of the {@code weather} attribute.
     * @param weather the new weather details for the route
     */
    public void setWeather(RouteDetailsWeather weather) {
        this.weather = weather;
    }

    /**
     * Changes the value of the {@code kCal} attribute.
     * @param kCal the new kcal spent
     */
    public void setkCal(float kCal) {
        this.kCal = kCal;
    }

    /**
     * Changes the value of the {@code mPowerAvg} attribute.
     * @param mPowerAvg the new avg. power
     */
    public void setmPowerAvg(float mPowerAvg) {
        this.mPowerAvg = mPowerAvg;
    }

    /**
     * Changes the value of the {@code mPowerMax} attribute.
     * @param mPowerMax the new max. power
     */
    public void setmPowerMax(float mPowerMax) {
        this.mPowerMax = mPowerMax;
    }

    /**
     * Changes the value of the {@code rPowerAvg} attribute.
     * @param rPowerAvg the new average power of the bike
     */
    public void setrPowerAvg(float rPowerAvg) {
        this.rPowerAvg = rPowerAvg;
    }

    /**
     * Changes the value of the {@code rPowerMax} attribute.
     * @param rPowerMax the new max. power of the bike
     */
    public void setrPowerMax(float rPowerMax) {
        this.rPowerMax = rPowerMax;
    }

    /**
     * Does not order routes: every route is considered equal.
     * @param routeEntityV2 the route to compare with
     * @return 0
     */
    @Override
    public int compareTo(@NonNull RouteEntityV2 routeEntityV2) {
        // A stable sort such as Collections.sort therefore leaves a list of these routes in its
        // original order.
        return 0;
    }
}
