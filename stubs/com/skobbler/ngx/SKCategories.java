// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the POI categories a custom POI can
// be given (only the one the app uses).
package com.skobbler.ngx;

public class SKCategories {

    public enum SKPOICategory {
        SKPOI_CATEGORY_BICYCLE
    }
}
