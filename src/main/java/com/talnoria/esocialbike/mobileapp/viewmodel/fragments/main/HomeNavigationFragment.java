/*
 * Drives the home map page. Once storage, phone-state, Wi-Fi and fine-location permissions are
 * granted, it builds an SKMaps surface. Each accurate position fix goes to the route recorder and
 * to the autonomy, ride-time and calories managers. It draws the recorded route, the bike's last
 * known location and optional bicycle POIs from a raw file. A debounced search box queries Google
 * Places autocomplete around the current position, and a chosen place or a tapped POI is sent to
 * SelectRouteActivity as the destination. Registrations made in onResume are undone in onPause,
 * while the pager callbacks onResumeFragment and onPauseFragment start and stop location updates
 * and restore the search state that onPause saved into the fragment arguments.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.text.AppHelpers;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.ResultListAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecurityBikeInfo;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.SelectRouteActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.RecordingLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.skobbler.ngx.SKCategories;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKCalloutView;
import com.skobbler.ngx.map.SKMapCustomPOI;
import com.skobbler.ngx.map.SKMapPOI;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKMapViewStyle;
import com.skobbler.ngx.map.SKPOICluster;
import com.skobbler.ngx.map.SKPolyline;
import com.skobbler.ngx.map.SKPulseAnimationSettings;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKMapTapListener;
import com.skobbler.ngx.map.maplistener.SKPOIListener;
import com.skobbler.ngx.map.maplistener.SKZoomListener;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKPosition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements many listener interfaces so that one instance can be registered with the map holder,
 * the position source, BLE connection logic, route counters, calories, autonomy and network
 * helpers. Several of these interface methods have empty bodies and react to nothing.
 */
