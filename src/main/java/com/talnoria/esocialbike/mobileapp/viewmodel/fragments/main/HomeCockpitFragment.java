/*
 * Drives the cockpit page of the home pager. It shows speed, assist level, autonomy, power split
 * and ride counters, and switches between a recording panel and a connect-to-bike prompt depending
 * on the bike link and the route recording state. Data arrives through listener callbacks: GPS
 * fixes from SKMapManager, power and calories from CaloriesManager, autonomy and assist level from
 * their managers, and link events from BikeConnectionLogic. Most of these feed a private update
 * method that writes the views, posting to the main looper where needed. Listeners are registered
 * in onCreateView, onResume and onResumeFragment and released in onPause, onPauseFragment,
 * onDetach and onDestroyView, so the views bound in onCreateView must exist before any callback
 * runs.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.ProfileUpdatedListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.BatteryDiagnosticDataDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.ForecastResponseDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.WeatherUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.NavigationActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CockpitCountersLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.RecordingLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.progressbar.CockpitProgressBar;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;

import java.util.Observable;
import java.util.Observer;
import java.util.regex.Pattern;

/**
 * Several of the implemented callbacks, mostly the BLE write hooks, have empty bodies, so only the
 * callbacks with code below change the screen.
 */
public class HomeCockpitFragment extends Fragment implements Observer, HomePagePagerAdapter.FragmentLifecycle,
        OnAutonomyChangedListener,
        SKCurrentPositionListener,
        BleServiceListener,
        CaloriesManager.CaloriesManagerListener,
        RouteRegistrationManager.RouteRegistrationListener,
        RecordingLayout.RecordingLayoutListener,
        WeatherUtil.WeatherUtilListener, OnAssistLevelChangedListener,
        ProfileUpdatedListener {

    public static final String TAG = HomeCockpitFragment.class.getSimpleName();

    // Layout elements
    private ConstraintLayout mainWrapper;
    private TextView assistLevelText;
    private TextView autonomyText;
    private TextView totalPowerText;
    private RecordingLayout recordingLayout;
    private CockpitProgressBar progressBar;
    private LottieAnimationView speedAnimation;
    private TextView speedValueText;
    private TextView speedUnitText;
    private CockpitCountersLayout countersLayout;
    private RelativeLayout halfCircleLayout;
    private TextView cyclistPowerText;
    private TextView motorPowerText;
    private Menu optionsMenu;
    private boolean isActive = false;
    private static int initialIndex = 1;
    /**
     * Multipliers from meters to kilometres (index 0) and to miles (index 1). Combined with the
     * factor 3600 they turn meters per second into km/h or mph, e.g. 10 m/s gives 36 km/h or 22.32
     * mph.
     */
    private static final double[] unitScales = new double[] {0.001, 0.00062};
    //Using this, updates current user's position
    private SKMapManager mapManager;

    /**
     * Holds the speed last passed to updateSpeedDisplay, so the next call can animate the gauge
     * from the old rounded value and onResume can redraw it. It survives rotations because
     * onCreate calls setRetainInstance(true).
     */
    private double lastSpeed;
    /**
     * Static, so shared by every instance. It counts consecutive GPS fixes rejected for poor
     * accuracy after a non-zero speed, and any call of updateSpeedDisplay with 0 resets it.
     */
    private static int zeroSpeedCount = 0;
    private static int zeroIndex = 0;

    //Connect to bike layout
    private View connectToBikeLayout;

    /**
     * Runs for 1,800,000 ms (30 minutes) with a tick every 900,000 ms (15 minutes). The tick does
     * nothing, and on finish it passes this fragment to ensureFragment.
     */
    CountDownTimer posTimer = new CountDownTimer(1800000 , 900000) {
        @Override
        public void onFinish() {
            ensureFragment(HomeCockpitFragment.this);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

    };

    /**
     * Bound to the looper of the thread that constructs the fragment. It runs the gauge animation
     * steps and the repeating tracker-speed refresh started in onResumeFragment.
     */
    Handler animationHandler = new Handler();

    /**
     * A one-element array, so the anonymous animation runnables can change the current Lottie
     * progress. Each step moves it by 0.005, and because it persists between speed updates, a new
     * animation continues from where the previous one stopped.
     */
    final float[] progressOffset = {0f};


    //Tracker layout
    private View realReachView;
    TextView trackerSpeedText;

    /**
     * Receives only the first post of the tracker refresh in onResumeFragment; onPause clears its
     * queue.
     */
    Handler trackerHandler = new Handler();

    /**
     * Opens the find-your-bike UI of the host activity: an in-place layout on NavigationActivity
     * or a fragment on MainPageActivity. Any other BaseActivity only gets a log error.
     */
    private class CockpitBluetoothClickListener implements View.OnClickListener {

        private final String TAG = CockpitBluetoothClickListener.class.getSimpleName();

        private BaseActivity baseActivity;


        public CockpitBluetoothClickListener(BaseActivity baseActivity) {
            super();
            this.baseActivity = baseActivity;
        }

        @Override
        public void onClick(View v) {
            Log.d(TAG, "onClick()");
            if (baseActivity instanceof NavigationActivity) {
                ((NavigationActivity) baseActivity).showFindYourBikeLayout(false);
            } else if (baseActivity instanceof MainPageActivity) {
                ((MainPageActivity) baseActivity).showFindYourBikeFragment();
            } else {
                Log.e(TAG, "BaseActivity not found");
            }
        }

    }

    /**
     * Update the assist level text.
     */

    private void updateAssistLevelText() {
        if (isAdded()) {
            // The text is written in a runnable on the main looper, so the TextView is only
            // touched on the UI thread whichever thread raised the assist-level callback.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                // The placeholder is shown unless all of these hold: the bike is connected, it has
                // a controller, a current bike exists, the level is not -1 and an activity is
                // attached.
                if(BTConnectionManager.isBikeConnected()){
                    if (DataLoggerLogic.get().bikeHasController()) {
                        if (UserSingleton.get().getCurrentBike() == null ||
                                AssistLevelManager.getInstance().getAssistLevel() == -1 ||
                                getActivity() == null) {
                            assistLevelText.setText(R.string.navigation_weather_temperature_value_placeholder);
                        } else {
                            // The level string and the abbreviation are drawn in medium and light
                            // fonts. A null level string is replaced by the placeholder, still
                            // followed by the abbreviation.
                            UserInterfaceHelper.mediumAndLightFontFamily(getActivity(),
                                    AssistLevelManager.getInstance().getCurrentAssistLevelAsString() == null ?
                                            getString(R.string.navigation_weather_temperature_value_placeholder) :
                                            AssistLevelManager.getInstance().getCurrentAssistLevelAsString(),
                                    getString(R.string.assist_level_abbreviation),
                                    R.string.font_path_medium, R.string.font_path_light,
                                    assistLevelText, true, false, false);
                        }
                    }else{
                        assistLevelText.setText(R.string.navigation_weather_temperature_value_placeholder);

                    }
                }else{
                    assistLevelText.setText(R.string.navigation_weather_temperature_value_placeholder);
                }
                });
        }
    }

    /**
     * Throws a NullPointerException (throw null) when given null and does nothing otherwise;
     * updateCockpitValues opens with the same check.
     */
    private static void ensureFragment(HomeCockpitFragment homeCockpitFragment) {
        if (homeCockpitFragment == null) throw null;
    }

    /**
     * Update the autonomy.
     *
     * @param autonomy the new autonomy
     */

    private void updateAutonomyDisplay(int autonomy) {
        if (isAdded()) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(() -> {
                // getString needs an attached activity, so if the fragment detached before the
                // post runs, the update is skipped.
                if (getActivity() == null) return;

                // A negative autonomy shows "--" both in the cockpit text and in the recording
                // panel.
                if (autonomy >= 0) {
                    // With no user loaded, the value is formatted with the kilometre string and
                    // label.
                    if (UserSingleton.get().getUser() == null) {
                        autonomyText.setText(String.format(getString(R.string.cockpit_autonomy_km) + " " + getString(R.string.route_km), (float) autonomy));
                        recordingLayout.setAutonomy(String.format(getString(R.string.cockpit_autonomy_km) + " " + getString(R.string.route_km), (float) autonomy));
                    } else if (!AppHelpers.isMetricUnits()) {
                        autonomyText.setText(String.format(getString(R.string.cockpit_autonomy_mi) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), (float) autonomy * 0.62));
                        recordingLayout.setAutonomy(String.format(getString(R.string.cockpit_autonomy_mi) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), (float) autonomy * 0.62));
                    } else {
                        autonomyText.setText(String.format(getString(R.string.cockpit_autonomy_km) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), (float) autonomy));
                        recordingLayout.setAutonomy(String.format(getString(R.string.cockpit_autonomy_km) + " " + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)), (float) autonomy));
                    }
                } else {
                    autonomyText.setText("--");
                    recordingLayout.setAutonomy("--");
                }
            });
        }
    }

    /**
     * While recording, the counters show the session page (index 1); otherwise that page is
     * disabled and page 0 is shown. Both branches rebind, so the visible page changes at once.
     */
    private void updateCountersPage() {
        if (RouteRegistrationManager.getInstance().isRecording()) {
            countersLayout.setSessionPageEnabled(true);
            countersLayout.setCurrentLayoutPage(1);
            countersLayout.bindCurrentPageLayout();
        } else {
            countersLayout.setSessionPageEnabled(false);
            countersLayout.setCurrentLayoutPage(0);
            countersLayout.bindCurrentPageLayout();
        }
    }

    /**
     * Takes View visibility constants for the recording panel and the connect prompt, then
     * re-renders the panel for the cockpit. A NavigationActivity host is notified through
     * onConnected whichever state was set.
     */
    private void setConnectedLayout(int recordingLayoutState, int connectToBikeLayoutState) {
        recordingLayout.setVisibility(recordingLayoutState);
        connectToBikeLayout.setVisibility(connectToBikeLayoutState);
        renderRecordingLayout();

        if (getActivity() != null) {
            if (getActivity() instanceof NavigationActivity) {
                ((NavigationActivity) getActivity()).onConnected();
            }
        }
    }

    private void showDisconnectedState() {
        // While a route is recorded the recording panel stays visible, and only the readouts are
        // reset.
        if (!RouteRegistrationManager.getInstance().isRecording()) {
            recordingLayout.setVisibility(View.INVISIBLE);
            connectToBikeLayout.setVisibility(View.VISIBLE);
            renderRecordingLayout();
        }
        updateAssistLevelText();
        cyclistPowerText.setText(R.string.navigation_weather_temperature_value_placeholder);
        motorPowerText.setText(R.string.navigation_weather_temperature_value_placeholder);
        // updateTotalPower shows the placeholder if BTConnectionManager reports no bike, and 0 W
        // otherwise.
        updateTotalPower(0);
    }

    private void setupMenuItems(Menu menu) {
        // A menu only exists in landscape, because onCreateOptionsMenu stores it only there. In
        // portrait optionsMenu stays null, and the calls from the registration callbacks return
        // here.
        if (menu == null) return;

        MenuItem bike = menu.findItem(R.id.bike);
        MenuItem navigation = menu.findItem(R.id.navigation);
        MenuItem social = menu.findItem(R.id.social);
        MenuItem cockpit = menu.findItem(R.id.cockpit);

        // All four items must be in the menu; if any is missing, nothing is changed.
        if (bike == null || navigation == null || social == null || cockpit == null) return;

        cockpit.setIcon(R.drawable.esb_seg_cockpit);
        // During recording the bike and social entries are hidden. Otherwise the social entry
        // follows the social_show boolean resource.
        if (RouteRegistrationManager.getInstance().isRecording()) {
            bike.setVisible(false);
            social.setVisible(false);
        } else {
            bike.setVisible(true);
            social.setVisible(getResources().getBoolean(R.bool.social_show));
        }

        // Items post their navigation event on the bus only when a current bike exists. Without
        // one the listeners still return true, which consumes the click without doing anything.
        if (UserSingleton.get().getCurrentBike() != null) {
            bike.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeBikeEvent());
                return true;
            });

            navigation.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeNavigationEvent());
                return true;
            });

            social.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeSocialEvent());
                return true;
            });

            cockpit.setOnMenuItemClickListener(menuItem -> {
                BusManager.getInstance().post(new GoToHomeCockpitEvent());
                return true;
            });

        } else {
            bike.setOnMenuItemClickListener(menuItem -> true);

            navigation.setOnMenuItemClickListener(menuItem -> true);

            social.setOnMenuItemClickListener(menuItem -> true);

            cockpit.setOnMenuItemClickListener(menuItem -> true);
        }
    }

    /**
     * Arguments go through setArguments, so the framework can restore them when it re-creates the
     * fragment.
     */
    public static HomeCockpitFragment newInstance(Bundle bundle) {
        HomeCockpitFragment instance = new HomeCockpitFragment();
        instance.setArguments(bundle);
        return instance;
    }

    private void renderRecordingLayout() {
        recordingLayout.render(RecordingLayout.MasterView.COCKPIT);
    }

    private void updateSpeedDisplay(double speed) {

        // Speed is shown in mph only when a user exists and the app is not metric; every other
        // case uses km/h.
        if (isAdded()) {
            String speedUnity;
            int indexUnity = 0;
            if (UserSingleton.get().getUser() != null) {
                if (!AppHelpers.isMetricUnits()) {
                    speedUnity = getString(R.string.speed_unit_mi);
                    indexUnity = 1;
                } else {
                    speedUnity = getString(R.string.speed_unit_km);
                }
            } else {
                speedUnity = getString(R.string.speed_unit_km);
            }

            // A zero reading clears the inaccuracy counter used by onCurrentPositionUpdate.
            if (speed == 0) {
                zeroSpeedCount = 0;
            }

            // The previous speed is converted with the current unit before lastSpeed is
            // overwritten. E.g. 2.78 m/s rounds to 10 km/h, and a new 3.33 m/s gives 11.988,
            // rounded to 12.
            int lastSpeedPositionAnimation = (int) Math.round(lastSpeed * 3600 * unitScales[indexUnity]);
            lastSpeed = speed;
            double frameSpeed = speed * 3600 * unitScales[indexUnity];
            String speedMessage = String.format(getString(R.string.speed_value), frameSpeed);
            int speedPositionAnimation = (int) Math.round(frameSpeed);

            // No animation runs when the gauge is hidden (no user) or the rounded value is
            // unchanged. The text below is updated either way.
            if (speedAnimation.getVisibility() != View.GONE && lastSpeedPositionAnimation != speedPositionAnimation) {
                if (lastSpeedPositionAnimation < speedPositionAnimation) {
                    Handler lastSpeedRunnable = animationHandler;
                    lastSpeedRunnable.postDelayed(new Runnable() {

                        int frame;
                        int lastFrame;
                        // Each rounded speed unit spans four frames. From 10 to 12 km/h, frame
                        // goes from 40 to 48, so the runnable runs 8 times 10 ms apart and raises
                        // progress by 0.04. One unit therefore moves the gauge by 0.02, reaching
                        // 1.0 at 50 units when starting from 0.
                        Runnable setRange(int init, int up) {
                            frame = init * 4;
                            lastFrame = up * 4;
                            return this;
                        }

                        @Override
                        public void run() {
                            progressOffset[0] += 0.005f;
                            speedAnimation.setProgress(progressOffset[0]);
                            if (++frame < lastFrame) {
                                animationHandler.postDelayed(this, 10);
                            }
                        }
                    }.setRange(lastSpeedPositionAnimation, speedPositionAnimation), 10);
                } else {
                    Handler lastSpeedRunnable = animationHandler;
                    lastSpeedRunnable.postDelayed(new Runnable() {

                        int frame;
                        int lastFrame;

                        // Mirrors the rising case: frame counts down from init*4 and stops on
                        // reaching up*4, lowering progress by 0.005 every 10 ms.
                        Runnable setRange(int init, int up) {
                            frame = init * 4;
                            lastFrame = up * 4;
                            return this;
                        }

                        @Override
                        public void run() {
                            progressOffset[0] -= 0.005f;
                            speedAnimation.setProgress(progressOffset[0]);
                            if (--frame > lastFrame) {
                                animationHandler.postDelayed(this, 10);
                            }
                        }
                    }.setRange(lastSpeedPositionAnimation, speedPositionAnimation), 10);
                }
            }
            // The speed_value format decides the branch. A formatted number without '.' (for
            // example in a locale with a decimal comma) is written plainly, with no split styling
            // or padding.
            if (speedMessage.contains(".")) {
                String[] valueSplit = speedMessage.split(Pattern.quote("."));
                UserInterfaceHelper.setText(speedValueText, valueSplit[0], AppHelpers.newStringBuilderFromString(".").append(
                        valueSplit[1]).toString(), R.string.font_path_medium, R.string.font_path_light, 1.0f, 0.5f);
                // Left padding grows by 30 scaled pixels per integer digit, e.g. "12" at
                // scaledDensity 2.0 gives 120 px.
                int paddingPixel = (int) (valueSplit[0].length() * 30 * getResources().getDisplayMetrics().scaledDensity);
                speedValueText.setPadding(paddingPixel, 0, 0, 0);
            } else {
                speedValueText.setText(speedMessage);
            }
            speedUnitText.setText(speedUnity);
        }
    }

    private void updateTotalPower(double total) {
        if (isAdded()) {
            // When connected, the total goes into cockpit_total_power with a watt suffix in red
            // and black. When not connected, the placeholder replaces the number and the suffix is
            // empty, whatever total was passed.
            if(BTConnectionManager.isBikeConnected()){
            UserInterfaceHelper.setText(totalPowerText, getString(R.string.cockpit_total_power, total),
                    getString(R.string.symbol_watt), R.string.font_path_bold, R.string.font_path_light, 1.0f, 1.0f,
                    R.color.color_esb_red, R.color.color_black);
            }else{
                UserInterfaceHelper.setText(totalPowerText, getString(R.string.navigation_weather_temperature_value_placeholder),
                        "", R.string.font_path_bold, R.string.font_path_light, 1.0f, 1.0f,
                        R.color.color_esb_red, R.color.color_black);
            }
        }
    }

    @Override
    public void onAssistLevelChanged(String mode) {
        updateAssistLevelText();
    }

    @Override
    public void onAssistLevelReadFailed() {
        // Posted to the main looper for the same UI-thread reason as updateAssistLevelText, but
        // without an isAdded check.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> assistLevelText.setText(R.string.navigation_weather_temperature_value_placeholder));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAutonomyCalculationFailed() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> {
            if (getActivity() != null) {
                autonomyText.setText("--");
                recordingLayout.setAutonomy("--");
            }
        });
    }

    @Override
    public void onAutonomyChanged(int autonomy) {
        // Integer division by 1000 drops the fraction, e.g. 45,800 becomes 45 before display.
        updateAutonomyDisplay(autonomy/1000);
    }

    @Override
    public void onCaloriesUpdate(double calories, Double extra) {
        // Negative calories are ignored. Otherwise the value is stored before the listeners are
        // notified, so they read the new figure.
        if (calories >= 0) {
            RouteCountersManager.getInstance().notifyCaloriesValue(calories);
            RouteCountersManager.getInstance().notifyListeners();
        }
    }

    @Override
    public void onConnected(String address) {
        // The link state is read again from BTConnectionManager rather than assuming the callback
        // means the bike is connected.
        if(BTConnectionManager.isBikeConnected()){
            setConnectedLayout(View.VISIBLE, View.GONE);
        }else{
            setConnectedLayout(View.INVISIBLE, View.VISIBLE);
        }

    }

    @Override
    public void onConnectionFailed() {

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this object, including lastSpeed and mapManager, across configuration changes
        // while the view is rebuilt.
        setRetainInstance(true);
        // Without this flag the framework would not call onCreateOptionsMenu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        int screenOrientation = UserInterfaceHelper.getScreenOrientation(getActivity());
        // Only landscape inflates the menu; in portrait the passed menu is left as it is.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.menu.main_page_menu_land, menu);
            optionsMenu = menu;

            setupMenuItems(menu);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_cockpit, container, false);
        // Inicia el Listener del BikeConnectionLogic
        BikeConnectionLogic.getInstance().addListener(this);

        assistLevelText = view.findViewById(R.id.cockpit_assist_level);
        autonomyText = view.findViewById(R.id.cockpit_autonomy);
        recordingLayout = view.findViewById(R.id.recording_cockpit_layout);
        progressBar = view.findViewById(R.id.cockpit_progress);
        speedAnimation = view.findViewById(R.id.cockpit_lottie_animation);
        speedValueText = view.findViewById(R.id.cockpit_speed_value);
        speedUnitText = view.findViewById(R.id.cockpit_speed_unit);
        totalPowerText = view.findViewById(R.id.cockpit_total_power);
        cyclistPowerText = view.findViewById(R.id.cyclist_power);
        motorPowerText = view.findViewById(R.id.motor_power);
        mainWrapper = view.findViewById(R.id.cockpit_main_wrapper);
        halfCircleLayout = view.findViewById(R.id.cockpit_layout_half_circle);
        countersLayout = view.findViewById(R.id.cockpit_counters_layout);
        connectToBikeLayout = view.findViewById(R.id.connect_to_bike_layout);

        realReachView = view.findViewById(R.id.real_reach);
        trackerSpeedText = view.findViewById(R.id.tracker_actual_speed);

        // The tracker speed is only shown in staging builds
        if(!"sampleProduction".toUpperCase().contains("staging".toUpperCase())){
            trackerSpeedText.setVisibility(View.GONE);
        }

        if (UserSingleton.get().getUser() == null) {
            // Without a user the Lottie gauge is removed, which also turns off the animation path
            // in updateSpeedDisplay.
            speedAnimation.setVisibility(View.GONE);
        }

        if (getResources().getBoolean(R.bool.cockpit_progress_motor_power)) {
            // INVISIBLE hides the motor power bar but keeps its space in the layout.
            view.findViewById(R.id.cockpit_progress_bar_motor_power).setVisibility(View.INVISIBLE);
        }

        realReachView.setOnClickListener(v -> {
            recordingLayout.realReach();
        });

        // The cast requires the host to be a BaseActivity; any other activity makes it throw
        // ClassCastException.
        connectToBikeLayout.setOnClickListener(new CockpitBluetoothClickListener((BaseActivity) getActivity()));

        // The first draw uses zero power and speed before any callback arrives, then picks the
        // panel or the prompt from the current link state.
        updateAssistLevelText();
        updateTotalPower(0.0);
        updateSpeedDisplay(0f);
        if(BTConnectionManager.isBikeConnected()){
            setConnectedLayout(View.VISIBLE, View.GONE);
        }else{
            setConnectedLayout(View.INVISIBLE, View.VISIBLE);
        }

        BatteryDiagnosticDataDTO batteryDiagnosticData = BatteryDiagnosticDataDTO
                .getFromSharedPreferences();
        // The autonomy saved in shared preferences is shown at once and passed to
        // updateAutonomyDisplay as stored.
        if (batteryDiagnosticData != null && batteryDiagnosticData.getAutonomy() != null) {
            updateAutonomyDisplay(batteryDiagnosticData.getAutonomy());
        }

        return view;
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition currentPosition) {
        // Fixes with horizontal accuracy above 30 are not forwarded anywhere; they only drive the
        // zero-speed fallback below.
        if (currentPosition.getHorizontalAccuracy() <= 30) {
            SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
            NavigationRecordLogic.getInstance().notifyPositionChanged(currentPosition);

            // Speeds at or below 0.56 (about 2 km/h in meters per second) display as zero. The raw
            // speed still goes to autonomy, ride time and calories.
            if (currentPosition.getSpeed() > 0.56f) {
                updateSpeedDisplay(currentPosition.getSpeed());
            } else {
                updateSpeedDisplay(0f);
            }
            AutonomyManager.getInstance().reportNewSpeedAvailable(currentPosition.getSpeed());
            RideTimeManager.get().reportNewSpeed(true, currentPosition.getSpeed());
            CaloriesManager.get().reportNewLocation(true, currentPosition);

            Location location = new Location("");
            location.setLatitude(currentPosition.getCoordinate().getLatitude());
            location.setLongitude(currentPosition.getCoordinate().getLongitude());
            location.setAltitude(currentPosition.getAltitude());
            location.setAccuracy((float) currentPosition.getHorizontalAccuracy());

            // While recording and not paused, the coordinate is appended unless it equals the last
            // stored node in both latitude and longitude. A run of identical fixes therefore adds
            // a single node.
            if (recordingLayout.getRouteRegistrationManager().isRecording() && !recordingLayout.getRouteRegistrationManager().isPaused()) {
                if (recordingLayout.getRouteRegistrationManager().getmListOfNodes().isEmpty() ||
                        recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1).getLongitude() != currentPosition.getCoordinate().getLongitude() ||
                        recordingLayout.getRouteRegistrationManager().getmListOfNodes().get(recordingLayout.getRouteRegistrationManager().getmListOfNodes().size() - 1).getLatitude() != currentPosition.getCoordinate().getLatitude()) {
                    recordingLayout.getRouteRegistrationManager().getmListOfNodes().add(currentPosition.getCoordinate());
                }
            }
        } else {
            // After a non-zero speed, ten inaccurate fixes are tolerated and the eleventh calls
            // updateSpeedDisplay(0). That sets lastSpeed to 0 and resets the counter, so later
            // inaccurate fixes change nothing until an accurate one arrives.
            if (lastSpeed != 0.0f) {
                if (zeroSpeedCount < 10) {
                    ++zeroSpeedCount;
                } else {
                    updateSpeedDisplay(0f);
                }
            }
        }
    }

    @Override
    public void onDataAvailable(String serviceUid, String characteristicName, String dataAvailable, byte[] data) {
        // Any BLE data only re-renders the recording panel; the payload is not read.
        renderRecordingLayout();
    }

    @Override
    public void onDisconnected(String address, int reason) {
        // Both disconnection overloads share showDisconnectedState, so the reason code has no
        // effect.
        showDisconnectedState();
    }

    @Override
    public void onDisconnected(String address) {
        showDisconnectedState();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Removes the position listener here too, as onPause does, whenever mapManager has been
        // set.
        if (mapManager != null) {
            mapManager.removeCurrentPositionListener(this);
        }
    }

    @Override
    public void onFindYourBikeLayoutShown() {
        // The counters page switches first, then the session counters are reset.
        updateCountersPage();
        RouteCountersManager.getInstance().resetSession();
    }

    @Override
    public void onGetWeatherForecastFailed(int errorCode) {
        // Success and failure both only call mapManager.isDay(); the forecast and the error code
        // are not used.
        mapManager.isDay();
    }

    @Override
    public void onGetWeatherForecastSuccess(ForecastResponseDTO response) {
        mapManager.isDay();
    }

    @Override
    public void onPause() {
        // Undoes the listener registrations from onResume, plus the position listener added in
        // onResumeFragment, then lets the screen turn off again.
        BusManager.getInstance().unregister(this);
        CaloriesManager.get().unregisterListener(this);
        AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
        RouteRegistrationManager.getInstance().unregisterListener(this);

        if (mapManager != null) {
            mapManager.removeCurrentPositionListener(this);
        }
        AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(this);
        recordingLayout.unregisterListener(this);
        trackerHandler.removeCallbacksAndMessages(null);//Stops Tracker recursive loop

        super.onPause();

        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Undoes the bike-connection registration made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        BikeConnectionLogic.getInstance().removeListener(this);
        super.onDestroyView();
    }

    //    Fragment Navigation Lifecycle
    @Override
    public void onPauseFragment() {
        // Pager hook for leaving this page: it stops the SDK location updates and the activity's
        // location service. The cast requires the host to be a MainPageActivity.
        if (mapManager != null) {
            mapManager.stopLocationUpdates();
        }
        ((MainPageActivity) getActivity()).getLocationService().removeLocationUpdates();
    }

    @Override
    public void onProfileUpdated() {
        // The counters are republished, so their listeners redraw after a profile change.
        RouteCountersManager.getInstance().notifyListeners();
    }

    @Override
    public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData data) {
        // The elapsed time is read from the manager singleton, not from the passed data, before
        // the listeners are notified.
        RouteCountersManager.getInstance().notifyElapseValue(RouteRegistrationManager.getInstance().getElapsedRouteTime());
        RouteCountersManager.getInstance().notifyListeners();
    }

    @Override
    public void onRegistrationPaused() {

    }

    @Override
    public void onRegistrationStarted() {
        // Recording start and stop re-run setupMenuItems, so the bike and social items hide or
        // reappear; in portrait nothing happens because optionsMenu is null.
        setupMenuItems(optionsMenu);
    }

    @Override
    public void onRegistrationStopped() {
        setupMenuItems(optionsMenu);
    }

    @Override
    public void onRequestNotSupported(boolean write) {

    }


    @Override
    public void onRequestWriteGenericError(int error, String message) {

    }

    @Override
    public void onRequestWriteSuccess(String serviceUUID) {

    }

    @Override
    public void onResume() {
        // Registers the listeners that onPause removes, redraws from stored state (lastSpeed
        // included) and keeps the screen on while the page is in front.
        super.onResume();
        BusManager.getInstance().register(this);
        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
        CaloriesManager.get().registerListener(this);
        RouteRegistrationManager.getInstance().registerListener(this);
        AssistLevelManager.getInstance().addOnAssistLevelChangedListener(this);

        recordingLayout.registerListener(this);
        renderRecordingLayout();

        updateAssistLevelText();
        updateCountersPage();
        updateSpeedDisplay(lastSpeed);

        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // The connect prompt appears only when the app is not recording, not paused and not
        // connected. Any one of these three conditions failing keeps the recording panel.
        if (!RouteRegistrationManager.getInstance().isRecording() &&
                !RouteRegistrationManager.getInstance().isPaused() && !BTConnectionManager.isBikeConnected()) {
            showDisconnectedState();
        } else {
            setConnectedLayout(View.VISIBLE, View.GONE);
        }

        // The cast requires a BaseActivity host, since its getScreenOrientation picks the
        // animation below.
        BaseActivity baseActivity = (BaseActivity) getActivity();

        // The animation asset follows the unit and the orientation, with black variants in
        // landscape. Its progress range 0 to 1 is the range progressOffset moves through.
        if (UserSingleton.get().getUser() != null) {
            if (AppHelpers.isMetricUnits()) {
                if (baseActivity.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    speedAnimation.setAnimation(R.raw.cockpit_km_120fps_black);
                } else {
                    speedAnimation.setAnimation(R.raw.cockpit_km_120fps);
                }
            } else {
                if (baseActivity.getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
                    speedAnimation.setAnimation(R.raw.cockpit_mph_120fps_black);
                } else {
                    speedAnimation.setAnimation(R.raw.cockpit_mph_120fps);
                }
            }
            speedAnimation.setMinProgress(0);
            speedAnimation.setMaxProgress(1f);
        }

    }

    @Override
    public void onResumeFragment() {
        // Pager hook for showing this page. It repeats most of onResume, then sets up location
        // updates and the tracker refresh.
        updateAssistLevelText();
        updateCountersPage();

        if (getActivity() != null && getActivity() instanceof MainPageActivity)
            ((MainPageActivity) getActivity()).bindToolbarBackground(this);

        if (mapManager != null) {
            mapManager.isDay();
        }
        if (getActivity() != null) {
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        AutonomyManager.getInstance().addOnAutonomyChangedListener(this);

        renderRecordingLayout();
        if (!RouteRegistrationManager.getInstance().isRecording() &&
                !RouteRegistrationManager.getInstance().isPaused() && !BTConnectionManager.isBikeConnected()) {
            showDisconnectedState();
        } else {
            setConnectedLayout(View.VISIBLE, View.GONE);
        }

        // Any exception from the map manager setup or the location requests is printed and
        // ignored, so the tracker refresh below still starts.
        try {
            mapManager = SKMapManager.getInstance(ApplicationSingleton.getApplication());
            mapManager.addCurrentPositionListener(this);
            // Location updates start only while the page is visible to the user.
            if (getUserVisibleHint()) {
                mapManager.startLocationUpdates();
            }
            if (getUserVisibleHint()) {
                ((MainPageActivity) getActivity()).getLocationService().requestLocationUpdates();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        trackerHandler.post(new Runnable() {
            @Override
            public void run() {
                // Shows trackerSpeed from the BLE command chain when one exists. It reposts itself
                // every 100 ms on animationHandler only while the tracker text is visible, so with
                // the text hidden it runs once.
                if (DataLoggerLogic.getBleCommandChain() != null) {
                    trackerSpeedText.setText(String.valueOf(DataLoggerLogic.getBleCommandChain().trackerSpeed));
                }
                if (trackerSpeedText.getVisibility() == View.VISIBLE) {
                    animationHandler.postDelayed(this, 100);
                }
            }
        });
    }

    @Override
    public void onStartRecordingLayoutShow() {
        // Showing the start-recording layout resets the session counters after the page switch;
        // the stop/pause variant below only switches the page.
        updateCountersPage();
        RouteCountersManager.getInstance().resetSession();
    }


    @Override
    public void onStopPauseRecordingLayoutShow() {
        updateCountersPage();
    }

    @Override
    public void onUpdateCaloriesData(double motorPower, double totalPower, double cyclistPower,
                                     double cyclistHeartRate, double cyclistCadence, float currentAssist) {
        // getActivity() is dereferenced directly, so this callback must only arrive while the
        // fragment is attached.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateCockpitValues(HomeCockpitFragment.this, motorPower, cyclistPower, totalPower, cyclistCadence, currentAssist);
            }
        });
    }

   /**
     * Update UI cockpit values.
     */

    static void updateCockpitValues(HomeCockpitFragment fragment, double motorPower, double cyclistPower,
                                    double totalPower, double cyclistCadence, float currentAssist) {
        // A static helper taking the fragment explicitly; it writes the progress bar and the power
        // texts from one calories sample.
        if (fragment == null) throw null;

        if(BTConnectionManager.isBikeConnected()){
        // Both shares are relative to the absolute total, e.g. motor 150 W, cyclist 50 W and total
        // 200 W give 75% and 25%. They need not sum to 100 when the total differs from the sum of
        // the parts.
        int motorPercent = (int) Math.round(Math.abs(motorPower) * 100 / Math.abs(totalPower));
        int cyclistPercent = (int) Math.round(Math.abs(cyclistPower) * 100 / Math.abs(totalPower));

        fragment.updateTotalPower(totalPower);
        fragment.progressBar.setProgress(motorPercent, cyclistPercent);

        // In cadence mode the cyclist field shows the cadence and the motor field shows
        // currentAssist, each truncated to int and followed by the rpm label.
        if (fragment.getResources().getBoolean(R.bool.cockpit_show_cadence)) {
            fragment.cyclistPowerText.setText((int) cyclistCadence + " " + fragment.getString(R.string.label_rpm));
            fragment.motorPowerText.setText((int) currentAssist + " " + fragment.getString(R.string.label_rpm));
        } else {
            String cyclistPowerText = cyclistPercent + "%";
            String motorPowerText = motorPercent + "%";
            fragment.cyclistPowerText.setText(cyclistPowerText);
            fragment.motorPowerText.setText(motorPowerText);
        }
        }else{
            // When disconnected the bar is emptied and both texts show the placeholder;
            // updateTotalPower draws its own placeholder.
            fragment.progressBar.setProgress(0,0);
            fragment.updateTotalPower(totalPower);
            fragment.cyclistPowerText.setText(R.string.navigation_weather_temperature_value_placeholder);
            fragment.motorPowerText.setText(R.string.navigation_weather_temperature_value_placeholder);

        }
    }

    /**
     * Any Observable notification is treated as an assist-level change.
     */
    @Override
    public void update(Observable o, Object arg) {
        // We are notified that there is a new assist
        updateAssistLevelText();
    }

    @Override
    public void onServiceDiscovered() {

    }

    @Override
    public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener setResult) {

    }

    @Override
    public void writeLockStatus(boolean status) {

    }

    @Override
    public void writeSetStatusAntitheft(String status) {

    }

    @Override
    public void onRPMUpdate(double bikeCadence) {

    }

    @Override
    public void writeCrashStatus(CrashStatus status, BleCommandSendManager.CrashStatusListener setResult) {

    }

    @Override
    public void writeThrustFactors(int[] thrustFactor, BleCommandSendManager.ThrustFactorListener setResult) {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        activity.getApplicationContext();

    }

    @Override
    public void onConnected() {
        // Same link check as onConnected(String), for the overload without an address.
        if(BTConnectionManager.isBikeConnected()){
            setConnectedLayout(View.VISIBLE, View.GONE); }else{
            setConnectedLayout(View.INVISIBLE, View.VISIBLE);
        }
    }


}
