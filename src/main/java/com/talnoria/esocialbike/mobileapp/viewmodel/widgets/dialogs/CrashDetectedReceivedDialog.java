/*
 * Full-screen map dialog that shows where a crash was reported, marks the device's own position
 * beside it and offers a bicycle route and a car route between the two. newInstance packs the
 * crash coordinates, name, time and user ID into the arguments. onCreate starts location updates,
 * onViewCreated fills the header and buttons, and onResume waits for the map surface.
 * onSurfaceCreated places the crash marker; the first position fix after that places the start
 * marker and schedules route calculation on the shared SKRouteManager. Route callbacks fill
 * buttonRouteIds, which selectRoute reads, and the finish button hands both points to the
 * GoToNavigationListener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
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
import com.skobbler.ngx.map.maplistener.SKAnnotationListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteAlternativeSettings;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.routing.SKRouteSettings;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog is its own map, position, route and annotation listener, so it registers itself with
 * each source: position in onCreate, annotations in onViewCreated, the surface in onResume, and
 * routes inside the posted route job.
 */
public class CrashDetectedReceivedDialog extends DialogFragment implements SKMapSurfaceCreatedListener, SKCurrentPositionListener, SKRouteListener, SKAnnotationListener {

    public static final String TAG = CrashDetectedReceivedDialog.class.getSimpleName();
    /**
     * Marker for the device's position. It stays null until the first fix that arrives after the
     * map surface exists, and the finish button refuses to navigate while it is null.
     */
    SKAnnotation startAnnotation;
    /**
     * Marker for the crash position, added in onSurfaceCreated in the same call that sets
     * mapSurface, so it is non-null whenever mapSurface is.
     */
    SKAnnotation endAnnotation;
    /**
     * Crash coordinates as a two-element [latitude, longitude] array, the same order
     * onCurrentPositionUpdate builds; read from the arguments in onCreate.
     */
    private double position[];
    /**
     * Crash time in seconds, as the arguments carry it; onViewCreated multiplies it by 1000 to
     * build a Date.
     */
    private long crashTime;
    private SKCurrentPositionProvider positionProvider;
    private SKMapViewHolder mapHolder;
    /**
     * Becomes true in onSurfaceCreated; onResume uses it to choose between waiting for the surface
     * and re-fitting the existing markers.
     */
    private boolean mapReady;
    private GoToNavigationListener navigationListener;
    private TextView usernameView;
    private TextView crashDateView;
    private FloatingActionButton finishButton;
    private View rootView;
    /**
     * Index 0 is the bike button and index 1 the car button, matching the slots of buttonRouteIds.
     */
    private Button[] routeButtons;
    private SKMapSurfaceView mapSurface;
    /**
     * Route ID shown by each button, using the same index as routeButtons; null means no route for
     * that button has arrived yet.
     */
    private final Integer[] buttonRouteIds = new Integer[2];
    /**
     * Runs the delayed route calculation; onDestroy removes its pending jobs so none fires after
     * the dialog is gone.
     */
    private final Handler routeHandler = new Handler();
    private String name;
    private View childView;
    private ImageView profileIcon;

    public CrashDetectedReceivedDialog() {
    }

