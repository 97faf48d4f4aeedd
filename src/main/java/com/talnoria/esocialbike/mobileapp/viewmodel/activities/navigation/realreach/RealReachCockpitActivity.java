/*
 * Shows an e-bike cockpit: a map centred on the rider, with a bicycle reach area drawn around the
 * current GPS position, plus text for autonomy, assist level and battery charge. Manager
 * singletons push autonomy, assist-level and charge updates through listener callbacks. These
 * callbacks switch to the UI thread and most of them redraw the reach area through showRealReach.
 * The map is usable only after onSurfaceCreated sets mapView, and until then showRealReach does
 * nothing. Listener registration happens in onResume and the unregistration calls in onPause.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnStateOfChargeChangedListener;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.StateOfChargeManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.SkobblerActivity;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPulseAnimationSettings;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.realreach.SKRealReachListener;
import com.skobbler.ngx.map.realreach.SKRealReachSettings;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import app.text.AppHelpers;

public class RealReachCockpitActivity extends SkobblerActivity implements SKMapSurfaceCreatedListener, OnAutonomyChangedListener, SKRealReachListener, OnAssistLevelChangedListener, OnStateOfChargeChangedListener {

    /**
     * Turns the autonomy from AutonomyManager into the meter range given to the reach settings, so
     * 25 becomes 25000 m.
     */
    private static final double AUTONOMY_MULTIPLIER = 1000.0;
    private TextView assistLevelValue;
    private TextView autonomyValue;
    private TextView batteryStatusValue;
    private SKMapViewHolder mapViewHolder;
    protected SKMapSurfaceView mapView;
    /**
     * Protected because subclasses pass its checked state to showRealReach.
     */
    protected Switch mRoundTrip;
    /**
     * Inflated once and reused as the current-position icon if the map surface is created again.
     */
    private View currentPositionView;
    /**
     * Last GPS position seen, so a position update that repeats the same coordinates does not
     * trigger a redraw.
     */
    private SKPosition lastPosition;
    private TextView label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolbarTitle(getString(R.string.real_reach_title));

        mapViewHolder = findViewById(R.id.map_surface_holder);
        mRoundTrip = findViewById(R.id.round_trip_toggle);
        // Starts checked, so the first reach area is a round trip; each toggle redraws it with the
        // new value.
        mRoundTrip.setChecked(true);
        mRoundTrip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                showRealReach(b);
            }
        });
        assistLevelValue = findViewById(R.id.assist_level_value);
        autonomyValue = findViewById(R.id.autonomy_value);
        batteryStatusValue = findViewById(R.id.battery_status_value);
        label = findViewById(R.id.label);
        // Map setup is deferred to onSurfaceCreated, and mapView stays null until then.
        mapViewHolder.setMapSurfaceCreatedListener(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_real_reach_cockpit;
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        mapView = mapViewHolder.getMapSurfaceView();
        mapView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapView.getMapSettings().setMapZoomingEnabled(true);
        mapView.getMapSettings().setMapRotationEnabled(true);
        mapView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapView.getMapSettings().setFollowPositions(false);
        // Measured with UNSPECIFIED so the view has a size before the SDK uses it as the position
        // icon.
        if (currentPositionView == null) {
            currentPositionView = getLayoutInflater().inflate(R.layout.layout_custom_view_current_position, null, false);
            currentPositionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }
        mapView.showCurrentPositionIconForCcp(false);
        mapView.setCurrentPositionIconFromView(currentPositionView);
        SKPulseAnimationSettings pulseAnimationSettings = new SKPulseAnimationSettings();
        pulseAnimationSettings.setContinuous(true);
        pulseAnimationSettings.setDuration(1000);
        pulseAnimationSettings.setDurationOut(1000);
        pulseAnimationSettings.setAnimationType(SKAnimationSettings.SKAnimationType.PULSE_CCP);
        mapView.setCurrentPositionIconPulseAnimation(pulseAnimationSettings);
        setGrayScaleMapStyle(mapView);
        // Centres at zoom 15 with a 500 ms animation; following is turned off above, so later
        // fixes do not move the camera.
        mapView.centerOnCurrentPosition(15, true, 500);
        AssistLevelManager.getInstance().addOnAssistLevelChangedListener(RealReachCockpitActivity.this);
    }

    @Override
    public void onAutonomyChanged(int autonomy) {
        // Listener callbacks may arrive off the main thread, so view and map work runs on the UI
        // thread.
        runOnUiThread(() -> {
            // A new autonomy value changes the range, so the reach area is rebuilt before the text
            // is updated.
            showRealReach(mRoundTrip.isChecked());

            // Formats the distance with no decimals in the user's unit, then joins it with the km
            // or miles label in bold size 18 and light size 15.
            String autonomyStr = DistanceHelper.getDistanceUserRelated(autonomy, UserSingleton.get().getUser().isMetric(), "%.0f ");
            String km = getString(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia);
            UserInterfaceHelper.combineMultipleStringWithSize(this, autonomyStr, km, R.string.font_path_bold, R.string.font_path_light, 18, 15, autonomyValue);
        });
    }

    @Override
    public void onAutonomyCalculationFailed() {
        runOnUiThread(() -> {
            autonomyValue.setText(R.string.not_available);
            // Still calls showRealReach, which draws nothing new while the stored autonomy is -1.
            showRealReach(mRoundTrip.isChecked());
        });
    }

    @Override
    public void onRealReachCalculationCompleted(SKBoundingBox skBoundingBox) {
        // Fits the computed reach area with 60 dp of padding on every side, converted to pixels
        // for the SDK.
        mapView.fitBoundingBox(skBoundingBox, UserInterfaceHelper.fromDpToPx(this,60), UserInterfaceHelper.fromDpToPx(this,60),
                UserInterfaceHelper.fromDpToPx(this,60), UserInterfaceHelper.fromDpToPx(this,60));
    }

    @Override
    public void onAssistLevelChanged(String assistLevel) {
        runOnUiThread(() -> {
            // The assist level is shown only when the controller reports a remaining range in
            // support mode; otherwise the value is hidden and the label falls back to the autonomy
            // text.
            if(DataLoggerLogic.get().getControllerLiveData() != null && DataLoggerLogic.get().getControllerLiveData().getRemainingRangeInSupportMode() != null){
                assistLevelValue.setText(assistLevel);
                // A resource value of 0 selects showing the level; with any other value the text
                // is set, but visibility stays as onResume left it.
                boolean displayAssistLevelInA = getResources().getInteger(R.integer.assist_level) == 0;
                if(displayAssistLevelInA) {
                    assistLevelValue.setVisibility(View.VISIBLE);
                    label.setText(R.string.assistant_lvl_real_reach);
                }
            } else {
                assistLevelValue.setVisibility(View.GONE);
                label.setText(R.string.autonomy_text_real_reach);
            }
            showRealReach(mRoundTrip.isChecked());
        });
    }

    @Override
    public void onAssistLevelReadFailed() {
        runOnUiThread(() -> {
            // Same layout rules as onAssistLevelChanged, with a not-available text in place of the
            // level.
            if(DataLoggerLogic.get().getControllerLiveData() != null && DataLoggerLogic.get().getControllerLiveData().getRemainingRangeInSupportMode() != null){
                assistLevelValue.setText(R.string.not_available);
                boolean displayAssistLevelInA = getResources().getInteger(R.integer.assist_level) == 0;
                if(displayAssistLevelInA) {
                    assistLevelValue.setVisibility(View.VISIBLE);
                    label.setText(R.string.assistant_lvl_real_reach);
                }
            } else {
                assistLevelValue.setVisibility(View.GONE);
                label.setText(R.string.autonomy_text_real_reach);
            }
            showRealReach(mRoundTrip.isChecked());
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The screen is kept on only while the activity is in the foreground, and onResume sets
        // the flag again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
        AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(RealReachCockpitActivity.this);
        StateOfChargeManager.getInstance().removeOnAssistLevelChangedListener(RealReachCockpitActivity.this);
        mapViewHolder.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mapViewHolder.onResume();
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
        AssistLevelManager.getInstance().addOnAssistLevelChangedListener(this);
        StateOfChargeManager.getInstance().addOnStateOfChargeChangedListener(this);
        // Resource integer 0 shows the assist level, and any other value hides it.
        boolean displayAssistLevelInA = getResources().getInteger(R.integer.assist_level) == 0;
        assistLevelValue.setVisibility(displayAssistLevelInA ? View.VISIBLE : View.GONE);
    }

    protected void showRealReach(boolean displayRoundTrip) {
        // Callbacks can run before the map surface exists, so a null mapView makes this a no-op.
        if(mapView != null) {
            double autonomy = AutonomyManager.getInstance().getAutonomy() * AUTONOMY_MULTIPLIER;
            // An autonomy of -1 multiplies to -1000 and counts as unknown, so the previous reach
            // area is left on screen.
            if (autonomy != -1 * AUTONOMY_MULTIPLIER) {
                // Clears the previous area so that only one reach shape is shown.
                mapView.clearRealReachDisplay();
                SKRealReachSettings realReachSettings = new SKRealReachSettings();
                // The area is centred on the latest GPS fix.
                SKPosition skPosition = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
                realReachSettings.setLocation(skPosition.getCoordinate());
                realReachSettings.setMeasurementUnit(SKRealReachSettings.SKRealReachMeasurementUnit.METER);
                realReachSettings.setRange((float) autonomy);
                realReachSettings.setTransportMode(SKRealReachSettings.SKRealReachVehicleType.BICYCLE);
                realReachSettings.setRoundTrip(displayRoundTrip);
                // Completion arrives in onRealReachCalculationCompleted, which a subclass can
                // override to change how the camera reacts.
                mapView.setRealReachListener(this);
                mapView.displayRealReachWithSettings(realReachSettings);
            }
        }
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition upgratedPosition) {
        super.onCurrentPositionUpdate(upgratedPosition);
        // Redraws on the first update, while lastPosition is null, and whenever latitude or
        // longitude differs exactly from the last fix; identical fixes are skipped.
        if (!(lastPosition != null && lastPosition.getCoordinate().getLatitude() == upgratedPosition.getCoordinate().getLatitude() && lastPosition.getCoordinate().getLongitude() == upgratedPosition.getCoordinate().getLongitude())) {
            showRealReach(mRoundTrip.isChecked());
        }
        // Stored on every update, including the skipped ones.
        this.lastPosition = upgratedPosition;
    }

    @Override
    public void onStateOfChargeChanged(int percentage) {
        runOnUiThread(() -> {
            // The percentage is inserted into the battery_status format string.
            batteryStatusValue.setText(String.format(getString(R.string.battery_status), percentage));
        });
    }

    @Override
    public void onStateOfChargeReadFailed() {
        runOnUiThread(() -> {
            batteryStatusValue.setText(R.string.not_available);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView is null if the surface was never created, and then the map cleanup is skipped.
        if (mapView != null) {
            mapView.clearAllOverlays();
            mapView.deleteAllAnnotationsAndCustomPOIs();
            mapView.clearRealReachDisplay();
        }
        mapViewHolder = null;
    }
}
