package com.talnoria.esocialbike.mobileapp.model.helpers.playservices;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

/**
 * Provides some functions to deal with the Google Maps API.
 */
public class GoogleMapHelper {
    /**
     * Static helpers only; never instantiated.
     */
    private GoogleMapHelper() {
    }

    /**
     * Provides a method to center and zoom the Google Map on the position of a marker.
     * If the zoom is equal to -1, the current zoom level won't be changed.
     *
     * @param marker The marker to center and zoom the Google Map on.
     * @param zoom   The zoom level for the Google Map.
     * @param map    The Google Map to center and zoom.
     */
    public static void centerAndZoomOnMarker(Marker marker, int zoom, GoogleMap map) {
        double latitudeWithOffset;
        double longitude;

        if (zoom == -1) {
            /* Get the current zoom level. */
            CameraPosition cameraPosition = map.getCameraPosition();
            // A fractional zoom is truncated, e.g. 14.7 becomes 14, so the map may zoom out
            // slightly.
            zoom = (int) cameraPosition.zoom;
        }

        /* Calculate the offset latitude. */
        latitudeWithOffset = marker.getPosition().latitude + 90.0 / Math.pow(2.0, zoom);
        longitude = marker.getPosition().longitude;

        /* Move the Google Map. */
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitudeWithOffset, longitude), zoom));
    }

    /**
     * Provides a method to convert a drawable to a bitmap descriptor.
     *
     * @param context A context.
     * @param resId   The resource identifier.
     * @return Returns the bitmap descriptor of the drawable.
     */
    public static BitmapDescriptor getMarkerIcon(Context context, int resId) {
        /* Variables. */
        Drawable drawable;
        BitmapDescriptor markerIcon;

        /* Get the drawable. */
        drawable = ContextCompat.getDrawable(context, resId);
        if (drawable instanceof LayerDrawable) {
            drawable = (LayerDrawable) drawable;
        }

        /* Convert the drawable to a bitmap descriptor. */
        markerIcon = BitmapDescriptorFactory.fromBitmap(UserInterfaceHelper.drawableToBitmap(drawable));

        return markerIcon;
    }

    /**
     * Provides a method to zoom the Google Map on a list of markers in order to put them all in the
     * view.
     *
     * @param markers A list of markers to zoom the Google Map on.
     * @param map     The Google Map to zoom.
     */

    public static void zoomToFitMarkers(List<Marker> markers, @NonNull GoogleMap map) {
        // A single marker is shown at zoom level 15.
        zoomToFitMarkers(markers, map, 15);
    }

    /**
     * Provides a method to zoom the Google Map on a set of points, bounded by latlngbounds, to fit in window
     *
     * @param pathBounds The bounds of the points to zoom the Google Map on.
     * @param map        The Google Map to zoom.
     */
    public static void zoomToFitPath(LatLngBounds pathBounds, @NonNull GoogleMap map) {

        // 120 px of padding keeps the path away from the edges. Bounds-based updates need the map
        // to be laid out already.
        map.animateCamera(CameraUpdateFactory.newLatLngBounds(pathBounds, 120));
    }

    /**
     * Provides a method to zoom the Google Map on a list of markers in order to put them all in the
     * view.
     *
     * @param markers   A list of markers to zoom the Google Map on.
     * @param map       The Google Map to zoom.
     * @param zoomLevel The zoom level used when the list holds a single marker.
     */
    public static void zoomToFitMarkers(List<Marker> markers, @NonNull GoogleMap map, float zoomLevel) {
        /* Variables. */
        LatLngBounds.Builder builder;

        // An empty list leaves the camera where it is.
        if (!markers.isEmpty()) {
            builder = new LatLngBounds.Builder();

            // Bounds built from one point have no extent, so a single marker uses the given zoom
            // level instead.
            if (markers.size() != 1) {
                for (Marker m : markers) {
                    builder.include(m.getPosition());
                }

                map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 120));
            } else {
                map.animateCamera((CameraUpdateFactory.newLatLngZoom((markers.get(0).getPosition()), zoomLevel)));
            }
        }
    }
}
