// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a pin on the map, identified by its
// id (adding an annotation with an id already on the map replaces it), with a location, a custom view
// and the minimum zoom level from which it is shown.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCoordinate;

public class SKAnnotation {

    private final int uniqueID;
    private SKCoordinate location;
    private SKAnnotationView annotationView;
    private int minimumZoomLevel;

    public SKAnnotation(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    int getUniqueID() {
        return uniqueID;
    }

    public SKCoordinate getLocation() {
        return location;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    public void setAnnotationView(SKAnnotationView annotationView) {
        this.annotationView = annotationView;
    }

    public void setMinimumZoomLevel(int minimumZoomLevel) {
        this.minimumZoomLevel = minimumZoomLevel;
    }

    int getMinimumZoomLevel() {
        return minimumZoomLevel;
    }
}
