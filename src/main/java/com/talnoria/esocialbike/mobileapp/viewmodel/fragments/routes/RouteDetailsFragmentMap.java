/*
 * Shows one recorded bike route on a detail page: header figures for distance, duration, calories
 * and route type, a list of further statistics, and the route drawn on a map. onCreateView reads
 * the route from the fragment arguments, binds the views and fills the text through updateViews.
 * The map is usable only once the map library reports its surface in onSurfaceCreated, which sets
 * it up and calls paintRouteDirection to download the route's GPX file to FILEPATH.
 * downloadReceiver parses that file when progress reaches 100 and passes the points to
 * showRouteOnMap, which draws a polyline and start and end markers and fits the view. The hosting
 * RouteDetailActivity can push a newer route through onRouteUpdated, which refreshes the text but
 * not the map.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.routes;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.LocationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.RouteEntityV2;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RouteDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.RouteDetailsAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.services.DownloadService;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteSettings;

import io.ticofab.androidgpxparser.parser.GPXParser;
import io.ticofab.androidgpxparser.parser.domain.Gpx;
import io.ticofab.androidgpxparser.parser.domain.TrackPoint;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class RouteDetailsFragmentMap extends Fragment implements Observer, SKMapSurfaceCreatedListener, SKRouteListener,
        SKMapsInitializationListener, SKAnnotationListener, RouteDetailActivity.RouteUpdatedListener {

    /**
     * Local path the GPX download is written to and later read back from. It is built in
     * onCreateView from the package name, so it stays null until then, and paintRouteDirection and
     * downloadReceiver both depend on it.
     */
    public String FILEPATH;
    private RouteEntityV2 routeEntity;

    // Header
    private TextView distanceView;
    private TextView durationView;
    private TextView kcalView;
    private TextView routeTypeLabel;
    private LinearLayout kcalContainer;
    private NestedScrollView scrollView;
    private LinearLayout scrollLinearLayout;

    // Map
    private SKMapViewHolder mapViewHolder;
    private SKMapSurfaceView mapSurfaceView;
    /**
     * Zoom applied after the route is drawn, replacing whatever zoom fitBoundingBox chose just
     * before.
     */
    public final float MAP_ZOOM = 12;
    public final int MAP_ANIMATION_DURATION = 1000;

    // Data to be shown
    private RecyclerView detailsRecyclerView;

    /**
     * Source of annotation ids for the map markers; each marker takes the current value and
     * increments it, so ids stay distinct within one fragment instance.
     */
    private int annotationCount = 0;

    /**
     * The Handler is created when the fragment object is constructed, so results are delivered on
     * that thread's looper, normally the main thread, which is the thread the map and view calls
     * below need.
     */
    private ResultReceiver downloadReceiver = new ResultReceiver(new Handler()) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            super.onReceiveResult(resultCode, resultData);

            // Intermediate progress reports are ignored; parsing starts only when the download
            // reports 100 or more, since an unfinished file would not be a complete GPX document.
            if (resultData.getInt("progress") >= 100) {
                try {
                    final GPXParser parser = new GPXParser();
                    Gpx parsedGpx = null;
                    File inputFile;
                    try {
                        // A failure to open or parse the file is only printed and leaves parsedGpx
                        // null, so nothing is drawn and the map stays empty.
                        inputFile = new File(FILEPATH);
                        final FileInputStream inputStream = new FileInputStream(inputFile);
                        parsedGpx = parser.parse(inputStream);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    // The route settings object is created here, but drawing goes through
                    // showRouteOnMap with plain coordinates rather than the routing engine.
                    if (parsedGpx != null) {
                        final SKRouteSettings route = new SKRouteSettings();
                        route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);

                        ArrayList<SKPosition> mapPoints = new ArrayList<>();
                        ArrayList<LocationEntity> listLocations = new ArrayList<>();
                        // Only the first track and its first segment are read; points in any
                        // further tracks or segments are not drawn.
                        if (parsedGpx.getTracks() != null && parsedGpx.getTracks().get(0).getTrackSegments() != null
                                && parsedGpx.getTracks().get(0).getTrackSegments().get(0).getTrackPoints() != null) {
                            final List<TrackPoint> trackPoints = parsedGpx.getTracks().get(0).getTrackSegments().get(0).getTrackPoints();
                            for (int i = 0; i < trackPoints.size(); i++) {
                                //Points for Map
                                mapPoints.add(new SKPosition(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude()));
                                //Points for the route polyline
                                LocationEntity locationEntity = new LocationEntity();
                                locationEntity.setLat(trackPoints.get(i).getLatitude());
                                locationEntity.setLon(trackPoints.get(i).getLongitude());
                                listLocations.add(locationEntity);
                            }

                        }
                        // listLocations can be empty when the track data is missing, and in that
                        // case showRouteOnMap draws nothing.
                        showRouteOnMap(RouteDetailsFragmentMap.this, listLocations);
                        // setZoom runs after fitBoundingBox inside showRouteOnMap, so the fixed
                        // zoom level wins over the fitted one.
                        mapSurfaceView.setZoom(MAP_ZOOM);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }
    };

    /**
     * Fills the header and details list from routeEntity. It needs kmFormat and miFormat to be set
     * first, and it casts the host to RouteDetailActivity.
     */
    private void updateViews() {

        User user = UserSingleton.get().getUser();
        if (user == null) {
            // Non-zero distances under 0.1 are shown as 0.1 so a short ride never reads as zero;
            // for example 0.04 km shows as 0.1 km, while exactly 0 still shows as 0.
            if ((routeEntity.getDistanceKm() != 0) && (routeEntity.getDistanceKm() < 0.1f)) {
                distanceView.setText(String.format(kmFormat, 0.1f));
            } else {
                distanceView.setText(String.format(kmFormat, routeEntity.getDistanceKm()));
            }
        } else {
            if (!AppHelpers.isMetricUnits()) {
                // Converts km to miles with a factor of 0.62; for example 10 km becomes 6.2 mi,
                // and 0.1 km becomes 0.062 mi, which the next check raises to 0.1 mi.
                float distanceInMi = routeEntity.getDistanceKm() * 0.62f;
                if ((distanceInMi != 0) && (distanceInMi < 0.1f)) {
                    distanceView.setText(String.format(miFormat, 0.1f));
                } else {
                    distanceView.setText(String.format(miFormat, distanceInMi));
                }
            } else {
                if ((routeEntity.getDistanceKm() != 0) && (routeEntity.getDistanceKm() < 0.1f)) {
                    distanceView.setText(String.format(kmFormat, 0.1f));
                } else {
                    distanceView.setText(String.format(kmFormat, routeEntity.getDistanceKm()));
                }
            }
        }

        // A time of zero or less is treated as unknown and shown as not available.
        if (routeEntity.getTime() > 0) {
            durationView.setText(DateHelper.calculateTime(getActivity(), routeEntity.getTime()));
        } else {
            durationView.setText(getString(R.string.not_available));
        }

        // Unlike duration, a calorie value of exactly zero is still shown as a number; only
        // negative values count as unknown.
        if (routeEntity.getkCal() >= 0) {
            kcalView.setText(getString(R.string.double_zero_precision, routeEntity.getkCal()));
        } else {
            kcalView.setText(getString(R.string.not_available));
        }

        final Activity activity = getActivity();
        // A new layout manager and adapter are created on every call, so a route update replaces
        // the whole details list.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        detailsRecyclerView.setLayoutManager(layoutManager);
        detailsRecyclerView.setHasFixedSize(true);
        // Nested scrolling is off so the list scrolls as part of the surrounding NestedScrollView
        // instead of on its own.
        detailsRecyclerView.setNestedScrollingEnabled(false);
        detailsRecyclerView.setAdapter(new RouteDetailsAdapter(getActivity(), buildDetailList()));
        // Focus moves from the list to the scroll container, which keeps the scroll view from
        // jumping to the list when it is filled.
        detailsRecyclerView.setFocusable(false);
        scrollLinearLayout.requestFocus();

        if (routeEntity.getType() != null) {
            routeTypeLabel.setText(RouteEntityV2.RouteTypes.getLabel(getActivity(), routeEntity.getType()));
        } else {
            routeTypeLabel.setText(getString(R.string.not_available));
        }

        ((RouteDetailActivity) getActivity()).disableViewPagerSwipe();
    }

    /**
     * Builds the rows for the details list. The pace text is computed but not added to the list;
     * the other rows come from formatStat, and the two cadence rows appear only when the
     * no-hardware setting is off.
     */
    private List<RouteDetailsAdapter.RouteDetailsViewHolderItem> buildDetailList() {
        final List<RouteDetailsAdapter.RouteDetailsViewHolderItem> items = new ArrayList<>();

        //AvgPace
        String avg_pace;
        if (routeEntity.getPaceAvg() > 0) {
            // Pace is stored as fractional minutes; for example 5.5 gives min 5 and secs (0.5 ×
            // 60) = 30, formatted as "05:30".
            int min = (int) routeEntity.getPaceAvg();
            int secs = (int) ((routeEntity.getPaceAvg() - min) * 60);
            avg_pace = String.format("%02d:%02d", min, secs);
            // A distance unit of 1 selects the per-km text; any other value selects the per-mile
            // text.
            if (UserSingleton.get().getDistanceUnit() == 1) {
                avg_pace = getActivity().getString(R.string.avg_pace_km, avg_pace);
            } else {
                avg_pace = getActivity().getString(R.string.avg_pace_mi, avg_pace);
            }
        } else {
            avg_pace = getString(R.string.not_available);
        }

        //AvgSpeed
        String avg_speed = formatStat("getAvgSpeedInUnit", R.string.avg_speed_unit_km, R.string.avg_speed_unit_mi);
        items.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_avgpace, R.string.avg_speed, avg_speed));

        //MaxSpeed
        String max_speed = formatStat("getMaxSpeedInUnit", R.string.avg_speed_unit_km, R.string.avg_speed_unit_mi);
        items.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_maxspeed, R.string.max_speed, max_speed));

        //Elevation Gained
        String elevGain = formatStat("getElevationGainInUnit", R.string.elevation_meters, R.string.elevation_miles);
        items.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_elevationgain, R.string.social_info_elevation_gain, elevGain));

        //Elevation Loss
        String elevLoss = formatStat("getElevationLossInUnit", R.string.elevation_meters, R.string.elevation_miles);
        items.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_elevationloss, R.string.social_info_elevation_loss, elevLoss));

        //Max elevation
        String maxElev = formatStat("getMaxElevationInUnit", R.string.elevation_meters, R.string.elevation_miles);
        items.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_maxelevation, R.string.max_elevation, maxElev));

        //Avg Cadence
        if(!ApplicationSingleton.getApplication().getSettings().isNoHWConfig()) {
            // Cadence uses a single unit string, so formatStat does not choose between metric and
            // imperial here.
            String route_cadence = formatStat("getCadenceAvg", R.string.value_rpm);
            items.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_avgcadence, R.string.avg_cadence, route_cadence));

            String route_max_cadence = formatStat("getCadenceMax", R.string.value_rpm);
            items.add(new RouteDetailsAdapter.RouteDetailsViewHolderItem(R.drawable.route_avgcadence, R.string.route_maxcadence, route_max_cadence));

        }

        return items;
    }

    /**
     * Called from every map gesture so the nested scroll view and the activity's view pager do not
     * take the touch away from the map.
     */
    private void disableScrolling() {
        scrollView.requestDisallowInterceptTouchEvent(true);
        ((RouteDetailActivity) getActivity()).disableViewPagerSwipe();
    }

    /**
     * Creates the fragment with the given extras as its arguments; onCreateView expects a
     * serialized RouteEntityV2 under EXTRA_ROUTE_ENTITY there.
     */
    public static Fragment getInstance(Bundle extras) {
        Fragment fragment = new RouteDetailsFragmentMap();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * The routing callbacks are required by SKRouteListener and do nothing, because the route
     * comes from the downloaded GPX file.
     */
    @Override
    public void onAllRoutesCompleted() {
    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
    }

    @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {
    }

    /**
     * The fragment's own initialization callbacks are empty; onCreateView passes a separate
     * anonymous listener to initializeSKMaps.
     */
    @Override
    public void onLibraryInitialized(boolean b) {
    }

    @Override
    public void onLibraryAlreadyInitialized() {
    }

    /**
     * Static helper that works on a given fragment. It draws only when that fragment already has a
     * map surface and the list is not empty; otherwise it returns without changes.
     */
    static void showRouteOnMap(final RouteDetailsFragmentMap fragment, final List<LocationEntity> listLocations) {

        if (fragment.mapSurfaceView != null && !listLocations.isEmpty()) {
            SKCoordinate coordinate;
            // All four extremes start at the first point, so the comparisons in the loop only move
            // them outward.
            SKCoordinate north = new SKCoordinate(listLocations.get(0).getLat(), listLocations.get(0).getLon());
            SKCoordinate east = new SKCoordinate(listLocations.get(0).getLat(), listLocations.get(0).getLon());
            SKCoordinate south = new SKCoordinate(listLocations.get(0).getLat(), listLocations.get(0).getLon());
            SKCoordinate west = new SKCoordinate(listLocations.get(0).getLat(), listLocations.get(0).getLon());
            ArrayList<SKCoordinate> mapPoints = new ArrayList<>();

            // Only consecutive repeats are skipped; a point that returns to an earlier,
            // non-adjacent position is kept.
            for (int i = 0; i < listLocations.size(); i++) {
                coordinate = new SKCoordinate(listLocations.get(i).getLat(), listLocations.get(i).getLon());
                // Skip points that repeat the previous one
                if(mapPoints.isEmpty() || !(AppHelpers.getFromEnd(mapPoints, 1).getLongitude() == coordinate.getLongitude() &&
                        AppHelpers.getFromEnd(mapPoints, 1).getLatitude() == coordinate.getLatitude())){
                    mapPoints.add(coordinate);
                    if (coordinate.getLatitude() > north.getLatitude()) {
                        north = coordinate;
                    }
                    if (coordinate.getLatitude() < south.getLatitude()) {
                        south = coordinate;
                    }
                    if (coordinate.getLongitude() > east.getLongitude()) {
                        east = coordinate;
                    }
                    if (coordinate.getLongitude() < west.getLongitude()) {
                        west = coordinate;
                    }
                    // Markers at the start and end of the route
                    if (i == 0 && listLocations.size() != 1) {
                        // A start marker is added only when there is more than one location, so a
                        // single-point route gets just one marker, from the end-marker check
                        // below.
                        fragment.addAnnotation(fragment.annotationCount++, R.layout.layout_pointer_blue_shadow,
                                new double[]{coordinate.getLatitude(), coordinate.getLongitude()});
                    }

                    // Both markers sit inside the duplicate check, so a final point equal to the
                    // one before it gets no end marker.
                    if (i == listLocations.size() - 1) {
                        fragment.addAnnotation(fragment.annotationCount++, R.layout.layout_pointer_blue_shadow,
                                new double[]{coordinate.getLatitude(), coordinate.getLongitude()});
                    }
                }
            }

            // Bounding box corners from the extreme points
            SKCoordinate northEast = new SKCoordinate(north.getLatitude(), west.getLongitude());
            SKCoordinate southWest = new SKCoordinate(south.getLatitude(), east.getLongitude());
            SKBoundingBox bounds = new SKBoundingBox(northEast, southWest);
            // Prepare the polyline
            SKPolyline polyline = new SKPolyline();
            // The map library takes colors as RGBA float arrays, so the resource color is
            // converted first; line and outline use the same color and width.
            polyline.setColor(fragment.colorToFloatArray(ContextCompat.getColor(fragment.getActivity(), R.color.color_esb_blue)));
            polyline.setLineSize(8);
            // Fixed identifier for this polyline on the map surface.
            polyline.setIdentifier(9999);
            polyline.setNodes(mapPoints);
            polyline.setOutlineSize(8);
            polyline.setOutlineColor(fragment.colorToFloatArray(ContextCompat.getColor(fragment.getActivity(), R.color.color_esb_blue)));
            fragment.mapSurfaceView.addPolyline(polyline);
            // The four padding values are given in dp and converted to pixels for the current
            // screen density.
            fragment.mapSurfaceView.fitBoundingBox(bounds, UserInterfaceHelper.fromDpToPx(fragment.getActivity(), 20), UserInterfaceHelper.fromDpToPx(fragment.getActivity(), 20), UserInterfaceHelper.fromDpToPx(fragment.getActivity(), 40), UserInterfaceHelper.fromDpToPx(fragment.getActivity(), 20));
        }
    }

    /**
     * Places one marker whose view is inflated from the given layout. startPosition holds latitude
     * at index 0 and longitude at index 1. Nothing happens once the fragment is detached from its
     * activity.
     */
    private void addAnnotation(int id, int layout, double[] startPosition) {
        if (getActivity() != null) {
            // create an annotation
            SKAnnotation annotation = new SKAnnotation(id);
            // set annotation location
            annotation.setLocation(new SKCoordinate(startPosition[0], startPosition[1]));

            SKAnnotationView annotationView = new SKAnnotationView();
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            // The view is inflated without a parent because the map annotation view holds it, not
            // a view group.
            View calloutView = inflater.inflate(layout, null, false);
            annotationView.setView(calloutView);

            // set annotation view to display
            annotation.setAnnotationView(annotationView);

            // set minimum zoom level on which the annotation should be shown and this will be preserved not matter the current zoom level of the map
            annotation.setMinimumZoomLevel(0);

            // add the annotation on the map
            mapSurfaceView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        }
    }

    /**
     * Reads a route statistic by calling the named no-argument getter through reflection and
     * formats it. With two ids, a distance unit of 1 picks the first and any other unit the
     * second; with one id it is always used; with none the raw value is returned.
     */
    private String formatStat(String getName, int... unitIds) {
        try {
            Object value = routeEntity.getClass().getMethod(getName).invoke(routeEntity);

            // The getter must return a Float; a value of zero or less counts as missing. For
            // example 0.0 gives not available, while 12.5 with two ids and unit 1 is formatted
            // with unitIds[0].
            if (((Float) value) <= 0) return getString(R.string.not_available);
            else if (unitIds.length == 2) {//Metric or Imperial
                if (UserSingleton.get().getDistanceUnit() == 1) {
                    return getActivity().getString(unitIds[0], value);
                } else {
                    return getActivity().getString(unitIds[1], value);
                }
            } else if (unitIds.length > 0) {
                return getActivity().getString(unitIds[0], value);
            } else {
                return value.toString();
            }
        } catch (Exception e) {
            // A misspelled getter name, a non-Float return or a formatting error all end here and
            // show not available instead of crashing.
            e.printStackTrace();
            return getString(R.string.not_available);
        }
    }

    // LIFECYCLE

    @Override
    public void update(Observable o, Object arg) {

    }

    /**
     * Registers with the host for route updates only when it is a RouteDetailActivity; other hosts
     * never call onRouteUpdated.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getActivity() instanceof RouteDetailActivity) {
            ((RouteDetailActivity) getActivity()).setRouteUpdatedListener(this);
        }
    }

    /**
     * Builds the view, reads the route, binds the header and details views and prepares the map
     * holder. FILEPATH and the two format strings are set before updateViews runs, because it
     * reads them.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        DataLoggerLogic.get().attach(this);
        final View v = inflater.inflate(R.layout.fragment_route_details_page_one, container, false);
        // The cast assumes the arguments hold a RouteEntityV2 under this key.
        routeEntity = (RouteEntityV2) getArguments().getSerializable("EXTRA_ROUTE_ENTITY");
        scrollView = (NestedScrollView) v.findViewById(R.id.nested_scroll_view);

        // Header
        distanceView = (TextView) v.findViewById(R.id.route_detail_distance);
        durationView = (TextView) v.findViewById(R.id.route_detail_duration);
        kcalContainer = (LinearLayout) v.findViewById(R.id.route_detail_kcal_cotainer);
        // A boolean resource decides whether the calorie block is hidden for this build or
        // configuration.
        if (getResources().getBoolean(R.bool.route_detail_kcal_container)) {
            kcalContainer.setVisibility(View.GONE);
        }
        kcalView = (TextView) v.findViewById(R.id.route_detail_kcal);
        routeTypeLabel = (TextView) v.findViewById(R.id.route_type_label_map);

        // Map
        if (SKMaps.getInstance().isSKMapsInitialized()) {
            // The holder is looked up only once; mapViewHolder persists after the first lookup, so
            // repeated calls keep the existing holder and listener.
            if (mapViewHolder == null) {
                mapViewHolder = (SKMapViewHolder) v.findViewById(R.id.map_surface_holder);
                mapViewHolder.setMapSurfaceCreatedListener(this);
            }
        } else {
            // When the map library is not ready yet, the holder is bound only after initialization
            // reports back, so onSurfaceCreated cannot fire before then. Both callbacks bind the
            // holder, even when initialization reports failure.
            SKMaps.getInstance().initializeSKMaps(ApplicationSingleton.getApplication(), new SKMapsInitializationListener() {

                @Override
                public void onLibraryInitialized(boolean isSuccess) {
                    if (mapViewHolder == null) {
                        mapViewHolder = (SKMapViewHolder) v.findViewById(R.id.map_surface_holder);
                        mapViewHolder.setMapSurfaceCreatedListener(RouteDetailsFragmentMap.this);
                    }
                }

                @Override
                public void onLibraryAlreadyInitialized() {
                    if (mapViewHolder == null) {
                        mapViewHolder = (SKMapViewHolder) v.findViewById(R.id.map_surface_holder);
                        mapViewHolder.setMapSurfaceCreatedListener(RouteDetailsFragmentMap.this);
                    }
                }
            });
        }

        // Details
        detailsRecyclerView = (RecyclerView) v.findViewById(R.id.route_details_recyclerview);
        scrollLinearLayout = (LinearLayout) v.findViewById(R.id.nested_scroll_linear_layout);

        // The GPX file is stored in the app's private files directory under a fixed name, so each
        // download overwrites the previous one.
        FILEPATH = AppHelpers.newStringBuilderFromString("/data/data/").append(getActivity().getPackageName()).append
                ("/files/route.gpx").toString();

        kmFormat = getActivity().getString(R.string.route_description_value_km);
        miFormat = getActivity().getString(R.string.route_description_value_mi);

        // Header text is filled right away; the map route appears later, after the surface is
        // created and the download finishes.
        updateViews();
        return v;
    }

    /**
     * Unit format strings read from resources in onCreateView and used by updateViews for the
     * distance text.
     */
    private String kmFormat;
    private String miFormat;

    /**
     * Detaches from DataLoggerLogic, matching the attach in onCreateView.
     */
    @Override
    public void onDestroyView() {
        DataLoggerLogic.get().detach(this);
        super.onDestroyView();
    }

    /**
     * The map holder follows the fragment lifecycle; it is null when the map library has not
     * finished initializing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mapViewHolder != null) {
            mapViewHolder.onPause();
        }
        // Resets the page to the top, so the fragment always reappears scrolled up.
        scrollView.scrollTo(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapViewHolder != null) {
            mapViewHolder.onResume();
        }
    }

    /**
     * Replaces the route and refreshes the text views; the map is not redrawn, so the previously
     * drawn route stays.
     */
    @Override
    public void onRouteUpdated(RouteEntityV2 listEntity) {
        routeEntity = listEntity;
        updateViews();
    }

    /**
     * Runs once the map surface exists: applies display settings and style, starts drawing the
     * route, and routes every map gesture to disableScrolling.
     */
    @Override
    public void onSurfaceCreated(SKMapViewHolder holder) {
        // mapSurfaceView becomes non-null only here, which is what allows showRouteOnMap to draw.
        mapSurfaceView = mapViewHolder.getMapSurfaceView();
        // Clears overlays left from an earlier surface so polylines and markers are not stacked
        // when the surface is created again.
        mapSurfaceView.clearAllOverlays();

        mapViewHolder.setMapAnnotationListener(this);

        // Set map settings
        mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSurfaceView.getMapSettings().setMapZoomingEnabled(true);
        mapSurfaceView.getMapSettings().setMapPanningEnabled(true);
        mapSurfaceView.getMapSettings().setMapRotationEnabled(true);
        mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurfaceView.getMapSettings().setFollowPositions(false);
        mapSurfaceView.getMapSettings().setCurrentPositionShown(false);

        // Set map style
        mapSurfaceView.getMapSettings().setMapStyle(new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/",
                "grayscalestyle.json"));

        // Starts the GPX download; the route is drawn later in downloadReceiver, once the file is
        // complete.
        paintRouteDirection();
        // Map gestures keep the scroll view and the view pager from taking the touch events
        mapViewHolder.setPanListener(() -> disableScrolling());

        mapViewHolder.setZoomListener(() -> disableScrolling());

        mapViewHolder.setMapTapListener(new SKMapTapListener() {
            @Override
            public void onSingleTap(SKScreenPoint skScreenPoint) {
                disableScrolling();
            }

            @Override
            public void onLongPress(SKScreenPoint skScreenPoint) {
                disableScrolling();
            }

            @Override
            public void onDoubleTap(SKScreenPoint skScreenPoint) {
                disableScrolling();
            }
        });

        ((RouteDetailActivity) getActivity()).disableViewPagerSwipe();
    }

    public void paintRouteDirection() {
        // Does nothing when the route has no GPX link, leaving the map without a route.
        if (routeEntity.getGpxLink() != null && !routeEntity.getGpxLink().isEmpty())
            DownloadService.download(getActivity(), routeEntity.getGpxLink(), FILEPATH, downloadReceiver);
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }

    /**
     * Converts an Android ARGB color int into red, green, blue and alpha floats in the range 0 to
     * 1; for example 0xFF0080FF becomes {0, 128/255 ≈ 0.502, 1, 1}.
     */
    private float[] colorToFloatArray(int color) {
        return new float[]{
                (float) (color >> 16 & 0xFF) / 255,
                (float) (color >> 8 & 0xFF) / 255,
                (float) (color & 0xFF) / 255,
                (float) (color >> 24 & 0xFF) / 255};
    }
}
