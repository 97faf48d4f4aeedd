package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

/**
 * Base of the map screens. It sets the layout and toolbar and, while the screen exists, receives
 * the device position from its own position provider: the latest fix is kept in currentPosition
 * and handed to the map positioner. Subclasses own their map view.
 */
public abstract class SkobblerActivity extends BaseActivity implements SKCurrentPositionListener,
        BaseActivity.OnDispatchActivityEventListener {

    /**
     * Last GPS position, or null until the first one arrives.
     */
    protected SKPosition currentPosition;

    protected SKCurrentPositionProvider currentPositionProvider;

    protected abstract int getLayoutResId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        setUpToolbar();

        currentPositionProvider = new SKCurrentPositionProvider(this);
        currentPositionProvider.setCurrentPositionListener(this);
        currentPositionProvider.requestLocationUpdates(NavigationUtil.hasGpsModule(this),
                NavigationUtil.hasNetworkModule(this), true);
    }

    @Override
    protected void onDestroy() {
        currentPositionProvider.stopLocationUpdates();
        super.onDestroy();
    }

    protected int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Puts the toolbar, if the layout has one, below the status bar with an up arrow.
     */
    protected void setUpToolbar() {
        Toolbar toolbar = findViewById(getToolbarId());
        if (toolbar != null) {
            toolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    protected void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Leaves the screen; subclasses that need a confirmation or a clean-up override it.
     */
    protected void goBack() {
        finish();
    }

    /**
     * Draws the map with the grayscale style of the map resources.
     */
    protected void setGrayScaleMapStyle(SKMapSurfaceView mapView) {
        SKMapViewStyle mapViewStyle = new SKMapViewStyle(
                SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/", "grayscalestyle.json");
        mapView.getMapSettings().setMapStyle(mapViewStyle);
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition position) {
        currentPosition = position;
        SKPositionerManager.getInstance().reportNewGPSPosition(position);
    }

    /**
     * Map screens do not react to the tracker state unless they override this.
     */
    @Override
    public void onDispatchTrackerEvent(TrackerState trackerState) {
    }

    /**
     * Map screens do not follow the tracker state unless they say otherwise.
     */
    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }
}
