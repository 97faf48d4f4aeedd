// Stand-in of the map SDK (com.skobbler.ngx), which is not served: a point of interest the app adds to
// the map (unique id, location, category, type, minimum zoom level). A tap on it reaches the holder's
// SKPOIListener.onCustomPOISelected.
package com.skobbler.ngx.map;

import com.skobbler.ngx.SKCategories;
import com.skobbler.ngx.SKCoordinate;

public class SKMapCustomPOI {

    public enum SKPoiType {
        SK_POI_TYPE_CATEGORY_SEARCH
    }

    private int uniqueID;
    private SKCoordinate location;
    private SKCategories.SKPOICategory category;
    private SKPoiType poiType;
    private int minZoomLevel;

    public SKMapCustomPOI() {
    }

    public int getUniqueID() {
        return uniqueID;
    }

    public void setUniqueID(int uniqueID) {
        this.uniqueID = uniqueID;
    }

    public void setLocation(SKCoordinate location) {
        this.location = location;
    }

    SKCoordinate getLocation() {
        return location;
    }

    public void setCategory(SKCategories.SKPOICategory category) {
        this.category = category;
    }

    public void setPoiType(SKPoiType poiType) {
        this.poiType = poiType;
    }

    public void setMinZoomLevel(int minZoomLevel) {
        this.minZoomLevel = minZoomLevel;
    }

    int getMinZoomLevel() {
        return minZoomLevel;
    }
}
