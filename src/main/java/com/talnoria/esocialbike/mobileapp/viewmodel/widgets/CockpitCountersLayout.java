package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;

import app.text.AppHelpers;

/**
 * Ride counters panel of the cockpit and navigation screens: distance, time and calories. It has
 * two pages. Page 0 shows the trip counters (distance, duration, calories); page 1, enabled only
 * while a route is recording, shows the session counters (distance, average speed, calories).
 * A tap switches page when the session page is enabled. Values come from RouteCountersManager
 * while the view is attached.
 */
public class CockpitCountersLayout extends LinearLayout implements RouteCountersManager.RouteCountersManagerListener {

    /**
     * Asks the host to choose and bind the right counters page again (for example after the route
     * summary is dismissed).
     */
    public interface CockpitLayoutUpdateInterface {
        void update();
    }

    private static final int TRIP_PAGE = 0;
    private static final int SESSION_PAGE = 1;

    private final TextView distanceValue;
    private final TextView distanceUnit;
    private final TextView middleValue;
    private final TextView middleUnit;
    private final TextView caloriesValue;
    private final TextView caloriesUnit;

    private boolean sessionPageEnabled;
    private int currentLayoutPage = TRIP_PAGE;

    public CockpitCountersLayout(Context context) {
        this(context, null);
    }

    public CockpitCountersLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.layout_cockpit_counters, this, true);
        distanceValue = findViewById(R.id.counters_distance_value);
        distanceUnit = findViewById(R.id.counters_distance_unit);
        middleValue = findViewById(R.id.counters_middle_value);
        middleUnit = findViewById(R.id.counters_middle_unit);
        caloriesValue = findViewById(R.id.counters_calories_value);
        caloriesUnit = findViewById(R.id.counters_calories_unit);

        setOnClickListener(view -> {
            if (sessionPageEnabled) {
                setCurrentLayoutPage(currentLayoutPage == TRIP_PAGE ? SESSION_PAGE : TRIP_PAGE);
                bindCurrentPageLayout();
            }
        });
    }

    /**
     * Enables or disables the session page; disabling it while it is shown goes back to page 0.
     */
    public void setSessionPageEnabled(boolean enabled) {
        sessionPageEnabled = enabled;
        if (!enabled && currentLayoutPage == SESSION_PAGE) {
            currentLayoutPage = TRIP_PAGE;
        }
    }

    /**
     * Selects the page (0 trip, 1 session) shown by the next bindCurrentPageLayout. The session
     * page can only be selected while it is enabled.
     */
    public void setCurrentLayoutPage(int page) {
        currentLayoutPage = page == SESSION_PAGE && sessionPageEnabled ? SESSION_PAGE : TRIP_PAGE;
    }

    /**
     * Fills the panel with the current counters of the selected page.
     */
    public void bindCurrentPageLayout() {
        RouteCountersManager manager = RouteCountersManager.getInstance();
        bind(manager.getTripDistance(), manager.getTripDuration(), manager.getTripCalories(),
                manager.getSessionDistance(), manager.getSessionAvgspeed(), manager.getSessionCalories());
    }

    private void bind(double tripDistance, double tripDuration, double tripCalories,
                      double sessionDistance, double sessionAvgSpeed, double sessionCalories) {
        // Metric until a user is signed in.
        boolean metric = UserSingleton.get().getUser() == null || AppHelpers.isMetricUnits();
        Context context = getContext();
        boolean session = currentLayoutPage == SESSION_PAGE;

        distanceValue.setText(DistanceHelper.getDistanceUserRelated((int) (session ? sessionDistance : tripDistance), metric));
        distanceUnit.setText(metric ? R.string.route_km : R.string.route_miglia);
        if (session) {
            middleValue.setText(context.getString(R.string.double_one_precision, sessionAvgSpeed));
            middleUnit.setText(metric ? R.string.speed_unit_km : R.string.speed_unit_mi);
        } else {
            middleValue.setText(DateHelper.fromSecondsToTime((int) tripDuration));
            middleUnit.setText(R.string.cockpit_counters_ride_time);
        }
        // R.string.kcal is a pattern that takes the calories as an int, unit included.
        caloriesValue.setText(context.getString(R.string.kcal, (int) Math.round(session ? sessionCalories : tripCalories)));
        caloriesUnit.setText("");
    }

    @Override
    public void onCountersUpdate(double totalDistance, double totalDuration, double totalCal, double tripDistance,
                                 double tripDuration, double tripCal, double sessionDistance, double sessionAvgSpeed,
                                 double sessionCal) {
        // Updates may come from a worker thread.
        post(() -> bind(tripDistance, tripDuration, tripCal, sessionDistance, sessionAvgSpeed, sessionCal));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        RouteCountersManager.getInstance().registerListener(this);
        bindCurrentPageLayout();
    }

    @Override
    protected void onDetachedFromWindow() {
        RouteCountersManager.getInstance().unregisterListener(this);
        super.onDetachedFromWindow();
    }
}
