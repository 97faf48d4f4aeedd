// Stand-in for the Android GPX parser (io.ticofab.androidgpxparser), which is not served.
// Reads the tracks of a GPX document (GPX 1.0 or 1.1): trk > trkseg > trkpt with its lat/lon
// attributes and ele/time children. Other elements are skipped.
package io.ticofab.androidgpxparser.parser;

import android.util.Xml;

import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.Track;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;
import io.ticofab.androidgpxparser.parser.domain.TrackSegment;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the gpx root, then walks trk, trkseg and trkpt one level at a time through nextChild,
 * while skip steps over any other element and its children. Unlike the library, whose Gpx also
 * returns waypoints and routes, this stub returns only tracks, and they carry only their segments
 * and the points' position, elevation and time.
 */
public class GPXParser {

    /**
     * ISO 8601 times as GPX writes them, with and without fractional seconds, e.g.
     * 2021-05-01T08:30:00Z or 2021-05-01T08:30:00.250+02:00.
     */
    private static final String[] TIME_PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    /**
     * Parses the whole stream; it is not closed.
     */
    public Gpx parse(InputStream in) throws XmlPullParserException, IOException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        parser.setInput(in, null);
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, null, "gpx");
        List<Track> tracks = new ArrayList<>();
        while (nextChild(parser)) {
            if ("trk".equals(parser.getName())) {
                tracks.add(readTrack(parser));
            } else {
                skip(parser);
            }
        }
        return new Gpx(tracks);
    }

    private Track readTrack(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackSegment> segments = new ArrayList<>();
        while (nextChild(parser)) {
            if ("trkseg".equals(parser.getName())) {
                segments.add(readSegment(parser));
            } else {
                skip(parser);
            }
        }
        return new Track(segments);
    }

    private TrackSegment readSegment(XmlPullParser parser) throws XmlPullParserException, IOException {
        List<TrackPoint> points = new ArrayList<>();
        while (nextChild(parser)) {
            if ("trkpt".equals(parser.getName())) {
                points.add(readPoint(parser));
            } else {
                skip(parser);
            }
        }
        return new TrackSegment(points);
    }

    private TrackPoint readPoint(XmlPullParser parser) throws XmlPullParserException, IOException {
        Double latitude = parseDouble(parser.getAttributeValue(null, "lat"));
        Double longitude = parseDouble(parser.getAttributeValue(null, "lon"));
        Double elevation = null;
        Date time = null;
        while (nextChild(parser)) {
            if ("ele".equals(parser.getName())) {
                elevation = parseDouble(parser.nextText());
            } else if ("time".equals(parser.getName())) {
                time = parseTime(parser.nextText());
            } else {
                skip(parser);
            }
        }
        return new TrackPoint(latitude, longitude, elevation, time);
    }

    /**
     * Moves to the next child element of the current element: true on its start tag, false on the
     * current element's end tag.
     */
    private static boolean nextChild(XmlPullParser parser) throws XmlPullParserException, IOException {
        while (true) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    return true;
                case XmlPullParser.END_TAG:
                    return false;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("document ended inside an element");
                default:
                    break;
            }
        }
    }

    /**
     * Skips the element the parser is on, children included.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.END_DOCUMENT:
                    throw new XmlPullParserException("document ended inside an element");
                default:
                    break;
            }
        }
    }

    private static Double parseDouble(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return Double.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Date parseTime(String text) {
        if (text == null) {
            return null;
        }
        for (String pattern : TIME_PATTERNS) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
