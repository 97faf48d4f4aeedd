// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the distance units navigation advice
// is given in.
package com.skobbler.ngx.util;

public enum SKDistanceUnitType {
    DISTANCE_UNIT_KILOMETER_METERS,
    DISTANCE_UNIT_MILES_FEET
}
