/*
 * Groups the tracks recorded in one year. The year is kept as a string, and the track array is
 * stored and returned as given, without copying.
 */
package com.talnoria.esocialbike.mobileapp.model.entities;

/**
 * Entity that represents the route history information
 */
public class AlarmRouteHistoryEntity {
    private TracksEntity[] tracks;
    private String year;

    public TracksEntity[] getTracks() {
        return tracks;
    }

    public String getYear() {
        return year;
    }

    public void setTracks(TracksEntity[] tracks) {
        this.tracks = tracks;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
