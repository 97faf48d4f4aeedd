/*
 * Carries the details of one tracked route for a bike: the bike's id and names, date, duration, a
 * path image and the array of recorded positions. Each accessor passes its field through unchanged
 * except the last-position timestamp, which is stored as epoch seconds but returned as formatted
 * text.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Entity that represents the detail route information
 */
public class AlarmRouteDetailEntity {
    private Long bikeId;
    private String bikeModel;
    private String bikeNickname;
    private String brandName;
    private String date;
    private String duration;
    /**
     * Holds epoch seconds, not milliseconds. The setter stores the raw value and only the getter
     * converts it.
     */
    private Long lastPositionTimestamp;
    private String pathImage;
    private PositionEntity[] positions;

    public Long getBikeId() {
        return bikeId;
    }

    public String getBikeModel() {
        return bikeModel;
    }

    public String getBikeNickname() {
        return bikeNickname;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getDate() {
        return date;
    }

    public String getDuration() {
        return duration;
    }

    /**
     * Multiplies seconds by 1000 for Date, then formats with the default locale and time zone. For
     * example, 86400 becomes 86,400,000 ms, shown as January 2 00:00 when the zone is UTC. A new
     * SimpleDateFormat is built on each call, so no formatter instance is shared between callers.
     */
    public String getLastPositionTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d HH:mm");
        return sdf.format(new Date(lastPositionTimestamp * 1000L));
    }

    public String getPathImage() {
        return pathImage;
    }

    public PositionEntity[] getPositions() {
        return positions;
    }

    public void setBikeId(Long bikeId) {
        this.bikeId = bikeId;
    }

    public void setBikeModel(String bikeModel) {
        this.bikeModel = bikeModel;
    }

    public void setBikeNickname(String bikeNickname) {
        this.bikeNickname = bikeNickname;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setLastPositionTimestamp(Long lastPositionTimestamp) {
        this.lastPositionTimestamp = lastPositionTimestamp;
    }

    public void setPathImage(String pathImage) {
        this.pathImage = pathImage;
    }

    public void setPositions(PositionEntity[] positions) {
        this.positions = positions;
    }
}
