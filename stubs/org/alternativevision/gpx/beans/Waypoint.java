// Stand-in for the GPX bean library (org.alternativevision.gpx), which is not served.
// A point: latitude and longitude in degrees, elevation in metres (unset values are null).
package org.alternativevision.gpx.beans;

public class Waypoint {

    private Double latitude;
    private Double longitude;
    private Double elevation;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public Double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        this.elevation = elevation;
    }
}
