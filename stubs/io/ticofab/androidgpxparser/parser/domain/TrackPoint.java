// Stand-in for the Android GPX parser (io.ticofab.androidgpxparser), which is not served.
// A track point: latitude and longitude in degrees, elevation in metres and time, each null when
// the file has none.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.Date;

public class TrackPoint {

    private final Double latitude;
    private final Double longitude;
    private final Double elevation;
    private final Date time;

    public TrackPoint(Double latitude, Double longitude, Double elevation, Date time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.elevation = elevation;
        this.time = time;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Double getElevation() {
        return elevation;
    }

    public Date getTime() {
        return time;
    }
}
