package com.talnoria.esocialbike.mobileapp.model.entities;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;

import java.util.Date;
import java.util.List;

/**
 * A class representing the entity Route.
 */
public class RouteEntity implements Comparable<RouteEntity> {

    /**
     * The two Long time fields, saveTime and time, hold milliseconds, but their setters take
     * seconds. So passing a getter's result back into the matching setter multiplies it by 1000 a
     * second time.
     */
    private Integer bikeId;
    private String bikeImage;
    private String bikeName;
    private String brandName;
    private float elevationGain;
    private float elevationLoss;
    private int eval;
    private List<LocationEntity> geodata;
    private Integer id;
    private Double km;
    private String pathImage;
    private int saveMonth;
    private Long saveTime;
    private int saveYear;
    private int severity;
    private String shareDate;
    private float speedAvg;
    private Long time;
    private String title;
    private String type;

    /**
     * Retrieves the value of the {@code bikeId} attribute.
     * @return the id of the bike
     */
    public Integer getBikeId() {
        return bikeId;
    }

    /**
     * Retrieves the value of the {@code bikeImage} attribute.
     * @return the URL of the image of the bike
     */
    public String getBikeImage() {
        return bikeImage;
    }

    /**
     * Retrieves the value of the {@code bikeName} attribute.
     * @return the name of the bike
     */
    public String getBikeName() {
        return bikeName;
    }

    /**
     * Retrieves the value of the {@code brandName} attribute.
     * @return the name of the bike brand
     */
    public String getBrandName() {
        return brandName;
    }

    /**
     * Retrieves the value of the {@code elevationGain} attribute.
     * @return the elevation gain of the route
     */
    public float getElevationGain() {
        return elevationGain;
    }

    /**
     * Retrieves the value of the {@code elevationLoss} attribute.
     * @return the elevation loss of the route
     */
    public float getElevationLoss() {
        return elevationLoss;
    }

    /**
     * Retrieves the value of the {@code eval} attribute.
     * @return the rate given to the route
     */
    public int getEval() {
        return eval;
    }

    /**
     * Retrieves the value of the {@code geodata} attribute.
     * @return the geodata list of the route
     */
    public List<LocationEntity> getGeodata() {
        return geodata;
    }

    /**
     * Retrieves the value of the {@code id} attribute.
     * @return the id of the route
     */
    public Integer getId() {
        return id;
    }

    /**
     * Retrieves the value of the {@code km} attribute.
     * @return the number of kilometres of the route
     */
    public Double getKm() {
        return km;
    }

    /**
     * Retrieves the value of the {@code pathImage} attribute.
     * @return the url of the image of this route
     */
    public String getPathImage() {
        return pathImage;
    }

    /**
     * Retrieves the value of the {@code saveMonth} attribute.
     * @return the month number of save date
     */
    public int getSaveMonth() {
        return saveMonth;
    }

    /**
     * Retrieves the value of the {@code saveTime} attribute.
     * @return the epoch of the date of the save of the route
     */
    public Long getSaveTime() {
        // Returns milliseconds, or null if setSaveTime was never called.
        return saveTime;
    }

    /**
     * Retrieves the value of the {@code saveYear} attribute.
     * @return the year of save of the route
     */
    public int getSaveYear() {
        return saveYear;
    }

    /**
     * Retrieves the value of the {@code severity} attribute.
     * @return the level of difficulty of the route
     */
    public int getSeverity() {
        return severity;
    }

    /**
     * Retrieves the value of the {@code shareDate} attribute.
     * @return the datetime of sharing of the route
     */
    public String getShareDate() {
        return shareDate;
    }

    /**
     * Retrieves the value of the {@code speedAvg} attribute.
     * @return the average speed of the route
     */
    public float getSpeedAvg() {
        // Unlike the other getters, this converts the stored speed on every call using the current
        // user's unit preference, so the same route can return different values if that preference
        // changes. It dereferences UserSingleton.get().getUser(), so a user must be set before
        // this is called.
        return (float) DistanceHelper.getSpeedInUserUnit(speedAvg, UserSingleton.get().getUser().isMetric());
    }

