// Stand-in for the GPX bean library (org.alternativevision.gpx), which is not served.
// A recorded track: its points in order.
package org.alternativevision.gpx.beans;

import java.util.ArrayList;

public class Track {

    private ArrayList<Waypoint> trackPoints = new ArrayList<>();

    public ArrayList<Waypoint> getTrackPoints() {
        return trackPoints;
    }

    public void setTrackPoints(ArrayList<Waypoint> trackPoints) {
        this.trackPoints = trackPoints;
    }
}
