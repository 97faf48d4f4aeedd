// Stand-in for the GPX bean library (org.alternativevision.gpx), which is not served.
// Writes a GPX bean as a GPX 1.1 document (UTF-8); each track becomes one trk with one trkseg.
package org.alternativevision.gpx;

import android.util.Xml;

import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;

public class GPXParser {

    private static final String NAMESPACE = "http://www.topografix.com/GPX/1/1";

    /**
     * Writes the document to the stream and flushes it; the stream stays open.
     */
    public void writeGPX(GPX gpx, OutputStream out) throws IOException {
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(out, "UTF-8");
        xml.startDocument("UTF-8", null);
        xml.setPrefix("", NAMESPACE);
        xml.startTag(NAMESPACE, "gpx");
        xml.attribute(null, "version", "1.1");
        xml.attribute(null, "creator", GPXParser.class.getName());
        for (Track track : gpx.getTracks()) {
            xml.startTag(NAMESPACE, "trk");
            xml.startTag(NAMESPACE, "trkseg");
            if (track.getTrackPoints() != null) {
                for (Waypoint point : track.getTrackPoints()) {
                    writePoint(xml, point);
                }
            }
            xml.endTag(NAMESPACE, "trkseg");
            xml.endTag(NAMESPACE, "trk");
        }
        xml.endTag(NAMESPACE, "gpx");
        xml.endDocument();
        xml.flush();
    }

    private static void writePoint(XmlSerializer xml, Waypoint point) throws IOException {
        xml.startTag(NAMESPACE, "trkpt");
        if (point.getLatitude() != null) {
            xml.attribute(null, "lat", decimal(point.getLatitude()));
        }
        if (point.getLongitude() != null) {
            xml.attribute(null, "lon", decimal(point.getLongitude()));
        }
        if (point.getElevation() != null) {
            xml.startTag(NAMESPACE, "ele");
            xml.text(decimal(point.getElevation()));
            xml.endTag(NAMESPACE, "ele");
        }
        xml.endTag(NAMESPACE, "trkpt");
    }

    /**
     * Plain decimal notation (GPX does not allow exponents), e.g. 1.0E-4 is written 0.0001.
     */
    private static String decimal(double value) {
        return BigDecimal.valueOf(value).toPlainString();
    }
}
