/*
 * Shows the summary of a route that has just been recorded, and sends the request that saves or
 * discards it on the server. onCreate takes the recorded locations from RouteRegistrationManager
 * and the distance and time from the intent extras, and fills in the counters. onSurfaceCreated
 * then draws the route as a polyline with start and end pins on a grayscale map. The buttons and
 * dialogs all lead to finishRoute. finishRoute builds the shared navigationEndRequest field and
 * sends it with either discardHandler or saveHandler. The handler that receives the reply updates
 * the user's counters and offers the share dialog, and onFinishButtonClicked closes the screen.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.RoutesChangedEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.RouteRecorderLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.rest.request.navigation.NavigationPosition;
import com.talnoria.esocialbike.mobileapp.services.rest.request.routes.NavigationEndRequestV2;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.ShareUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CockpitCountersLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.EditTextDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShareRouteConfirmationDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SpinnerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import app.text.AppHelpers;

public class RouteSummaryActivity extends BaseActivity implements SKMapSurfaceCreatedListener, SpinnerDialog.SpinnerDialogListener, EditTextDialog.EditTextDialogListener, ShareRouteConfirmationDialog.OnFinishButtonClickedListener, ShareUtil.ShareListener, OkCancelDialog.OkCancelDialogListener, SKAnnotationListener {

    /**
     * Used as the fragment tag for the title and type dialogs.
     */
    public static String TAG = RouteSummaryActivity.class.getSimpleName();

    /**
     * Static callback that is told via update() whenever the screen closes through
     * finishRoute(false) or finishAndRefresh; nothing happens if it is null.
     */
    public static CockpitCountersLayout.CockpitLayoutUpdateInterface dismissInterface;

    private Context context;

    /**
     * Read from the "elapsedRouteTime" extra and reused unchanged for the time label, the end
     * request and sharing (widened to long there).
     */
    int elapsedTime;

    private String routeType;
    private String routeTitle;
    /**
     * Gives each pointer annotation its own id: the start pin gets 0 and the end pin the next
     * value.
     */
    private int annotationCount = 0;
    private List<LocationEntity> recordedLocations;

    /**
     * Distance from the "totalMeters" extra; it feeds the distance label, the CO2 value, the
     * request's km field and sharing.
     */
    double totalMeters = 0;

    /**
     * Shared between finishRoute, which rebuilds it on each call, and both handlers, which set it
     * back to null after every message they handle.
     */
    private NavigationEndRequestV2 navigationEndRequest;

    private LinearLayout deleteRouteButton;
    private FloatingActionButton confirmRouteButton;

    private RelativeLayout titleLayout, typeLayout;

    private TextView distanceText;
    private TextView timeText;
    private TextView speedAvgText;
    private TextView dateTimeText;
    private TextView typeText;
    private TextView titleText;

    private SKMapViewHolder mapViewHolder;
    private SKMapSurfaceView mapSurfaceView;

    /**
     * Both buttons go through finishRoute; only the save flag differs.
     */
    private View.OnClickListener deleteListener = view -> finishRoute(false);

    private View.OnClickListener confirmListener = view -> finishRoute(true);

    /**
     * Opens the name editor prefilled with the current title, or empty when there is none; the
     * result comes back through onConfirm(String).
     */
    private View.OnClickListener titleClickListener = view -> EditTextDialog
            .newInstance(RouteSummaryActivity.this)
            .withPlaceholder(getString(R.string.route_name))
            .withTitle(getString(R.string.route_name))
            .withDefaultValue(routeTitle != null && !routeTitle.isEmpty() ? routeTitle : "")
            .show(getSupportFragmentManager(), TAG);

    @Override
    public void onConfirm(String text) {
        // An empty or null title leaves the label showing the insert hint, but routeTitle keeps
        // the value given and is sent as is.
        routeTitle = text;
        titleText.setText(routeTitle != null && !routeTitle.isEmpty() ? routeTitle : getString(R.string.insert_hint));
    }

    private View.OnClickListener typeClickListener = view -> {

        // LinkedHashMap keeps the enum's declaration order, so the spinner lists the types in that
        // order and not in hash order.
        HashMap<RouteEntityV2.RouteTypes, String> routeTypeStringMap = new LinkedHashMap<>();
        for (RouteEntityV2.RouteTypes routeTypes : RouteEntityV2.RouteTypes.values()) {
            routeTypeStringMap.put(routeTypes, routeTypes.getLabel(RouteSummaryActivity.this));
        }

        // show spinner dialog
        SpinnerDialog spinnerDialog = SpinnerDialog.newInstance(
                getString(R.string.route_type),
                "",
                routeTypeStringMap,
                getString(R.string.alert_ok),
                getString(R.string.alert_cancel),
                RouteSummaryActivity.this);
        spinnerDialog.show(getSupportFragmentManager(), TAG);
    };

    /**
     * Reached from the no-network dialog shown by either handler: the retry button sends the
     * request again as a save.
     */
    @Override
    public void onOkPressed(OkCancelDialog alertDialog) {
        finishRoute(true);
    }

    /**
     * The "delete and continue" button of the same no-network dialog discards the route instead.
     */
    @Override
    public void onCancelPressed(OkCancelDialog alertDialog) {
        finishRoute(false);
    }

    @Override
    public void onConfirm(Object selection) {
        // Any other selection object is ignored and leaves routeType unchanged.
        if (selection instanceof RouteEntityV2.RouteTypes && selection != null) {
            RouteEntityV2.RouteTypes type = (RouteEntityV2.RouteTypes) selection;

            // The request carries the remote value; the label is looked up from that value again
            // for display.
            routeType = type.getRemoteValue();
            typeText.setText(routeType != null && !routeType.isEmpty() ? RouteEntityV2.RouteTypes.getLabel(RouteSummaryActivity.this, routeType) : getString(R.string.not_available));
        }
    }

    @Override
    public void onCancel() {
    }


    /**
     * Add a pointer annotation to the map.
     */
    private void addPointerAnnotation(int annotationId, int layoutId, double[] coordinates) {
        // The view is inflated without a parent and handed to the map as a custom annotation view;
        // minimum zoom 0 keeps the pin visible at every zoom level.
        SKAnnotation annotation = new SKAnnotation(annotationId);
        annotation.setLocation(new SKCoordinate(coordinates[0], coordinates[1]));
        SKAnnotationView annotationView = new SKAnnotationView();
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layoutId, null, false);
        annotationView.setView(v);

        annotation.setAnnotationView(annotationView);
        annotation.setMinimumZoomLevel(0);

        mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_summary);

        Bundle extras = getIntent().getExtras();

        context = this;

        // The list is fetched before endRecording is called, and this same list is used later for
        // drawing and for the final position.
        recordedLocations = RouteRegistrationManager.getInstance().getRecordedGeoData();

        RouteRegistrationManager.getInstance().endRecording();

        mapViewHolder = (SKMapViewHolder) findViewById(R.id.route_summary_map);
        // Drawing waits for the map surface: the polyline and pins are added in onSurfaceCreated,
        // not here.
        mapViewHolder.setMapSurfaceCreatedListener(this);
        mapViewHolder.setMapAnnotationListener(this);

        distanceText = (TextView) findViewById(R.id.route_summary_distance);
        timeText = (TextView) findViewById(R.id.route_summary_time);
        speedAvgText = (TextView) findViewById(R.id.route_summary_speedavg);
        dateTimeText = (TextView) findViewById(R.id.route_summary_datetime);
        typeText = (TextView) findViewById(R.id.route_summary_type_value);
        titleText = (TextView) findViewById(R.id.route_summary_title_value);

        deleteRouteButton = ((LinearLayout) findViewById(R.id.delete_route_button));
        deleteRouteButton.setOnClickListener(deleteListener);

        confirmRouteButton = ((FloatingActionButton) findViewById(R.id.confirm_route_button));
        confirmRouteButton.setOnClickListener(confirmListener);

        titleLayout = ((RelativeLayout) findViewById(R.id.route_summary_title));
        typeLayout = ((RelativeLayout) findViewById(R.id.route_summary_type));

        titleLayout.setOnClickListener(titleClickListener);

        typeLayout.setOnClickListener(typeClickListener);

        // init strings to be empty
        routeType = "";
        // Both fields start empty, so a route saved without using the dialogs sends empty type and
        // title strings.
        routeTitle = "";

        // Bundle.getDouble and getInt return 0 for a missing key, so an absent extra shows as zero
        // distance or time.
        totalMeters = extras.getDouble("totalMeters");

        double km = totalMeters / 1000;

        // Non-zero distances under 100 m are shown as 0.1: 50 m gives 0.05 km, which is raised to
        // 0.1. A zero distance stays 0.
        if (km != 0 && km < 0.1) {
            km = 0.1;
        }

        double speedAvg = RouteCountersManager.getInstance().getSessionAvgspeed();

        elapsedTime = extras.getInt("elapsedRouteTime");

        String km_val = getString(R.string.route_description_value_km);
        String mi_val = getString(R.string.route_description_value_mi);

        String datetime = "";
        String kmdeptstr = "";
        String speedunit = "";

        Locale loc = Locale.getDefault();
        // Formats the current time as the full weekday name, day of month, and 24-hour hour and
        // minute separated by a dot, in the device locale.
        SimpleDateFormat df = new SimpleDateFormat("EEEE, dd - HH.mm", loc);
        Date _date = new Date(System.currentTimeMillis());
        datetime = df.format(_date);

        // Metric is used only when a user is logged in and AppHelpers reports metric units.
        // Without a user the label falls back to miles.
        if (UserSingleton.get().getUser() != null && AppHelpers.isMetricUnits()) {
            kmdeptstr = String.format(km_val, km);
            speedunit = getString(R.string.speed_unit_km);
        } else {
            // Converts with a factor of 0.62: 12.5 km is shown as 7.75.
            kmdeptstr = String.format(mi_val, km * 0.62);
            speedunit = getString(R.string.speed_unit_mi);
        }

        dateTimeText.setText(datetime);
        distanceText.setText(kmdeptstr);
        timeText.setText(DateHelper.calculateTime(this, elapsedTime));
        // A zero or negative average leaves the speed label as the layout defines it.
        if (speedAvg > 0) {
            speedAvgText.setText(getString(R.string.double_one_precision, speedAvg) + speedunit);
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // The map view holder follows the activity lifecycle, so it is paused and resumed
        // alongside it.
        mapViewHolder.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        mapViewHolder.onResume();
    }

    @Override
    protected void onDestroy() {
        // Shows the current position again, which onSurfaceCreated turned off; the check covers a
        // surface that was never created.
        if (mapSurfaceView != null) {
            mapSurfaceView.getMapSettings().setCurrentPositionShown(true);
        }
        super.onDestroy();
    }

    /**
     * Handles the reply to a discard request. The no-argument Handler binds to the looper of the
     * thread that builds the activity, so replies are handled on that thread.
     */
    private Handler discardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The 500 and 503 branches act only while a request that saves data is pending; a
            // discard that fails produces no message to the user.
            if (msg.what == 500 && navigationEndRequest != null && navigationEndRequest.isSaveData()) {
                Toast.makeText(context, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 503 && navigationEndRequest != null && navigationEndRequest.isSaveData()) {
                OkCancelDialog.newInstance(
                        RouteSummaryActivity.this,
                        R.string.save_route_no_net_text,
                        RouteSummaryActivity.this.getString(R.string.alert_no_net_title),
                        R.string.save_route_retry,
                        R.string.save_route_delete_continue
                ).show(getSupportFragmentManager(), "");
            } else if (msg.what == 3) {
                // Clearing the route id happens before the save check, so a discarded route also
                // loses its id.
                NavigationRecordLogic.getInstance().setRouteId(0);

                // A discarded route is not counted and offers no share dialog.
                if (navigationEndRequest == null || !navigationEndRequest.isSaveData()) {
                    navigationEndRequest = null;
                    return;
                }

                // routes updated
                if (UserSingleton.get().getUser().getRoutes() != null) {
                    // The counter is raised only when the user's route count is already known
                    // (non-null); the RoutesChangedEvent is posted in the same case.
                    UserSingleton.get().getUser().setRoutes(UserSingleton.get().getUser().getRoutes() + 1);
                    if (msg.obj != null) {
                        if (msg.obj instanceof Integer) {
                        }
                    }
                    BusManager.getInstance().post(new RoutesChangedEvent());
                }

                // user reload
                HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());

                // This dialog is shown and then finishAndRefresh closes the activity right away;
                // no handling waits for the dialog.
                final ShareRouteConfirmationDialog dialog = ShareRouteConfirmationDialog.newInstance(RouteSummaryActivity.this);
                dialog.show(getSupportFragmentManager(), ShareRouteConfirmationDialog.TAG);

                finishAndRefresh(RouteSummaryActivity.this);
            }

            // The request is cleared after every message, so a later message finds it null. The
            // 500 and 503 checks and the completion path guard against that.
            navigationEndRequest = null;
        }
    };

    /**
     * Handles the reply to a save request. Unlike discardHandler, it does not close the screen
     * itself; the user leaves through the share dialog.
     */
    private Handler saveHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Same error handling as discardHandler: 500 shows a toast, and 503 offers retry or
            // discard through onOkPressed and onCancelPressed.
            if (msg.what == 500 && navigationEndRequest != null && navigationEndRequest.isSaveData()) {
                Toast.makeText(context, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            } else if (msg.what == 503 && navigationEndRequest != null && navigationEndRequest.isSaveData()) {
                OkCancelDialog.newInstance(
                        RouteSummaryActivity.this,
                        R.string.save_route_no_net_text,
                        RouteSummaryActivity.this.getString(R.string.alert_no_net_title),
                        R.string.save_route_retry,
                        R.string.save_route_delete_continue
                ).show(getSupportFragmentManager(), "");
            } else if (msg.what == 3) {
                // Resetting the id means a later save attempt fails the routeId check in
                // finishRoute and shows the no-points error.
                NavigationRecordLogic.getInstance().setRouteId(0);

                // routes updated
                if (UserSingleton.get().getUser().getRoutes() != null) {
                    UserSingleton.get().getUser().setRoutes(UserSingleton.get().getUser().getRoutes() + 1);
                    if (msg.obj != null) {
                        if (msg.obj instanceof Integer) {
                            // The message object, when it is an Integer, is taken as the saved
                            // distance in meters.
                            final Integer mMeters = (Integer) msg.obj;

                            double currentMeters = 0;
                            if (UserSingleton.get().getCurrentBike() != null) {
                                if (UserSingleton.get().getCurrentBike().getKm() != null) {
                                    currentMeters = UserSingleton.get().getCurrentBike().getKm();
                                }
                                // Adds the converted distance to the bike's current total,
                                // starting from 0 when the bike has no value yet. Nothing changes
                                // when no current bike is set.
                                UserSingleton.get().getCurrentBike().setKm(currentMeters + DistanceHelper.fromMetersToKm(mMeters));
                            }
                            // Reloads the personal page with a listener whose callbacks do
                            // nothing, so its result is not used here.
                            new PersonalPageLogic().getPersonalPage(AppHelpers.getUserId(), true, new VolleyResponseListener() {
                                @Override
                                public void onResponseSuccess(String tag, String message) {

                                }

                                @Override
                                public void onResponseError(String message, int statusCode) {

                                }

                                @Override
                                public void onResponseParsed(String tag, Object object) {

                                }
                            });
                        }
                    }
                    BusManager.getInstance().post(new RoutesChangedEvent());
                }

                // user reload
                HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());

                // The screen closes when the share dialog is finished (onFinishButtonClicked).
                final ShareRouteConfirmationDialog dialog = ShareRouteConfirmationDialog.newInstance(RouteSummaryActivity.this);
                dialog.show(getSupportFragmentManager(), ShareRouteConfirmationDialog.TAG);
            }

            // Cleared after every message, including errors, so a retry from the no-network dialog
            // builds a new request in finishRoute.
            navigationEndRequest = null;
        }
    };

    /**
     * Sends the navigation end request, either saving or discarding the recorded route.
     * @param save whether the route data should be saved
     */
    private void finishRoute(boolean save) {
        // With no logged-in user nothing happens: no request is sent and the screen stays open.
        if (UserSingleton.get().getUser() != null) {
            User userBean = UserSingleton.get().getUser();

            // create navigation end request
            navigationEndRequest = new NavigationEndRequestV2();

            // The final position is set only when locations were recorded; otherwise the request
            // goes out without one.
            if (recordedLocations.size() > 0) {
                LocationEntity mLastLocationEntity = AppHelpers.getLast(recordedLocations, -1);
                navigationEndRequest.setFinalPosition(NavigationPosition.fromLocationEntity(mLastLocationEntity));
            }

            navigationEndRequest.setRequestUserId(userBean.getUserId());
            navigationEndRequest.setRouteId(NavigationRecordLogic.getInstance().getRouteId());

            // Whole kilometers divided by 120 with integer truncation: 250000 m gives 250 / 120 =
            // 2.08, which becomes 2.
            navigationEndRequest.setCo2unit((int) (totalMeters / 1000 / 120));

            navigationEndRequest.setSaveData(save);

            navigationEndRequest.setRouteType(routeType);
            navigationEndRequest.setTitle(routeTitle);

            // The km field receives whole meters, truncated: 1234.9 m is sent as 1234.
            navigationEndRequest.setKm((int) totalMeters);
            navigationEndRequest.setTime(elapsedTime);
            navigationEndRequest.setTemperature((float) RouteRegistrationManager.getInstance().getLastTemperature());

            // A discard sends the request and closes the screen at once, without waiting for
            // discardHandler's reply.
            if (!save) {
                // NOT SAVE
                new RouteRecorderLogic().saveRoute(navigationEndRequest, discardHandler);

                finish();
                // Passing 0 for both animations closes the screen without a transition.
                overridePendingTransition(0, 0);

                if (mapSurfaceView != null)
                    mapSurfaceView.clearAllOverlays();

                if (RouteSummaryActivity.dismissInterface != null)
                    RouteSummaryActivity.dismissInterface.update();
            } else if (NavigationRecordLogic.getInstance().getRouteId() != 0 && recordedLocations.size() > 0) {
                // SAVE
                new RouteRecorderLogic().saveRoute(navigationEndRequest, saveHandler);
            } else {
                // A save needs a route id and at least one recorded location; otherwise only an
                // error dialog appears and the request is not sent.
                ErrorDialog.newInstance(R.string.route_no_point_text, getString(R.string.warranty_alert_title)).show(getSupportFragmentManager(), ErrorDialog.TAG);
            }
        }
    }

    /**
     * Closes the screen without a transition, removes the drawn overlays and notifies
     * dismissInterface. It is used by the discard reply and the share dialog's dismiss action.
     */
    static void finishAndRefresh(RouteSummaryActivity activity) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
        if (activity.mapSurfaceView != null)
            activity.mapSurfaceView.clearAllOverlays();

        if (RouteSummaryActivity.dismissInterface != null)
            RouteSummaryActivity.dismissInterface.update();
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder mapHolder) {

        // Keeps the surface view for later use by onDestroy, finishRoute and finishAndRefresh,
        // then removes anything left from earlier use before drawing.
        mapSurfaceView = mapViewHolder.getMapSurfaceView();
        mapSurfaceView.deleteAllAnnotationsAndCustomPOIs();
        mapSurfaceView.clearAllOverlays();

        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
        // Hides the user's own position so that only the recorded route appears; onDestroy turns
        // it back on.
        mapSurfaceView.getMapSettings().setCurrentPositionShown(false);

        setGrayScaleMapStyle(mapSurfaceView);

        // With no recorded locations the map gets its settings and style but no route.
        if (recordedLocations != null && recordedLocations.size() > 0) {
            final List<LocationEntity> locations = recordedLocations;

            if (mapSurfaceView == null || locations == null || locations.isEmpty()) {
                return;
            }

            // All four extremes start at the first location and are widened as later points are
            // checked.
            SKCoordinate northmost = new SKCoordinate(locations.get(0).getLat(), locations.get(0).getLon());
            SKCoordinate eastmost = new SKCoordinate(locations.get(0).getLat(), locations.get(0).getLon());
            SKCoordinate southmost = new SKCoordinate(locations.get(0).getLat(), locations.get(0).getLon());
            SKCoordinate westmost = new SKCoordinate(locations.get(0).getLat(), locations.get(0).getLon());

            ArrayList<SKCoordinate> nodes = new ArrayList<>();

            for (int i = 0; i < locations.size(); i++) {
                SKCoordinate coordinate = new SKCoordinate(locations.get(i).getLat(), locations.get(i).getLon());

                // check not same points
                if (nodes.isEmpty() || (AppHelpers.getFromEnd(nodes, 1).getLongitude() != coordinate.getLongitude() || AppHelpers.getFromEnd(nodes, 1).getLatitude() != coordinate.getLatitude())) {
                    nodes.add(coordinate);

                    // find most coordinates
                    if (coordinate.getLatitude() > northmost.getLatitude()) {
                        northmost = coordinate;
                    }

                    if (coordinate.getLatitude() < southmost.getLatitude()) {
                        southmost = coordinate;
                    }

                    if (coordinate.getLongitude() > eastmost.getLongitude()) {
                        eastmost = coordinate;
                    }

                    if (coordinate.getLongitude() < westmost.getLongitude()) {
                        westmost = coordinate;
                    }

                    // The start pin needs more than one location, so a single-point route gets
                    // only the end pin.
                    if (i == 0 && locations.size() != 1) {
                        // start pin
                        double coord[] = {coordinate.getLatitude(), coordinate.getLongitude()};
                        addPointerAnnotation(annotationCount++, R.layout.layout_pointer_blue_shadow, coord);
                    }

                    // This check sits inside the duplicate filter, so the end pin is added only
                    // when the last location differs from the node before it.
                    if (i == locations.size() - 1) {
                        // end pin
                        double coord[] = {coordinate.getLatitude(), coordinate.getLongitude()};
                        addPointerAnnotation(annotationCount++, R.layout.layout_pointer_blue_shadow, coord);
                    }
                }
            }

            // The box corners combine the extremes: top-left is the northmost latitude with the
            // westmost longitude, and bottom-right is the southmost latitude with the eastmost
            // longitude.
            SKCoordinate topLeftCoordinate = new SKCoordinate(northmost.getLatitude(), westmost.getLongitude());
            SKCoordinate bottomRightCoordinate = new SKCoordinate(southmost.getLatitude(), eastmost.getLongitude());

            SKBoundingBox bounds = new SKBoundingBox(topLeftCoordinate, bottomRightCoordinate);

            SKPolyline polyline = new SKPolyline();
            // The map expects color as floats, so the resource color is converted with
            // argbToFloatArray; line and outline use the same color and size.
            polyline.setColor(argbToFloatArray(ContextCompat.getColor(this, R.color.color_esb_blue)));
            polyline.setLineSize(8);
            polyline.setIdentifier(9999);
            polyline.setNodes(nodes);
            polyline.setOutlineSize(8);
            polyline.setOutlineColor(argbToFloatArray(ContextCompat.getColor(this, R.color.color_esb_blue)));

            mapSurfaceView.addPolyline(polyline);

            // Fits the route into view with 20 dp padding on three sides and 40 dp on one,
            // converted to pixels for the screen density.
            mapSurfaceView.fitBoundingBox(bounds,
                    UserInterfaceHelper.fromDpToPx(this, 20),
                    UserInterfaceHelper.fromDpToPx(this, 20),
                    UserInterfaceHelper.fromDpToPx(this, 40),
                    UserInterfaceHelper.fromDpToPx(this, 20));
        }
    }

    /**
     * Splits a packed ARGB int into channels from 0 to 1 and returns them in RGBA order. For
     * example, 0xFF3366CC gives r 0.2, g 0.4, b 0.8, a 1.0.
     */
    private float[] argbToFloatArray(int color) {
        float a = ((color >> 24) & 0xFF) / 255.0f;
        float r = ((color >> 16) & 0xFF) / 255.0f;
        float g = ((color >> 8) & 0xFF) / 255.0f;
        float b = ((color) & 0xFF) / 255.0f;

        return new float[]{r, g, b, a};
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    @Override
    public void showAllowTwitterError() {

    }

    @Override
    public void onShareSuccess() {

    }

    @Override
    public void onShareError() {

    }

    /**
     * Set the map display style to grayscale.
     */
    protected void setGrayScaleMapStyle(SKMapSurfaceView mapSurfaceView) {
        // The style is loaded from a grayscalestyle folder under the map SDK's resource path, with
        // grayscalestyle.json as the style file.
        SKMapViewStyle mapViewStyle = new SKMapViewStyle(
                SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/", "grayscalestyle.json");

        mapSurfaceView.getMapSettings().setMapStyle(mapViewStyle);
    }

    @Override
    public void onCancel(DialogInterface dialog, int which) {

    }

    @Override
    public void onFinishButtonClicked(ShareRouteConfirmationDialog dialog, ShareRouteConfirmationDialog.DismissAction dismissAction, boolean facebook, boolean twitter) {
        // Branches on the enum's ordinal, so reordering DismissAction's constants would swap the
        // share and dismiss behavior.
        int ordinal = dismissAction.ordinal();
        if (ordinal == 0) {
            // share action
            boolean isConnected = ConnectionHelper.isConnected(this);
            // Without a connection the share is dropped with a toast, and the dialog and screen
            // stay as they are.
            if (!isConnected) {
                Toast.makeText(this, this.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                return;
            }

            // current bike
            BikeEntity bikeEntity = UserSingleton.get().getCurrentBike();
            // Sharing needs a current bike for its serial, brand and name; without one the method
            // returns silently.
            if (bikeEntity == null) {
                return;
            }
            // The activity is passed as both trailing arguments. Its share callbacks are empty, so
            // the screen stays open after sharing until the dismiss action is chosen.
            ShareUtil.get().share(
                    AppHelpers.getUserId(),
                    facebook,
                    twitter,
                    bikeEntity.getBikeSerial(),
                    SocialContentBean.ContentType.ROUTE,
                    bikeEntity.getBrandEntity().getName(),
                    bikeEntity.getDisplayName(),
                    totalMeters,
                    (long) this.elapsedTime,
                    this,
                    this
            );
        } else if (ordinal == 1) {
            // dismiss action
            dialog.dismissAllowingStateLoss();
            // The dialog is dismissed with state loss allowed, so it is not restored, and then the
            // activity closes.
            finishAndRefresh(this);
        }
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }
}
