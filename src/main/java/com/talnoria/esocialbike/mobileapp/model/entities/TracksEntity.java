package com.talnoria.esocialbike.mobileapp.model.entities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One alarm track of the security history, inside {@link AlarmRouteHistoryEntity}.
 */
public class TracksEntity {

    private int id;
    /**
     * Time of the last position, in seconds since the epoch.
     */
    private Long lastPositionTimestamp;
    private String duration;

    public String getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns formatted text, like AlarmRouteDetailEntity: the seconds are turned into a Date and
     * shown as e.g. "March 5 14:07" (default locale and time zone). Null when no timestamp was
     * received.
     */
    public String getLastPositionTimestamp() {
        if (lastPositionTimestamp == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d HH:mm");
        return sdf.format(new Date(lastPositionTimestamp * 1000L));
    }
}
