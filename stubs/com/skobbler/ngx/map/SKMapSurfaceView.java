// Stand-in of the map SDK (com.skobbler.ngx), which is not served. The real one is an OpenGL map
// renderer; this plain View renders nothing. It keeps what the app puts on the map (annotations, custom
// POIs, polylines, the real-reach area, the current-position icon) and a camera (centre, zoom, bearing)
// on a Web-Mercator projection, so that fitBoundingBox/centerOnCurrentPosition/setZoom behave, and it
// turns touches into the holder's listener calls: taps on custom POIs and annotations, single/double/long
// taps, pan, zoom and compass taps. The real-reach area is a circle of the settings' range.
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.realreach.SKRealReachListener;
import com.skobbler.ngx.map.realreach.SKRealReachSettings;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SKMapSurfaceView extends View {

    public enum SKCurrentPositionIconArrowType {
        CCP_ARROW_3D
    }

    /** Size of one map tile in dp; the world is TILE_DP * 2^zoom dp wide. */
    private static final float TILE_DP = 256f;
    /** Distance in dp within which a tap selects an annotation or a POI. */
    private static final float HIT_RADIUS_DP = 24f;
    /** Size in dp of the compass, whose top-left corner is the compass position. */
    private static final float COMPASS_SIZE_DP = 48f;
    private static final double MAX_LATITUDE = 85.05112878;
    private static final double METERS_PER_DEGREE_LATITUDE = 111320.0;

    private static boolean preserveGLContext = true;
    private static WeakReference<SKMapSurfaceView> lastCreatedSurface = new WeakReference<>(null);

    private final SKMapViewHolder holder;
    private final SKMapSettings mapSettings = new SKMapSettings();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, SKAnnotation> annotations = new LinkedHashMap<>();
    private final Map<Integer, SKMapCustomPOI> customPOIs = new LinkedHashMap<>();
    private final Map<Integer, SKPolyline> polylines = new LinkedHashMap<>();
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private final float density;

    /** Camera centre as Web-Mercator fractions of the world (0..1). */
    private double centerX = 0.5;
    private double centerY = 0.5;
    private float zoom = 15;
    private float bearing;

    private View currentPositionIconView;
    private SKCurrentPositionIconArrowType currentPositionIconArrowType;
    private boolean currentPositionIconForCcpShown = true;
    private SKPulseAnimationSettings pulseAnimation;
    private boolean pulseAnimationRunning;

    private SKRealReachSettings realReachSettings;
    private SKRealReachListener realReachListener;

    /** A fit asked for before the view had a size; applied once it has one. */
    private Runnable pendingFit;

    SKMapSurfaceView(Context context, SKMapViewHolder holder) {
        super(context);
        this.holder = holder;
        density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureHandler());
        scaleDetector = new ScaleGestureDetector(context, new ScaleHandler());
    }

    /**
     * Whether the surface survives a pause of its holder. When false, the holder's
     * SKMapSurfaceCreatedListener is called again after each resume.
     */
    public static void setPreserveGLContext(boolean preserve) {
        preserveGLContext = preserve;
    }

    static boolean isPreserveGLContext() {
        return preserveGLContext;
    }

    static void setLastCreatedSurface(SKMapSurfaceView surface) {
        lastCreatedSurface = new WeakReference<>(surface);
    }

    /**
     * Stand-in plumbing (not called by the app): the map surface created last, on which the route
     * manager shows its routes; null when there is none.
     */
    public static SKMapSurfaceView getLastCreatedSurface() {
        return lastCreatedSurface.get();
    }

    public SKMapSettings getMapSettings() {
        return mapSettings;
    }

    // ------------------------------------------------------------------ content

    /** Adds an annotation, replacing one with the same id. */
    public void addAnnotation(SKAnnotation annotation, SKAnimationSettings animationSettings) {
        annotations.put(annotation.getUniqueID(), annotation);
        invalidate();
    }

    /** Adds a custom POI, replacing one with the same unique id. */
    public void addCustomPOI(SKMapCustomPOI poi) {
        customPOIs.put(poi.getUniqueID(), poi);
        invalidate();
    }

    /** Adds a polyline, replacing one with the same identifier. */
    public void addPolyline(SKPolyline polyline) {
        polylines.put(polyline.getIdentifier(), polyline);
        invalidate();
    }

    /** Removes the overlays (polylines). */
    public void clearAllOverlays() {
        polylines.clear();
        invalidate();
    }

    public void deleteAllAnnotationsAndCustomPOIs() {
        annotations.clear();
        customPOIs.clear();
        invalidate();
    }

    // ------------------------------------------------------------------ current position icon

    public void setCurrentPositionIcon(SKCurrentPositionIconArrowType arrowType) {
        currentPositionIconArrowType = arrowType;
        currentPositionIconView = null;
    }

    public void setCurrentPositionIconFromView(View view) {
        currentPositionIconView = view;
        currentPositionIconArrowType = null;
    }

    public void showCurrentPositionIconForCcp(boolean show) {
        currentPositionIconForCcpShown = show;
    }

    public void setCurrentPositionIconPulseAnimation(SKPulseAnimationSettings pulseAnimation) {
        this.pulseAnimation = pulseAnimation;
        pulseAnimationRunning = pulseAnimation != null;
    }

    public void stopCurrentPositionIconPulseAnimation() {
        pulseAnimationRunning = false;
    }

    // ------------------------------------------------------------------ camera

    public float getZoomLevel() {
        return zoom;
    }

    public void setZoom(float zoomLevel) {
        zoom = mapSettings.clampZoom(zoomLevel);
        onCameraChanged();
    }

    /**
     * Centres the map on the last position reported to SKPositionerManager (the centre stays when no
     * position is known) at the given zoom level. The stand-in moves at once, whatever the animation.
     */
    public void centerOnCurrentPosition(float zoomLevel, boolean animate, int durationMillis) {
        SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
        if (position != null) {
            setCenter(position.getCoordinate());
        }
        zoom = mapSettings.clampZoom(zoomLevel);
        onCameraChanged();
    }

    public void animateToLocation(SKCoordinate location, int durationMillis) {
        setCenter(location);
        onCameraChanged();
    }

    public void animateToBearing(float bearing, boolean animate, int durationMillis) {
        this.bearing = bearing;
        onCameraChanged();
    }

    /**
     * Moves and zooms the camera so that the box fits the view less the paddings (in pixels). Before
     * the view has a size the fit waits for it.
     */
    public void fitBoundingBox(final SKBoundingBox box, final int paddingLeft, final int paddingRight,
                               final int paddingTop, final int paddingBottom) {
        if (getWidth() == 0 || getHeight() == 0) {
            pendingFit = () -> fitBoundingBox(box, paddingLeft, paddingRight, paddingTop, paddingBottom);
            return;
        }
        pendingFit = null;
        double west = mercatorX(box.getWest());
        double east = mercatorX(box.getEast());
        double north = mercatorY(box.getNorth());
        double south = mercatorY(box.getSouth());
        double usableWidth = Math.max(1, getWidth() - paddingLeft - paddingRight);
        double usableHeight = Math.max(1, getHeight() - paddingTop - paddingBottom);
        double tile = TILE_DP * density;
        double fitZoom = Double.MAX_VALUE;
        if (east - west > 0) {
            fitZoom = Math.min(fitZoom, log2(usableWidth / (tile * (east - west))));
        }
        if (south - north > 0) {
            fitZoom = Math.min(fitZoom, log2(usableHeight / (tile * (south - north))));
        }
        // A box without extent (one point) is shown at the closest zoom allowed.
        zoom = mapSettings.clampZoom(fitZoom == Double.MAX_VALUE ? Float.MAX_VALUE : (float) fitZoom);
        bearing = 0;
        // The box centre goes to the centre of the padded area.
        double worldSize = worldSizePx();
        centerX = (west + east) / 2 - (paddingLeft - paddingRight) / 2.0 / worldSize;
        centerY = (north + south) / 2 - (paddingTop - paddingBottom) / 2.0 / worldSize;
        onCameraChanged();
    }

    private void setCenter(SKCoordinate coordinate) {
        centerX = mercatorX(coordinate.getLongitude());
        centerY = mercatorY(coordinate.getLatitude());
    }

    private void onCameraChanged() {
        invalidate();
        holder.onCameraChanged();
    }

    // ------------------------------------------------------------------ real reach

    public void setRealReachListener(SKRealReachListener listener) {
        realReachListener = listener;
    }

    /**
     * Shows the area reachable from the settings' location within their range. Without a road network
     * the area is a circle; its bounding box goes to the real-reach listener on the main thread.
     */
    public void displayRealReachWithSettings(final SKRealReachSettings settings) {
        realReachSettings = settings;
        final SKCoordinate center = settings.getLocation();
        final double radius = settings.getReachRadiusMeters();
        if (center == null || radius <= 0) {
            return;
        }
        mainHandler.post(() -> {
            // A display cleared or replaced in the meantime is not answered.
            if (realReachSettings != settings || realReachListener == null) {
                return;
            }
            double latitudeSpan = radius / METERS_PER_DEGREE_LATITUDE;
            double longitudeSpan = radius / (METERS_PER_DEGREE_LATITUDE
                    * Math.max(0.01, Math.cos(Math.toRadians(center.getLatitude()))));
            SKBoundingBox box = new SKBoundingBox(
                    new SKCoordinate(center.getLatitude() + latitudeSpan, center.getLongitude() - longitudeSpan),
                    new SKCoordinate(center.getLatitude() - latitudeSpan, center.getLongitude() + longitudeSpan));
            realReachListener.onRealReachCalculationCompleted(box);
        });
    }

    public void clearRealReachDisplay() {
        realReachSettings = null;
        invalidate();
    }

    // ------------------------------------------------------------------ projection

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }

    private double worldSizePx() {
        return TILE_DP * density * Math.pow(2, zoom);
    }

    /** The camera centre: the current position while positions are followed. */
    private double[] cameraCenter() {
        if (mapSettings.isFollowPositions()) {
            SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
            if (position != null) {
                return new double[]{mercatorX(position.getCoordinate().getLongitude()),
                        mercatorY(position.getCoordinate().getLatitude())};
            }
        }
        return new double[]{centerX, centerY};
    }

    /** The bearing shown: the position's heading while following in a heading mode. */
    private double cameraBearing() {
        SKMapSettings.SKHeadingMode mode = mapSettings.getHeadingMode();
        if (mapSettings.isFollowPositions()
                && (mode == SKMapSettings.SKHeadingMode.ROUTE || mode == SKMapSettings.SKHeadingMode.ROTATING_HEADING)) {
            SKPosition position = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
            if (position != null) {
                return position.getHeading();
            }
        }
        return bearing;
    }

    /** Pixel position, in this view, of a coordinate. */
    float[] pixelForCoordinate(SKCoordinate coordinate) {
        double[] center = cameraCenter();
        double worldSize = worldSizePx();
        double wx = (mercatorX(coordinate.getLongitude()) - center[0]) * worldSize;
        double wy = (mercatorY(coordinate.getLatitude()) - center[1]) * worldSize;
        double theta = Math.toRadians(cameraBearing());
        double dx = wx * Math.cos(theta) + wy * Math.sin(theta);
        double dy = -wx * Math.sin(theta) + wy * Math.cos(theta);
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    private boolean isNear(SKCoordinate coordinate, float x, float y) {
        if (coordinate == null) {
            return false;
        }
        float[] pixel = pixelForCoordinate(coordinate);
        return Math.hypot(pixel[0] - x, pixel[1] - y) <= HIT_RADIUS_DP * density;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (pendingFit != null && width > 0 && height > 0) {
            Runnable fit = pendingFit;
            pendingFit = null;
            fit.run();
        } else {
            holder.onCameraChanged();
        }
    }

    // ------------------------------------------------------------------ gestures

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void moveCamera(float distanceX, float distanceY) {
        double[] center = cameraCenter();
        double theta = Math.toRadians(cameraBearing());
        double wx = distanceX * Math.cos(theta) - distanceY * Math.sin(theta);
        double wy = distanceX * Math.sin(theta) + distanceY * Math.cos(theta);
        double worldSize = worldSizePx();
        centerX = center[0] + wx / worldSize;
        centerY = Math.max(0, Math.min(1, center[1] + wy / worldSize));
        onCameraChanged();
    }

    private final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            SKScreenPoint point = new SKScreenPoint(x, y);
            if (mapSettings.isCompassShown() && holder.getCompassListener() != null) {
                SKScreenPoint compass = mapSettings.getCompassPosition();
                float size = COMPASS_SIZE_DP * density;
                if (x >= compass.getX() && x <= compass.getX() + size && y >= compass.getY() && y <= compass.getY() + size) {
                    holder.getCompassListener().onCompassSelected();
                    return true;
                }
            }
            // The item drawn last is on top, so it is looked for first.
            List<SKMapCustomPOI> pois = new ArrayList<>(customPOIs.values());
            for (int i = pois.size() - 1; i >= 0; i--) {
                SKMapCustomPOI poi = pois.get(i);
                if (zoom >= poi.getMinZoomLevel() && isNear(poi.getLocation(), x, y)) {
                    if (holder.getPoiListener() != null) {
                        holder.getPoiListener().onCustomPOISelected(poi);
                    }
                    return true;
                }
            }
            List<SKAnnotation> pins = new ArrayList<>(annotations.values());
            for (int i = pins.size() - 1; i >= 0; i--) {
                SKAnnotation annotation = pins.get(i);
                if (zoom >= annotation.getMinimumZoomLevel() && isNear(annotation.getLocation(), x, y)) {
                    if (holder.getAnnotationListener() != null) {
                        holder.getAnnotationListener().onAnnotationSelected(annotation);
                    }
                    return true;
                }
            }
            if (holder.getMapTapListener() != null) {
                holder.getMapTapListener().onSingleTap(point);
            }
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (mapSettings.isMapZoomingEnabled()) {
                setZoom(zoom + 1);
                if (holder.getZoomListener() != null) {
                    holder.getZoomListener().onActionZoom();
                }
            }
            if (holder.getMapTapListener() != null) {
                holder.getMapTapListener().onDoubleTap(new SKScreenPoint(event.getX(), event.getY()));
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (holder.getMapTapListener() != null) {
                holder.getMapTapListener().onLongPress(new SKScreenPoint(event.getX(), event.getY()));
            }
        }

        @Override
        public boolean onScroll(MotionEvent first, MotionEvent current, float distanceX, float distanceY) {
            if (!mapSettings.isMapPanningEnabled() || scaleDetector.isInProgress()) {
                return false;
            }
            moveCamera(distanceX, distanceY);
            if (holder.getPanListener() != null) {
                holder.getPanListener().onActionPan();
            }
            return true;
        }
    }

    private final class ScaleHandler extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (!mapSettings.isMapZoomingEnabled()) {
                return false;
            }
            setZoom((float) (zoom + log2(detector.getScaleFactor())));
            if (holder.getZoomListener() != null) {
                holder.getZoomListener().onActionZoom();
            }
            return true;
        }
    }
}
