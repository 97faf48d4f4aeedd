/*
 * Lets the rider pick one of three bicycle routes (fastest, shortest, quietest) to a destination
 * while the reach area stays on the map. Once the map surface is ready, it clears earlier routes
 * and annotations, marks the destination and posts a RealReachRouteTask to run 500 ms later. Route
 * callbacks store each route ID under its button index and enable that button. When all routes are
 * done, the first available one is selected. Selecting a route makes it current in SKRouteManager,
 * redraws the reach area and zooms to the route.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.talnoria.esocialbike.mobileapp.R;
import com.skobbler.ngx.SKCoordinate;
import com.skobbler.ngx.map.SKAnimationSettings;
import com.skobbler.ngx.map.SKAnnotation;
import com.skobbler.ngx.map.SKAnnotationView;
import com.skobbler.ngx.map.SKBoundingBox;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;

import java.util.HashMap;
import java.util.Map;

public class RealReachSelectRouteActivity extends RealReachCockpitActivity implements SKRouteListener {

    /**
     * Index 0 is fastest, 1 shortest and 2 quietest; routeIds and onRouteCalculationCompleted use
     * the same order.
     */
    private Button[] routeButtons;
    /**
     * Maps a button index to the route ID the SDK returned for that mode; an index with no route
     * is absent.
     */
    private Map<Integer, Integer> routeIds = new HashMap<>();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_real_reach_select_route;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        routeButtons = new Button[]{findViewById(R.id.button_fastest_route), findViewById(R.id.button_shortest_route), findViewById(R.id.button_quietest_route)};

        // Each listener passes its fixed index, and selectRoute ignores clicks made before that
        // route has arrived.
        routeButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRoute(0);
            }
        });

        routeButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRoute(1);
            }
        });

        routeButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectRoute(2);
            }
        });
    }

    @Override
    public void onSurfaceCreated(SKMapViewHolder skMapViewHolder) {
        super.onSurfaceCreated(skMapViewHolder);

        double[] startPosition = getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION");
        double[] destinationPosition = getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION");

        // Clears cached, current and alternative routes so results from an earlier request do not
        // mix in.
        SKRouteManager.getInstance().clearAllRoutesFromCache();
        SKRouteManager.getInstance().clearCurrentRoute();
        SKRouteManager.getInstance().clearRouteAlternatives();
        // Removes earlier markers before the destination marker is added.
        mapView.deleteAllAnnotationsAndCustomPOIs();
        // Add destination to map
        double[] destinationPos = getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION");
        SKAnnotation annotation = new SKAnnotation(10);
        annotation.setLocation(new SKCoordinate(destinationPos[0], destinationPos[1]));
        SKAnnotationView destinationView = new SKAnnotationView();
        destinationView.setView(((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_view_destination, null, false));
        annotation.setAnnotationView(destinationView);
        annotation.setMinimumZoomLevel(0);
        mapView.addAnnotation(annotation, SKAnimationSettings.ANIMATION_NONE);

        if (routeIds != null) {
            // Drops IDs from a previous surface so the buttons map only to the new request.
            routeIds.clear();
        }

        // Start the route calculation after a short delay
        Handler myHandler = new Handler();
        // The Handler uses the current thread's looper, so the task runs there 500 ms later rather
        // than inside this callback.
        myHandler.postDelayed(new RealReachRouteTask(this, startPosition, destinationPosition), 500);
    }

    @Override
    public void onRouteCalculationCompleted(SKRouteInfo skRouteInfo) {
        // IDs are keyed by the position of their mode's button, which selectRoute is given.
        // A button is enabled only once a route of its mode has arrived.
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
            default:
                break;
        }
    }

    @Override
    public void onAllRoutesCompleted() {

        // Nothing is selected when no route was calculated.
        if (SKRouteManager.getInstance().getNumberOfCalculatedRoutes() <= 0) {
            return;
        }

        // Picks the first index that has a route, so fastest wins when present; if only shortest
        // and quietest arrived, index 1 is selected.
        for (int i = 0; i < routeButtons.length; i++) {
            if (routeIds.containsKey(i)) {
                selectRoute(i);
                return;
            }
        }
    }

    @Override
    public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer routeAnswer) {
    }

    @Override
    public void onOnlineRouteComputationHanging(int errorCode) {
    }

    @Override
    public void onRouteCalculationFailed(SKRoutingErrorCode skRoutingErrorCode) {
    }

    /**
     * Replaces the parent's fit-to-bounds, so redrawing the reach area does not move the camera
     * away from the route zoom set in selectRoute.
     */
    @Override
    public void onRealReachCalculationCompleted(SKBoundingBox bbox) {
    }

    private void selectRoute(int routeNumber) {
        // An index without a received route is ignored. Otherwise exactly one button ends
        // up selected.
        if (routeIds.containsKey(routeNumber)) {
            for (Button routeButton : routeButtons) {
                routeButton.setSelected(false);
            }
            routeButtons[routeNumber].setSelected(true);
            // The stored SDK route ID, not the button index, identifies the route to make current.
            SKRouteManager.getInstance().setCurrentRouteByUniqueId(routeIds.get(routeNumber));
            // After the route change, the reach area is redrawn with the current round-trip
            // setting.
            showRealReach(mRoundTrip.isChecked());
            SKRouteManager.getInstance().zoomMapToCurrentRoute(routeNumber);
        }
    }
}
