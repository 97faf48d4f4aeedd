/*
 * Drives the ride-recording control strip: taps become calls on the shared
 * RouteRegistrationManager, and the manager's start, stop, pause and data callbacks redraw the
 * strip. render() picks one of three looks in priority order (stop/pause while recording, start
 * while a bike is connected, find-your-bike only on the map), and every look applied is announced
 * to each RecordingLayoutListener. Starting on Android above P first goes through a one-time
 * explanation dialog, remembered in shared preferences, and a background location request before
 * the manager is told to record. Stopping goes through a four-permission Dexter check whose result
 * is handed to RouteSummaryPermissionListener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.ESocialBikeNotificationManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.talnoria.esocialbike.mobileapp.util.manager.RouteCountersManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.CalculateReachActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation.realreach.RealReachCockpitActivity;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Overlay for ride recording. It registers with the RouteRegistrationManager singleton when built
 * and when attached to a window, and unregisters when detached.
 * It switches between the start state, the stop/pause state and the find-your-bike state from the
 * manager's callbacks and from render().
 */
public class RecordingLayout extends LinearLayout implements RouteRegistrationManager.RouteRegistrationListener {

    /**
     * Tells render() which screen hosts the strip; only MAP changes the outcome, and only when
     * nothing is recording and no bike is connected.
     */
    public enum MasterView {
        COCKPIT,
        MAP,
        NAVIGATION
    }

    /**
     * Called in insertion order each time a look is applied; a listener added twice is called
     * twice.
     */
    private List<RecordingLayoutListener> listeners = new ArrayList<>();
    private ImageView startRecordingButton;
    private LinearLayout recordRideButton;
    private RelativeLayout recordLayoutLeft;
    private RelativeLayout recordLayoutRight;
    private LinearLayout recordControlsLayout;
    private ImageView stopRecordingButton;
    private ImageView findYourBikeButton;
    private ImageView pauseRecordingButton;
    private ImageView realReachButton;
    private TextView navigationInfoTextView;
    private TextView navigationAutonomy;
    private TextView recordTextView;
    private TextView recordTextSubtitleView;

    /**
     * Read from the XML attributes in the constructor: startButtonFirst decides whether the
     * real-reach button and autonomy text or the timer text sit beside the main button, and
     * greyBackground selects rightBackgroundDrawable.
     */
    private boolean startButtonFirst, greyBackground;
    /**
     * Drawable resource id used as the outer strip background in the start and find-your-bike
     * looks and as the right half's background in the stop/pause look.
     */
    private int rightBackgroundDrawable;

    private RouteRegistrationManager routeRegistrationManager;
    /**
     * Seconds, as passed to DateHelper.fromSecondsToTime; zeroed with totalMeters on a fresh start
     * and refreshed from the manager on each data callback.
     */
    int elapsedRouteTime;
    double totalMeters;
    private String routeTitle, routeType;

