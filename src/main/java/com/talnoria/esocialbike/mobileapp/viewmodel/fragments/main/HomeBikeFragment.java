/*
 * Drives the home screen for the user's current bike: the bike image and names, a Bluetooth
 * connection switch, an antitheft or lock switch, and a weather strip for now and the next three
 * hours. It switches between a no-bike layout and a bike layout. The host MainPageActivity calls
 * the OnBikeDataUpdateListener methods, and those methods rewrite the views bound in onCreateView,
 * so they depend on that having run first. User toggles of the antitheft switch go through
 * handleAntitheftToggle, which sends the command over Bluetooth through the activity listener or
 * to the server through SecurityLogic; applyAntitheftState then shows a pending state and posts a
 * 60-second retry on the shared handler. Weather is requested by updateWeatherInfo from the last
 * known position and refreshed by a 30-minute timer. Landscape alarm, antitheft and Bluetooth
 * values are also posted on the Otto bus, and the @Produce methods replay them while the fragment
 * is registered, between onResume and onPause.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.text.AppHelpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAlarmLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.NotifyAntitheftStatusLand;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnChangeBikeInfo;
import com.talnoria.esocialbike.mobileapp.eventbus.events.UpdateBTStateHomeBikeBottomLand;
import com.talnoria.esocialbike.mobileapp.interfaces.HomeBikeFragmentListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.Forecast;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.ForecastResponseDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.Hourly;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.MediaPlayerHelpers;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.location.LocationUpdatesService;
import com.talnoria.esocialbike.mobileapp.util.WeatherUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.NewRoutesActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HomeBikeFragmentBottomDialog;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKPosition;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Set;

/**
 * Four callback roles meet in this one class: bike data from MainPageActivity, pager selection,
 * weather results from WeatherUtil and position updates from SKMapManager. All of them write to
 * the same view fields and flags below.
 */
