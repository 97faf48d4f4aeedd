// Stand-in for the GPX bean library (org.alternativevision.gpx), which is not served.
// A GPX document: its tracks.
package org.alternativevision.gpx.beans;

import java.util.ArrayList;
import java.util.List;

public class GPX {

    private final List<Track> tracks = new ArrayList<>();

    public List<Track> getTracks() {
        return tracks;
    }

    public void addTrack(Track track) {
        tracks.add(track);
    }
}
