// Stand-in of the map SDK (com.skobbler.ngx), which is not served: one position fix (coordinate,
// altitude in m, speed in m/s, heading in degrees, horizontal/vertical accuracy in m).
package com.skobbler.ngx.positioner;

import com.skobbler.ngx.SKCoordinate;

public class SKPosition {

    private final SKCoordinate coordinate;
    private double altitude;
    private double speed;
    private double heading;
    private double horizontalAccuracy;
    private double verticalAccuracy;

    public SKPosition(double latitude, double longitude) {
        coordinate = new SKCoordinate(latitude, longitude);
    }

    SKPosition(double latitude, double longitude, double altitude, double speed, double heading,
               double horizontalAccuracy, double verticalAccuracy) {
        this(latitude, longitude);
        this.altitude = altitude;
        this.speed = speed;
        this.heading = heading;
        this.horizontalAccuracy = horizontalAccuracy;
        this.verticalAccuracy = verticalAccuracy;
    }

    public SKCoordinate getCoordinate() {
        return coordinate;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public double getHeading() {
        return heading;
    }

    public double getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public double getVerticalAccuracy() {
        return verticalAccuracy;
    }
}