    /**
     * Ignored unless the manager is recording. The notification is cancelled before the permission
     * request, so it is gone whatever the permission outcome.
     */
    private View.OnClickListener stopRecordingClickListener = view -> {
        if (!routeRegistrationManager.isRecording()) return;

        // Cancel the background position use notification.
        ESocialBikeNotificationManager.getInstance().cancelBackgroundPositionUseNotification();

        // The request runs against BaseActivity.currentActivity rather than this view's context,
        // and onSameThread keeps the listener's callbacks on the calling thread.
        Dexter.withActivity(BaseActivity.currentActivity)
                .withPermissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_PHONE_STATE,
                        Manifest.permission.ACCESS_WIFI_STATE,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new RouteSummaryPermissionListener(this))
                .onSameThread()
                .check();
    };

    private View.OnClickListener realReachClickListener = (view) -> {
        realReach();
    };

    private View.OnClickListener findYourBikeClickListener = (view) -> {
        // TODO: Write the code.
    };

    /**
     * Ignored while recording. Up to Android P (API 28) there is no separate background location
     * permission, so recording starts at once; above P the first tap only shows the explanation,
     * and later taps go straight to the permission request, whose completion starts recording.
     */
    private View.OnClickListener startRecordingClickListener = view -> {
        if (routeRegistrationManager.isRecording()) return;

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            startRecordingFresh();
        } else {
            if (!isBackgroundExplanationShown()) {
                showBackgroundLocationExplanation();
                // Marked as soon as the dialog is posted, before the user answers, so backing out
                // of the dialog still sends the next tap straight to the permission request.
                markBackgroundExplanationShown();
            } else {
                requestBackgroundLocationPermission();
            }
        }
    };


    /**
     * The icon shows what the next tap does: play while paused, pause while running.
     * onRegistrationPaused sets the same icon from the manager's state whenever that callback
     * arrives.
     */
    private View.OnClickListener pauseRecordingClickListener = view -> {
        if (!routeRegistrationManager.isRecording()) return;

        if (routeRegistrationManager.isPaused()) {
            pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_pause_icon));
            routeRegistrationManager.resumeRecording();
        } else {
            pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_play_icon));
            routeRegistrationManager.pauseRecording();
        }
    };

    /**
     * Requires attrs, so the strip can only be built with an AttributeSet, as XML inflation
     * supplies; views are found and click listeners bound before the attributes are read.
     */
    public RecordingLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.record_ride_layout, this, true);
        routeRegistrationManager = RouteRegistrationManager.getInstance();
        // Registered here as well as in onAttachedToWindow, so manager callbacks can reach the
        // strip before it is attached.
        routeRegistrationManager.registerListener(this);

        startRecordingButton = findViewById(R.id.start_stop_button_map);
        recordRideButton = findViewById(R.id.record_ride_layout);
        recordLayoutLeft = findViewById(R.id.record_ride_layout_left);
        recordLayoutRight = findViewById(R.id.record_ride_layout_right);
        recordControlsLayout = findViewById(R.id.change_ride_layout);
        stopRecordingButton = findViewById(R.id.stop_recording);
        pauseRecordingButton = findViewById(R.id.pause_recording);
        recordTextView = findViewById(R.id.record_text);
        recordTextSubtitleView = findViewById(R.id.record_text_subtitle);
        realReachButton = findViewById(R.id.show_real_reach_map);
        navigationAutonomy = findViewById(R.id.navigation_autonomy);
        findYourBikeButton = findViewById(R.id.find_your_bike);
        navigationInfoTextView = findViewById(R.id.navigation_info_text_map);

        startRecordingButton.setOnClickListener(startRecordingClickListener);
        pauseRecordingButton.setOnClickListener(pauseRecordingClickListener);
        stopRecordingButton.setOnClickListener(stopRecordingClickListener);
        realReachButton.setOnClickListener(realReachClickListener);
        findYourBikeButton.setOnClickListener(findYourBikeClickListener);

        if (attrs == null) {
            throw new IllegalArgumentException("Must have to pass the attributes");
        }

        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.RecordingLayout, 0, 0);

        try {
            // Read by raw position in the R.styleable.RecordingLayout array: position 1 is the
            // start-first flag, default true, and position 0 the grey flag, default false;
            // changing the attributes of that styleable can shift these positions.
            startButtonFirst = typedArray.getBoolean(1, true);
            greyBackground = typedArray.getBoolean(0, false);
            rightBackgroundDrawable= greyBackground ? R.drawable.layout_rounded_grey : R.drawable.layout_rounded_white;
        } finally {
            // In finally so the TypedArray is recycled even if reading throws.
            typedArray.recycle();
        }

        // With a null view the find-your-bike branch cannot be taken, so if nothing is recording
        // and no bike is connected the strip keeps its inflated look until render(MasterView.MAP)
        // is called.
        render(null);
    }

    /**
     * The rationale is answered by continuing, so the system prompt still appears, and recording
     * starts once the check completes whether the report holds a grant or a denial.
     */
    private void requestBackgroundLocationPermission() {
        Dexter.withActivity(BaseActivity.currentActivity)
                .withPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionRationaleShouldBeShown(@NonNull List<PermissionRequest> list, @NonNull PermissionToken permissionToken) {
                        permissionToken.continuePermissionRequest();
                    }

                    @Override
                    public void onPermissionsChecked(@NonNull MultiplePermissionsReport multiplePermissionsReport) {
                        startRecordingFresh();
                    }
                })
                .onSameThread()
                .check();
    }

    /**
     * Defaults to false, so the first start above Android P on a fresh install shows the
     * explanation.
     */
    private boolean isBackgroundExplanationShown() {
        return SharedPreferenceManager.get().getBoolean("BACKGROUND_DIALOG_EXPLANATION", false);
    }

    private void markBackgroundExplanationShown() {
        SharedPreferenceManager.get().save("BACKGROUND_DIALOG_EXPLANATION", true);
    }

    /**
     * The dialog is built on the caller's thread but created and shown in a post to the main
     * looper, so it appears after the current click handling returns; its OK button dismisses it
     * and requests the permission.
     */
    private void showBackgroundLocationExplanation() {
        Context context = getContext();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(R.string.background_location_permission_explanation_title)
                .setMessage(R.string.background_location_permission_explanation_message);

        builder.setPositiveButton(R.string.alert_ok, (dialog, which) -> {
            dialog.dismiss();
            requestBackgroundLocationPermission();
        });

        new Handler(Looper.getMainLooper()).post(() -> {
            AlertDialog dialog = builder.create();
            dialog.show();
        });
    }

    /**
     * Start look: weights of 0.60 and 0.4 favour the red left half, the timer text is reset to
     * zero seconds and find-your-bike is hidden. With startButtonFirst the start button shows with
     * real reach and autonomy; otherwise it shows with the timer text. Listeners are told after
     * the views change.
     */
    private void showStartRecordingState() {
        navigationInfoTextView.setText(DateHelper.fromSecondsToTime(0));
        UserInterfaceHelper.changeLayoutWeight(recordLayoutLeft, 0.60f);
        UserInterfaceHelper.changeLayoutWeight(recordLayoutRight, 0.4f);
        UserInterfaceHelper.changeBackgroundDrawable(recordRideButton, rightBackgroundDrawable);
        UserInterfaceHelper.changeBackgroundDrawable(recordLayoutLeft, R.drawable.layout_rounded_red);
        UserInterfaceHelper.changeBackgroundColor(recordLayoutRight, R.color.transparent);
        UserInterfaceHelper.changeText(recordTextView, R.string.record);
        UserInterfaceHelper.changeText(recordTextSubtitleView, R.string.your_ride);
        UserInterfaceHelper.hide(findYourBikeButton);

        if (startButtonFirst) {
            UserInterfaceHelper.show(startRecordingButton, realReachButton, navigationAutonomy);
            UserInterfaceHelper.hide(stopRecordingButton, pauseRecordingButton, navigationInfoTextView);
        } else {
            UserInterfaceHelper.show(startRecordingButton, navigationInfoTextView);
            UserInterfaceHelper.hide(realReachButton, navigationAutonomy, stopRecordingButton, pauseRecordingButton);
        }

        for (RecordingLayoutListener listener : listeners) {
            listener.onStartRecordingLayoutShow();
        }
    }

    /**
     * Stop/pause look, the mirror of the start look: weights of 0.4 and 0.6 favour the right half,
     * which takes rightBackgroundDrawable while the outer strip turns blue. The timer shows the
     * manager's elapsed seconds and the pause icon follows isPaused, play when paused. Listeners
     * are told last.
     */
    private void showStopPauseState(boolean isPaused) {
        UserInterfaceHelper.changeLayoutWeight(recordLayoutLeft, 0.4f);
        UserInterfaceHelper.changeLayoutWeight(recordLayoutRight, 0.6f);
        UserInterfaceHelper.changeBackgroundDrawable(recordRideButton, R.drawable.layout_rounded_blue);
        UserInterfaceHelper.changeBackgroundDrawable(recordLayoutRight, rightBackgroundDrawable);
        UserInterfaceHelper.changeBackgroundColor(recordLayoutLeft, R.color.transparent);
        UserInterfaceHelper.changeText(recordTextView, R.string.change);
        UserInterfaceHelper.changeText(recordTextSubtitleView, R.string.your_ride);
        UserInterfaceHelper.show(stopRecordingButton, pauseRecordingButton, navigationInfoTextView);

        navigationInfoTextView.setText(DateHelper.fromSecondsToTime(routeRegistrationManager.getElapsedRouteTime()));

        UserInterfaceHelper.hide(startRecordingButton, realReachButton, navigationAutonomy, findYourBikeButton);

        pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), isPaused ? R.drawable.esb_play_icon : R.drawable.esb_pause_icon));

        for (RecordingLayoutListener listener : listeners) {
            listener.onStopPauseRecordingLayoutShow();
        }
    }

    /**
     * Local counters are zeroed before the manager starts, so the getters read 0 until the first
     * onRegistrationDataChanged.
     */
    private void startRecordingFresh() {
        elapsedRouteTime = 0;
        totalMeters = 0;
        routeRegistrationManager.startRecording();
    }

    public ImageView getFindYourBikeButton() {
        return findYourBikeButton;
    }

    public TextView getNavigationAutonomy() {
        return navigationAutonomy;
    }

    public ImageView getPauseRecordingButton() {
        return pauseRecordingButton;
    }

    public ImageView getRealReachButton() {
        return realReachButton;
    }

    public LinearLayout getRecordControlsLayout() {
        return recordControlsLayout;
    }

    public RelativeLayout getRecordLayoutLeft() {
        return recordLayoutLeft;
    }

    public RelativeLayout getRecordLayoutRight() {
        return recordLayoutRight;
    }

    public LinearLayout getRecordRideButton() {
        return recordRideButton;
    }

    public TextView getRecordTextView() {
        return recordTextView;
    }

    public int getRightBackgroundDrawable() {
        return rightBackgroundDrawable;
    }

    public RouteRegistrationManager getRouteRegistrationManager() {
        return routeRegistrationManager;
    }

    public String getRouteTitle() {
        return routeTitle;
    }

    public String getRouteType() {
        return routeType;
    }

    public ImageView getStartRecordingButton() {
        return startRecordingButton;
    }

    public ImageView getStopRecordingButton() {
        return stopRecordingButton;
    }

    public int getmElapsedRouteTime() {
        return elapsedRouteTime;
    }

    public double getmTotalMeters() {
        return totalMeters;
    }

    /**
     * Values are pulled from the manager and from RouteCountersManager rather than from
     * routeRegistrationData; only the timer text is redrawn, while totalMeters is kept for
     * getmTotalMeters.
     */
    @Override
    public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData routeRegistrationData) {
        elapsedRouteTime = routeRegistrationManager.getElapsedRouteTime();
        totalMeters = RouteCountersManager.getInstance().getSessionDistance();

        navigationInfoTextView.setText(DateHelper.fromSecondsToTime(elapsedRouteTime));
    }

    /**
     * Ignored when not recording. The icon follows the manager's isPaused, so it stays right when
     * a pause or resume came from somewhere other than the pause button.
     */
    @Override
    public void onRegistrationPaused() {
        if (!routeRegistrationManager.isRecording()) return;

        if (routeRegistrationManager.isPaused()) {
            pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_play_icon));
        } else {
            pauseRecordingButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.esb_pause_icon));
        }
    }

    /**
     * Applies the stop/pause look with the manager's current pause state, the same path render()
     * takes while recording.
     */
    @Override
    public void onRegistrationStarted() {
        showStopPauseState(routeRegistrationManager.isPaused());
    }

    /**
     * Returns to the start look even when no bike is connected, whereas render() shows that look
     * only for a connected bike.
     */
    @Override
    public void onRegistrationStopped() {
        showStartRecordingState();
    }

    /**
     * When the has_hw_tracker integer resource equals 2 it opens CalculateReachActivity with no
     * further checks. Otherwise it checks GPS, then a connected bike with an autonomy other than
     * -1.0 and 0.0, then network, and shows the toast of the first check that fails; if all pass
     * it opens RealReachCockpitActivity. Example: GPS on, bike connected, autonomy 0.0 gives the
     * no_real_reach toast without the network being checked.
     */
    public void realReach() {
        int hasHwTracker = getContext().getResources().getInteger(R.integer.has_hw_tracker);

        if (hasHwTracker == 2) {
            // Open CalculateReachActivity Screen
            Intent intent = new Intent(getContext(), CalculateReachActivity.class);
            getContext().startActivity(intent);

            return;
        }

        if (NavigationUtil.isGpsEnabled(getContext())) {
            if (BTConnectionManager.isBikeConnected() && AutonomyManager.getInstance().getAutonomy() !=
                    -1.0 && AutonomyManager.getInstance().getAutonomy() != 0.0) {

                if (ConnectionHelper.isConnected(getContext())) {
                    // Open RealReachCockpitActivity Screen
                    Intent intent = new Intent(getContext(), RealReachCockpitActivity.class);
                    getContext().startActivity(intent);
                } else {
                    Toast.makeText(getContext(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getContext(), R.string.no_real_reach, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.enable_gps_to_continue, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds without a duplicate check. The constructor's render(null) runs while the list is still
     * empty, so a listener's first call comes from a later render or manager callback.
     */
    public void registerListener(RecordingLayoutListener listener) {
        if (listeners == null) return;
        listeners.add(listener);
    }

    /**
     * Checks run in priority order: recording wins even with the bike disconnected, then a
     * connected bike gives the start look, then the map gives find-your-bike. Example: not
     * recording, no bike, view COCKPIT matches no branch, so no view changes and no listener is
     * called.
     */
    public void render(MasterView view) {
        if (routeRegistrationManager.isRecording()) {
            showStopPauseState(routeRegistrationManager.isPaused());
        } else if (BTConnectionManager.isBikeConnected()) {
            showStartRecordingState();
        } else if (view != null && view.equals(MasterView.MAP)) {
            // Turn the recording/change layout into the find your bike layout, inside the same overlay layout.
            UserInterfaceHelper.changeLayoutWeight(recordLayoutLeft, 0.6f);
            UserInterfaceHelper.changeLayoutWeight(recordLayoutRight, 0.4f);
            UserInterfaceHelper.changeBackgroundDrawable(recordRideButton, rightBackgroundDrawable);
            UserInterfaceHelper.changeBackgroundDrawable(recordLayoutLeft, R.drawable.layout_rounded_blue);
            UserInterfaceHelper.changeText(recordTextView, R.string.find);
            UserInterfaceHelper.changeText(recordTextSubtitleView, R.string.your_bike);

            // In the find-your-bike look, startButtonFirst adds real reach and autonomy next to
            // the find button; otherwise only the find button shows.
            if (startButtonFirst) {
                UserInterfaceHelper.show(realReachButton, navigationAutonomy, findYourBikeButton);
            } else {
                UserInterfaceHelper.show(findYourBikeButton);
                UserInterfaceHelper.hide(realReachButton, navigationAutonomy);
            }

            UserInterfaceHelper.hide(stopRecordingButton, pauseRecordingButton, navigationInfoTextView);

            for (RecordingLayoutListener listener : listeners) {
                listener.onFindYourBikeLayoutShown();
            }
        }
    }

    /**
     * Goes through getNavigationAutonomy, so it writes into whichever view setNavigationAutonomy
     * last installed.
     */
    public void setAutonomy(String autonomy) {
        getNavigationAutonomy().setText(autonomy);
    }

    /**
     * This and the other view setters only replace the references the look methods use; click
     * listeners were bound in the constructor to the inflated views, so a replacement view gets
     * none from this class.
     */
    public void setFindYourBikeButton(ImageView findYourBikeButton) {
        this.findYourBikeButton = findYourBikeButton;
    }

    public void setNavigationAutonomy(TextView navigationAutonomy) {
        this.navigationAutonomy = navigationAutonomy;
    }

    public void setPauseRecordingButton(ImageView pauseRecordingButton) {
        this.pauseRecordingButton = pauseRecordingButton;
    }

    public void setRealReachButton(ImageView realReachButton) {
        this.realReachButton = realReachButton;
    }

    public void setRecordControlsLayout(LinearLayout recordControlsLayout) {
        this.recordControlsLayout = recordControlsLayout;
    }

    public void setRecordLayoutLeft(RelativeLayout recordLayoutLeft) {
        this.recordLayoutLeft = recordLayoutLeft;
    }

    public void setRecordLayoutRight(RelativeLayout recordLayoutRight) {
        this.recordLayoutRight = recordLayoutRight;
    }

    public void setRecordRideButton(LinearLayout recordRideButton) {
        this.recordRideButton = recordRideButton;
    }

    public void setRecordTextView(TextView recordTextView) {
        this.recordTextView = recordTextView;
    }

    public void setRightBackgroundDrawable(int rightBackgroundDrawable) {
        this.rightBackgroundDrawable = rightBackgroundDrawable;
    }

    /**
     * Listener registration does not follow the swap: the manager this layout registered with
     * keeps it, while onDetachedFromWindow unregisters from the one set here.
     */
    public void setRouteRegistrationManager(RouteRegistrationManager routeRegistrationManager) {
        this.routeRegistrationManager = routeRegistrationManager;
    }

    public void setRouteTitle(String routeTitle) {
        this.routeTitle = routeTitle;
    }

    public void setRouteType(String routeType) {
        this.routeType = routeType;
    }

    public void setStartRecordingButton(ImageView startRecordingButton) {
        this.startRecordingButton = startRecordingButton;
    }

    public void setStopRecordingButton(ImageView stopRecordingButton) {
        this.stopRecordingButton = stopRecordingButton;
    }

    /**
     * Overwritten by the next onRegistrationDataChanged or fresh start.
     */
    public void setmElapsedRouteTime(int mElapsedRouteTime) {
        this.elapsedRouteTime = mElapsedRouteTime;
    }

    public void setmTotalMeters(double mTotalMeters) {
        this.totalMeters = mTotalMeters;
    }

    /**
     * A null listener is ignored; otherwise the first matching entry is removed, so a listener
     * added twice needs two calls.
     */
    public void unregisterListener(RecordingLayoutListener listener) {
        if (listener == null) return;
        listeners.remove(listener);
    }

    /**
     * Registration follows the window lifecycle; onDetachedFromWindow unregisters before calling
     * super.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        routeRegistrationManager.registerListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        routeRegistrationManager.unregisterListener(this);
        super.onDetachedFromWindow();
    }

    /**
     * Each method is called on every listener each time the matching look is applied, including
     * when the same look is applied again.
     */
    public interface RecordingLayoutListener {

        void onFindYourBikeLayoutShown();

        void onStartRecordingLayoutShow();

        void onStopPauseRecordingLayoutShow();

    }

}