    /**
     * Builds a marker of the given type from an inflated layout at position[0], position[1] and
     * adds it to the map without animation. Needs mapSurface to be set and the fragment to be
     * attached to an activity.
     */
    private SKAnnotation addLocationAnnotation(int type, int layoutId, double[] position) {
        SKAnnotation annotation = new SKAnnotation(type);
        annotation.setLocation(new SKCoordinate(position[0], position[1]));
        SKAnnotationView annotationView = new SKAnnotationView();
        LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = vi.inflate(layoutId, null, false);
        annotationView.setView(view);
        annotation.setAnnotationView(annotationView);
        annotation.setMinimumZoomLevel(0);
        mapSurface.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);
        return annotation;
    }

    /**
     * The route manager is a shared singleton, so routes left over from earlier calculations are
     * dropped first. buttonRouteIds is emptied at the same moment so stale IDs can't be selected.
     */
    void recalculateRouteDelayed(final SKCoordinate startPoint, final SKCoordinate destinationPoint, int delay) {
        SKRouteManager.getInstance().clearAllRoutesFromCache();
        SKRouteManager.getInstance().clearCurrentRoute();
        SKRouteManager.getInstance().clearRouteAlternatives();
        buttonRouteIds[0] = null;
        buttonRouteIds[1] = null;
        // The request runs delay milliseconds later on routeHandler; onCurrentPositionUpdate
        // passes 2000, so calculation starts two seconds after the first fix.
        routeHandler.postDelayed(() -> {
            SKRouteSettings route = new SKRouteSettings();
            route.setStartCoordinate(startPoint);
            route.setDestinationCoordinate(destinationPoint);
            // Asks for up to two bicycle routes plus one car route as an alternative mode;
            // onRouteCalculationCompleted keeps one ID per button.
            route.setMaximumReturnedRoutes(2);
            route.setDestinationIsPoint(false);
            route.setRouteMode(SKRouteSettings.SKRouteMode.BICYCLE_FASTEST);
            route.setRouteExposed(true);
            // The listener is set on the shared manager just before calculating, so callbacks for
            // this request reach this dialog; onDestroy resets it to null.
            SKRouteManager.getInstance().setRouteListener(CrashDetectedReceivedDialog.this);

            SKRouteAlternativeSettings alternativeRouteSettings = new SKRouteAlternativeSettings(SKRouteSettings.SKRouteMode.CAR_FASTEST);
            alternativeRouteSettings.setNumberOfRoutesInThisMode(1);
            ArrayList<SKRouteAlternativeSettings> otherModes = new ArrayList<>();
            otherModes.add(alternativeRouteSettings);
            route.setAlternativeRouteModes(otherModes);
            SKRouteManager.getInstance().calculateRoute(route);
        }, delay);
    }

    /**
     * Does nothing until a route ID has arrived for the chosen slot, so a tap on a button before
     * its route is ready is ignored. Otherwise it marks only that button as selected, makes its
     * route current and zooms the map to it.
     */
    private void selectRoute(int position) {
        if (buttonRouteIds[position] == null) {
            return;
        }
        for (Button button : routeButtons) {
            button.setSelected(false);
        }
        routeButtons[position].setSelected(true);
        SKRouteManager.getInstance().setCurrentRouteByUniqueId(buttonRouteIds[position]);
        SKRouteManager.getInstance().zoomMapToCurrentRoute(position);
    }

    /**
     * Everything except the listener travels in the arguments bundle; the listener is held in a
     * field. lat must be a [latitude, longitude] pair. The dialog uses the frameless full-screen
     * map style and can be cancelled, which leads to onCancel.
     */
    public static CrashDetectedReceivedDialog newInstance(GoToNavigationListener listener, double lat[], String name, long crashTime, String userId) {
        CrashDetectedReceivedDialog dialogFragment = new CrashDetectedReceivedDialog();
        Bundle bundle = new Bundle();
        bundle.putDoubleArray("position", lat);
        bundle.putString("name", name);
        bundle.putLong("crash_time", crashTime);
        bundle.putString("crash_user_id", userId);
        dialogFragment.setCrashDetectedListener(listener);
        dialogFragment.setStyle(STYLE_NO_FRAME, R.style.Dialog_FullScreen_Map);
        dialogFragment.setCancelable(true);
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    @Override
    public void onAllRoutesCompleted() {
        // Runs after every requested route has finished and picks slot 0 (bike) by default. If
        // slot 0 is still empty, selectRoute returns and nothing is selected.
        if (SKRouteManager.getInstance().getNumberOfCalculatedRoutes() > 0) {
            selectRoute(0);
        }
    }

    @Override
    public void onAnnotationSelected(SKAnnotation skAnnotation) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Clears all routes from the shared route manager and removes every marker from this map,
        // then tells the listener. Only cancellation lands here; the finish button dismisses
        // instead.
        super.onCancel(dialog);
        SKRouteManager.getInstance().clearAllRoutesFromCache();
        SKRouteManager.getInstance().clearCurrentRoute();
        SKRouteManager.getInstance().clearRouteAlternatives();
        if (mapSurface != null) {
            mapSurface.deleteAllAnnotationsAndCustomPOIs();
        }
        if (navigationListener != null) {
            navigationListener.onCancel();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SKMapSurfaceView.setPreserveGLContext(false);

        position = getArguments().getDoubleArray("position");
        positionProvider = null;
        // Location updates start before the map exists; until mapSurface is set, fixes are only
        // reported. The GPS and network providers are each requested only when the device has that
        // module.
        positionProvider = new SKCurrentPositionProvider(getActivity());
        positionProvider.setCurrentPositionListener(this);
        positionProvider.requestLocationUpdates(NavigationUtil.hasGpsModule(getActivity()), NavigationUtil.hasNetworkModule(getActivity()), true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_crash_alert_received, container);
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition skPosition) {
        // Each fix goes to the positioner manager first, so that getCurrentGPSPosition below can
        // read it.
        SKPositionerManager.getInstance().reportNewGPSPosition(skPosition);
        // Before the surface exists there is nothing to draw on; the fix has still been reported
        // above.
        if (mapSurface == null) {
            return;
        }

        List<SKAnnotation> annotations = new ArrayList<>();
        SKPosition lastPosition = SKPositionerManager.getInstance().getCurrentGPSPosition(false);
        // Only the first fix after the surface exists adds the start marker and triggers route
        // calculation; later fixes only re-fit the view. endAnnotation is non-null here because it
        // is set together with mapSurface.
        if (startAnnotation == null) {
            startAnnotation = addLocationAnnotation(2, R.layout.layout_view_start_location_route, new double[]{lastPosition.getCoordinate().getLatitude(), lastPosition.getCoordinate().getLongitude()});
            recalculateRouteDelayed(startAnnotation.getLocation(), endAnnotation.getLocation(), 2000);
        }
        annotations.add(endAnnotation);
        annotations.add(startAnnotation);
        zoomToFitAnnotations(annotations);
    }

    @Override
    public void onDestroy() {
        // Drops any pending route job and detaches from the shared route manager, so the manager
        // no longer calls this dialog, before location updates stop.
        routeHandler.removeCallbacksAndMessages(null);
        SKRouteManager.getInstance().setRouteListener(null);
        if (positionProvider != null) {
            positionProvider.stopLocationUpdates();
            positionProvider = null;
        }
        super.onDestroy();
    }

    @Override
    public void onOnlineRouteComputationHanging(int i) {

    }

    @Override
    public void onPause() {
        super.onPause();
        mapHolder.onPause();
    }

    @Override
    public void onResume() {
        // The window is stretched to full width and height on every resume, before super.onResume
        // runs.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) lp);
        super.onResume();
        mapHolder.onResume();

        // Before the first surface, the listener is cleared and set again so that onSurfaceCreated
        // fires for this dialog. After that, the existing markers are re-fitted. The end marker is
        // created in the same callback that sets mapReady, so the list is not empty.
        if (!mapReady) {
            mapHolder.setMapSurfaceCreatedListener(null);
            mapHolder.setMapSurfaceCreatedListener(this);
        } else {
            List<SKAnnotation> annotations = new ArrayList<>();
            if (endAnnotation != null) {
                annotations.add(endAnnotation);
            }
            if (startAnnotation != null) {
                annotations.add(startAnnotation);
            }
            zoomToFitAnnotations(annotations);
        }
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        // Enable the button matching the mode the route was calculated in
        switch (skRouteInfo.getMode().ordinal()) {
            // Ordinal 1 fills slot 1 (car button) and ordinal 4 fills slot 0 (bike button); any
            // other ordinal is dropped. Slot 0 keeps the first ID it receives, so with two routes
            // of that mode the first stays on the button, while slot 1 takes the latest.
            case 1:
                buttonRouteIds[1] = skRouteInfo.getRouteID();
                routeButtons[1].setEnabled(true);
                break;
            case 4:
                if (buttonRouteIds[0] == null) {
                    buttonRouteIds[0] = skRouteInfo.getRouteID();
                }
                routeButtons[0].setEnabled(true);
                break;
        }
    }

    @Override
    public void onRouteCalculationFailed(SKRouteListener.SKRoutingErrorCode errCode) {
        // With no connection only a toast is shown. Other errors offer a retry dialog, and the tag
        // lookup keeps a second failure from stacking another dialog on top. The host must be a
        // BaseActivity.
        if (errCode == SKRouteListener.SKRoutingErrorCode.APP_OFFLINE) {
            Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        } else if (((BaseActivity) getActivity()).getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null) {
            OkCancelDialog okCancelDialog = OkCancelDialog.newInstance(new CrashDetectedReceivedDialogListener(this), R.string.navigation_retry_route_calculation, this.getString(R.string.generic_error_alert_title), R.string.retry, R.string.setting_ko_btn);
            okCancelDialog.show(((BaseActivity) getActivity()).getSupportFragmentManager(), OkCancelDialog.TAG);
        }
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer skRouteJsonAnswer) {

    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        // Setting mapSurface and mapReady here unblocks onCurrentPositionUpdate and the re-fit
        // branch of onResume.
        mapSurface = mapHolder.getMapSurfaceView();

        mapReady = true;
        // Grayscale style read from the map resources folder configured for SKMaps.
        SKMapViewStyle mapSurfaceStyle = new SKMapViewStyle(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "grayscalestyle/", "grayscalestyle.json");
        mapSurface.getMapSettings().setMapStyle(mapSurfaceStyle);

        mapSurface.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_2D);
        // Zoom, rotation and panning are turned off, so the user can't move the view; only
        // zoomToFitAnnotations sets what is visible.
        mapSurface.getMapSettings().setMapZoomingEnabled(false);
        mapSurface.getMapSettings().setMapRotationEnabled(false);
        mapSurface.getMapSettings().setMapPanningEnabled(false);
        mapSurface.getMapSettings().setCurrentPositionShown(false);
        mapSurface.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.NONE);
        mapSurface.getMapSettings().setFollowPositions(false);

        // At first only the crash marker is fitted; the start marker joins it on the first
        // position fix.
        endAnnotation = addLocationAnnotation(1, R.layout.layout_view_end_location_alarm, position);

        List<SKAnnotation> annotations = new ArrayList<>();
        annotations.add(endAnnotation);
        zoomToFitAnnotations(annotations);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapHolder = (SKMapViewHolder) view.findViewById(R.id.mapHolder);
        // The map reports annotation taps to this dialog, but onAnnotationSelected does nothing
        // with them.
        mapHolder.setMapAnnotationListener(this);
        usernameView = (TextView) view.findViewById(R.id.username);
        name = getArguments().getString("name");
        crashTime = getArguments().getLong("crash_time");
        usernameView.setText(name);
        crashDateView = (TextView) view.findViewById(R.id.crash_date);
        // crash_time is in seconds, so 1,700 becomes 1,700,000 ms for Date.
        crashDateView.setText(FormatUtils.formatDateAndTime(new Date(crashTime * 1000), view.getContext()));

        rootView = view.findViewById(R.id.root);
        // An empty listener makes the root clickable, so taps on it are consumed and do nothing.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intercept click so that do nothing
            }
        });
        profileIcon = (ImageView) view.findViewById(R.id.profile_icon);
        // The photo URL comes from the "url" field of the JSON reply. A failed request leaves the
        // view as it is, and a reply without that field only prints the stack trace. Picasso shows
        // the placeholder while loading and on error, and the image is resized to the
        // thirty_six_dp dimension, centre-cropped and cut to a circle.
        UserLogic.getProfileImage(getArguments().getString("crash_user_id"), new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Picasso.with(view.getContext())
                            .load(jsonObject.getString("url"))
                            .placeholder(R.drawable.esb_photo_placeholder)
                            .error(R.drawable.esb_photo_placeholder)
                            .transform(new CircleTransformation())
                            .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                            .centerCrop()
                            .into(profileIcon);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseParsed(String requestTag, Object o) {

            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {

            }
        });
        childView = view.findViewById(R.id.child);
        childView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Intercept this click so that do nothing
            }
        });
        finishButton = (FloatingActionButton) view.findViewById(R.id.action_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no start marker there has been no position fix yet, so there is no route
                // start and the user is asked to enable GPS.
                if (startAnnotation == null) {
                    Toast.makeText(view.getContext(), R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both points go out as [latitude, longitude] arrays together with the name from
                // the arguments. The dialog is dismissed afterwards even when no listener is set,
                // and dismissAllowingStateLoss avoids an exception if state was already saved.
                if (navigationListener != null && endAnnotation != null) {
                    navigationListener.onNavigate(new double[]{startAnnotation.getLocation().getLatitude(), startAnnotation.getLocation().getLongitude()},
                            new double[]{endAnnotation.getLocation().getLatitude(), endAnnotation.getLocation().getLongitude()}, getArguments().getString("name"));
                }
                dismissAllowingStateLoss();
            }
        });
        Button bikeButton = (Button) view.findViewById(R.id.crash_reach_bike_button);
        Button carButton = (Button) view.findViewById(R.id.crash_reach_car_button);
        // This order fixes the index convention shared with buttonRouteIds and selectRoute.
        routeButtons = new Button[]{bikeButton, carButton};
        bikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRoute(0);
            }
        });
        carButton.setOnClickListener(v -> selectRoute(1));
    }

    public void setCrashDetectedListener(GoToNavigationListener listener) {
        this.navigationListener = listener;
    }

    /**
     * Values set through these setters are replaced when onCreate and onViewCreated read the
     * arguments.
     */
    public void setCrashTime(long crashTime) {
        this.crashTime = crashTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPosition(double[] position) {
        this.position = position;
    }

    /**
     * Builds the smallest box that holds every marker: the north-west corner takes the highest
     * latitude and lowest longitude, the south-east corner the lowest latitude and highest
     * longitude. Example: markers at (45.5, 9.0) and (45.0, 9.5) give nw (45.5, 9.0) and se (45.0,
     * 9.5). The list must not be empty and mapSurface must be set.
     */
    public void zoomToFitAnnotations(List<SKAnnotation> annotations) {
        SKCoordinate le, re, te, be;
        //Assume the annotations contains at least one element
        te = annotations.get(0).getLocation();
        le = annotations.get(0).getLocation();
        be = annotations.get(0).getLocation();
        re = annotations.get(0).getLocation();

        for (SKAnnotation a : annotations) {
            if (a.getLocation().getLatitude() > te.getLatitude()) {
                te = a.getLocation();
            }
            if (a.getLocation().getLatitude() < be.getLatitude()) {
                be = a.getLocation();
            }
            if (a.getLocation().getLongitude() > re.getLongitude()) {
                re = a.getLocation();
            }
            if (a.getLocation().getLongitude() < le.getLongitude()) {
                le = a.getLocation();
            }
        }
        SKCoordinate nw = new SKCoordinate(te.getLatitude(), le.getLongitude());
        SKCoordinate se = new SKCoordinate(be.getLatitude(), re.getLongitude());
        SKBoundingBox bb = new SKBoundingBox(nw, se);
        // Skipped while the fragment is detached, since the dp-to-px conversion needs the
        // activity. The margins are 20, 20, 40 and 20 dp, in the order fitBoundingBox takes them.
        if (getActivity() != null) {
            mapSurface.fitBoundingBox(bb, UserInterfaceHelper.fromDpToPx(getActivity(), 20),
                    UserInterfaceHelper.fromDpToPx(getActivity(), 20),
                    UserInterfaceHelper.fromDpToPx(getActivity(), 40),
                    UserInterfaceHelper.fromDpToPx(getActivity(), 20));
        }
    }

    /**
     * Implemented by the host: onCancel runs on cancellation, and onNavigate runs from the finish
     * button with [latitude, longitude] start and destination.
     */
    public interface GoToNavigationListener {
        void onCancel();

        void onNavigate(double[] start, double[] destination, String username);
    }
}
