/*
 * Shows bicycle routes between a start and a destination, both read from the launching intent as
 * double arrays, and lets the user pick one before navigating. Work starts only once the map
 * surface exists: onSurfaceCreated sets up the map, then schedules a calculation asking
 * SKRouteManager for a fastest route plus one shortest and one quietest alternative. Each finished
 * route stores its id in routeIds under its button's position, and onAllRoutesCompleted selects
 * the fastest, filling in the distance and time labels. Failed calculations refit the map around
 * the current position and the destination and offer a new-search or retry dialog. The autonomy
 * label follows AutonomyManager updates, and the start button leads through GPS, connection and
 * background-location steps to NavigationActivity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.FirebaseAnalyticsManager;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.CalculateReachActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach.RealReachSelectRouteActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKPulseAnimationSettings;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKInternetConnectionListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKPanListener;
import com.skobbler.ngx.map.maplistener.SKZoomListener;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteAlternativeSettings;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteRestrictions;
import com.skobbler.ngx.routing.SKRouteSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SelectRouteActivity
        extends SkobblerActivity
        implements SKMapSurfaceCreatedListener,
        SKInternetConnectionListener,
        SKPanListener,
        SKZoomListener,
        SKMapsInitializationListener,
        SKRouteListener,
        OnAutonomyChangedListener,
        SKAnnotationListener {
    /**
     * Both positions travel as double arrays and the name as a string; the three are copied from
     * this activity's intent into the NavigationActivity intent, while
     * RealReachSelectRouteActivity gets only the two positions.
     */
    public static final String EXTRA_START_POSITION = "SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION";
    public static final String EXTRA_SELECTED_POSITION = "SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION";
    public static final String EXTRA_DESTINATION_NAME = "SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME";

    private SKMapViewHolder mapViewHolder;
    /**
     * Null until onSurfaceCreated runs; clearRoutes checks for that, while startRouteCalculation
     * is only called from onSurfaceCreated and uses it directly.
     */
    private SKMapSurfaceView mapSurfaceView;
    /**
     * Inflated once and reused if the surface is created again.
     */
    private View currentPositionView;
    private TextView distanceText, timeText, autonomyText;
    /**
     * Fastest, shortest and quietest in that order; the index is the same key used in routeIds.
     */
    private Button[] routeButtons;
    private ImageView centerPositionButton;
    /**
     * Route ids keyed by the position of their mode's button (fastest 0, shortest 1, quietest 2),
     * whatever order the calculation callbacks arrive in.
     */
    private Map<Integer, Integer> routeIds = new HashMap<>();
    /**
     * Set in startRouteCalculation before the delayed calculation registers the route listener, so
     * onRouteCalculationFailed finds it set when it reads the destination location.
     */
    private SKAnnotation destinationAnnotation;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_select_route;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged on every creation of the activity, including re-creation.
        FirebaseAnalyticsManager.getInstance().logChosenDestinationClick();

        SKMapSurfaceView.setPreserveGLContext(false);

        mapViewHolder = findViewById(R.id.map_surface_holder);
        mapViewHolder.setMapAnnotationListener(this);

        distanceText = findViewById(R.id.route_distance);
        timeText = findViewById(R.id.route_time);
        centerPositionButton = findViewById(R.id.center_my_position);

        FloatingActionButton btStartNavigation = findViewById(R.id.fab_start_navigation);
        routeButtons = new Button[]{
                findViewById(R.id.button_fastest_route),
                findViewById(R.id.button_shortest_route),
                findViewById(R.id.button_quietest_route)};

        // Each button passes its own position (0, 1, 2) to selectRoute, which ignores it until
        // the route of that mode exists.
        routeButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRoute(0);
            }
        });
        routeButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRoute(1);
            }
        });
        routeButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectRoute(2);
            }
        });
        btStartNavigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing until at least one route exists; after that GPS is checked
                // before connectivity, so with both off only the GPS toast appears.
                if (SKRouteManager.getInstance().getNumberOfCalculatedRoutes() > 0) {
                    if (!NavigationUtil.isGpsEnabled(SelectRouteActivity.this)) {
                        Toast.makeText(SelectRouteActivity.this, R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
                    } else if (!ConnectionHelper.isConnected(SelectRouteActivity.this)) {
                        Toast.makeText(SelectRouteActivity.this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
                    } else {
                        startNavigation(SelectRouteActivity.this);
                    }
                }
            }
        });

        autonomyText = findViewById(R.id.navigation_select_route_autonomy);
        autonomyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //se l'utente possiede un tracker hw lo portiamo alla schermata di calcolo della autonomia
                if (Integer.valueOf(getResources().getInteger(R.integer.has_hw_tracker)).intValue() == 2) {
                    Intent intent = new Intent(SelectRouteActivity.this, CalculateReachActivity.class);
                    startActivity(intent);
                } else if (NavigationUtil.isGpsEnabled(SelectRouteActivity.this) &&
                        currentPosition != null && currentPosition.getCoordinate().getLatitude() != 0 && currentPosition.getCoordinate().getLongitude() != 0) {
                    // Reached only with GPS on and a known position whose latitude and longitude
                    // are both non-zero, which also rejects the SKPosition(0, 0) this class
                    // creates when no position is known. No connected bike, or an autonomy of -1
                    // or 0, counts as no real reach.
                    if (!BTConnectionManager.isBikeConnected() || AutonomyManager.getInstance().getAutonomy() == -1 || AutonomyManager.getInstance().getAutonomy() == 0) {
                        Toast.makeText(SelectRouteActivity.this, R.string.no_real_reach, Toast.LENGTH_SHORT).show();
                    } else if (!ConnectionHelper.isConnected(SelectRouteActivity.this)) {
                        Toast.makeText(SelectRouteActivity.this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(SelectRouteActivity.this, RealReachSelectRouteActivity.class);
                        // Only the two positions are forwarded here, not the destination name.
                        intent.putExtra(EXTRA_START_POSITION, getIntent().getDoubleArrayExtra(EXTRA_START_POSITION));
                        intent.putExtra(EXTRA_SELECTED_POSITION, getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION));
                        startActivity(intent);
                    }
                } else {
                    // Also shown when GPS is on but no usable position is known yet.
                    Toast.makeText(SelectRouteActivity.this, R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Route calculation waits for this callback because it needs the map surface to place the
        // destination pin.
        mapViewHolder.setMapSurfaceCreatedListener(this);

        //Listen to reach changes to update autonomy text
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
    }

    /**
     * Clears earlier routes and all annotations, pins the destination read from the intent extra
     * rather than from the selectedPosition argument, and empties routeIds. Then, after delay
     * milliseconds, it requests the routes through a Handler bound to the calling thread's looper.
     * The first two elements of each array become the SKCoordinate arguments.
     */
    final void startRouteCalculation(final double[] startPosition, final double[] selectedPosition, int delay) {
        clearRoutes();

        double[] selectedPositionCoordinates = getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION);
        // Annotation id 10; clearRoutes removes it together with every other annotation on the
        // next call.
        destinationAnnotation = new SKAnnotation(10);
        destinationAnnotation.setLocation(new SKCoordinate(selectedPositionCoordinates[0], selectedPositionCoordinates[1]));
        SKAnnotationView annotationView = new SKAnnotationView();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        annotationView.setView(inflater.inflate(R.layout.layout_view_destination, null, false));
        destinationAnnotation.setAnnotationView(annotationView);
        destinationAnnotation.setMinimumZoomLevel(0);
        mapSurfaceView.addAnnotation(destinationAnnotation, SKAnimationSettings.ANIMATION_NONE);

        if (routeIds != null) {
            routeIds.clear();
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SKRouteSettings route = new SKRouteSettings();
                route.setStartCoordinate(new SKCoordinate(startPosition[0], startPosition[1]));
                route.setDestinationCoordinate(new SKCoordinate(selectedPosition[0], selectedPosition[1]));
                // Three routes in total: the fastest primary route plus one shortest and one
                // quietest alternative configured below.
                route.setMaximumReturnedRoutes(3);
                route.setDestinationIsPoint(false);
                route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);
                route.setRouteExposed(true);
                // One restriction object, avoiding highways, ferries and toll roads, is shared by
                // the primary route and both alternatives.
                SKRouteRestrictions routeRestrictions = new SKRouteRestrictions();
                routeRestrictions.setHighWaysAvoided(true);
                routeRestrictions.setFerriesAvoided(true);
                routeRestrictions.setTollRoadsAvoided(true);
                route.setRouteRestrictions(routeRestrictions);
                // Registered before calculateRoute so completion and failure callbacks reach this
                // activity; onDestroy sets it back to null.
                SKRouteManager.getInstance().setRouteListener(SelectRouteActivity.this);

                SKRouteAlternativeSettings shortsetAlternative = new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.BICYCLE_SHORTEST);
                shortsetAlternative.setNumberOfRoutesInThisMode(1);
                shortsetAlternative.setRouteRestrictions(routeRestrictions);
                SKRouteAlternativeSettings quietestAlternative = new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.BICYCLE_QUIETEST);
                quietestAlternative.setRouteRestrictions(routeRestrictions);
                quietestAlternative.setNumberOfRoutesInThisMode(1);
                List<SKRouteAlternativeSettings> alternativeSettings = new ArrayList<SKRouteAlternativeSettings>();
                alternativeSettings.add(shortsetAlternative);
                alternativeSettings.add(quietestAlternative);
                route.setAlternativeRouteModes(alternativeSettings);

                SKRouteManager.getInstance().calculateRoute(route);
            }
        }, delay);
    }

    /**
     * The argument is a button position, not a route id: it keys routeIds and indexes
     * routeButtons, so only 0 to 2 can match. A position whose mode has not reported yet, or any
     * other value, fails containsKey and the call does nothing.
     */
    private void selectRoute(int selectedRouteId) {
        if (routeIds.containsKey(selectedRouteId)) {
            // Every button is cleared first so exactly one stays selected.
            for (Button button : routeButtons) {
                button.setSelected(false);
            }

            routeButtons[selectedRouteId].setSelected(true);
            // The stored unique id, not the position, picks the current route in the shared route
            // manager.
            SKRouteManager.getInstance().setCurrentRouteByUniqueId(routeIds.get(selectedRouteId));
            SKRouteManager.getInstance().zoomMapToCurrentRoute(selectedRouteId);
            // The user supplies the metric setting; without one the route still becomes current
            // and is zoomed to, but both labels keep their previous text.
            if (UserSingleton.get().getUser() != null && selectedRouteId >= 0) {
                SKRouteInfo routeInfo = SKRouteManager.getInstance().getRouteInfo(routeIds.get(selectedRouteId));

                // The value and the unit both come from the route distance and the user's metric
                // flag; the value gets a trailing space, and the pair is passed with the medium
                // and light font paths and the sizes 15 and 14.
                UserInterfaceHelper.combineMultipleStringWithSize(
                        this,
                        DistanceHelper.getDistanceForNavigation(routeInfo.getDistance(), UserSingleton.get().getUser().isMetric()) + " ",
                        DistanceHelper.getUnitForNavigation(this, routeInfo.getDistance(), UserSingleton.get().getUser().isMetric()),
                        R.string.font_path_medium,
                        R.string.font_path_light,
                        15,
                        14,
                        distanceText
                );

                // The first two components are printed zero-padded: components 1 and 5 give "01:05
                // ", followed by the hours label.
                int[] timeComponent = FormatUtils.splitSecondToTimeComponent(routeInfo.getEstimatedTime());

                UserInterfaceHelper.combineMultipleStringWithSize(
                        this,
                        AppHelpers.concatTwoStrings(String.format(Locale.getDefault(), "%02d:%02d", timeComponent[0], timeComponent[1]), " "),
                        getString(R.string.hours),
                        R.string.font_path_medium,
                        R.string.font_path_light,
                        15,
                        14,
                        timeText
                );
            }
        }
    }

    /**
     * Static, taking the activity explicitly. It builds the navigation intent from the activity's
     * own extras; the first time, it shows a background-location explanation whose OK button leads
     * on to the permission request, and later calls go straight to that request.
     */
    static void startNavigation(SelectRouteActivity activity) {
        Intent intent = new Intent(activity, NavigationActivity.class);
        intent.putExtra(EXTRA_START_POSITION, activity.getIntent().getDoubleArrayExtra(EXTRA_START_POSITION));
        intent.putExtra(EXTRA_SELECTED_POSITION, activity.getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION));
        intent.putExtra(EXTRA_DESTINATION_NAME, activity.getIntent().getStringExtra(EXTRA_DESTINATION_NAME));

        if (!SharedPreferenceManager.get().getBoolean("BACKGROUND_DIALOG_EXPLANATION", false)) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setTitle(R.string.background_location_permission_explanation_title)
                    .setMessage(R.string.background_location_permission_explanation_message);

            dialogBuilder.setPositiveButton(R.string.alert_ok, (dialog, which) -> {
                dialog.dismiss();
                activity.requestBackgroundLocationAndStart(intent);
            });

            // Posting through a main-looper Handler makes the dialog get created and shown on the
            // UI thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(()-> sendNotificationPolicyExplanation(dialogBuilder));

            // The flag is saved as soon as the dialog is posted, not when OK is tapped, so the
            // explanation is offered at most once.
            SharedPreferenceManager.get().save("BACKGROUND_DIALOG_EXPLANATION", true);

        } else {
            activity.requestBackgroundLocationAndStart(intent);
        }
    }

    /**
     * Requests ACCESS_BACKGROUND_LOCATION through Dexter on the activity held in
     * BaseActivity.currentActivity. When the check completes, the navigation intent is started and
     * this screen finishes, whatever the report contains.
     */
    private void requestBackgroundLocationAndStart(Intent intent) {
        Dexter.withActivity(BaseActivity.currentActivity)
                .withPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing the token lets the permission request go on past the
                        // rationale step.
                        token.continuePermissionRequest();
                    }
                })
                .onSameThread().check();
    }

    /**
     * Only creates and shows the dialog; startNavigation calls it through the main looper.
     */
    private static void sendNotificationPolicyExplanation(AlertDialog.Builder dialogBuilder) {
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Empties the route manager's cache, current route and alternatives, and removes every map
     * annotation, including the destination pin, once the map surface exists.
     */
    private void clearRoutes() {
        SKRouteManager.getInstance().clearAllRoutesFromCache();
        SKRouteManager.getInstance().clearCurrentRoute();
        SKRouteManager.getInstance().clearRouteAlternatives();

        if (mapSurfaceView != null) {
            mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        }
    }

    @Override
    protected void goBack() {
        // Leaves the shared route manager with no routes before finishing, so this screen's routes
        // do not stay in it.
        clearRoutes();
        finish();
    }

    @Override
    public void onInternetConnectionNeeded() {
        // Only logs; nothing on screen reacts to this request.
        TalnoriaLogger.logDebug("INTERNET", "needed");
    }

    @Override
    public void onActionPan() {

    }

    @Override
    public void onActionZoom() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow takes the same path as goBack.
            case android.R.id.home:
                goBack();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    @Override
    public void onLibraryInitialized(boolean isSuccessFull) {

    }

    @Override
    public void onLibraryAlreadyInitialized() {

    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {

    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {

    }

    /**
     * Selects the fastest route once every mode has reported.
     */
    @Override
    public void onAllRoutesCompleted() {
        if (SKRouteManager.getInstance().getNumberOfCalculatedRoutes() > 0) {
            // If the fastest mode never reported, routeIds lacks key 0 and this selects nothing,
            // even when other modes succeeded.
            selectRoute(0);
        }
    }

    /**
     * The route's mode chooses both the button enabled here and the position its id is kept at.
     */
    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        // Modes other than these three are ignored. routeIds was emptied before the request, so
        // each key holds an id from the latest calculation only.
        switch (skRouteInfo.getMode()) {
            case BICYCLE_FASTEST:
                routeIds.put(0, skRouteInfo.getRouteID());
                routeButtons[0].setEnabled(true);
                break;
            case BICYCLE_SHORTEST:
                routeIds.put(1, skRouteInfo.getRouteID());
                routeButtons[1].setEnabled(true);
                break;
            case BICYCLE_QUIETEST:
                routeIds.put(2, skRouteInfo.getRouteID());
                routeButtons[2].setEnabled(true);
                break;
        }
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode skRoutingErrorCode) {
        // With no known position, one at 0, 0 is created so the bounding box can still be built.
        if (currentPosition == null) {
            currentPosition = new SKPosition(0, 0);
        }

        // The map is fitted to the current position and the destination, with paddings of 50, 50,
        // 90 and 50 dp converted to pixels.
        SKBoundingBox boundingBox = new SKBoundingBox(currentPosition.getCoordinate(), destinationAnnotation.getLocation());
        mapSurfaceView.fitBoundingBox(
                boundingBox, UserInterfaceHelper.fromDpToPx(this, 50),
                UserInterfaceHelper.fromDpToPx(this, 50), UserInterfaceHelper.fromDpToPx(this, 90),
                UserInterfaceHelper.fromDpToPx(this, 50));

        // No results offers a new search, an offline app gets only a toast, and any other code
        // offers a retry. Both dialogs use OkCancelDialog.TAG, so either one already on screen
        // also blocks the other.
        if (skRoutingErrorCode == SKRoutingErrorCode.NO_RESULTS_FOUND) {
            // show the dialog only if it is not already on the screen
            if (getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null) {
                // show dialog
                OkCancelDialog.newInstance(
                        new NewSearchDialogListener(this),
                        R.string.navigation_no_result_found,
                        getString(R.string.alert_title),
                        R.string.navigation_new_search,
                        R.string.setting_ko_btn)
                        .show(getSupportFragmentManager(), OkCancelDialog.TAG);
            }
        } else if (skRoutingErrorCode == SKRoutingErrorCode.APP_OFFLINE) {
            Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        } else {
            if (getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null) {
                // show retry dialog
                OkCancelDialog.newInstance(
                        new RetryRouteCalculationListener(this),
                        R.string.navigation_retry_route_calculation,
                        getString(R.string.generic_error_alert_title),
                        R.string.retry,
                        R.string.setting_ko_btn)
                        .show(getSupportFragmentManager(), OkCancelDialog.TAG);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The map holder is paused and resumed together with the activity.
        mapViewHolder.onPause();
    }

    @Override
    protected void onDestroy() {
        // The route and autonomy listeners are cleared because SKRouteManager and AutonomyManager
        // are shared instances and would otherwise keep calling back into this destroyed activity.
        super.onDestroy();
        mapViewHolder = null;
        // Location updates are started in onResume but stopped only here, not in onPause.
        SKMapManager.instance.stopLocationUpdates();
        SKRouteManager.getInstance().setRouteListener(null);
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapViewHolder.onResume();
        SKMapManager.instance.startLocationUpdates();
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        // The first point where mapSurfaceView is set; everything that needs it, including the
        // route request at the end, follows here.
        mapSurfaceView = mapViewHolder.getMapSurfaceView();
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
        mapSurfaceView.getMapSettings().setCurrentPositionShown(true);

        // Inflated and measured with unspecified specs only once, then reused as the
        // current-position icon each time the surface is created.
        if (currentPositionView == null) {
            LayoutInflater layoutInflater = getLayoutInflater();
            currentPositionView = layoutInflater.inflate(R.layout.layout_custom_view_current_position, null, false);
            currentPositionView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

        mapSurfaceView.showCurrentPositionIconForCcp(false);
        mapSurfaceView.setCurrentPositionIconFromView(currentPositionView);

        SKPulseAnimationSettings pulseAnimationSettings = new SKPulseAnimationSettings();
        // The pulse repeats continuously, with both its duration and its out-duration set to 1000.
        pulseAnimationSettings.setContinuous(true);
        pulseAnimationSettings.setDuration(1000);
        pulseAnimationSettings.setDurationOut(1000);
        pulseAnimationSettings.setAnimationType(SKAnimationSettings.SKAnimationType.PULSE_CCP);
        mapSurfaceView.setCurrentPositionIconPulseAnimation(pulseAnimationSettings);

        centerPositionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentPosition == null) { // fake position if real is not present
                    currentPosition = new SKPosition(0, 0);
                }
                if (mapSurfaceView != null) {
                    mapSurfaceView.centerOnCurrentPosition(17, true, 500);
                }
            }
        });

        setGrayScaleMapStyle(mapSurfaceView);
        // The route is requested 500 ms after the surface is ready, using the two positions from
        // the intent.
        startRouteCalculation(getIntent().getDoubleArrayExtra(EXTRA_START_POSITION), getIntent().getDoubleArrayExtra(EXTRA_SELECTED_POSITION), 500);
    }

    @Override
    public void onAutonomyChanged(int newAutonomy) {
        //Ottengo l'autonomia è notifico la textView che si deve aggiornare
        runOnUiThread(() -> {
            if (autonomyText != null && UserSingleton.get().getUser() != null) {
                UserInterfaceHelper.combineMultipleStringWithSize(
                        this,
                        DistanceHelper.getDistanceUserRelated(newAutonomy, UserSingleton.get().getUser().isMetric(), "%.0f") + " ",
                        getString(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia),
                        R.string.font_path_medium,
                        R.string.font_path_light,
                        15,
                        14,
                        autonomyText
                );
            }
        });
    }

    @Override
    public void onAutonomyCalculationFailed() {
        // Replaces any earlier autonomy value with the not-available text.
        runOnUiThread(() -> {
            if (autonomyText != null) {
                autonomyText.setText(R.string.not_available);
            }
        });
    }
}
