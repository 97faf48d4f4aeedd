/*
 * Despite its name, this class is an activity built on ViewPagerActivity. It supplies the layout,
 * toolbar and pager ids, and returns no pager adapter or dispatch listener. As a Skobbler map
 * listener, it configures a grayscale 2D map when the map surface is created and turns map
 * screenshots into Base64 JPEG text. It is registered on the app's event bus only while resumed,
 * and its map holder follows the pause and resume calls.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnBackPressedEvent;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteDetailLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.maplistener.SKMapBoundingBoxListener;
import com.skobbler.ngx.map.maplistener.SKMapScreenshotListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;

public class NewRouteDetailFragment extends ViewPagerActivity implements SKMapSurfaceCreatedListener,
        SKMapBoundingBoxListener,  SKMapScreenshotListener {

    public static final String TAG = NewRouteDetailFragment.class.getSimpleName();

    private float[] clearColor = new float[]{0.f, 0.f, 0.f, 1.f};

    public static final String ARG_ROUTE_ENTITY = "ARG_ROUTE_ENTITY";
    public static final String ARG_ROUTE_ID = "ARG_ROUTE_ID";

    private SKMapViewHolder mapViewHolder;
    private SKMapSurfaceView mapSurfaceView;

    public NewRouteDetailFragment() {
    }

    public static NewRouteDetailFragment newInstance(Bundle args) {
        return new NewRouteDetailFragment();
    }

    /**
     * Logs a fixed message at error level each time a bounding box image is rendered; the int
     * argument is ignored.
     */
    @Override
    public void onBoundingBoxImageRendered(int i) {
        TalnoriaLogger.logError(TAG, "Fatto");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Gson();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The overlays and annotations are cleared through mapSurfaceView. This relies on
        // onSurfaceCreated having set that field whenever the holder is non-null. The holder
        // reference is then dropped.
        if (mapViewHolder != null) {
            mapSurfaceView.clearAllOverlays();
            mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
            mapViewHolder = null;
        }
    }

    @Override
    protected int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getBackgroundImageOverlay() {
        return 0;
    }

    @Override
    protected int getBackgroundImageId() {
        return 0;
    }

    @Override
    protected int getViewPagerId() {
        return R.id.vpPager;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_new_route_detail;
    }

    @Override
    protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    protected ViewPagerActivity.AbstractPagerAdapter getPagerAdapter(FragmentManager fragmentManager) {
        return null;
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, and onResume registers after super.onResume. This
        // limits @Subscribe delivery to the resumed period, so the two calls must stay paired.
        BusManager.getInstance().unregister(this);
        super.onPause();
        if (mapViewHolder != null)
            mapViewHolder.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        BusManager.getInstance().register(this);
        if (mapViewHolder != null)
            mapViewHolder.onResume();
    }

    @Override
    public void onScreenshotReady(Bitmap bitmap) {

        TalnoriaLogger.logDebug(TAG, "" + bitmap.getHeight());
        try {
            ByteArrayOutputStream byteArrayOutputStream =
                    new ByteArrayOutputStream();
            // Quality 100 gives the largest JPEG. Base64.DEFAULT output contains line breaks,
            // which any consumer of this text must accept.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
                    byteArrayOutputStream);

            String imageStringB64 = Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

            String userID = UserSingleton.get().getUser().getUserId();

            new Handler(Looper.getMainLooper()).post(() -> {
                RouteDetailLogic routeLogic = new RouteDetailLogic();
                throw null;
            });

        } catch (Exception e) {
            // Any exception from compressing, encoding or reading the user id is recorded to
            // Crashlytics and not rethrown.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

    }

    @Subscribe
    public void onBackPressedEvent(OnBackPressedEvent event) {
    }

    public void onShareButtonClicked(boolean imageNeeded, boolean textNeeded) {
        // Without a network connection the user only sees a short toast.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            BusManager.getInstance();
            throw null;
        } else {
            Toast.makeText(this, getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {
        // get the map surface view from the held map view
        mapSurfaceView = mapHolder.getMapSurfaceView();
        // Sets a flat 2D map that can be zoomed and rotated, with no heading mode, no position
        // following and no current-position marker.
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
        mapSurfaceView.getMapSettings().setCurrentPositionShown(false);

        setGrayScaleMapStyle(mapSurfaceView);

        throw null;
    }

    // Creates a grayscale ( black and white ) style from the json style file in the map resources
    protected void setGrayScaleMapStyle(SKMapSurfaceView mapView) {
        String resourcePath = SKMaps.getInstance().getMapInitSettings().getMapResourcesPath();
        SKMapViewStyle mapViewStyle = new SKMapViewStyle(resourcePath + "grayscalestyle/",
                "grayscalestyle.json");
        mapView.getMapSettings().setMapStyle(mapViewStyle);
    }
}
