// Stand-in for the Android GPX parser (io.ticofab.androidgpxparser), which is not served.
// A track (a trk) made of segments.
package io.ticofab.androidgpxparser.parser.domain;

import java.util.Collections;
import java.util.List;

public class Track {

    private final List<TrackSegment> trackSegments;

    public Track(List<TrackSegment> trackSegments) {
        this.trackSegments = Collections.unmodifiableList(trackSegments);
    }

    public List<TrackSegment> getTrackSegments() {
        return trackSegments;
    }
}
