// Stand-in of the map SDK (com.skobbler.ngx), which is not served: the layout element that holds the map
// surface (a plain FrameLayout with the SKMapSurfaceView and, on demand, the SKCalloutView above it).
// It keeps the map listeners the app sets and calls SKMapSurfaceCreatedListener.onSurfaceCreated on
// the main thread once the surface is ready: when the holder is attached to a window and not paused,
// and again after onPause/onResume unless SKMapSurfaceView.setPreserveGLContext(true).
package com.skobbler.ngx.map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKCompassListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;
import com.skobbler.ngx.map.maplistener.SKPOIListener;
import com.skobbler.ngx.map.maplistener.SKPanListener;
import com.skobbler.ngx.map.maplistener.SKZoomListener;

public class SKMapViewHolder extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SKMapSurfaceView mapSurfaceView;
    private SKCalloutView calloutView;

    private SKMapSurfaceCreatedListener mapSurfaceCreatedListener;
    private SKAnnotationListener annotationListener;
    private SKPOIListener poiListener;
    private SKMapTapListener mapTapListener;
    private SKPanListener panListener;
    private SKZoomListener zoomListener;
    private SKCompassListener compassListener;

    private boolean attached;
    private boolean paused;
    private boolean surfaceReady;
    private boolean surfaceCreationPosted;

    public SKMapViewHolder(Context context) {
        super(context);
        init(context);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SKMapViewHolder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        mapSurfaceView = new SKMapSurfaceView(context, this);
        addView(mapSurfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public SKMapSurfaceView getMapSurfaceView() {
        return mapSurfaceView;
    }

    /** The callout shown above the map (hidden until showAtLocation). */
    public SKCalloutView getCalloutView() {
        if (calloutView == null) {
            calloutView = new SKCalloutView(getContext(), mapSurfaceView);
            addView(calloutView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.START));
        }
        return calloutView;
    }

    public void setMapSurfaceCreatedListener(SKMapSurfaceCreatedListener listener) {
        mapSurfaceCreatedListener = listener;
        createSurfaceWhenReady();
    }

    public void onResume() {
        paused = false;
        createSurfaceWhenReady();
    }

    public void onPause() {
        paused = true;
        if (!SKMapSurfaceView.isPreserveGLContext()) {
            surfaceReady = false;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        createSurfaceWhenReady();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        surfaceReady = false;
    }

    /**
     * Posts the surface creation when the holder is attached, not paused, has a listener and has no
     * surface yet; the conditions are checked again when the post runs.
     */
    private void createSurfaceWhenReady() {
        if (!canCreateSurface() || surfaceCreationPosted) {
            return;
        }
        surfaceCreationPosted = true;
        mainHandler.post(() -> {
            surfaceCreationPosted = false;
            if (canCreateSurface()) {
                surfaceReady = true;
                SKMapSurfaceView.setLastCreatedSurface(mapSurfaceView);
                mapSurfaceCreatedListener.onSurfaceCreated(this);
            }
        });
    }

    private boolean canCreateSurface() {
        return attached && !paused && !surfaceReady && mapSurfaceCreatedListener != null;
    }

    /** Keeps the callout on its location when the camera moves. */
    void onCameraChanged() {
        if (calloutView != null) {
            calloutView.reposition();
        }
    }

    public void setMapAnnotationListener(SKAnnotationListener listener) {
        annotationListener = listener;
    }

    SKAnnotationListener getAnnotationListener() {
        return annotationListener;
    }

    public void setPoiListener(SKPOIListener listener) {
        poiListener = listener;
    }

    SKPOIListener getPoiListener() {
        return poiListener;
    }

    public void setMapTapListener(SKMapTapListener listener) {
        mapTapListener = listener;
    }

    SKMapTapListener getMapTapListener() {
        return mapTapListener;
    }

    public void setPanListener(SKPanListener listener) {
        panListener = listener;
    }

    SKPanListener getPanListener() {
        return panListener;
    }

    public void setZoomListener(SKZoomListener listener) {
        zoomListener = listener;
    }

    SKZoomListener getZoomListener() {
        return zoomListener;
    }

    public void setCompassListener(SKCompassListener listener) {
        compassListener = listener;
    }

    SKCompassListener getCompassListener() {
        return compassListener;
    }
}