public class HomeNavigationFragment extends Fragment implements
        Observer,
        SKCurrentPositionListener,
        SKMapTapListener,
        OnFailureListener,
        VolleyResponseListener,
        SKMapsInitializationListener,
        OnAutonomyChangedListener,
        HomePagePagerAdapter.FragmentLifecycle,
        BleServiceListener,
        RecordingLayout.RecordingLayoutListener,
        CaloriesManager.CaloriesManagerListener,
        RouteCountersManager.RouteCountersManagerListener,
        SKMapSurfaceCreatedListener,
        SKZoomListener,
        View.OnTouchListener,
        SKAnnotationListener,
        SKPOIListener {

    public static final String TAG = HomeNavigationFragment.class.getSimpleName();
    private SKMapSurfaceView mapSurface;
    private ImageView findLocationButton, backToMapButton, realReachButton;
    private RelativeLayout searchButtonLayout, dataLayout;
    private RelativeLayout searchLayout, connectToUnlockLayout;
    private EditText searchField;
    private SKMapViewHolder mapViewHolder;
    private SKMapManager mapManager;
    /**
     * Zoom used by goToCurrentPosition. It starts at 20, the top of the zoom limits set in
     * onSurfaceCreated, and onActionZoom replaces it with the user's last zoom.
     */
    private float zoomLevel = 20;
    /**
     * Set once by initMap. onResume only asks for permissions and builds the map while this is
     * false, so later resumes skip map setup.
     */
    boolean mapInitialized = false;
    /**
     * Built when the fragment object is created. selectPrediction shows it while a place is being
     * fetched and dismisses it when the fetch succeeds.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.add_bike_please_wait);
    /**
     * The same list instance is handed to resultAdapter in onCreateView. Results must therefore be
     * changed in place with clear and addAll and then notified, never reassigned, or the adapter
     * would keep showing the old list.
     */
    private List<AutocompletePrediction> predictions;
    private ResultListAdapter resultAdapter;
    private RecyclerView resultList;
    private Context context;

    /**
     * Parsed POI records in file order. Index i matches the custom POI whose unique ID is i * 100,
     * which is how onCustomPOISelected finds the record for a tapped POI.
     */
    private List<JSONObject> poiList;
    /**
     * Callout taken from the map holder when a POI is tapped. It is kept so that map taps and
     * startSelectRoute can hide it.
     */
    private SKCalloutView calloutView;

    private RecordingLayout recordingLayout;
    private TextView speedUnitText;
    private TextView distanceUnitText;
    private TextView distanceText;
    private TextView avgSpeedText;
    private View caloriesSeparator;
    private LinearLayout caloriesContainer;
    private TextView caloriesText;
    /**
     * Whether the search panel is open. onPause saves it into the arguments and onResumeFragment
     * restores it.
     */
    private boolean searchVisible;

    @Override
    public void writeCrashStatus(CrashStatus crashStatus, BleCommandSendManager.CrashStatusListener crashListener) {

    }

    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener assistLevelListener) {

    }

    @Override
    public void writeThrustFactors(int[] thrustFactor, BleCommandSendManager.ThrustFactorListener thrustListerner) {

    }

    /**
     * BLE connection changes only re-render the recording controls. recordingLayout stays null
     * until onCreateView, so callbacks that arrive earlier are ignored.
     */
    @Override
    public void onDisconnected(String address) {
        if (recordingLayout != null){
            renderRecordingLayout();
        }
    }

    @Override
    public void writeSetStatusAntitheft(String status) {

    }

    @Override
    public void writeLockStatus(boolean status) {

    }

    @Override
    public void onServiceDiscovered() {

    }

    /**
     * Same re-render as on disconnect, so the controls reflect the new connection state.
     */
    @Override
    public void onConnected(String address) {
        if (recordingLayout != null){
            renderRecordingLayout();
        }
    }

    @Override
    public void onRPMUpdate(double rpm) {

    }

    @Override
    public void onDisconnected(String address, int status) {
        if (recordingLayout != null){
            renderRecordingLayout();
        }
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    public void onConnected() {
        if (recordingLayout != null){
            renderRecordingLayout();
        }
    }

    /**
     * Every incoming data packet causes a full re-render of the recording layout, so render runs
     * as often as data arrives.
     */
    @Override
    public void onDataAvailable(String characteristic, String value, String advertisement, byte[] data) {
        if (recordingLayout != null){
            renderRecordingLayout();
        }
    }

    @Override
    public void onRequestWriteSuccess(String characteristic) {

    }

    @Override
    public void onRequestWriteGenericError(int gattErrorCode, String characteristic) {

    }

    @Override
    public void onRequestNotSupported(boolean notSupported) {

    }

    @Override
    public void onResponseParsed(String field, Object value) {

    }

    @Override
    public void onConnectionFailed() {

    }

    /**
     * When recording starts, both the connect prompt and the data panel are hidden.
     */
    @Override
    public void onStartRecordingLayoutShow() {
        UserInterfaceHelper.hide(connectToUnlockLayout, dataLayout);
    }

    @Override
    public void onStopPauseRecordingLayoutShow() {
        // When recording stops or pauses, the data panel comes back only outside landscape; in
        // landscape it stays hidden.
        UserInterfaceHelper.hide(connectToUnlockLayout);
        if(UserInterfaceHelper.getScreenOrientation(getActivity()) != Configuration.ORIENTATION_LANDSCAPE){
            UserInterfaceHelper.show(dataLayout);
        }
    }

    @Override
    public void onFindYourBikeLayoutShown() {
        // Shows the connect prompt. When the network is up and a user is logged in, it asks for
        // the bike's location and status with this fragment as listener. A reply reaches
        // onResponseSuccess, which stores the coordinates on the current bike and redraws the
        // marker.
        UserInterfaceHelper.show(connectToUnlockLayout);
        UserInterfaceHelper.hide(dataLayout);
        if (ConnectionHelper.isConnected(context) && UserSingleton.get().getUser() != null){
            SecurityLogic.getInstance().getLocationAndStatus(UserSingleton.get().getUser().getUserId(), this);
        }
    }

    @Override
    public void onUpdateCaloriesData(double totalCalories, double tripCalories, double durationSeconds, double averageSpeed, double maxSpeed, float recalculationTimeInSeconds) {
        // A negative average speed is dropped. Otherwise the text is posted to the main looper,
        // because this callback may arrive off the UI thread, and the unit label is only changed
        // while a user is logged in.
        if (averageSpeed < 0) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() != null) {
                avgSpeedText.setText(getString(R.string.double_one_precision, averageSpeed));
                if (UserSingleton.get().getUser() != null) {
                    speedUnitText.setText(AppHelpers.isMetricUnits() ? R.string.speed_unit_km : R.string.speed_unit_mi);
                }
            }
        });
    }

    @Override
    public void onCountersUpdate(double totalDistance, double totalDuration, double totalCalories,
                                 double tripDistanceInMeters, double tripDuration, double tripCalories,
                                 double sessionDistanceInMeters, double sessionAverageSpeed, double sessionCalories) {
        // Shows session values: average speed with one decimal and calories with none. Distance is
        // truncated to whole meters before formatting, so 1534.8 reaches updateDistance as 1534.
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                avgSpeedText.setText(getActivity().getString(R.string.double_one_precision, sessionAverageSpeed));
                caloriesText.setText(getActivity().getString(R.string.double_zero_precision, sessionCalories));
            });
            getActivity().runOnUiThread(() -> updateDistance((int) sessionDistanceInMeters));
        }
    }

    private void updateDistance(int distanceInMeters) {
        if (getActivity() != null && UserSingleton.get().getUser() != null) {
            // The user is read directly here, so the distance is only updated while a user is logged in.
            distanceText.setText(DistanceHelper.getDistanceUserRelated(distanceInMeters, UserSingleton.get().getUser().isMetric()));
            distanceUnitText.setText(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia);
        }
    }

    /**
     * Delays the search until typing pauses. Each change cancels the pending run and schedules a
     * new one, so typing "rom" within 200 ms of each key runs a single search for "rom" instead of
     * three.
     */
    private class DebouncedTextWatcher implements TextWatcher {
        /**
         * Created without a looper argument, so it binds to the thread that builds the watcher.
         * That is the main thread in onCreateView, so the delayed search runs there too.
         */
        final android.os.Handler handler = new android.os.Handler();
        private int delayMillis;

        DebouncedTextWatcher(int delayMillis) {
            this.delayMillis = delayMillis;
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {

            // The network is checked when the delayed run fires, not at keystroke time. Empty text
            // clears the shown results instead of searching.
            Runnable runnable = () -> {
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    if (s.length() > 0) {
                        runOneLineSearch(s.toString());
                    } else {
                        predictions.clear();
                        resultAdapter.notifyDataSetChanged();
                    }
                } else {
                    // no network connection
                    Toast.makeText(ApplicationSingleton.getApplication(),
                            getString(R.string.alert_no_net),
                            Toast.LENGTH_SHORT).show();
                }
            };

            // Removing every pending callback before posting is what makes only the last change
            // inside the delay count.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, delayMillis);
        }
    }

    /**
     * Reads the raw POI file into one string with line breaks dropped, parses it as a JSON array
     * and adds one bicycle custom POI to the map per element. mapSurface must exist. JSON and I/O
     * errors are thrown to the caller, which is onSurfaceCreated.
     */
    private void loadPoiData() throws IOException, JSONException {
        StringBuilder builder = new StringBuilder();
        InputStream in = getResources().openRawResource(R.raw.map_poi);
        // Try-with-resources closes the reader, and through it the raw stream, even when reading
        // fails halfway.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(in))) {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }

        JSONArray jsonArray = new JSONArray(builder.toString());
        // The list is recreated on each load, so its indexes always match the POIs added in this
        // pass. An empty array leaves the list empty and adds nothing to the map.
        this.poiList = new LinkedList<>();
        if (jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into text and parsed again, giving a standalone
                // JSONObject for the list.
                JSONObject jsonObject = new JSONObject(jsonArray.get(i).toString());
                SKMapCustomPOI poi = new SKMapCustomPOI();
                poiList.add(jsonObject);
                // The POI is visible from zoom level 3 upward.
                poi.setMinZoomLevel(3);
                SKCoordinate coordinate = new SKCoordinate();
                coordinate.setLatitude(Double.valueOf(jsonObject.get("poi_lat").toString()));
                coordinate.setLongitude(Double.valueOf(jsonObject.get("poi_lon").toString()));
                poi.setLocation(coordinate);
                // The unique ID encodes the list index: element 4 gets ID 400, and
                // onCustomPOISelected divides by 100 to get 4 back.
                poi.setUniqueID(i * 100);//calcolo per tenere l'id di ogni poi
                poi.setCategory(SKCategories.SKPOICategory.SKPOI_CATEGORY_BICYCLE);
                poi.setPoiType(SKMapCustomPOI.SKPoiType.SK_POI_TYPE_CATEGORY_SEARCH);
                mapSurface.addCustomPOI(poi);
            }
        }
    }

    /**
     * Centres at a fixed zoom of 15 rather than the stored zoom, and turns off following so the
     * map stays put after this one jump. Without a surface it only shows a toast.
     */
    private View.OnClickListener findLocationClickListener = v -> {
        if (mapSurface != null) {
            mapSurface.centerOnCurrentPosition(15, true, 500);
            mapSurface.getMapSettings().setFollowPositions(false);
        } else {
            Toast.makeText(context, getString(R.string.find_gps_position), Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Search opens only while a bike is connected. Otherwise a toast asks the user to connect
     * first.
     */
    private View.OnClickListener searchButtonClickListener = v -> {
        if(BTConnectionManager.isBikeConnected()){
            searchLayout.setVisibility(View.VISIBLE);
            searchVisible = true;
            searchField.requestFocus();
        }else{
            AppHelpers.showToast(R.string.connect_to_unlock_features,Toast.LENGTH_SHORT);
        }
    };

    private View.OnClickListener backClickListener = v -> {
        // Hides the keyboard both through the input method manager and through the helper. It then
        // closes the search panel and re-centres on the current position at the stored zoom.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        searchLayout.setVisibility(View.GONE);
        searchVisible = false;
        UserInterfaceHelper.hideKeyboard(getActivity());

        goToCurrentPosition();
    };

    private View.OnClickListener realReachClickListener = v -> recordingLayout.realReach();

    /**
     * The arguments passed here must not be null, because onPause and onResumeFragment read and
     * write the search state in them without a null check.
     */
    public static HomeNavigationFragment newInstance(Bundle args) {
        HomeNavigationFragment fragment = new HomeNavigationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces every overlay with one polyline drawn through the given nodes except the last. The
     * list is copied first, so removing its last element leaves the caller's node list intact;
     * with 5 nodes, 4 are drawn. Nothing happens for a null or empty list or before the surface
     * exists.
     */
    public void addPolylineOverlay(List<SKCoordinate> coordinate) {
        if (coordinate == null || coordinate.size() == 0 || mapSurface == null) {
            return;
        }

        // RGBA color 305E73, fully opaque
        final float[] color = new float[]{
                0.18823529f, 0.36862746f, 0.45098039f, 1f
        };

        // Clearing first keeps a single route line on the map instead of stacking a new one on
        // each position update.
        mapSurface.clearAllOverlays();

        SKPolyline polyline = new SKPolyline();

        polyline.setColor(color);
        polyline.setLineSize(8);
        // Fixed identifier 9999 for this route line.
        polyline.setIdentifier(9999);

        ArrayList<SKCoordinate> coordinatesList = new ArrayList<>(coordinate);
        coordinatesList.remove(coordinatesList.size() - 1);

        polyline.setNodes(coordinatesList);
        // The outline uses the same width and color as the line, so the route draws as one solid
        // stroke.
        polyline.setOutlineSize(8);
        polyline.setOutlineColor(color);
        mapSurface.addPolyline(polyline);
    }

    /**
     * Removes overlays, annotations such as the bike marker, and all custom POIs. onSurfaceCreated
     * calls it before loadPoiData, so each surface starts empty before the file's POIs are added.
     */
    public void clearOverlays() {
        if (mapSurface == null) {
            return;
        }
        mapSurface.clearAllOverlays();
        mapSurface.deleteAllAnnotationsAndCustomPOIs();
    }

    /**
     * Places a view-based marker. coordinate[0] is latitude and coordinate[1] is longitude, res is
     * the layout inflated as the marker's view, and a minimum zoom of 0 keeps it visible at every
     * zoom. drawBikeMarker uses id 1. Requires an attached activity for the inflater.
     */
    public void drawAnnotation(int id, int res, double[] coordinate) {
        if (mapSurface == null) {
            return;
        }
        SKAnnotation annotation = new SKAnnotation(id);
        annotation.setLocation(new SKCoordinate(coordinate[0], coordinate[1]));
        SKAnnotationView annotationView = new SKAnnotationView();
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        annotationView.setView(inflater.inflate(res, null, false));
        annotation.setAnnotationView(annotationView);
        annotation.setMinimumZoomLevel(0);
        mapSurface.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
    }

    public void goToCurrentPosition() {
        // The central point of the map is centered on the current position.
        if (mapSurface == null) {
            return;
        }
        // Uses zoomLevel, which onActionZoom keeps at the user's last zoom, and sets it again
        // directly. Following is then turned off so the map does not track later fixes.
        mapSurface.centerOnCurrentPosition(zoomLevel, true, 500);
        mapSurface.setZoom(zoomLevel);
        mapSurface.getMapSettings().setFollowPositions(false);
    }

    public void greyScaleMapStyle() {
        // Loads the grayscale style from a subfolder of the resources path set when SKMaps was
        // initialized. Requires mapSurface.
        String mapBundleLocation = SKMaps.getInstance().getMapInitSettings().getMapResourcesPath();
        // load Grayscale style
        SKMapViewStyle grayscaleStyle = new SKMapViewStyle(
                mapBundleLocation + "grayscalestyle/", "grayscalestyle.json");
        mapSurface.getMapSettings().setMapStyle(grayscaleStyle);
    }

    //----------------------------------------- LIFE CYCLE -----------------------------------------

    @Override
    public void onActionZoom() {
        // Remembers the current zoom so that goToCurrentPosition returns at the same level.
        zoomLevel = mapSurface.getZoomLevel();
    }

    @Override
    public void onAttach(Context context) {
        // Keeps the context for toasts, intents and the result adapter. When the view already
        // exists, as on re-attach, it re-registers with the recording layout and redraws the route
        // and the bike marker.
        super.onAttach(context);
        this.context = context;
        if (recordingLayout != null) {
            recordingLayout.registerListener(this);
            drawRouteOverlay();
            drawBikeMarker();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SKMapSurfaceView.setPreserveGLContext(false);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Only landscape gets a menu here, with the navigation item marked as the current page.
        // While a route is recording, the bike and social items are hidden; otherwise bike is
        // shown and social follows the social_show flag.
        if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.menu.main_page_menu_land, menu);

            MenuItem bikeItem = menu.findItem(R.id.bike);
            MenuItem navigationItem = menu.findItem(R.id.navigation);
            navigationItem.setIcon(R.drawable.esb_seg_nav);
            MenuItem socialItem = menu.findItem(R.id.social);
            MenuItem cockpitItem = menu.findItem(R.id.cockpit);

            if(RouteRegistrationManager.getInstance().isRecording()){
                bikeItem.setVisible(false);
                socialItem.setVisible(false);
            }else{
                bikeItem.setVisible(true);
                socialItem.setVisible(getResources().getBoolean(R.bool.social_show));
            }

            // Items post page-switch events on the bus only when a current bike exists. Without
            // one, every item consumes the click and does nothing.
            if (UserSingleton.get().getCurrentBike() != null) {
                bikeItem.setOnMenuItemClickListener(item -> {
                    BusManager.getInstance().post(new GoToHomeBikeEvent());
                    return true;
                });
                navigationItem.setOnMenuItemClickListener(item -> {
                    BusManager.getInstance().post(new GoToHomeNavigationEvent());
                    return true;
                });
                socialItem.setOnMenuItemClickListener(item -> {
                    BusManager.getInstance().post(new GoToHomeSocialEvent());
                    return true;
                });
                cockpitItem.setOnMenuItemClickListener(item -> {
                    BusManager.getInstance().post(new GoToHomeCockpitEvent());
                    return true;
                });
            } else {
                bikeItem.setOnMenuItemClickListener(item -> true);
                navigationItem.setOnMenuItemClickListener(item -> true);
                socialItem.setOnMenuItemClickListener(item -> true);
                cockpitItem.setOnMenuItemClickListener(item -> true);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the views and wires the clicks and the 200 ms debounced search. It then asks for
        // permissions, sets up the result list and shows the last saved autonomy, if one was
        // stored.
        View view = inflater.inflate(R.layout.fragment_home_navigation, container, false);

        recordingLayout = view.findViewById(R.id.recording_nav_layout);
        searchButtonLayout = view.findViewById(R.id.navigation_search_button);
        searchLayout = view.findViewById(R.id.fragment_home_search_layout);
        backToMapButton = view.findViewById(R.id.back_to_map);
        searchField = view.findViewById(R.id.oneboxsearchterm);
        resultList = view.findViewById(R.id.oneboxsearch_resultList);
        findLocationButton = view.findViewById(R.id.find_location);
        connectToUnlockLayout = view.findViewById(R.id.layout_connect_to_unlock);
        realReachButton = view.findViewById(R.id.show_real_reach_map_button);
        distanceText = view.findViewById(R.id.navigation_distance);
        avgSpeedText = view.findViewById(R.id.navigation_avg_speed);
        speedUnitText = view.findViewById(R.id.speed_unit);
        distanceUnitText = view.findViewById(R.id.distance_unit);
        caloriesSeparator = view.findViewById(R.id.navigation_calories_separator);
        caloriesContainer = view.findViewById(R.id.navigation_calories_container);
        // When this flag is true, the calories row and its separator are hidden.
        if (getResources().getBoolean(R.bool.home_navigation_fragment_calories_visibility)) {
            caloriesSeparator.setVisibility(View.GONE);
            caloriesContainer.setVisibility(View.GONE);
        }
        caloriesText = view.findViewById(R.id.navigation_calories);
        dataLayout = view.findViewById(R.id.navigation_data_layout);

        findLocationButton.setOnClickListener(findLocationClickListener);
        searchButtonLayout.setOnClickListener(searchButtonClickListener);
        backToMapButton.setOnClickListener(backClickListener);
        realReachButton.setOnClickListener(realReachClickListener);
        mapViewHolder = view.findViewById(R.id.map_surface_holder);


        // delay (in ms) before the search runs after typing
        searchField.addTextChangedListener(new DebouncedTextWatcher(200));

        // The result of this request is handled by PermissionRequestListener. onResume makes its
        // own request and builds the map there.
        Dexter.withActivity(getActivity())
                .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionRequestListener(this))
                .onSameThread()
                .check();

        resultList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        resultList.setLayoutManager(layoutManager);

        predictions = new ArrayList<>();
        // Tapping a result needs GPS and network. Each missing one gets its own toast and the
        // place is not fetched.
        resultAdapter = new ResultListAdapter(context, predictions, item -> {
            if (!NavigationUtil.isGpsEnabled(context)) {
                Toast.makeText(context, R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
            } else if (!ConnectionHelper.isConnected(context)) {
                Toast.makeText(context, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            } else {
                selectPrediction(item);
            }
        });
        resultList.setAdapter(resultAdapter);
        connectToUnlockLayout.setOnClickListener(new NavigationBluetoothClickListener(this));

        // Losing focus on the search field hides the keyboard.
        searchField.setOnFocusChangeListener((v, hasFocus) -> {
            if (getActivity() != null && !hasFocus) {
                OSUtils.hideKeyboard(getActivity());
            }
        });

        // recupera l'autonomia dalle sharedPreferences
        // solo se l'oggetto è salvato, significa che almeno la prima volta è stata fatta una lettura
        BatteryDiagnosticDataDTO batteryDiagnosticDataDTO = BatteryDiagnosticDataDTO.getFromSharedPreferences();
        // Shown only when a stored reading with an autonomy value exists.
        if (batteryDiagnosticDataDTO != null && batteryDiagnosticDataDTO.getAutonomy() != null) {
            final int autonomyVal = batteryDiagnosticDataDTO.getAutonomy();

            // Posted to the main looper so it runs after the view is returned. Without a logged-in
            // user, km are always used. Miles are the km value times 0.62, so 50 reads as 31.0.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getActivity() != null) {
                    if (recordingLayout == null) return;

                    if (UserSingleton.get().getUser() == null) {
                        recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), (float) autonomyVal));
                    } else {
                        if (!AppHelpers.isMetricUnits()) {
                            recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_mi), (float) autonomyVal * 0.62));
                        } else {
                            recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), (float) autonomyVal));
                        }
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onResume() {
        // Registers with event and data sources while resumed. onPause removes the bus, autonomy,
        // calories, counters, bike-connection and recording-layout registrations.
        BusManager.getInstance().register(this);
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
        RouteCountersManager.getInstance().registerListener(this);
        BikeConnectionLogic.getInstance().addListener(this);
        CaloriesManager.get().registerListener(this);
        // recordingLayout is non-null once the view exists. Registering and drawing here restores
        // the bike marker and the recorded route after a pause.
        if (recordingLayout != null) {
            recordingLayout.registerListener(this);
            drawBikeMarker();
            drawRouteOverlay();
        }
        super.onResume();

        // Map setup waits for permissions. Only when all four are granted does it run initMap and
        // then call onSurfaceCreated directly with the holder. Once mapInitialized is true, later
        // resumes skip this request.
        if (!mapInitialized) {
            Dexter.withActivity(getActivity())
                    .withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
                    .withListener(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                initMap(HomeNavigationFragment.this);
                                onSurfaceCreated(mapViewHolder);
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Continues straight to the system dialog without showing a rationale
                            // first.
                            token.continuePermissionRequest();
                        }
                    }).onSameThread()
                    .check();
        }
        // The map holder is resumed and paused together with the fragment. The screen is kept on
        // while this page is resumed, and the flag is cleared in onPause.
        mapViewHolder.onResume();
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        renderRecordingLayout();
    }

    @Override
    public void onPause() {
        // Undoes the registrations made in onResume before the fragment pauses.
        BusManager.getInstance().unregister(this);
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
        CaloriesManager.get().unregisterListener(this);
        RouteCountersManager.getInstance().unregisterListener(this);
        BikeConnectionLogic.getInstance().removeListener(this);

        if (recordingLayout != null) {
            recordingLayout.unregisterListener(this);
        }

        super.onPause();

        // Stores whether search was open and the current search text. onResumeFragment uses them
        // to reopen the panel and rerun the query.
        getArguments().putBoolean("ARGS_SEARCH_VISIBLE", searchVisible);
        getArguments().putString("ARG_RESULT_LIST", searchField.getText().toString());
        mapViewHolder.onPause();
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //----------------------------------------- SKMAPS LISTENERS -----------------------------------------

    @Override
    public void onCurrentPositionUpdate(SKPosition skPosition) {
        // Entry point for every SKMaps position fix. Fixes with horizontal accuracy above 30 are
        // dropped entirely. Accepted fixes go to the navigation recorder, to
        // RouteRegistrationManager as an Android Location with latitude, longitude, altitude and
        // accuracy, and as speed to the autonomy, ride-time and calories managers.
        if (getActivity() == null) return;
        if (skPosition.getHorizontalAccuracy() <= 30D) {
            NavigationRecordLogic.getInstance().notifyPositionChanged(skPosition);
            Location location = new Location("");

            location.setLatitude(skPosition.getCoordinate().getLatitude());
            location.setLongitude(skPosition.getCoordinate().getLongitude());
            location.setAltitude(skPosition.getAltitude());
            location.setAccuracy((float) skPosition.getHorizontalAccuracy());
            RouteRegistrationManager.getInstance().onLocationChanged(location);
            AutonomyManager.getInstance().reportNewSpeedAvailable(skPosition.getSpeed());
            RideTimeManager.get().reportNewSpeed(true, skPosition.getSpeed());
            CaloriesManager.get().reportNewLocation(true, skPosition);

            // The shown distance comes from the session counter, truncated to whole meters.
            updateDistance((int) RouteCountersManager.getInstance().getSessionDistance());

            // While recording and not paused, a fix is appended to the node list only if its
            // latitude or longitude differs from the last node. Repeated identical fixes therefore
            // add no nodes, and each append redraws the route.
            if (recordingLayout != null
                    && recordingLayout.getRouteRegistrationManager().isRecording()
                    && !recordingLayout.getRouteRegistrationManager().isPaused()) {
                if (recordingLayout.getRouteRegistrationManager().getmListOfNodes().isEmpty() ||
                        recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1).getLongitude() != skPosition.getCoordinate().getLongitude() ||
                        recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1).getLatitude() != skPosition.getCoordinate().getLatitude()) {
                    recordingLayout.getRouteRegistrationManager().getmListOfNodes().add(skPosition.getCoordinate());

                    drawRouteOverlay();
                }
            }
        }
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }

    @Override
    public void onCustomPOISelected(SKMapCustomPOI skMapCustomPOI) {
        // Recovers the list index from the POI's unique ID (700 / 100 gives 7) and builds a
        // callout from that record. The callout holds a type label, then name, street, postcode
        // and city on separate lines, then web, email and phone lines when they are present and
        // non-empty.
        int id = skMapCustomPOI.getUniqueID() / 100;//recupero id poi
        double poiLat, poiLon;
        if (poiList != null && !poiList.isEmpty()) {
            try {
                poiLon = Double.parseDouble(poiList.get(id).get("poi_lon").toString());
                poiLat = Double.parseDouble(poiList.get(id).get("poi_lat").toString());
                String poiType = "";
                // Four poi_type values, matched ignoring case, get a localized label. Any other
                // value leaves the label empty, so the description starts with a line break.
                if (poiList.get(id).get("poi_type") != null) {
                    if (poiList.get(id).getString("poi_type").equalsIgnoreCase("service center")) {
                        poiType += getString(R.string.poi_service_center);
                    } else if (poiList.get(id).getString("poi_type").equalsIgnoreCase("tube machine")) {
                        poiType += getString(R.string.poi_tube_machine);
                    } else if (poiList.get(id).getString("poi_type").equalsIgnoreCase("bicycle accessories")) {
                        poiType += getString(R.string.poi_bike_accessories);
                    } else if (poiList.get(id).getString("poi_type").equalsIgnoreCase("outlet")) {
                        poiType += getString(R.string.poi_outlet_store);
                    }
                }
                // org.json get throws for a missing key. A record without name, street, postcode
                // or city therefore falls into the catch below, and no callout is shown.
                String description = poiType.concat("\n" + poiList.get(id).get("poi_name").toString()).concat("\n" + poiList.get(id).get("poi_street").toString() + "\n" + poiList.get(id).get("poi_postcode").toString() + "\n" + poiList.get(id).get("poi_city").toString());
                if (poiList.get(id).get("poi_url") != null && !poiList.get(id).getString("poi_url").isEmpty()) {
                    description += "\n" + getString(R.string.poi_callout_internet) + ": " + poiList.get(id).getString("poi_url");
                }
                if (poiList.get(id).get("poi_email") != null && !poiList.get(id).getString("poi_email").isEmpty()) {
                    description += "\n" + getString(R.string.poi_callout_email) + ": " + poiList.get(id).getString("poi_email");
                }
                if (poiList.get(id).get("poi_phone") != null && !poiList.get(id).getString("poi_phone").isEmpty()) {
                    description += "\n" + getString(R.string.poi_callout_phone) + ": " + poiList.get(id).getString("poi_phone");
                }
                this.calloutView = this.mapViewHolder.getCalloutView();
                this.calloutView.setViewColor(Color.WHITE);
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.layout_map_popup, null);
                TextView tvTitle = view.findViewById(R.id.tooltip_title);
                TextView tvDesc = view.findViewById(R.id.tooltip_description);
                ImageView imgClose = (ImageView) view.findViewById(R.id.tooltip_navigation);

                // The navigation icon receives the POI coordinates and the full multi-line
                // description.
                imgClose.setOnClickListener(new NavigateToPoiClickListener(this, poiLat, poiLon, description));

                tvDesc.setText(description);
                // Linkify turns the web, email and phone lines into tappable links.
                Linkify.addLinks(tvDesc, Linkify.ALL);
                this.calloutView.setCustomView(view);
                this.calloutView.setVerticalOffset((float) 30D);
                // Shown at the POI's coordinates with a vertical offset of 30.
                this.calloutView.showAtLocation(new SKCoordinate(poiLat, poiLon), true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapPOISelected(SKMapPOI skMapPOI) {

    }

    @Override
    public void onPOIClusterSelected(SKPOICluster skPOICluster) {

    }

    //----------------------------------------- ERROR/RESPONSE LISTENERS -----------------------------------------

    @Override
    public void onFailure(@NonNull Exception e) {
        // Any failure reported to this listener shows a generic server error toast.
        Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResponseError(String command, int errorCode) {
        // Errors are shown only to a logged-in user and only while the fragment is attached.
        if (UserSingleton.get().getUser() != null) {
            if (getActivity() != null) {
                Toast.makeText(context, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResponseSuccess(String serviceType, String jsonResponse) {
        // Needs a current bike. For the location-and-status reply, the entry whose bike id equals
        // the current bike's id has its coordinates stored on the bike. The marker is redrawn
        // after any successful reply.
        if (getActivity() != null && UserSingleton.get() != null && UserSingleton.get().getCurrentBike() != null) {
            Gson gson = new Gson();

            if (serviceType.equals("securityGetLocationAndStatus")) {
                for (SecurityBikeInfo info : gson.fromJson(jsonResponse, SecurityBikeInfo[].class)) {
                    if (info.getBikeId().equals(UserSingleton.get().getCurrentBike().getId())) {
                        UserSingleton.get().getCurrentBike().setLastLatitude(info.getLatitude());
                        UserSingleton.get().getCurrentBike().setLastLongitude(info.getLongitude());
                    }
                }
            }
            drawBikeMarker();
        }
    }

    @Override
    public void onAutonomyCalculationFailed() {
        // Sets the autonomy text to not-available on the main thread once the view exists.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() != null && recordingLayout != null) {
                recordingLayout.setAutonomy(getString(R.string.not_available));
            }
        });
    }

    @Override
    public void onAutonomyChanged(int newBatteryLevel) {
        // Integer division truncates, so 45678 gives 45. The value is then formatted like the
        // stored autonomy in onCreateView, with miles as the value times 0.62.
        int autonomy = newBatteryLevel / 1000;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() != null) {
                if (recordingLayout == null) return;

                if (UserSingleton.get().getUser() == null) {
                    recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), (float) autonomy));
                } else {
                    if (!AppHelpers.isMetricUnits()) {
                        recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_mi), (float) autonomy * 0.62));
                    } else {
                        recordingLayout.setAutonomy(String.format(getString(R.string.autonomy_value_km), (float) autonomy));
                    }
                }
            }
        });
    }

    @Override
    public void onCaloriesUpdate(double totalCalories, Double totalKilometresAtSpeedOverThreshold) {
        // Negative totals are not shown, so the last valid value stays on screen.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() != null) {
                if (totalCalories >= 0) {
                    caloriesText.setText(getString(R.string.double_zero_precision, totalCalories));
                }
            }
        });
    }

    //----------------------------------------- LIBRARY INIT LISTENERS -----------------------------------------

    @Override
    public void onLibraryInitialized(boolean stepByStepDataInstalled) {
        // Both library callbacks redraw the bike marker and, once the surface exists, set the
        // custom current-position icon.
        drawBikeMarker();
        if (mapSurface != null) {
            mapSurface.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));
        }
    }

    @Override
    public void onLibraryAlreadyInitialized() {
        drawBikeMarker();
        if (mapSurface != null) {
            mapSurface.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));
        }
    }

    //----------------------------------------- HELPERS -----------------------------------------

    private void drawBikeMarker() {
        // Draws nothing without a current bike that has both coordinates. A value of -1 for both
        // is also treated as no known position.
        if (UserSingleton.get() != null
                && UserSingleton.get().getCurrentBike() != null
                && UserSingleton.get().getCurrentBike().getLastLatitude() != null
                && UserSingleton.get().getCurrentBike().getLastLongitude() != null) {
            if (UserSingleton.get().getCurrentBike().getLastLatitude() == -1 && UserSingleton.get().getCurrentBike().getLastLongitude() == -1)
                return;
            drawAnnotation(1, R.layout.layout_view_find_bike_marker, new double[]{
                    UserSingleton.get().getCurrentBike().getLastLatitude(),
                    UserSingleton.get().getCurrentBike().getLastLongitude()
            });
        }
    }

    private void drawRouteOverlay() {
        // A route needs at least two nodes to be drawn. recordingLayout must be non-null, which
        // every caller checks first.
        if (recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() > 1) {
            addPolylineOverlay(recordingLayout.getRouteRegistrationManager().getmListOfNodes());
        }
    }

    private void renderRecordingLayout() {
        // Redraws the recording controls in map mode. recordingLayout must already be bound.
        recordingLayout.render(RecordingLayout.MasterView.MAP);
        String.valueOf(recordingLayout.getRecordControlsLayout().getVisibility());
    }

    /**
     * Static helper that takes the fragment and is called from the permission callback in
     * onResume. It runs once: it registers the surface and annotation listeners, takes the shared
     * SKMapManager, subscribes the fragment to positions and starts updates. The activity's
     * location service is asked for updates only when the page is visible, and the activity must
     * be a MainPageActivity.
     */
    static void initMap(HomeNavigationFragment fragment) {
        if (!fragment.mapInitialized) {
            fragment.mapViewHolder.setMapSurfaceCreatedListener(fragment);
            fragment.mapViewHolder.setMapAnnotationListener(fragment);
            fragment.mapManager = SKMapManager.getInstance(fragment.getActivity().getApplication());
            fragment.mapManager.addCurrentPositionListener(fragment);
            fragment.mapManager.startLocationUpdates();
            if (fragment.getUserVisibleHint()) {
                ((MainPageActivity) fragment.getActivity()).getLocationService().requestLocationUpdates();
            }
            fragment.mapInitialized = true;
        }
    }

    public void runOneLineSearch(String search) {
        // Does nothing without a current position. Autocomplete is limited to a box one degree
        // each way, so at 45.0, 9.0 the box runs from 44.0, 8.0 to 46.0, 10.0. Each search creates
        // a new session token.
        if (mapManager != null && mapManager.getCurrentPosition() != null) {
            LatLng upperBounds = new LatLng(mapManager.getCurrentPosition().getCoordinate().getLatitude() + 1, mapManager.getCurrentPosition().getCoordinate().getLongitude() + 1);
            LatLng lowerBounds = new LatLng(mapManager.getCurrentPosition().getCoordinate().getLatitude() - 1, mapManager.getCurrentPosition().getCoordinate().getLongitude() - 1);

            AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

            RectangularBounds bounds = RectangularBounds.newInstance(lowerBounds, upperBounds);
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setLocationRestriction(bounds).setSessionToken(token)
                    .setQuery(search)
                    .build();

            ApplicationSingleton.getApplication().getPlacesClient().findAutocompletePredictions(request)
                    .addOnSuccessListener(response -> {
                        List<AutocompletePrediction> predictionsTmp = new ArrayList<>();
                        for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                            predictionsTmp.add(prediction);
                        }
                        // The list is cleared before the field is checked. If the user emptied the
                        // box while the request was in flight, the results stay empty instead of
                        // showing stale matches.
                        predictions.clear();
                        if(searchField.getText().length() == 0){
                            return;
                        }
                        predictions.addAll(predictionsTmp);
                        // The adapter orders the results against the current coordinate before the
                        // list is refreshed.
                        resultAdapter.sort(mapManager.getCurrentPosition().getCoordinate());
                        resultAdapter.notifyDataSetChanged();
                    }).addOnFailureListener(e -> {
                        // Only Places API errors show a toast, and only while the fragment is
                        // added, since getString needs the fragment.
                        if (e instanceof ApiException && isAdded()) {
                            Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    private void selectPrediction(AutocompletePrediction item) {
        // Fetches the id, coordinates and address of the chosen prediction behind a progress
        // dialog. It then opens SelectRouteActivity from the current position to the place, with
        // the address as the destination name. Location updates from SKMaps and from the
        // activity's service are stopped after the activity starts, and onResumeFragment starts
        // them again.
        progressDialog.show(((FragmentActivity) getActivity()).getSupportFragmentManager(), ProgressDialog.TAG);
        List<Place.Field> placeFields = Arrays.asList(Place.Field.ID, Place.Field.LAT_LNG, Place.Field.ADDRESS);
        FetchPlaceRequest request = FetchPlaceRequest.builder(item.getPlaceId(), placeFields).build();

        ApplicationSingleton.getApplication().getPlacesClient().fetchPlace(request).addOnSuccessListener(response -> {
            Place place = response.getPlace();
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // A place without coordinates only dismisses the dialog.
            if (place.getLatLng() != null) {
                Intent intent = new Intent(context, SelectRouteActivity.class);

                intent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", new double[]{mapManager.getCurrentPosition().getCoordinate().getLatitude(), mapManager.getCurrentPosition().getCoordinate().getLongitude()});
                intent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", new double[]{place.getLatLng().latitude, place.getLatLng().longitude});
                intent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", place.getAddress());

                HomeNavigationFragment.this.startActivity(intent);
                mapManager.stopLocationUpdates();
                ((MainPageActivity) getActivity()).getLocationService().removeLocationUpdates();
            }
        }).addOnFailureListener(e -> {
            // API errors are recorded in Crashlytics and shown as a server error toast.
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                FirebaseCrashlytics.getInstance().recordException(apiException);
                Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void startSelectRoute(double latitude, double longitude, String destinationName, View view) {
        // Without a known position, the start is sent as 0, 0. Line breaks in the destination name
        // become spaces, so a multi-line POI description becomes one line. calloutView must
        // already be set, as onCustomPOISelected does, because it is hidden here without a check.
        Intent intent = new Intent(context, SelectRouteActivity.class);
        double startLatitude = 0;
        double startLongitude = 0;
        if (mapManager != null && mapManager.getCurrentPosition() != null) {
            startLatitude = mapManager.getCurrentPosition().getCoordinate().getLatitude();
            startLongitude = mapManager.getCurrentPosition().getCoordinate().getLongitude();
        }

        calloutView.hide();
        intent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", new double[]{startLatitude, startLongitude});
        intent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", new double[]{latitude, longitude});
        intent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME", destinationName.replace("\n", " "));
        this.startActivity(intent);
    }

    //----------------------------------------- PAGER LIFE CYCLE -----------------------------------------

    @Override
    public void onPauseFragment() {
        // Called when the pager leaves this page. It stops SKMaps updates if a manager exists and
        // always tells the activity's location service to stop, so the activity must be a
        // MainPageActivity.
        if (mapManager != null) {
            mapManager.stopLocationUpdates();
        }
        ((MainPageActivity) getActivity()).getLocationService().removeLocationUpdates();
    }

    @Override
    public void onResumeFragment() {
        // Runs when the pager shows this page, and returns early if it is detached. It
        // resubscribes to positions and starts both location sources only when the page is
        // visible. It also recentres, restores the position icon and shows the data panel while
        // recording outside landscape.
        if (getActivity() == null) return;
        ((MainPageActivity) getActivity()).bindToolbarBackground(this);
        // Failures while restarting location are printed, and the rest of the resume continues.
        try {
            mapManager = SKMapManager.getInstance(ApplicationSingleton.getApplication());
            mapManager.addCurrentPositionListener(this);
            if (getUserVisibleHint()) {
                mapManager.startLocationUpdates();
            }
            if (getUserVisibleHint()) {
                ((MainPageActivity) getActivity()).getLocationService().requestLocationUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mapSurface != null) {
            goToCurrentPosition();
            mapSurface.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));

            if (RouteRegistrationManager.getInstance().isRecording()
                    && UserInterfaceHelper.getScreenOrientation(getActivity()) != Configuration.ORIENTATION_LANDSCAPE) {
                UserInterfaceHelper.show(dataLayout);
            }
        }
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
        renderRecordingLayout();

        // Reads the keys written in onPause. A saved non-empty search text reruns the query so the
        // results reappear, and the panel's visibility follows the restored flag.
        if(getArguments().containsKey("ARGS_SEARCH_VISIBLE")){
            searchVisible = (boolean) getArguments().get("ARGS_SEARCH_VISIBLE");
        }
        if(getArguments().containsKey("ARG_RESULT_LIST") && !((String) getArguments().get("ARG_RESULT_LIST")).isEmpty()){
            runOneLineSearch((String) getArguments().get("ARG_RESULT_LIST"));
        }
        searchLayout.setVisibility(searchVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onLongPress(SKScreenPoint skScreenPoint) {

    }

    @Override
    public void onSingleTap(SKScreenPoint skScreenPoint) {
        // A single or double tap on the map closes any open POI callout.
        if (this.calloutView != null) {
            this.calloutView.hide();
        }
    }

    @Override
    public void onDoubleTap(SKScreenPoint skScreenPoint) {
        if (this.calloutView != null) {
            this.calloutView.hide();
        }
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        // Configures the new surface in 2D, with zoom and rotation on, no heading mode, no
        // following and zoom limited to 0 to 20. mapManager must already be set, as initMap does
        // before onResume calls this.
        mapSurface = skMapViewHolder.getMapSurfaceView();
        mapSurface.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        mapSurface.getMapSettings().setMapZoomingEnabled(true);
        mapSurface.getMapSettings().setMapRotationEnabled(true);
        mapSurface.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurface.getMapSettings().setFollowPositions(false);
        mapSurface.getMapSettings().setZoomLimits(0,20);//limite massimo di zoom
        // Animates to the last position if one is known.
        if (mapManager.getCurrentPosition() != null) {
            mapSurface.animateToLocation(mapManager.getCurrentPosition().getCoordinate(), 500);
        }
        skMapViewHolder.setZoomListener(this);
        skMapViewHolder.setPoiListener(this);
        mapSurface.setOnTouchListener(this);
        skMapViewHolder.setMapTapListener(this);

        if (mapSurface != null) {
            // Adds a continuous pulse on the current-position marker and a custom view as its
            // icon.
            SKPulseAnimationSettings animation = new SKPulseAnimationSettings();
            animation.setContinuous(true);
            animation.setDuration(1000);
            animation.setDurationOut(1000);
            animation.setAnimationType(SKAnimationSettings.SKAnimationType.PULSE_CCP);
            mapSurface.showCurrentPositionIconForCcp(false);
            mapSurface.setCurrentPositionIconPulseAnimation(animation);
            mapSurface.setCurrentPositionIconFromView(View.inflate(getActivity(), R.layout.layout_custom_view_current_position, null));
        }
        greyScaleMapStyle();

        // Clearing first means each new surface shows only the file's POIs. POIs load only when
        // the load_poi flag is true, and load errors are printed, not rethrown.
        clearOverlays();

        if (getResources().getBoolean(R.bool.home_navigation_fragment_load_poi)) {
            try {
                loadPoiData();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves every touch to the map.
        return false;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Same steps as onAttach(Context) for the Activity-based attach callback: it keeps the
        // context and, when the view exists, re-registers and redraws.
        this.context = activity;

        if (recordingLayout != null) {
            recordingLayout.registerListener(this);
            drawRouteOverlay();
            drawBikeMarker();
        }
    }
}