    /**
     * Retrieves the value of the {@code time} attribute.
     * @return the total time spent riding in milliseconds
     */
    public Long getTime() {
        // Returns milliseconds, or null if setTime was never called.
        return time;
    }

    /**
     * Retrieves the value of the {@code title} attribute.
     * @return the name of the route
     */
    public String getTitle() {
        return title;
    }

    /**
     * Retrieves the value of the {@code type} attribute.
     * @return the type of this route
     */
    public String getType() {
        return type;
    }

    /**
     * Changes the value of the {@code bikeId} attribute.
     * @param bikeId the new id of the bike
     */
    public void setBikeId(Integer bikeId) {
        this.bikeId = bikeId;
    }

    /**
     * Changes the value of the {@code bikeImage} attribute.
     * @param bikeImage the new URL of the image of the bike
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
     * Changes the value of the {@code brandName} attribute.
     * @param brandName the new name of the bike brand
     */
    public void setBrandName(String brandName) {
        this.brandName = brandName;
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
     * Changes the value of the {@code eval} attribute.
     * @param eval the new rate given to the route
     */
    public void setEval(int eval) {
        this.eval = eval;
    }

    /**
     * Changes the value of the {@code geodata} attribute.
     * @param geodata the new geodata list of the route
     */
    public void setGeodata(List<LocationEntity> geodata) {
        this.geodata = geodata;
    }

    /**
     * Changes the value of the {@code id} attribute.
     * @param id the new id of the route
     */
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * Changes the value of the {@code km} attribute.
     * @param km the new number of kilometres of the route
     */
    public void setKm(Double km) {
        this.km = km;
    }

    /**
     * Changes the value of the {@code pathImage} attribute.
     * @param pathImage the new url of the image of the route
     */
    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    /**
     * Changes the value of the {@code saveMonth} attribute.
     * @param saveMonth the new month number of the save date of the route
     */
    public void setSaveMonth(int saveMonth) {
        this.saveMonth = saveMonth;
    }

    /**
     * Changes the value of the {@code saveTime} attribute.
     * @param saveTime the new epoch of the date of the save of the route, in seconds
     */
    public void setSaveTime(Long saveTime) {
        // The argument is seconds and is stored as milliseconds, e.g. 1600000000 becomes
        // 1600000000000. Passing null throws NullPointerException when it is unboxed for the
        // multiplication.
        this.saveTime = saveTime * 1000;
    }

    /**
     * Changes the value of the {@code saveYear} attribute.
     * @param saveYear the new year of save of the route
     */
    public void setSaveYear(int saveYear) {
        this.saveYear = saveYear;
    }

    /**
     * Changes the value of the {@code severity} attribute.
     * @param severity the new level of difficulty of the route
     */
    public void setSeverity(int severity) {
        this.severity = severity;
    }

    /**
     * Changes the value of the {@code shareDate} attribute.
     * @param shareDate the new datetime of sharing of the route
     */
    public void setShareDate(String shareDate) {
        this.shareDate = shareDate;
    }

    /**
     * Changes the value of the {@code speedAvg} attribute.
     * @param speedAvg the new average speed of the route
     */
    public void setSpeedAvg(float speedAvg) {
        this.speedAvg = speedAvg;
    }

    /**
     * Changes the value of the {@code time} attribute.
     * @param time the new total time spent riding in seconds
     */
    public void setTime(Long time) {
        // Seconds in, milliseconds stored, e.g. 90 becomes 90000. A null argument throws
        // NullPointerException on unboxing.
        this.time = time * 1000;
    }

    /**
     * Changes the value of the {@code title} attribute.
     * @param title the new name of the route
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Changes the value of the {@code type} attribute.
     * @param type the new type of this route
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Sorts newest first. For save times of 2000 and 1000 ms, Date.compareTo gives 1 and the
     * negation gives -1, so the later route comes first. Date.compareTo only returns -1, 0 or 1,
     * so negating it cannot overflow. Both routes need a non-null saveTime, otherwise unboxing it
     * for new Date throws NullPointerException.
     */
    @Override
    public int compareTo(@NonNull RouteEntity routeEntity) {
        Date date1 = new Date(getSaveTime());
        Date date2 = new Date(routeEntity.getSaveTime());
        return -date1.compareTo(date2);
    }
}
