// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a plain latitude/longitude pair in
// degrees (WGS84), mutable as the app's callers expect.
package com.skobbler.ngx;

public class SKCoordinate {

    private double latitude;
    private double longitude;

    public SKCoordinate() {
    }

    public SKCoordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