public class HomeBikeFragment extends Fragment implements MainPageActivity.OnBikeDataUpdateListener,
                                                          HomePagePagerAdapter.FragmentLifecycle, WeatherUtil.WeatherUtilListener, SKCurrentPositionListener {

    /* ----------------------------------------- Constants ----------------------------------------*/
    public static final String TAG = HomeBikeFragment.class.getSimpleName();
    /**
     * Query prefix used to build every bike image URL here: server path, then the bikeGetImage
     * path, then this prefix, then the bike's image value.
     */
    public static final String IMAGE = "?image=";
    /**
     * Values for the static FAB_CURRENT_STATE; within this class it is only ever set to the
     * collapsed value, by its initializer.
     */
    public static final int FAB_STATE_COLLAPSED = 0;
    public static final int FAB_STATE_EXPANDED = 1;


    /* ------------------------------------- Class variables --------------------------------------*/
    boolean ignoreAntitheftUpdates = false;
    /**
     * Set to true by both onNoBikesFound and onUpdateCurrentBikeInfo, so it records that one of
     * the two layout paths has run. onFragmentUnselected uses it to redo the no-bike layout once
     * the current bike has gone.
     */
    private boolean hasBikes;
    /**
     * Read from the lock_logic integer resource in onAttach, before any view work.
     * isAntitheftLogic treats the value 1 as lock mode and any other value as antitheft mode.
     */
    private int lockLogic;

    // Global views
    private SmartRefreshLayout refreshLayout;
    // Bike name + nickname + bike logo
    private TextView bikeNameLabel;
    private TextView nicknameLabel;
    private ImageView bikeLogo;
    // Anti-Theft relative layout
    private RelativeLayout antitheftLayout;
    // Bluetooth layout
    private ImageView bluetoothStatusIcon;
    private TextView bluetoothStatusLabel;
    // FAB
    public static int FAB_CURRENT_STATE = FAB_STATE_COLLAPSED;
    private RelativeLayout floatingButtonLayout;
    // Home layout
    private RelativeLayout bikeControlLayout;
    private RelativeLayout bottomSheetLayout;
    private RelativeLayout waitLayout;
    /**
     * Landscape alarm flag. showAlarmLandscape sets it, hideAlarmLandscape clears it, and
     * produceAlarmStatus replays it to new bus subscribers.
     */
    private boolean inAlarm;
    private RelativeLayout weatherInfoLayout;
    private TextView weather1hLabel;
    private TextView weather2hLabel;
    private TextView weather3hLabel;
    private TextView weatherNowLabel;
    private ImageView weather1hIcon;
    private ImageView weather2hIcon;
    private ImageView weather3hIcon;
    private ImageView weatherNowIcon;
    /**
     * The host activity, cast in onAttach and cleared in onDetach. The button, add-bike and
     * antitheft paths check it for null, so they do nothing once the fragment is detached.
     */
    private HomeBikeFragmentListener listener;
    private LinearLayout morphLayout;
    private TextView antitheftValueLabel;
    private TextView antitheftLabel;
    private TextView antitheftStatusLabel;
    private ImageButton diagnosticButton;
    private ImageButton securityButton;
    private ImageButton infoButton;
    private ImageButton warrantyButton;
    // Anti-Theft layout
    private SwitchCompat antitheftSwitch;
    private ImageView antitheftStatusIcon;
    private ImageView antitheftIcon;

    // Connection layout
    private SwitchCompat connectionSwitch;
    private LottieAnimationView connectionProgressAnimation;
    private LottieAnimationView remoteWaitAnimation;
    private Button addBikeButton;
    /**
     * Last state passed to onUpdateBluetoothStateImage, kept for the landscape bottom dialog and
     * for produceBtStatus. It is null until the first update arrives.
     */
    private BluetoothState bluetoothState;
    /**
     * Last antitheft value received in landscape with antitheft logic. It is handed to the bottom
     * dialog and replayed by produceAntitheftStatus.
     */
    private boolean antitheftOnLandscape;
    // Flags
    private boolean antitheftTouched;
    private boolean connectionTouched;
    /**
     * Cached SKMapManager, fetched again in updateWeatherInfo and in onGetWeatherForecastSuccess
     * before each use.
     */
    private SKMapManager mapManager;
    /**
     * Created with the fragment on the current thread's looper. In this class it only ever
     * receives retryRequestTask, and the ON and OFF states clear everything on it with
     * removeCallbacksAndMessages(null).
     */
    private Handler handler = new Handler();

    /**
     * Becomes true once a forecast request is sent. onResume and onCurrentPositionUpdate only call
     * updateWeatherInfo while it is false; after that, the timer drives refreshes.
     */
    private boolean weatherRequested = false;
    /**
     * Runs for 30 minutes (1,800,000 ms) with 15-minute ticks that do nothing. onFinish calls
     * updateWeatherInfo, which restarts the timer, so the forecast is fetched again every 30
     * minutes until onDestroy cancels it.
     */
    private CountDownTimer weatherTimer = new CountDownTimer(1800000/*30 min*/, 900000/*15 min*/) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Not required
        }

        @Override
        public void onFinish() {
            updateWeatherInfo();
        }
    };

    /* ----------------------------------------- Constructor --------------------------------------*/
    // Required empty public constructor
    public HomeBikeFragment() {
    }

    /* ----------------------------------------- Variables --------------------------------------*/
    public enum BluetoothState {
        /**
         * onUpdateBluetoothStateImage has a case for each of these seven values, while
         * updateBluetoothIcon only acts on OFF, ENABLED and DISABLED.
         */
        OFF,
        ENABLED,
        DISABLED,
        CONNECTED,
        DISCONNECTED,
        CONNECTION_IN_PROGRESS,
        ERROR;
    }

    /* ----------------------------------------- Listeners --------------------------------------*/
    SecurityLogic.LockStateListener lockStateListener = state -> {
        // Registered in onCreateView only in lock mode. Each change is posted to the main looper
        // so the views are touched on the UI thread whatever thread reports it. States other than
        // LOCKED and UNLOCKED are ignored.
        if (state == SecurityLogic.LockState.LOCKED) {
            new Handler(Looper.getMainLooper()).post(() -> applyAntitheftState(BikeControlState.ON));
        } else if (state == SecurityLogic.LockState.UNLOCKED) {
            new Handler(Looper.getMainLooper()).post(() -> applyAntitheftState(BikeControlState.OFF));
        }
    };

    /**
     * Listener for the antitheft switch. Handles the changes made by the user.
     */
    CompoundButton.OnCheckedChangeListener antitheftCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Acts only when the change follows a touch. The flag is cleared first, so the
            // setChecked calls made later by applyAntitheftState do not send a second command.
            if (antitheftTouched) {
                antitheftTouched = false;
                handleAntitheftToggle(HomeBikeFragment.this, isChecked);
            }
        }
    };
    /**
     * Shared by the four home buttons wired in onCreateView; clicks are ignored while no listener
     * is attached. The warranty button id opens the routes screen instead of calling a listener
     * method.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                switch (v.getId()) {
                    case R.id.home_button_security:
                        listener.onOpenSecurityActivity();
                        break;
                    case R.id.home_button_diagnostic:
                        listener.onOpenDiagnosticActivity();
                        break;
                    case R.id.home_button_info:
                        listener.onOpenBikeInfoActivity();
                        break;
                    case R.id.home_button_warranty:
                        openRoutes();
                        break;
                }
            }
        }
    };
    /**
     * Touch listener for the switches. Marks which switch was touched by the user.
     */
    private final View.OnTouchListener switchTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Returns false so the switch still handles the touch and toggles. Touching the
            // antitheft switch also clears alarmSnoozed, so the next notifyAlarmEvent passes false
            // to snooze.
            if (v.getId() == R.id.connection_switch) {
                connectionTouched = true;
            } else if (v.getId() == R.id.antitheftSwitch) {
                antitheftTouched = true;
                alarmSnoozed = false;
            }
            return false;
        }
    };

    /**
     * Set when the user taps the turn-off image during an alarm and passed to
     * MediaPlayerHelpers.snooze by notifyAlarmEvent. A touch on the antitheft switch resets it.
     */
    private boolean alarmSnoozed = false;

    /**
     * Otto producers: while this fragment is registered, each new subscriber to one of these event
     * types gets the current value at once instead of waiting for the next post.
     */
    @SuppressWarnings("unused")
    @Produce
    public NotifyAlarmLand produceAlarmStatus() {
        return new NotifyAlarmLand(inAlarm);
    }

    @SuppressWarnings("unused")
    @Produce
    public NotifyAntitheftStatusLand produceAntitheftStatus() {
        return new NotifyAntitheftStatusLand(antitheftOnLandscape);
    }

    @SuppressWarnings("unused")
    @Produce
    public UpdateBTStateHomeBikeBottomLand produceBtStatus() {
        // Carries null if no Bluetooth state has been received yet.
        return new UpdateBTStateHomeBikeBottomLand(this.getmBluetoothStateHomeBikeBottomLand());
    }

    /* --------------------------------------- Public methods -------------------------------------*/
    public static HomeBikeFragment newInstance(@Nullable Bundle arguments) {
        // Factory that passes the optional arguments bundle through unchanged; a null bundle is
        // set as is.
        HomeBikeFragment fragment = new HomeBikeFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /* --------------------------------------- Private methods ------------------------------------*/

    /**
     * Handles a change of the antitheft (or lock) switch made by the user
     *
     * @param fragment Current fragment
     * @param control  Target status
     */
    static void handleAntitheftToggle(HomeBikeFragment fragment, boolean control) {
        // Picks the command path in this order: Bluetooth when the bike is connected; otherwise
        // the alarm checks; otherwise the server, when the network is up; otherwise a toast and a
        // reverted switch. Without a listener nothing runs, and the switch keeps the position the
        // user gave it.
        if (fragment.listener != null) {
            // Check if the device is connected
            if (BTConnectionManager.isBikeConnected()) {

                // When turning on, an SPS value of 1 in the latest board status entry only shows
                // the warning dialog. No command is sent and applyAntitheftState is not called in
                // that case.
                if (control) {
                    // Set antitheft state on
                    if (DataLoggerLogic.get().getLatestBoardStatusRegisterEntity() != null && DataLoggerLogic.get().getLatestBoardStatusRegisterEntity().getSPS() == 1) {
                        // This dialog is shown through BaseActivity.currentActivity rather than
                        // the fragment's own activity, and its close callback does nothing.
                        ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.alert_battery_out_of_charge, BaseActivity.currentActivity.getString(R.string.alert_title_warning), tmpDialog -> {
                            // Not required
                        });
                        errorDialog.show(((BaseActivity) BaseActivity.currentActivity).getSupportFragmentManager(), ErrorDialog.TAG);
                    } else {
                        // Antitheft mode sends a status string through the listener, while lock
                        // mode sends a boolean lock request.
                        if (fragment.isAntitheftLogic()) {
                            fragment.listener.setStatusAntitheft("ANTITHEFT_ON");
                        } else {
                            fragment.listener.setLockStatus(true);
                        }
                        // TURNING_ON disables the switch and posts the 60-second retry, which
                        // stays pending until a later ON or OFF state clears it.
                        fragment.applyAntitheftState(BikeControlState.TURNING_ON);
                    }
                } else {
                    // Disable alarm sound if it is on
                    MediaPlayerHelpers.getInstance(fragment.getActivity().getApplicationContext()).handleAlarmSound(0);
                    // Set antitheft state off
                    if (fragment.isAntitheftLogic()) {
                        fragment.listener.setStatusAntitheft("ANTITHEFT_OFF");
                    } else {
                        fragment.listener.setLockStatus(false);
                    }
                    fragment.applyAntitheftState(BikeControlState.TURNING_OFF);
                }

                // The alarm status changes, invalidate the cached alarm routes
                SecurityLogic.getInstance().invalidateAlarmRouteListCache();
            } else {
                // Not connected over Bluetooth. If the bike entity is in alarm, or its Bluetooth
                // name is in the saved alarm list, remote control is refused: an error is shown
                // and the switch is forced back to ON whichever way the user moved it.
                if (UserSingleton.get().getCurrentBike() != null && UserSingleton.get().getCurrentBike().isInAlarm()) {
                    // Bike in alarm: show the remove alarm error and keep the antitheft on
                    ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.remote_antitheft_remove_alarm, fragment.getString(R.string.alert_title_error));
                    errorDialog.show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    fragment.applyAntitheftState(BikeControlState.ON);
                } else if (UserSingleton.get().getCurrentBike() != null && DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
                    ErrorDialog errorDialog = ErrorDialog.newInstance(R.string.remote_antitheft_remove_alarm, fragment.getString(R.string.alert_title_error));
                    errorDialog.show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
                    fragment.applyAntitheftState(BikeControlState.ON);
                } else if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    // Not connected via bluetooth and network is available -> Remote control
                    if (control) {
                        fragment.applyAntitheftState(BikeControlState.TURNING_ON);
                    } else {
                        fragment.applyAntitheftState(BikeControlState.TURNING_OFF);
                    }

                    // Disable swipe refresh
                    fragment.refreshLayout.setEnableRefresh(false);

                    // Pull-to-refresh was just turned off; onUpdateBluetoothStateImage turns it
                    // back on for most states. The one-element array gives the command listener a
                    // flag it can change after this method returns, and both ids are captured when
                    // the command is sent.
                    final boolean[] completedFlag = {false};
                    final String BIKE_ID = UserSingleton.get().getCurrentBike().getId();
                    final String USER_ID = AppHelpers.getCurrentUserId();

                    // Both remote calls take the same listener type, so the reply handling is
                    // shared. Only the SecurityLogic entry point differs between antitheft and
                    // lock mode.
                    if (fragment.isAntitheftLogic()) {
                        SecurityLogic.getInstance().setRemoteAntitheft(
                                BIKE_ID,
                                control,
                                new AntitheftCommandListener(fragment, control, completedFlag, USER_ID, BIKE_ID)
                        );
                    } else {
                        SecurityLogic.getInstance().setRemoteLockStatus(
                                BIKE_ID,
                                control,
                                new AntitheftCommandListener(fragment, control, completedFlag, USER_ID, BIKE_ID)
                        );
                    }
                } else {
                    // Network is not available
                    AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                    // No network: the switch goes back to the opposite of what was asked. For
                    // example, a request to turn off (control false) restores ON.
                    if (!control) {
                        fragment.applyAntitheftState(BikeControlState.ON);
                    } else {
                        fragment.applyAntitheftState(BikeControlState.OFF);
                    }
                }
            }
        }
    }

    /**
     * Refresh layout configuration
     *
     * @param fragment Target fragment
     * @param enabled  true to enable refresh, false otherwise
     */
    static void setRefreshEnabled(HomeBikeFragment fragment, boolean enabled) {
        // Allows other classes in the package to toggle pull-to-refresh; it needs onCreateView to
        // have bound refreshLayout.
        fragment.refreshLayout.setEnableRefresh(enabled);
    }

    /**
     * Bluetooth status indicator. It will update the icon accordingly.
     *
     * @param fragment Current fragment
     * @param state    Bluetooth state of the fragment
     */
    static void updateBluetoothIcon(HomeBikeFragment fragment, BluetoothState state) {
        // Only updates while attached, not connected and not connecting, so a late Bluetooth check
        // cannot overwrite a connected or connecting display. Other states still reach the lines
        // that hide the progress animation.
        if (fragment.getActivity() != null && !BTConnectionManager.isBikeConnected() &&
                !BikeConnectionLogic.getInstance().isConnectionInProgress()) {
            switch (state) {
                case OFF:
                    fragment.bluetoothStatusIcon.setImageLevel(0);
                    fragment.bluetoothStatusLabel.setText(fragment.getString(R.string.bt_text_off));
                    break;
                case ENABLED:
                    fragment.bluetoothStatusIcon.setImageLevel(0);
                    fragment.bluetoothStatusLabel.setText(fragment.getString(R.string.bt_text_ko));
                    fragment.connectionSwitch.setChecked(false);
                    fragment.connectionSwitch.setEnabled(true);
                    break;
                case DISABLED:
                    fragment.bluetoothStatusIcon.setImageLevel(0);
                    fragment.bluetoothStatusLabel.setText(fragment.getString(R.string.bt_text_off));
                    break;
                default:
                    break;
            }
            fragment.connectionProgressAnimation.setVisibility(View.GONE);
            fragment.connectionProgressAnimation.cancelAnimation();
        }
    }
    /**
     * Compact alarm view for landscape. It records the flag and posts it on the bus, uses the
     * alarm icon only in antitheft mode, and paints the control area with the alarm background
     * when attached.
     */
    private void showAlarmLandscape() {
        inAlarm = true;
        BusManager.getInstance().post(new NotifyAlarmLand(true));

        if (getActivity() != null) {
            if (isAntitheftLogic()) {
                antitheftStatusIcon.setImageDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.esb_alarm_icon));
            }
            bikeControlLayout.setBackground(
                ContextCompat.getDrawable(getActivity(), R.drawable.layout_rounded_bottom_alarm));
        }

        updateAlarmVisibility();
    }
    /**
     * Reverses showAlarmLandscape. In antitheft mode the icon follows
     * AppHelpers.isAntitheftEnabled, and in lock mode only the label changes. Views are left alone
     * without a current bike or activity, but the flag and the event are always sent.
     */
    private void hideAlarmLandscape() {
        inAlarm = false;
        BusManager.getInstance().post(new NotifyAlarmLand(false));

        if (UserSingleton.get().getCurrentBike() != null && getActivity() != null) {
            if (isAntitheftLogic()) {
                if (AppHelpers.isAntitheftEnabled()) {
                    antitheftStatusIcon.setImageDrawable(
                        ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_on_icon));
                } else {
                    antitheftStatusIcon.setImageDrawable(
                        ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_off_icon));
                }
            } else {
                changeAntiTheftUiLabel(AppHelpers.isAntitheftEnabled() ? BikeControlState.ON : BikeControlState.OFF);
            }

            applyBikeControlBackground();
        }
    }
    /**
     * The antitheft_code integer resource is passed directly as a View visibility constant, so the
     * status icon's visibility is set by configuration.
     */
    private void updateAlarmVisibility() {
        antitheftStatusIcon.setVisibility(getResources().getInteger(R.integer.antitheft_code));
    }
    /**
     * Restores the default blue gradient after an alarm. If the field is not bound yet, it looks
     * the view up in the root view first, which requires getView to be non-null at that point.
     */
    private void applyBikeControlBackground() {
        if (bikeControlLayout != null && getActivity() != null) {
            bikeControlLayout.setBackground(ContextCompat
                .getDrawable(getActivity(), R.drawable.layout_rounded_bottom_blue_gradient_horizontal));
        } else if (bikeControlLayout == null){
            bikeControlLayout = getView().findViewById(R.id.bike_control_layout);
            if (getActivity() != null) {
                bikeControlLayout.setBackground(ContextCompat
                    .getDrawable(getActivity(), R.drawable.layout_rounded_bottom_blue_gradient_horizontal));
            }
        }
    }

    /**
     * Posts the Picasso load to the main looper so callers on any thread can use it. A failed load
     * shows the unknown-weather drawable.
     */
    private void loadWeatherIcon(String url, ImageView imageView) {
        new Handler(Looper.getMainLooper()).post(() -> Picasso.with(getActivity()).load(url)
                .placeholder(R.drawable.esb_weather_unknown)
                .error(R.drawable.esb_weather_unknown)
                .into(imageView));

    }

    /**
     * Finds buttons by id among the morph layout's children. Security shows only when plusBike is
     * true, with the security_page_code integer as its visibility. Warranty is hidden whenever the
     * statistic-button flag is true and otherwise follows searchByArea. Other children are not
     * touched.
     */
    private void updateHomeButtonsVisibility(boolean plusBike, boolean searchByArea) {
        for (int i = 0; i < morphLayout.getChildCount(); i++) {
            if (morphLayout.getChildAt(i).getId() == R.id.home_button_security) {
                morphLayout.getChildAt(i).setVisibility(plusBike ? getResources().getInteger(R.integer.security_page_code) : View.GONE);
            }

            if (morphLayout.getChildAt(i).getId() == R.id.home_button_warranty) {
                if (getResources().getBoolean(R.bool.home_bike_fragment_statistic_button))
                    morphLayout.getChildAt(i).setVisibility(View.GONE);
                else
                    morphLayout.getChildAt(i).setVisibility(searchByArea ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Starts or stops the bluetooth connection to the bike
     *
     * @param bluetoothState {true} to turn on the bluetooth communication, {false} otherwise
     */
    private void setBluetoothConnection(boolean bluetoothState) {
        // The connection switch was disabled by its change listener, and the Bluetooth state
        // callbacks enable it again. Turning on clears the forced stop and asks BikeListLogic
        // whether Bluetooth is enabled, passing the reply code on to MainPageActivity. Turning off
        // sets the forced stop before closing the connection.
        if (bluetoothState) {
            BikeConnectionLogic.getInstance().setmForceStopConnection(false);

            // Created on the calling thread's looper, which is the UI thread when reached from the
            // switch listener. The reply is ignored unless the host is a MainPageActivity.
            BikeListLogic.get().checkIfBTisEnabled(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (getActivity() instanceof MainPageActivity) {
                        ((MainPageActivity) getActivity()).setUserDeniedBluetoothActivation(false);
                        ((MainPageActivity) getActivity()).onCheckBTResponseReceived(msg.what);
                    }
                }
            });
        } else {
            BikeConnectionLogic.getInstance().setmForceStopConnection(true);
            BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);
        }
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing routes screen at the top of the task
     * instead of stacking a new one.
     */
    private void openRoutes() {
        Intent intent = new Intent(getActivity(), NewRoutesActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * Any lock_logic value other than 1 selects antitheft behaviour; 1 selects the lock behaviour
     * used in onCreateView, notifyAlarmEvent and the toggle path.
     */
    final boolean isAntitheftLogic() {
        return 1 != lockLogic;
    }

    /**
     * The label is the anti-theft string, a space, then the on, off or not_available string.
     * TURNING_ON and TURNING_OFF both fall to not_available.
     */
    public void changeAntiTheftUiLabel(BikeControlState state) {
        String baseString = getString(R.string.home_page_anti_theft);
        String fullStateString;
        switch (state) {
            case ON:
                fullStateString = AppHelpers.concatThreeStrings(baseString, " ", getString(R.string.on));
                break;
            case OFF:
                fullStateString = AppHelpers.concatThreeStrings(baseString, " ", getString(R.string.off));
                break;
            default:
                fullStateString = AppHelpers.concatThreeStrings(baseString, " ", getString(R.string.not_available));
        }

        antitheftValueLabel.setText(fullStateString);
    }

    /**
     * Returns null until onUpdateBluetoothStateImage has stored a state.
     */
    public BluetoothState getmBluetoothStateHomeBikeBottomLand() {
        return bluetoothState;
    }

    /**
     * Change the visual status of the anti-theft button
     */
    void applyAntitheftState(BikeControlState state) {
        // The two transitional states show the wait animation, disable and half-fade the switch,
        // and post retryRequestTask after 60 seconds. ON and OFF restore the icon and switch and
        // clear every pending callback on the handler. Repeating a transition before a final state
        // posts one more retry each time. ON and OFF load drawables through getActivity, so they
        // expect the fragment to be attached.
        switch (state) {
            case TURNING_ON:
                antitheftStatusLabel.setText(R.string.home_bike_fragment_anti_theft_turning_on);
                remoteWaitAnimation.setVisibility(View.VISIBLE);
                antitheftIcon.setVisibility(View.GONE);
                remoteWaitAnimation.playAnimation();
                // Schedule a retry in case no response arrives
                handler.postDelayed(retryRequestTask, 60 * 1000);

                // setChecked here triggers antitheftCheckListener, but antitheftTouched was
                // already cleared, so no command is sent.
                if (antitheftSwitch != null) {
                    antitheftSwitch.setEnabled(false);
                    antitheftSwitch.setChecked(true);
                    antitheftSwitch.setAlpha(.5f);
                }
                break;
            case TURNING_OFF:
                antitheftStatusLabel.setText(R.string.home_bike_fragment_anti_theft_turning_off);
                remoteWaitAnimation.setVisibility(View.VISIBLE);
                antitheftIcon.setVisibility(View.GONE);
                remoteWaitAnimation.playAnimation();
                // Schedule a retry in case no response arrives
                handler.postDelayed(retryRequestTask, 60 * 1000);

                if (antitheftSwitch != null) {
                    antitheftSwitch.setEnabled(false);
                    antitheftSwitch.setChecked(false);
                    antitheftSwitch.setAlpha(.5f);
                }
                break;
            case ON:
                antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_on_icon));
                antitheftStatusLabel.setText(R.string.bike_antitheft_is_on);
                remoteWaitAnimation.setVisibility(View.INVISIBLE);
                antitheftIcon.setVisibility(View.VISIBLE);
                antitheftIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_pop_lock_dark));
                remoteWaitAnimation.cancelAnimation();
                // Cancel any pending retry callbacks
                handler.removeCallbacksAndMessages(null);

                if (antitheftSwitch != null) {
                    antitheftSwitch.setEnabled(true);
                    antitheftSwitch.setChecked(true);
                    antitheftSwitch.setAlpha(1);
                }
                break;
            case OFF:
                antitheftStatusIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_off_icon));
                antitheftStatusLabel.setText(R.string.bike_antitheft_is_off);
                remoteWaitAnimation.setVisibility(View.INVISIBLE);
                antitheftIcon.setVisibility(View.VISIBLE);
                antitheftIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.esb_pop_unlock_dark));
                remoteWaitAnimation.cancelAnimation();
                // Cancel any pending retry callbacks
                handler.removeCallbacksAndMessages(null);
                // Turning off also resets the alarm snooze through MediaPlayerHelpers.
                MediaPlayerHelpers.getInstance(getActivity()).snooze(false);

                if (antitheftSwitch != null) {
                    antitheftSwitch.setEnabled(true);
                    antitheftSwitch.setChecked(false);
                    antitheftSwitch.setAlpha(1);
                }
                break;
        }
    }

    @Override
    public void notifyAlarmEvent() {
        // Acts only when the current bike's Bluetooth name is in the saved alarm list, and does
        // its UI work on the main looper. Landscape shows the compact alarm view and stops there.
        // Portrait colours both switches for the alarm, sets the antitheft or lock texts and
        // paints the alarm background.
        if (UserSingleton.get().getCurrentBike() != null && DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName())) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                    showAlarmLandscape();
                    return;
                }
                if (getActivity() != null) {
                    // Passes the user's earlier snooze choice, so an alarm the user silenced stays
                    // snoozed across repeated alarm events.
                    MediaPlayerHelpers.getInstance(getActivity()).snooze(alarmSnoozed);

                    // Antitheft button to on state
                    if (isAntitheftLogic()) {
                        applyAntitheftState(BikeControlState.ON);
                    } else {
                        changeAntiTheftUiLabel(BikeControlState.ON);
                    }

                    UserInterfaceHelper.setSwitchCompactColorAlarm(getActivity(), connectionSwitch);
                    UserInterfaceHelper.setSwitchCompactColorAlarm(getActivity(), antitheftSwitch);

                    if (!isAntitheftLogic()) {
                        antitheftLabel.setText(R.string.home_lock_label);
                    } else {
                        antitheftStatusLabel.setText(getString(R.string.plus_antitheft_remove_alarm));
                        antitheftLabel.setText(getString(R.string.home_page_anti_theft));
                        antitheftStatusIcon.setImageDrawable(
                            ContextCompat.getDrawable(getActivity(), R.drawable.esb_alarm_icon));
                    }

                    // Inner layout to alarm pattern
                    bikeControlLayout.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.layout_rounded_bottom_alarm));

                    // Unless snoozed, the bike image becomes a turn-off button. One tap snoozes
                    // the alarm, reloads the bike image and removes its own click listener, so it
                    // works once per alarm display.
                    if (!MediaPlayerHelpers.getInstance(getActivity()).isSnoozed()) {
                        // Image to Turnoff button
                        bikeLogo.setImageResource(R.drawable.esb_turnoff_button);
                        bikeLogo.setOnClickListener(v -> {
                            alarmSnoozed = true;
                            MediaPlayerHelpers.getInstance(getActivity()).snooze(alarmSnoozed);

                            // The URL is built when the user taps, from whichever bike is current
                            // at that moment.
                            final String url = ApplicationSingleton.getApplication().getServerPath() +
                                    ApplicationSingleton.getApplication().getPath("bikeGetImage") +
                                    IMAGE + UserSingleton.get().getCurrentBike().getImg();

                            RequestCreator requestCreator = Picasso.with(getActivity()).load(Uri.parse(url));
                            AppHelpers.applyCircleTransform(requestCreator
                                    .placeholder(R.drawable.esb_logo_addbike_big)
                                    .error(R.drawable.esb_logo_addbike_big)
                                    .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                                    .centerCrop())
                                    .into(bikeLogo);
                            bikeLogo.setOnClickListener(null);
                        });
                    }
                }

                updateAlarmVisibility();

                // In antitheft mode the ON state is applied once more, unless antitheft updates
                // are being ignored.
                if (isAntitheftLogic()) {
                    setAntitheftOnState();
                }
            });
        }
    }

    /**
     * Does nothing while ignoreAntitheftUpdates is set. Otherwise antitheft mode gets the full ON
     * state and lock mode only the ON label.
     */
    private void setAntitheftOnState() {
        if (!ignoreAntitheftUpdates) {
            // Antitheft button to on state
            if (isAntitheftLogic()) {
                applyAntitheftState(BikeControlState.ON);
            } else {
                changeAntiTheftUiLabel(BikeControlState.ON);
            }
        }
    }

    @Override
    public void notifyNotInAlarmEvent() {
        // Posted to the main looper; in landscape it only restores the compact view. In portrait
        // it restores the default switch colours and background and reloads the bike image from
        // the current bike.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
                hideAlarmLandscape();
                return;
            }
            if (getActivity() != null) {
                // Reset button colors
                UserInterfaceHelper.setSwitchCompactColorDefault(this.getActivity(), connectionSwitch);
                UserInterfaceHelper.setSwitchCompactColorDefault(this.getActivity(), antitheftSwitch);

                applyBikeControlBackground();

                // Icon layout
                String url = "";
                if (UserSingleton.get().getCurrentBike() != null) {
                    url = ApplicationSingleton.getApplication().getServerPath() +
                            ApplicationSingleton.getApplication().getPath("bikeGetImage") +
                            IMAGE + UserSingleton.get().getCurrentBike().getImg();
                }

                RequestCreator requestCreator = Picasso.with(getActivity()).load(Uri.parse(url));
                AppHelpers.applyCircleTransform(requestCreator
                        .placeholder(R.drawable.esb_logo_addbike_big)
                        .error(R.drawable.esb_logo_addbike_big)
                        .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                        .centerCrop())
                        .into(bikeLogo);
            }

            // With no current bike, or once the home is closed, the switch and antitheft state are
            // left unchanged.
            if (getActivity() != null && UserSingleton.get().getCurrentBike() != null) {
                // The switch is re-enabled unless updates are ignored, then the state follows
                // AppHelpers.isAntitheftEnabled instead of the value of a particular event.
                if (!ignoreAntitheftUpdates) {
                    antitheftSwitch.setEnabled(true);
                }

                if (AppHelpers.isAntitheftEnabled()) {
                    setAntitheftOnState();
                } else {
                    setAntitheftOffState();
                }
            }
        });

    }

    /**
     * Unlike setAntitheftOnState, this falls to the label branch both in lock mode and whenever
     * updates are ignored, so with ignoreAntitheftUpdates set the label still shows OFF.
     */
    private void setAntitheftOffState() {
        if (!ignoreAntitheftUpdates && isAntitheftLogic()) {
            applyAntitheftState(BikeControlState.OFF);
            applyBikeControlBackground();
        } else {
            changeAntiTheftUiLabel(BikeControlState.OFF);
        }
    }

    
    /**
     * Registers as the bike data listener when hosted by MainPageActivity and reads lock_logic
     * before any view work uses isAntitheftLogic. The host must implement
     * HomeBikeFragmentListener; if it does not, a ClassCastException naming the activity is
     * thrown.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainPageActivity) {
            ((MainPageActivity) activity).setOnBikeDataUpdateListener(this);
        }

        lockLogic = activity.getResources().getInteger(R.integer.lock_logic);

        // Obtain listener for MainPageActivity
        try {
            this.listener = (HomeBikeFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement HomeBikeFragmentListener");
        }
    }

    /**
     * setRetainInstance keeps this instance, with its fields, timer and handler, across
     * configuration changes such as rotation. The views are still rebuilt in onCreateView, which
     * is why the orientation is checked again in several places.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    /**
     * Adds a menu only in landscape. With a current bike, each item posts its go-to event on the
     * bus; without one, each item consumes the click and does nothing.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            inflater.inflate(R.menu.main_page_menu_land, menu);
            MenuItem homeItem = menu.findItem(R.id.bike);
            homeItem.setIcon(R.drawable.esb_seg_bike);
            MenuItem navigationItem = menu.findItem(R.id.navigation);
            MenuItem socialItem = menu.findItem(R.id.social);
            MenuItem cockpitItem = menu.findItem(R.id.cockpit);
            if (UserSingleton.get().getCurrentBike() != null) {
                homeItem.setOnMenuItemClickListener(item -> {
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
                homeItem.setOnMenuItemClickListener(item -> true);
                navigationItem.setOnMenuItemClickListener(item -> true);
                socialItem.setOnMenuItemClickListener(item -> true);
                cockpitItem.setOnMenuItemClickListener(item -> true);
            }

        }
    }

    /**
     * Binds every view field and wires all listeners; the other callbacks that touch views rely on
     * this having run. Pull-to-refresh follows the allow_home_bike_refresh resource. A pull asks
     * SecurityLogic for location and status through the activity's callback and ends the animation
     * after 500 ms whether or not a reply has arrived.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_bike, container, false);
        setHasOptionsMenu(true);

        refreshLayout = rootView.findViewById(R.id.home_bike_fragment_refresh_layout);
        refreshLayout.setRefreshHeader(new MaterialHeader(rootView.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(getResources().getBoolean(R.bool.allow_home_bike_refresh));
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            // Casts the host to MainPageActivity to reach its refresh callback, so this screen
            // needs that activity as its host.
            SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getCurrentUserId(), ((MainPageActivity) getActivity()).refreshGetLocationAndStatus);
            refreshlayout.finishRefresh(500);
        });

        // Anti-theft label
        antitheftLabel = rootView.findViewById(R.id.antitheft_label);
        // Lock mode replaces the antitheft title with the lock label from the start.
        if (!isAntitheftLogic()) {
            antitheftLabel.setText(R.string.home_lock_label);
        }

        bikeLogo = rootView.findViewById(R.id.bikeLogo);

        floatingButtonLayout = rootView.findViewById(R.id.homePageFloatingButton);
        antitheftStatusIcon = rootView.findViewById(R.id.antitheft_status_icon);
        antitheftValueLabel = rootView.findViewById(R.id.anti_theft_value_label);

        antitheftIcon = rootView.findViewById(R.id.antitheft_icon);
        bikeNameLabel = rootView.findViewById(R.id.bikeName);
        nicknameLabel = rootView.findViewById(R.id.bikeNickname);
        morphLayout = rootView.findViewById(R.id.morph_layout_expand_inner);
        bottomSheetLayout = rootView.findViewById(R.id.bottom_sheet_layout);
        // In landscape the bottom sheet opens the bike shortcuts (security, diagnostic, info,
        // warranty) with the antitheft and Bluetooth state last shown.
        if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE) {
            // The dialog receives the last antitheft value and Bluetooth state under these two
            // keys. Each action it reports just dismisses the sheet.
            bottomSheetLayout.setOnClickListener(v -> {
                Bundle arguments = new Bundle();
                arguments.putBoolean("mIsAntitheftEnabled", antitheftOnLandscape);
                arguments.putSerializable("mBluetoothStateHomeBikeBottomLand", getmBluetoothStateHomeBikeBottomLand());
                HomeBikeFragmentBottomDialog dialog = HomeBikeFragmentBottomDialog.newInstance((sheet, action) -> sheet.dismiss());
                dialog.setArguments(arguments);
                dialog.show(((MainPageActivity) getActivity()).getSupportFragmentManager(), HomeBikeFragmentBottomDialog.TAG);
            });
        }
        waitLayout = rootView.findViewById(R.id.waitLayout);

        antitheftSwitch = rootView.findViewById(R.id.antitheftSwitch);

        connectionSwitch = rootView.findViewById(R.id.connection_switch);
        antitheftLayout = rootView.findViewById(R.id.anti_theft_layout);
        remoteWaitAnimation = rootView.findViewById(R.id.wait_remote_antitheft);
        bluetoothStatusIcon = rootView.findViewById(R.id.bluetooth_status_icon);

        connectionProgressAnimation = rootView.findViewById(R.id.connection_in_progress);
        bluetoothStatusLabel = rootView.findViewById(R.id.bluetooth_status_description);
        securityButton = rootView.findViewById(R.id.home_button_security);
        addBikeButton =  rootView.findViewById(R.id.home_add_bike_button);
        antitheftStatusLabel = rootView.findViewById(R.id.antitheft_status_description);
        bikeControlLayout = rootView.findViewById(R.id.bike_control_layout);
        diagnosticButton = rootView.findViewById(R.id.home_button_diagnostic);
        infoButton = rootView.findViewById(R.id.home_button_info);
        warrantyButton = rootView.findViewById(R.id.home_button_warranty);
        weatherInfoLayout = rootView.findViewById(R.id.home_weather_info);
        securityButton.setOnClickListener(buttonClickListener);
        diagnosticButton.setOnClickListener(buttonClickListener);
        infoButton.setOnClickListener(buttonClickListener);
        warrantyButton.setOnClickListener(buttonClickListener);

        // The touch listeners set the touched flags before the change listeners run, which is how
        // user toggles are told apart from setChecked calls.
        connectionSwitch.setOnTouchListener(switchTouchListener);
        antitheftSwitch.setOnTouchListener(switchTouchListener);

        weatherNowLabel = rootView.findViewById(R.id.weather_value_now);
        weather1hLabel = rootView.findViewById(R.id.weather_value_1h);
        weather2hLabel = rootView.findViewById(R.id.weather_value_2h);
        weather3hLabel = rootView.findViewById(R.id.weather_value_3h);

        weatherNowIcon = rootView.findViewById(R.id.weather_value_now_ico);
        weather1hIcon = rootView.findViewById(R.id.weather_value_1h_ico);
        weather2hIcon = rootView.findViewById(R.id.weather_value_2h_ico);
        weather3hIcon = rootView.findViewById(R.id.weather_value_3h_ico);

        // Handle only the switch changes made by the user
        connectionSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> {
                    // A user toggle disables the switch until a Bluetooth state callback enables
                    // it again, so further taps are blocked while the request runs.
                    if (connectionTouched) {
                        connectionTouched = false;
                        connectionSwitch.setEnabled(false);
                        setBluetoothConnection(isChecked);
                    }
                }
        );

        antitheftSwitch.setOnCheckedChangeListener(antitheftCheckListener);

        UserInterfaceHelper.setSwitchCompactColorDefault(this.getActivity(), antitheftSwitch);
        UserInterfaceHelper.setSwitchCompactColorDefault(this.getActivity(), connectionSwitch);



        // Enables the antitheft layout and switch, which may have been left disabled by a
        // transitional state in a retained instance.
        enableAntitheftControls();

        nicknameLabel.setText("");
        // The lock listener is added only in lock mode; onDetach removes it in either mode.
        if (!isAntitheftLogic()) {
            SecurityLogic.getInstance().addLockStateListener(lockStateListener);
        }

        return rootView;
    }

    @Override
    public void onCurrentPositionUpdate(SKPosition skPosition) {
        if(!weatherRequested) {
            updateWeatherInfo();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the 30-minute refresh loop so it does not keep calling updateWeatherInfo after the
        // fragment is gone.
        super.onDestroy();
        weatherTimer.cancel();
    }

    @Override
    public void onDetach() {
        // With the listener cleared, button taps, add-bike taps and antitheft toggles do nothing
        // until the next onAttach.
        listener = null;
        SecurityLogic.getInstance().removeLockStateListener(lockStateListener);
        super.onDetach();
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onFragmentUnselected(MainPageActivity.OnHomePageUnselectedEvent event) {
        // Otto subscriber, called only between onResume and onPause. If the current bike was
        // removed after a layout had been drawn, the no-bike layout is shown again.
        if (UserSingleton.get().getCurrentBike() == null && hasBikes) {
            onNoBikesFound();
        }
    }

    @Override
    public void onGetWeatherForecastFailed(int i) {
        // Sets all four temperature labels to the undefined text on the main looper; the weather
        // icons keep whatever they showed before.
        if (getActivity() != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                weatherNowLabel.setText(getString(R.string.weather_undefined_temp));
                weather1hLabel.setText(getString(R.string.weather_undefined_temp));
                weather2hLabel.setText(getString(R.string.weather_undefined_temp));
                weather3hLabel.setText(getString(R.string.weather_undefined_temp));
            });
        }
    }

    @Override
    public void onGetWeatherForecastSuccess(ForecastResponseDTO forecastResponseDTO) {
        // Runs on the main looper. A null response, a missing forecast map or an empty one falls
        // back to the failure texts. Otherwise it reads the first forecast entry and treats its
        // hourly list as indexed by hour of day.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() == null || forecastResponseDTO == null) {
                onGetWeatherForecastFailed(0);
            } else {
                mapManager = SKMapManager.getInstance(ApplicationSingleton.getApplication());

                if (mapManager != null && forecastResponseDTO.getCurrent() != null
                        && forecastResponseDTO.getCurrent().isDay() != null) {
                    // Any isDay value other than the string false counts as day for the map
                    // manager.
                    mapManager.setDay(!forecastResponseDTO.getCurrent().isDay().equals("false"));
                }

                if (forecastResponseDTO.getForecast() == null) {
                    onGetWeatherForecastFailed(0);
                } else {
                    Set<Map.Entry<String, Forecast>> forecastSet = forecastResponseDTO.getForecast().entrySet();
                    if (forecastSet == null || forecastSet.isEmpty()) {
                        onGetWeatherForecastFailed(0);
                    } else {
                        // Only the first entry returned by the map's entry set is used; which
                        // entry comes first depends on the map returned in the response.
                        Forecast forecast = forecastSet.iterator().next().getValue();

                        int hourlyListSize = forecast.getHourly().size();
                        Hourly it;
                        Calendar calendar;
                        int hour;
                        int next1H;
                        int next2H;
                        int next3H;
                        // Example: at 21:xx hour is 21, so slots 22 and 23 are read if the list
                        // has at least 24 entries, and slot 24 is over 23 and shows the undefined
                        // text. With an empty hourly list, the labels keep their previous text.
                        if (hourlyListSize > 0) {
                            calendar = Calendar.getInstance();
                            calendar.setTime(new Date());
                            hour = calendar.get(Calendar.HOUR_OF_DAY);
                            next1H = hour +1;
                            next2H = hour +2;
                            next3H = hour +3;

                            if(next1H <= 23 && next1H <= hourlyListSize -1) {
                                it = forecast.getHourly().get(next1H);
                                weather1hLabel.setText(formatTemperature(it));
                                // Only the first icon URL of each hourly entry is loaded.
                                loadWeatherIcon(it.getWeatherIcons().get(0), weather1hIcon);
                            } else {
                                weather1hLabel.setText(getString(R.string.weather_undefined_temp));
                            }

                            if(next2H <= 23  && next2H <= hourlyListSize -1) {
                                it = forecast.getHourly().get(next2H);
                                weather2hLabel.setText(formatTemperature(it));
                                loadWeatherIcon(it.getWeatherIcons().get(0), weather2hIcon);
                            } else {
                                weather2hLabel.setText(getString(R.string.weather_undefined_temp));
                            }

                            if(next3H <= 23 && next3H <= hourlyListSize -1) {
                                it = forecast.getHourly().get(next3H);
                                weather3hLabel.setText(formatTemperature(it));
                                loadWeatherIcon(it.getWeatherIcons().get(0), weather3hIcon);
                            } else {
                                weather3hLabel.setText(getString(R.string.weather_undefined_temp));
                            }

                            if(forecastResponseDTO.getCurrent() != null) {
                                // The current temperature uses the same metric or imperial format
                                // string as the hourly slots.
                                final String temp = getString(AppHelpers.isMetricUnits() ? R.string.celsius_temp : R.string.fahrenheit_temp,
                                        forecastResponseDTO.getCurrent().getTemperature());
                                weatherNowLabel.setText(temp);
                                loadWeatherIcon(forecastResponseDTO.getCurrent().getWeatherIcons().get(0),weatherNowIcon);
                            } else {
                                weatherNowLabel.setText(getString(R.string.weather_undefined_temp));
                            }

                        }
                        // Cached statically on MainPageActivity so onResume can redraw the last
                        // forecast without a new request. It is saved even when the hourly list
                        // was empty.
                        MainPageActivity.lastWeatherUpdate = forecastResponseDTO;
                    }
                }
            }
        });
    }

    /**
     * Fills the Celsius or Fahrenheit format string, chosen by AppHelpers.isMetricUnits, with the
     * hourly temperature.
     */
    private String formatTemperature(Hourly it) {
        return getString(AppHelpers.isMetricUnits() ? R.string.celsius_temp : R.string.fahrenheit_temp,
                it.getTemperature());
    }

    /**
     * Shows the no-bike layout: the logo, add-bike button and bottom sheet appear, while the
     * shortcuts, antitheft and weather are hidden and the shortcut clicks are disabled. hasBikes
     * is set here as well, so onFragmentUnselected can redo this layout later.
     */
    @Override
    public void onNoBikesFound() {
        hasBikes = true;
        waitLayout.setVisibility(View.GONE);
        bikeLogo.setVisibility(View.VISIBLE);
        floatingButtonLayout.setVisibility(View.VISIBLE);
        bikeNameLabel.setVisibility(View.VISIBLE);
        bottomSheetLayout.setVisibility(View.VISIBLE);

        morphLayout.setVisibility(View.GONE);
        antitheftStatusIcon.setVisibility(View.GONE);
        antitheftLayout.setVisibility(View.GONE);
        weatherInfoLayout.setVisibility(View.GONE);
        diagnosticButton.setClickable(false);
        securityButton.setClickable(false);
        infoButton.setClickable(false);
        warrantyButton.setClickable(false);
        nicknameLabel.setText("");

        // Bluetooth status
        if (getActivity() != null) {
            if (isAdded()) {
                // The brand setting chooses between a two-part add-bike title in mixed fonts and a
                // single string resource.
                if (!ApplicationSingleton.getApplication().getSettings().isBrandZEG()){
                    final String String1 = getString(R.string.home_page_add);
                    final String String2 = getString(R.string.home_page_bike);
                    UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), String1, String2,
                            R.string.font_path_medium, R.string.font_path_light, bikeNameLabel, true, false, false);
                } else {
                    bikeNameLabel.setText(R.string.bulls_add_bike_text);
                }
                bluetoothStatusLabel.setText((getString(R.string.home_page_no_bike_added)));
                connectionSwitch.setVisibility(View.GONE);
                connectionProgressAnimation.setVisibility(View.GONE);

                // Loads the local add-bike drawable with the same circle transform and size as a
                // bike image, so the two layouts match.
                RequestCreator requestCreator = Picasso.with(HomeBikeFragment.this.getActivity()).load(R.drawable.esb_logo_addbike_big);
                AppHelpers.applyCircleTransform(requestCreator
                        .placeholder(R.drawable.esb_logo_addbike_big)
                        .error(R.drawable.esb_logo_addbike_big)
                        .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                        .centerCrop())
                        .into(bikeLogo);
            }
        }

        // The listener is set again on each call; it checks the activity listener at tap time, so
        // a tap after onDetach does nothing.
        addBikeButton.setOnClickListener(view -> {
            if (listener != null) {
                listener.onOpenAddBikeWizard();
            }
        });
    }

    @Override
    public void onPause() {
        // Unregistering stops the @Subscribe and @Produce methods until the next onResume.
        BusManager.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onPauseFragment() {
        // Not required
    }

    /**
     * Registers on the bus first so the producers and subscriber work. It then replays any saved
     * alarm, lays out the bike or no-bike state, starts weather if none has been requested,
     * redraws the cached forecast, and finally asks the server for location and status.
     */
    @Override
    public void onResume() {
        super.onResume();

        BusManager.getInstance().register(this);

        // The preference check covers any bike, but notifyAlarmEvent then acts only if the current
        // bike is in the alarm list.
        if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
            notifyAlarmEvent();
        }

        if (UserSingleton.get().getCurrentBike() != null) {
            onUpdateCurrentBikeInfo(UserSingleton.get().getCurrentBike());
        } else {
            onNoBikesFound();
        }

        if(!weatherRequested) {
            updateWeatherInfo();
        }

        if (MainPageActivity.lastWeatherUpdate != null) {
            onGetWeatherForecastSuccess(MainPageActivity.lastWeatherUpdate);
        }

        if (getResources().getBoolean(R.bool.home_bike_fragment_statistic_button)) {
            warrantyButton.setVisibility(View.GONE);
        }

        // Casts the host to MainPageActivity, so resuming under another activity would fail at
        // this point.
        SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getCurrentUserId(), ((MainPageActivity) getActivity()).refreshGetLocationAndStatus);

    }

    @Override
    public void onResumeFragment() {
        // Called when the pager selects this page; it lets the activity restyle its toolbar for
        // this fragment.
        if (getActivity() != null) {
            ((MainPageActivity) getActivity()).bindToolbarBackground(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Clears the turn-off tap and stops the alarm sound. It stops there if there is no current
     * bike, the bike is in the saved alarm list, or the fragment is detached. In landscape with
     * antitheft mode it records and posts the value and sets the compact icon and text; otherwise
     * the portrait state is redrawn.
     */
    @Override
    public void onUpdateAntitheftStatus(boolean enabled) {
        if (!ignoreAntitheftUpdates) {
            bikeLogo.setOnClickListener(null);
            MediaPlayerHelpers.getInstance(getActivity()).handleAlarmSound(0);
            if (UserSingleton.get().getCurrentBike() != null && !DiagnosticDataPreferences.get().containsBikeInListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName()) && getActivity() != null) {
                if (UserInterfaceHelper.getScreenOrientation(getActivity()) == Configuration.ORIENTATION_LANDSCAPE && isAntitheftLogic()) {
                    antitheftOnLandscape = enabled;
                    BusManager.getInstance().post(new NotifyAntitheftStatusLand(enabled));
                    updateAlarmVisibility();

                    if (enabled) {
                        antitheftStatusIcon.setImageDrawable(
                            ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_on_icon));
                        antitheftStatusLabel.setText(R.string.bike_antitheft_is_on);
                        setAntitheftOnState();
                    } else {
                        antitheftStatusIcon.setImageDrawable(
                            ContextCompat.getDrawable(getActivity(), R.drawable.esb_antitheft_off_icon));
                        antitheftStatusLabel.setText(R.string.bike_antitheft_is_off);
                        setAntitheftOffState();
                    }
                } else {
                    // Reset button colors
                    UserInterfaceHelper.setSwitchCompactColorDefault(this.getActivity(), antitheftSwitch);
                    UserInterfaceHelper.setSwitchCompactColorDefault(this.getActivity(), connectionSwitch);

                    // Image to bike Logo or No bike logo
                    String url = ApplicationSingleton.getApplication().getServerPath() +
                            ApplicationSingleton.getApplication().getPath("bikeGetImage") +
                            IMAGE + UserSingleton.get().getCurrentBike().getImg();

                    RequestCreator requestCreator = Picasso.with(HomeBikeFragment.this.getActivity()).load(Uri.parse(url));
                    AppHelpers.applyCircleTransform(requestCreator
                            .placeholder(R.drawable.esb_logo_addbike_big)
                            .error(R.drawable.esb_logo_addbike_big)
                            .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                            .centerCrop())
                            .into(bikeLogo);

                    // Antitheft label
                    if (!isAntitheftLogic()) {
                        antitheftLabel.setText(R.string.home_lock_label);
                    } else {
                        antitheftLabel.setText(getString(R.string.home_page_anti_theft));
                    }

                    updateAlarmVisibility();

                    if (isAntitheftLogic()) {
                        // In antitheft mode this checking text is replaced right away by
                        // applyAntitheftState below, which sets the on or off text.
                        antitheftStatusLabel.setText(R.string.bike_antitheft_is_checking);
                    }

                    if (enabled) {
                        setAntitheftOnState();
                        if (getActivity() != null && isAntitheftLogic()) {
                            applyAntitheftState(BikeControlState.ON);
                        } else {
                            changeAntiTheftUiLabel(BikeControlState.ON);
                        }
                    } else {
                        if (getActivity() != null && isAntitheftLogic()) {
                            applyAntitheftState(BikeControlState.OFF);

                        } else {
                            changeAntiTheftUiLabel(BikeControlState.OFF);
                        }
                        setAntitheftOffState();
                        // Turning off also clears any alarm snooze.
                        MediaPlayerHelpers.getInstance(getActivity()).snooze(false);
                    }
                }
            }
        }
    }

    /**
     * Stores and posts the state first, even when detached, and only updates views when the
     * fragment is added. Pull-to-refresh is on for DISCONNECTED, ERROR, OFF and DISABLED and off
     * for CONNECTED. ENABLED only acts when there is no current bike. An exception thrown during
     * the update is reported to Crashlytics instead of being passed on.
     */
    @Override
    public void onUpdateBluetoothStateImage(BluetoothState bluetoothState) {
        setmBluetoothStateHomeBikeBottomLand(bluetoothState);
        BusManager.getInstance().post(new UpdateBTStateHomeBikeBottomLand(bluetoothState));
        if (isAdded() && getActivity() != null) {
            try {
                switch (bluetoothState) {
                    case DISCONNECTED:
                        this.enableAntitheftControls();
                        setBluetoothStatusIcon(View.VISIBLE, 0);
                        bluetoothStatusLabel.setText(getString(R.string.bt_text_ko));
                        // connectionTouched is false here, so this setChecked does not start a
                        // connect or disconnect.
                        connectionSwitch.setChecked(false);
                        connectionSwitch.setEnabled(true);
                        connectionSwitch.setVisibility(View.VISIBLE);
                        connectionProgressAnimation.setVisibility(View.GONE);
                        connectionProgressAnimation.cancelAnimation();
                        refreshLayout.setEnableRefresh(true);
                        break;
                    case ERROR:
                        this.enableAntitheftControls();
                        setBluetoothStatusIcon(View.VISIBLE, 3);
                        bluetoothStatusLabel.setText(getString(R.string.home_page_bt_error));
                        connectionSwitch.setChecked(false);
                        // ERROR leaves the connection switch disabled, so the user cannot toggle
                        // it until another state enables it.
                        connectionSwitch.setEnabled(false);
                        connectionSwitch.setVisibility(View.VISIBLE);
                        if (connectionProgressAnimation != null) {
                            connectionProgressAnimation.setVisibility(View.GONE);
                            connectionProgressAnimation.cancelAnimation();
                        }
                        refreshLayout.setEnableRefresh(true);
                        break;
                    case ENABLED:
                        if (UserSingleton.get().getCurrentBike() == null) {
                            this.enableAntitheftControls();
                            setBluetoothStatusIcon(View.VISIBLE, 0);
                            bluetoothStatusLabel.setText(getString(R.string.home_page_no_bike_added));
                            connectionSwitch.setVisibility(View.GONE);
                            if (connectionProgressAnimation != null) {
                                connectionProgressAnimation.setVisibility(View.GONE);
                                connectionProgressAnimation.cancelAnimation();
                            }
                        }
                        break;
                    case CONNECTED:
                        this.enableAntitheftControls();
                        setBluetoothStatusIcon(View.VISIBLE, 1);
                        bluetoothStatusLabel.setText(getString(R.string.bt_text_ok));
                        connectionSwitch.setChecked(true);
                        connectionSwitch.setEnabled(true);
                        connectionSwitch.setVisibility(View.VISIBLE);
                        connectionProgressAnimation.setVisibility(View.GONE);
                        connectionProgressAnimation.cancelAnimation();
                        refreshLayout.setEnableRefresh(false);
                        break;
                    case CONNECTION_IN_PROGRESS:
                        this.enableAntitheftControls();
                        setBluetoothStatusIcon(View.GONE, 2);
                        if (connectionProgressAnimation != null) {
                            connectionProgressAnimation.setVisibility(View.VISIBLE);
                            connectionProgressAnimation.playAnimation();
                        }
                        bluetoothStatusLabel.setText(getString(R.string.home_page_connection_in_progress));
                        connectionSwitch.setChecked(true);
                        // While connecting the switch shows on but stays disabled until CONNECTED
                        // or another state arrives.
                        connectionSwitch.setEnabled(false);
                        connectionSwitch.setVisibility(View.VISIBLE);
                        break;
                    case OFF:
                        this.enableAntitheftControls();
                        setBluetoothStatusIcon(View.VISIBLE, 0);
                        bluetoothStatusLabel.setText(getString(R.string.bt_text_off));
                        connectionSwitch.setChecked(false);
                        connectionSwitch.setVisibility(View.VISIBLE);
                        connectionSwitch.setEnabled(true);
                        if (connectionProgressAnimation != null) {
                            connectionProgressAnimation.setVisibility(View.GONE);
                            connectionProgressAnimation.cancelAnimation();
                        }
                        refreshLayout.setEnableRefresh(true);
                        break;
                    case DISABLED:
                        this.enableAntitheftControls();
                        setBluetoothStatusIcon(View.VISIBLE, 0);
                        bluetoothStatusLabel.setText(getString(R.string.bt_text_off));
                        connectionSwitch.setChecked(false);
                        connectionSwitch.setEnabled(true);
                        connectionSwitch.setVisibility(View.VISIBLE);
                        if (connectionProgressAnimation != null) {
                            connectionProgressAnimation.setVisibility(View.GONE);
                            connectionProgressAnimation.cancelAnimation();
                        }
                        refreshLayout.setEnableRefresh(true);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    @Override
    public void onUpdateConnectionState(BluetoothState st) {
        // Only DISCONNECTED and CONNECTION_IN_PROGRESS are handled; other states do nothing here.
        // The extra enable and refresh calls repeat what the DISCONNECTED case already does.
        if (st == BluetoothState.DISCONNECTED) {
            onUpdateBluetoothStateImage(BluetoothState.DISCONNECTED);
            this.enableAntitheftControls();
            refreshLayout.setEnableRefresh(true);
        } else if (st == BluetoothState.CONNECTION_IN_PROGRESS) {
            onUpdateBluetoothStateImage(BluetoothState.CONNECTION_IN_PROGRESS);
        }

    }

    /**
     * Lays out the bike state. It loads the image and posts OnChangeBikeInfo, derives the
     * Bluetooth state, writes the brand and display name, and fills the second label with the
     * nickname or the display name. It then sets the shortcut buttons and, for plus bikes, the
     * alarm or antitheft state.
     */
    @Override
    public void onUpdateCurrentBikeInfo(BikeEntity bikeEntity) {
        hasBikes = true;
        String url = ApplicationSingleton.getApplication().getServerPath() +
                ApplicationSingleton.getApplication().getPath("bikeGetImage") +
                IMAGE + bikeEntity.getImg();

        if (getActivity() != null) {
            RequestCreator requestCreator = Picasso.with(HomeBikeFragment.this.getActivity()).load(Uri.parse(url));
            AppHelpers.applyCircleTransform(requestCreator
                    .placeholder(R.drawable.esb_logo_addbike_big)
                    .error(R.drawable.esb_logo_addbike_big)
                    .resizeDimen(R.dimen.home_page_bike_image_size, R.dimen.home_page_bike_image_size)
                    .centerCrop())
                    .into(bikeLogo);



            // Notify that the bike info changed
            BusManager.getInstance().post(new OnChangeBikeInfo());
        }

        //bike name and nickname

        String brandName = "";
        // A missing or empty brand leaves an empty first part in the name label.
        if (bikeEntity.getBrandEntity() != null && bikeEntity.getBrandEntity().getName() != null && !bikeEntity.getBrandEntity().getName().isEmpty()) {
            brandName = bikeEntity.getBrandEntity().getName();
        }

        String displayName = "";
        if (bikeEntity.getDisplayName() != null && !bikeEntity.getDisplayName().isEmpty()) {
            displayName = bikeEntity.getDisplayName();
        }
        // Bluetooth status

        if (BTConnectionManager.isBikeConnected()) {
            onUpdateBluetoothStateImage(BluetoothState.CONNECTED);
        } else if (ApplicationSingleton.getApplication().isBluetoothOn()) {
            // if bluetooth is on
            if (BikeConnectionLogic.getInstance().isConnectionInProgress()) {
                onUpdateBluetoothStateImage(BluetoothState.CONNECTION_IN_PROGRESS);
            } else {
                onUpdateBluetoothStateImage(BluetoothState.DISCONNECTED);
            }
        } else {
            // if bluetooth is off
            onUpdateBluetoothStateImage(BluetoothState.OFF);
        }

        // Nick and name label
        UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), brandName, displayName,
                R.string.font_path_medium, R.string.font_path_light, bikeNameLabel, true, false, false);

        if (bikeEntity.getNickname() != null && !bikeEntity.getNickname().isEmpty()) {
            UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), "", bikeEntity.getNickname(),
                    R.string.font_path_thin, R.string.font_path_thin, nicknameLabel, true, false, false);
        } else {
            UserInterfaceHelper.mediumAndLightFontFamily(getActivity(), "", displayName,
                    R.string.font_path_thin, R.string.font_path_thin, nicknameLabel, true, false, false);
        }

        // home layout clean
        bikeNameLabel.setVisibility(View.GONE);
        nicknameLabel.setVisibility(View.VISIBLE);
        bottomSheetLayout.setVisibility(View.VISIBLE);
        waitLayout.setVisibility(View.GONE);
        bikeLogo.setVisibility(View.VISIBLE);
        diagnosticButton.setClickable(true);
        securityButton.setClickable(true);
        infoButton.setClickable(true);
        warrantyButton.setClickable(true);
        weatherInfoLayout.setVisibility(View.VISIBLE);

        //MORPH BUTTONS
        if(UserSingleton.get().getUser().userHasPlusBike()){
            if(BikeConnectionLogic.getInstance().isBleConnection()){
                if(UserSingleton.get().getUser().getCurrentBike() != null && UserSingleton.get().getUser().getCurrentBike().isTrackAndTrace()){
                    updateHomeButtonsVisibility(true, false);
                }else{
                    updateHomeButtonsVisibility(true, true);
                }
            }else{
                updateHomeButtonsVisibility(true, true);
            }

        }else{
            updateHomeButtonsVisibility(false, true);
        }

        // The alarm takes priority; otherwise the antitheft value comes from the current bike,
        // falling back to the passed entity when there is none.
        if (bikeEntity.isPlus()) {
            if (bikeEntity.isInAlarm()) {
                notifyAlarmEvent();
            } else {
                if (UserSingleton.get().getCurrentBike() != null) {
                    onUpdateAntitheftStatus(UserSingleton.get().getCurrentBike().isAntitheftOn());

                    if (!isAntitheftLogic()) {
                        // In lock mode the full switch state then follows isLocked, after
                        // onUpdateAntitheftStatus has set the label.
                        applyAntitheftState(UserSingleton.get().getCurrentBike().isLocked() ? BikeControlState.ON : BikeControlState.OFF);
                    }
                } else {
                    onUpdateAntitheftStatus(bikeEntity.isAntitheftOn());

                    if (!isAntitheftLogic()) {
                        applyAntitheftState(bikeEntity.isLocked() ? BikeControlState.ON : BikeControlState.OFF);
                    }
                }
            }

            // The layout's visibility comes from the same antitheft_code resource used for the
            // status icon.
            antitheftLayout.setVisibility(getResources().getInteger(R.integer.antitheft_code));
        } else {
            antitheftStatusIcon.setVisibility(View.GONE);
            antitheftLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Maps a lock report straight to the final ON or OFF state, which also clears any pending
     * retry.
     */
    @Override
    public void onUpdateLockStatus(boolean enabled) {
        if (enabled) {
            applyAntitheftState(BikeControlState.ON);
        } else {
            applyAntitheftState(BikeControlState.OFF);
        }

    }

    /**
     * Replaces the add-bike floating button with the shortcut layout and shows the antitheft
     * layout with its configured visibility.
     */
    @Override
    public void onUserHasBikes() {
        antitheftLayout.setVisibility(getResources().getInteger(R.integer.antitheft_code));
        floatingButtonLayout.setVisibility(View.GONE);
        morphLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        // Asks whether Bluetooth is enabled only when a user exists and checkIfBike is true for
        // their id. Reply code 0 or 1 shows DISABLED, 2 shows ENABLED, and any other code is
        // ignored.
        super.onViewCreated(rootView, savedInstanceState);
        BikeListLogic logic = BikeListLogic.get();
        if (UserSingleton.get().getUser() != null ? logic.checkIfBike(UserSingleton.get().getUser().getUserId()) : false) {
            BikeListLogic.get().checkIfBTisEnabled(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case 0:
                        case 1:
                            updateBluetoothIcon(HomeBikeFragment.this, BluetoothState.DISABLED);
                            break;
                        case 2:
                            updateBluetoothIcon(HomeBikeFragment.this, BluetoothState.ENABLED);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Updates the visibility and the level of the bluetooth status icon.
     *
     * @param visibility Status icon visibility (0 = visible, 8 = gone).
     * @param level      Image level of the icon
     */
    private void setBluetoothStatusIcon(int visibility, int level) {
        // A null icon field is caught and ignored, so calls made before onCreateView do nothing.
        try {
            bluetoothStatusIcon.setVisibility(visibility);
            bluetoothStatusIcon.setImageLevel(level);
        } catch (NullPointerException ignored) {
        }
    }

    /**
     * The null checks let this run before the views are bound, such as from Bluetooth callbacks
     * that arrive early.
     */
    private void enableAntitheftControls() {
        if (antitheftLayout != null) {
            antitheftLayout.setEnabled(true);
        }
        if (antitheftSwitch != null) {
            antitheftSwitch.setEnabled(true);
        }
    }

    /**
     * ON and OFF are the final states. The TURNING states show the wait animation and schedule
     * retryRequestTask.
     */
    enum BikeControlState {
        ON,
        OFF,
        TURNING_ON,
        TURNING_OFF
    }

    /* ---------------------------------------- Tasks ---------------------------------------*/

    Runnable retryRequestTask = () -> {
        // Runs 60 seconds after a transition that no ON or OFF state cancelled. It shows the state
        // the connection logic or the current bike last reported, which clears any other pending
        // retries, then asks BikeConnectionLogic to resend. In lock mode with no current bike it
        // does nothing, so the wait animation stays.
        if (!ignoreAntitheftUpdates) {
            if (isAntitheftLogic()) {
                if (BikeConnectionLogic.getInstance().isAntitheftOn()) {
                    applyAntitheftState(BikeControlState.ON);
                } else {
                    applyAntitheftState(BikeControlState.OFF);
                }
                BikeConnectionLogic.getInstance().retryAntiTheftRequest();
            } else {
                final BikeEntity currentBike = UserSingleton.get().getCurrentBike();
                if (currentBike != null) {
                    if (currentBike.isLocked()) {
                        applyAntitheftState(BikeControlState.ON);
                    } else {
                        applyAntitheftState(BikeControlState.OFF);
                    }
                    BikeConnectionLogic.getInstance().retryLockRequest();
                }
            }
        }
    };

    /**
     * Called first in onUpdateBluetoothStateImage, so the stored state is current before the bus
     * event is posted.
     */
    public void setmBluetoothStateHomeBikeBottomLand(BluetoothState bluetoothState) {
        this.bluetoothState = bluetoothState;
    }

    /**
     * Restarts the 30-minute timer on each call, so a call from onResume or a position update
     * pushes back the next timed refresh. It needs a MainPageActivity host; any exception,
     * including a failed cast, is only printed. No network, or a latitude or longitude of exactly
     * 0, sends no request and leaves weatherRequested false, so later position updates try again.
     */
    public void updateWeatherInfo() {
        weatherTimer.cancel();
        weatherTimer.start();
        LocationUpdatesService locationService;
        try {
            locationService = ((MainPageActivity) this.getActivity()).getLocationService();
            mapManager = SKMapManager.getInstance(ApplicationSingleton.getApplication());
            // Adds this fragment as a position listener on every call; onCurrentPositionUpdate
            // only acts while no request has been sent.
            mapManager.addCurrentPositionListener(this);
            if(locationService != null) {
                // The callback stops both the location service and the map manager's updates after
                // the first fix, before deciding whether to request weather.
                locationService.getLastLocation(position -> {
                    // stop positioning
                    locationService.removeLocationUpdates();
                    mapManager.stopLocationUpdates();
                    double latitude = position.getCoordinate().getLatitude();
                    double longitude = position.getCoordinate().getLongitude();
                    if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication()) && latitude != 0 && longitude != 0){
                        weatherRequested = true;
                        // The coordinates are passed as Double strings, and this fragment receives
                        // the success or failure callback.
                        WeatherUtil.getWeatherForecast(Double.valueOf(latitude).toString(), Double.valueOf(longitude).toString(), HomeBikeFragment.this);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
