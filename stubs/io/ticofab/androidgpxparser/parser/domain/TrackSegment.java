// Stand-in for the Android GPX parser (io.ticofab.androidgpxparser), which is not served.
// A continuous run of track points (a trkseg).
package io.ticofab.androidgpxparser.parser.domain;

import java.util.Collections;
import java.util.List;

public class TrackSegment {

    private final List<TrackPoint> trackPoints;

    public TrackSegment(List<TrackPoint> trackPoints) {
        this.trackPoints = Collections.unmodifiableList(trackPoints);
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }
}
