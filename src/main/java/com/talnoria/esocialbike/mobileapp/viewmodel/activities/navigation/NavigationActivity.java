/*
 * Runs the turn-by-turn bike navigation screen: a map surface where the navigation engine runs, a
 * panel of distances, times and advice, and a cockpit fragment that can be swapped in for the map.
 * onCreate binds the views, picks the spoken-advice language from the device locale and registers
 * for autonomy and assist-level updates. Once the map surface exists, onSurfaceCreated configures
 * it and starts navigation, unless the static navigationInProgress flag says navigation is already
 * running. The engine then pushes state into onUpdateNavigationState and advice text into the
 * text-to-speech manager. Bluetooth and route-recording callbacks refresh the connect-button and
 * recording panel. Reaching the destination, or destroying the activity outside a configuration
 * change, clears the route and resets the flag.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.navigation;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleCommandSendManager;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashStatus;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;
import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AssistLevelManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic.AutonomyManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.ESocialBikeNotificationManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.TTSManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.RouteSummaryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeCockpitFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CockpitCountersLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.RecordingLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.SwipeLinearLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.NavigatorComingSoonDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.google.android.material.appbar.AppBarLayout;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKMapSettings;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.map.SKMapViewHolder;
import com.skobbler.ngx.map.SKScreenPoint;
import com.skobbler.ngx.map.maplistener.SKCompassListener;
import com.skobbler.ngx.map.maplistener.SKMapSurfaceCreatedListener;
import com.skobbler.ngx.map.maplistener.SKPanListener;
import com.skobbler.ngx.map.maplistener.SKZoomListener;
import com.skobbler.ngx.navigation.SKAdvisorSettings;
import com.skobbler.ngx.navigation.SKNavigationListener;
import com.skobbler.ngx.navigation.SKNavigationManager;
import com.skobbler.ngx.navigation.SKNavigationSettings;
import com.skobbler.ngx.navigation.SKNavigationState;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.routing.SKRouteInfo;
import com.skobbler.ngx.routing.SKRouteJsonAnswer;
import com.skobbler.ngx.routing.SKRouteListener;
import com.skobbler.ngx.routing.SKRouteManager;
import com.skobbler.ngx.util.SKDistanceUnitType;

import java.util.Calendar;
import java.util.Locale;

/**
 * The activity implements every listener itself and registers "this" with the map holder, the
 * navigation manager, the compass, the swipe layout, the recording layout and the managers. Many
 * of the interface methods below are deliberately left empty.
 */
public class NavigationActivity extends SkobblerActivity implements SKMapSurfaceCreatedListener, SKPanListener, SKZoomListener, SKMapsInitializationListener,
		SKNavigationListener, OnAutonomyChangedListener, SKCompassListener, OnAssistLevelChangedListener, SwipeLinearLayout.OnSwipeListener, BleServiceListener,
		RouteRegistrationManager.RouteRegistrationListener, RecordingLayout.RecordingLayoutListener, SKRouteListener {

// ========================== Constants ==========================

	private static final String TAG = NavigationActivity.class.getSimpleName();

	/**
	 * Tag under which onCreate adds the cockpit fragment to its container.
	 */
	public static final String NAVIGATION_COCKPIT_TAG = "NavigationCockpitTag";

	public static final String EXTRA_FROM_CRASH = "EXTRA_FROM_CRASH";

// ========================== Attributes =========================

	private SKMapViewHolder mapViewHolder;
	/**
	 * Assigned only in onSurfaceCreated, so it is null until the map surface exists. onActionPan
	 * checks for that.
	 */
	private SKMapSurfaceView mapSurfaceView;

	private ImageView centerPositionButton;

	/**
	 * Filled by onUpdateNavigationState: remaining travel time, clock time of arrival, and
	 * remaining distance shown in parentheses.
	 */
	private TextView etaText, toaText, remainingDistanceText;

	/**
	 * Street name of the upcoming advice. The image next to it is hidden whenever the advice
	 * bitmap cannot be decoded.
	 */
	private TextView currentAdviceText;
	private ImageView currentAdviceImage;
	/**
	 * Distance to the next advice. On arrival it is set to zero.
	 */
	private TextView nextAdviceText;

	private Button terminateButton;

	/**
	 * Filled by onAutonomyChanged. Tapping it runs AutonomyClickListener.
	 */
	private TextView autonomyText;

	/**
	 * Container of the assist-level text. It is visible only when the bike has a controller, and
	 * hidden if reading the level fails.
	 */
	private View assistLevelView;
	private TextView assistLevelText;

	private SwipeLinearLayout swipeLayout;

	/**
	 * Recording panel and extra data panel. Their visibility is driven by the connection state,
	 * the recording state and the swipe gestures.
	 */
	private RecordingLayout recordingLayout;
	private LinearLayout dataLayout;

	/**
	 * Static, so it outlives a single activity instance. After a rotation, the recreated activity
	 * reads it in onSurfaceCreated and resumes the running navigation instead of starting a second
	 * one.
	 */
	private static boolean navigationInProgress;
	/**
	 * True when onCreate received saved state. It keeps onSurfaceCreated from clearing the route
	 * alternatives.
	 */
	private boolean isRestoringState;
	/**
	 * Kept so that onResume can restore whether the cockpit or the map was showing.
	 */
	private Bundle savedInstanceBundle;
	private Button connectToBikeButton;

	private CockpitCountersLayout countersLayout;
	/**
	 * Stored into a static field of RouteSummaryActivity in onResume. When invoked there, it
	 * refreshes the counters page of this screen.
	 */
	private CockpitCountersLayout.CockpitLayoutUpdateInterface cockpitLayoutUpdateCallback;
	
	private ImageView cockpitSwitchButton;
	/**
	 * Created and added in onCreate, and set to null in onDestroy, so callbacks that forward to it
	 * check for null.
	 */
	private HomeCockpitFragment cockpitFragment;
	/**
	 * Its visibility decides whether the cockpit (not GONE) or the map is on screen. The toggle,
	 * showFindYourBikeLayout and onSaveInstanceState all read it.
	 */
	private LinearLayout cockpitLayout;

	private ImageView soundButton;

// =================== Private Interface Methods =================

	/**
	 * Update connect layout
	 */
	private void updateConnectionLayout(){
		// The recording panel wins when the bike is connected, or when a recording is active or
		// paused, so a paused session stays reachable after the bike disconnects. Otherwise only
		// the connect button is shown.
		if (BTConnectionManager.isBikeConnected() || RouteRegistrationManager.getInstance().isRecording() || RouteRegistrationManager.getInstance().isPaused()){
			UserInterfaceHelper.show(recordingLayout);
			UserInterfaceHelper.hide(connectToBikeButton);
		} else {
			UserInterfaceHelper.show(connectToBikeButton);
			UserInterfaceHelper.hide(recordingLayout);
		}

		// render runs in both branches, so the panel content is current even while it is hidden.
		if (recordingLayout != null) {
			recordingLayout.render(RecordingLayout.MasterView.NAVIGATION);
		}
	}
	
	 /**
	 * Update the current assist level layout
	 */
	private void updateAssistLevelVisibility(){
		// Bikes without a controller report no assist level, so the whole block is removed from
		// the layout.
		if (DataLoggerLogic.get().bikeHasController())
			this.assistLevelView.setVisibility(View.VISIBLE);
		else
			this.assistLevelView.setVisibility(View.GONE);
	}

	/**
	 * Brings the map back to following the rider: zoom 30, heading along the route, follow
	 * positions on. Used by the center-position button, and by onSurfaceCreated when navigation
	 * was already running.
	 */
	private void resetMapFollowing(){
		mapSurfaceView.setZoom(30);
		mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
		mapSurfaceView.getMapSettings().setFollowPositions(true);
		// With no position available, the null check skips the bearing rotation. Otherwise the map
		// turns to the GPS heading over 1000 ms.
		SKPosition currentPosition = SKPositionerManager.getInstance().getCurrentGPSPosition(true);

		if (currentPosition != null){
			mapSurfaceView.animateToBearing((float)currentPosition.getHeading(), true, 1000);
		}
	}

	/**
	 * Return if the user is navigating 
	 * @return true if the user is navigating, otherwise false
	 */
	public static boolean isNavigationInProgress() {
		return navigationInProgress;
	}

	/**
	 * Set the status of the navigation
	 * @param navState if it is true so the user is using the navigation otherwise false
	 */
	public static void setNavigationInProgress(boolean navState) {
		navigationInProgress = navState;
	}
	
	/**
	 * Shows the session page (index 1) only while recording. For example, isRecording true enables
	 * it and selects page 1. Any state where isRecording is false, such as a paused session,
	 * disables it and falls back to page 0.
	 */
	private void updateCockpitCountersPage() {
		if (countersLayout != null) {
			if (RouteRegistrationManager.getInstance().isRecording()) {
				this.countersLayout.setSessionPageEnabled(true);
				this.countersLayout.setCurrentLayoutPage(1);
			} else {
				this.countersLayout.setSessionPageEnabled(false);
				this.countersLayout.setCurrentLayoutPage(0);
			}
			// Rebinds the selected page so the change appears on screen.
			this.countersLayout.bindCurrentPageLayout();
		}
	}

// ===================== AppCompatActivity Methods ===============

	@Override
	protected void goBack() {
		// The tag lookup ensures repeated back presses never stack a second confirmation dialog.
		if (this.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null) {
			String message = getString(R.string.navigation_confirm);
			DialogFragment alert = OkCancelDialog.newInstance(new OkCancelDialog.OkCancelDialogListener() {

				@Override
				public void onOkPressed(OkCancelDialog dialog) {
					// No fix may have arrived yet. A 0,0 position is substituted so the
					// start-position extra can still be built.
					if (currentPosition == null) {
						currentPosition = new SKPosition(0, 0);
					}
					// Returns to route selection, passing the current position as start and the
					// destination this screen was launched with. Location updates are stopped
					// before the activity finishes.
					Intent returnIntent = new Intent(NavigationActivity.this, SelectRouteActivity.class);
					returnIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_START_POSITION", new double[]{currentPosition.getCoordinate().getLatitude(), currentPosition.getCoordinate().getLongitude()});
					returnIntent.putExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION", getIntent().getDoubleArrayExtra("SELECT_ROUTE_ACTIVITY_EXTRA_SELECTED_POSITION"));
					startActivity(returnIntent);
					currentPositionProvider.stopLocationUpdates();
					finish();
				}

				@Override
				public void onCancelPressed(OkCancelDialog dialog) {
					// Nothing to do => it simply closes
				}
			}, R.string.leave_navigation, message);
			alert.show(this.getSupportFragmentManager(), OkCancelDialog.TAG);
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the hardware back key through the same confirmation dialog as the toolbar.
		this.goBack();
	}

// ======================= SKPanListener Methods =================

	@Override
	public void onActionPan() {
		// A manual pan stops position following so the rider can explore the map. The
		// center-position button restores following via resetMapFollowing.
		if (mapSurfaceView != null){
			SKMapSettings mapSettings = mapSurfaceView.getMapSettings();
			mapSettings.setInertiaPanningEnabled(true);
			mapSettings.setMapZoomingEnabled(true);
			mapSettings.setMapRotationEnabled(true);
			mapSurfaceView.getMapSettings().setFollowPositions(false);
			mapSurfaceView.getMapSettings().setCurrentPositionShown(true);
			mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROUTE);
		}
	}

// ======================= SKZoomListener Methods ================

	@Override
	public void onActionZoom() {
		TalnoriaLogger.logDebug(TAG, "Zoom action");
	}

// ============== OnAssistLevelChangedListener Methods ===========

	@Override
	public void onAssistLevelChanged(final String assistLevel) {
		// Posted to the UI thread so the view updates happen there, whichever thread delivers the
		// callback.
		this.runOnUiThread(() -> {
			updateAssistLevelVisibility();
			// A null string, or a level of -1 from the manager, is shown as not available.
			if (assistLevel != null && AssistLevelManager.getInstance().getAssistLevel() != -1) {
				int bigSize;
				int smallSize;
				// Larger-text configurations scale sizes by 1.2 and truncate to int: 15 becomes
				// 18, and 9 becomes 10 (from 10.8).
				if (getResources().getBoolean(R.bool.text_bigger_dimensions)) {
					bigSize = (int) (15 * 1.2f);
					smallSize = (int) (9 * 1.2f);
				} else {
					bigSize = 15;
					smallSize = 9;
				}

				String prefix = getString(R.string.navigation_assist_level) + " ";
				// Only an all-digit value gets the localized assist-level prefix, for example
				// prefix plus "3". Any other value, including an empty string, is shown alone.
				if(assistLevel.matches("\\d+"))
					UserInterfaceHelper.combineMultipleStringWithSize(
							NavigationActivity.this, prefix, assistLevel, R.string.font_path_light,
							R.string.font_path_medium, smallSize, bigSize, assistLevelText);
				else{
					prefix = ""; // assist level is text not a number
					UserInterfaceHelper.combineMultipleStringWithSize(
							NavigationActivity.this, prefix, assistLevel, R.string.font_path_light,
							R.string.font_path_medium, smallSize, bigSize, assistLevelText);
				}

			} else {
				NavigationActivity.this.assistLevelText.setText(R.string.not_available);
			}
		});
	}

	@Override
	public void onAssistLevelReadFailed() {
		// The whole block is hidden, and the text also reads not available in case it is shown
		// again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				assistLevelView.setVisibility(View.GONE);
				assistLevelText.setText(R.string.not_available);
			}
		});
	}

// ==================== OnAutonomyChangedListener Methods ========

	@Override
	public void onAutonomyCalculationFailed() {
		// Both places that show autonomy get the same not-available text.
		runOnUiThread(() -> {
			NavigationActivity.this.autonomyText.setText(NavigationActivity.this.getString(R.string.not_available));
			NavigationActivity.this.recordingLayout.setAutonomy(NavigationActivity.this.getString(R.string.not_available));
		});
	}

	@Override
	public void onAutonomyChanged(final int autonomyInMeter) {
		runOnUiThread(() -> {
			if (NavigationActivity.this.autonomyText != null) {
				int bigSize;
				int smallSize;
				if (NavigationActivity.this.getResources().getBoolean(R.bool.text_bigger_dimensions)) {
					bigSize = (int) (15 * 1.2f);
					smallSize = (int) (9 * 1.2f);
				} else {
					bigSize = 15;
					smallSize = 9;
				}
				// The number is formatted with no decimals, in kilometers or miles according to
				// the user's metric setting. The unit label for the autonomy text comes from
				// AppHelpers.isMetricUnits.
				String arg = DistanceHelper.getDistanceUserRelated(autonomyInMeter, UserSingleton.get().getUser().isMetric(), "%.0f") + " ";
				String suffix = (AppHelpers.isMetricUnits() ? getString(R.string.route_km) : getString(R.string.route_miglia));
				UserInterfaceHelper.combineMultipleStringWithSize(NavigationActivity.this, arg, suffix,
						R.string.font_path_medium, R.string.font_path_light, bigSize, smallSize, NavigationActivity.this.autonomyText );
				// The value uses the same unit conversion as the autonomy text.
				recordingLayout.setAutonomy(arg + (UserSingleton.get().getUser().isMetric() ? getString(R.string.route_km) : getString(R.string.route_miglia)));
			}
		});
	}

// ==================== SKCompassListener Methods ================

	@Override
	public void onCompassSelected() {
		// Toggles between rotating map and rotating heading. Any other mode, such as the ROUTE
		// mode set by a pan, switches to ROTATING_MAP.
		if (this.mapSurfaceView.getMapSettings().getHeadingMode() == SKMapSettings.SKHeadingMode.ROTATING_MAP) {
			this.mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_HEADING);
		} else {
			this.mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
		}
	}

// ==================== BleServiceListener Methods ===============

	@Override
	public void onConnected() {
		// Every connect, failure and disconnect callback re-evaluates which of the connect button
		// and recording panel to show.
		updateConnectionLayout();
	}

	@Override
	public void onConnected(String name) {
		updateConnectionLayout();
	}

	@Override
	public void onConnectionFailed() {
		updateConnectionLayout();
	}
	
	@Override
	public void onLibraryInitialized(boolean isSuccess) {
		// Nothing to do
	}

	@Override
	public void onLibraryAlreadyInitialized() {
		// Nothing to do
	}

	@Override
	public void onServiceDiscovered() {
		// Nothing to do
	}

	@Override
	public void onDisconnected(String name) {
		updateConnectionLayout();
		// Forwarded so the cockpit fragment can update its own display. The null check covers
		// calls that arrive after onDestroy.
		if (cockpitFragment != null) {
			cockpitFragment.onDisconnected(name);
		}
	}
	
	@Override
	public void onDisconnected(String name, int retries) {
		updateConnectionLayout();
		if (cockpitFragment != null) {
			cockpitFragment.onDisconnected(name, retries);
		}
	}

	@Override
	public void onDataAvailable(String bleAddress, String carachteristicUUID, String serviceUUID, byte[] valueBytes) {
		// Nothing to do
	}

	@Override
	public void onSpeedExceededWithInstruction(String value, boolean isRunning) {
		// Nothing to do
	}

	@Override
	public void onSpeedExceededWithAudioFiles(String[] value, boolean isRunning) {
		// Nothing to do        
	}

	@Override
	public void onReRoutingStarted() {
		// Nothing to do
	}

	@Override
	public void onSignalNewAdviceWithInstruction(String value) {
		// While muted, advice is dropped, not queued, so it is never spoken later.
		if (TTSManager.get().isMute()){
			return;
		}

		TTSManager.get().speak(value);
	}

	@Override
	public void onSignalNewAdviceWithAudioFiles(String[] files, boolean isRoadAdvice) {
		// Nothing to do
	}

	@Override
	public void onFreeDriveUpdated(String arg0, String arg1, String arg2, SKNavigationState.SKStreetType arg3, double arg4, double arg5) {
		// Nothing to do
	}

	@Override
	public void onVisualAdviceChanged(boolean arg0, boolean arg1, SKNavigationState arg2) {
		// Nothing to do
	}

	@Override
	public void onOnlineRouteComputationHanging(int arg0) {
		// Nothing to do
	}

	@Override
	public void onTunnelEvent(boolean arg0) {
		// Nothing to do
	}

	@Override
	public void onRouteCalculationCompleted(SKRouteInfo arg0) {
		// Nothing to do
	}

	@Override
	public void onServerLikeRouteCalculationCompleted(SKRouteJsonAnswer arg0) {
		// Nothing to do
	}

	@Override
	public void onAllRoutesCompleted() {
		// Nothing to do
	}

	@Override
	public void onRouteCalculationFailed(SKRoutingErrorCode arg0) {
		// Nothing to do
	}

// ==================== SKNavigationListener Methods =============

	@Override
	public void onViaPointReached(int index) {
		// Nothing to do
	}

	@Override
	public void onSurfaceCreated(final SKMapViewHolder mapViewHolder) {
		// Reads the surface from the holder bound in onCreate. This runs once the surface exists,
		// so every later use of mapSurfaceView depends on it.
		mapSurfaceView = this.mapViewHolder.getMapSurfaceView();
		mapSurfaceView.stopCurrentPositionIconPulseAnimation();
		mapSurfaceView.getMapSettings().setMapPanningEnabled(true);
		mapSurfaceView.getMapSettings().setHeadingMode(SKMapSettings.SKHeadingMode.ROTATING_MAP);
		mapSurfaceView.getMapSettings().setCompassShown(true);
		this.mapViewHolder.setCompassListener(this);
		// Places the compass at screen point (0, 420).
		mapSurfaceView.getMapSettings().setCompassPosition(new SKScreenPoint(0, 420));
		mapSurfaceView.setCurrentPositionIcon(SKMapSurfaceView.SKCurrentPositionIconArrowType.CCP_ARROW_3D);

		// Route alternatives are cleared only on a fresh start. A recreated activity leaves them
		// as they were.
		if (!this.isRestoringState) {
			SKRouteManager.getInstance().clearRouteAlternatives();
		}

		// 3D map
		mapSurfaceView.getMapSettings().setMapDisplayMode(SKMapSettings.SKMapDisplayMode.MODE_3D);

		SKNavigationManager skNavigationManager = SKNavigationManager.getInstance();
		skNavigationManager.setMapView(mapSurfaceView);
		// Real navigation in bike mode, with the position icon kept at half the screen height.
		// Units follow the user's metric setting, and real GPS positions are not shown.
		SKNavigationSettings skNavigationSettings = new SKNavigationSettings();
		skNavigationSettings.setNavigationType(SKNavigationSettings.SKNavigationType.REAL);
		skNavigationSettings.setShowRealGPSPositions(false);
		skNavigationSettings.setPositionerVerticalAlignment(0.5f);
		skNavigationSettings.setDistanceUnit(UserSingleton.get().getUser().isMetric() ?
				         SKDistanceUnitType.DISTANCE_UNIT_KILOMETER_METERS : SKDistanceUnitType.DISTANCE_UNIT_MILES_FEET);
		skNavigationSettings.setNavigationMode(SKNavigationSettings.SKNavigationMode.BIKE);
		skNavigationManager.setNavigationListener(this);

		// After recreation the static flag is still true, so the map is only re-centered. On a
		// fresh start, navigation begins, speech is unmuted and the flag is set.
		if (isNavigationInProgress()) {
			resetMapFollowing();
		} else {
			// Start the navigation
			skNavigationManager.startNavigation(skNavigationSettings);
			TTSManager.get().setMute(false);
			NavigationActivity.setNavigationInProgress(true);
		}
	}

	@Override
	public void onDestinationReached() {
		// Listeners are removed first, so no autonomy or assist-level update touches the views
		// after arrival.
		AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
		AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(this);

		// The flag guards the cleanup so it runs once. Because the flag is now false, onDestroy
		// later skips its own cleanup, including ending a recording.
		if (navigationInProgress) {
			navigationInProgress = false;
			// Delete the route
			SKRouteManager.getInstance().clearCurrentRoute();
			// Stop the navigation
			SKNavigationManager.getInstance().stopNavigation();
		}

		// Sizes scale as elsewhere: 20 becomes 24, and 16 becomes 19 (from 19.2).
		int bigSize;
		int smallSize;
		if (getResources().getBoolean(R.bool.text_bigger_dimensions)) {
			bigSize = (int) (20 * 1.2f);
			smallSize = (int) (16 * 1.2f);
		} else {
			bigSize = 20;
			smallSize = 16;
		}
		String arg = DistanceHelper.getDistanceForNavigation(0, UserSingleton.get().getUser().isMetric()) + " ";
		UserInterfaceHelper.combineMultipleStringWithSize(NavigationActivity.this, arg, DistanceHelper.getUnitForNavigation(NavigationActivity.this, 0, UserSingleton.get().getUser().isMetric()),
				R.string.font_path_medium, R.string.font_path_light, bigSize, smallSize, NavigationActivity.this.nextAdviceText);
		// After the next-advice distance is set to zero, the finish flag replaces the advice
		// image. The dialog that follows shows the destination name from the launch intent and
		// finishes the activity through its callback.
		currentAdviceImage.setImageResource(R.drawable.esb_navi_flag_white);

		// Show the dialog
		NavigatorComingSoonDialog
				.newInstance(getIntent().getStringExtra("SELECT_ROUTE_ACTIVITY_EXTRA_DESTINATION_NAME"), this::finish)
				.show(getSupportFragmentManager(), NavigatorComingSoonDialog.TAG);
	}

	// ==================== BleServiceListener Methods ===============

	@Override
	public void onRequestWriteSuccess(String uuid) {
		// Nothing to do
	}

	@Override
	public void onRequestWriteGenericError(int messageId, String characteristicUUID) {
		// Nothing to do
	}

	@Override
	public void onRequestNotSupported(boolean supported) {
		// Nothing to do
	}

	@Override
	public void writeLockStatus(boolean lockStatus) {
		// Nothing to do
	}

	@Override
	public void writeSetStatusAntitheft(String mode) {
		// Nothing to do
	}

	@Override
	public void writeCrashStatus(CrashStatus crashstatus, BleCommandSendManager.CrashStatusListener callback) {
		// Nothing to do
	}

	@Override
	public void writeThrustFactors(int[] thrustFactors, BleCommandSendManager.ThrustFactorListener callback) {
		// Nothing to do
	}

	@Override
	public void writeAssistLevel(int assistLevel, BleCommandSendManager.SetAssistLevelListener callback) {
		// Nothing to do
	}

	// ================== RouteRegistrationListener Methods ==========

	@Override
	public void onRegistrationStarted() {
		// All recording state changes re-evaluate the connect button and recording panel.
		updateConnectionLayout();
	}

	@Override
	public void onRegistrationStopped() {
		updateConnectionLayout();
	}

	@Override
	public void onRegistrationPaused() {
		updateConnectionLayout();
	}

	@Override
	public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData data) {
		updateConnectionLayout();
	}

// ====================== DispatchActivityEventListener ==========

	@Override
	public void onDispatchTrackerEvent(BaseActivity.OnDispatchActivityEventListener.TrackerState trackerState) {
		// Nothing to do
	}
	
	@Override
	protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		// The activity itself receives the base activity's dispatch events.
		return this;
	}

// ====================== SwipeLinearLayout Methods ==============

	@Override
	public void onSwipeDown() {
		// Swipe down collapses the panel. With no recording or pause, all three views are hidden.
		// Otherwise the recording panel stays and the data panel and connect button go away.
		if (!recordingLayout.getRouteRegistrationManager().isRecording() && !recordingLayout.getRouteRegistrationManager().isPaused()){
			UserInterfaceHelper.hide(recordingLayout, dataLayout, connectToBikeButton);
		} else {
			UserInterfaceHelper.show(recordingLayout);
			UserInterfaceHelper.hide(connectToBikeButton, dataLayout);
		}
	}

	@Override
	public void onSwipeUp() {
		// Swipe up expands the panel. The data panel appears only while recording or paused.
		// Without a recording, the connect button or the recording panel is shown, depending on
		// whether the bike is connected.
		if (!recordingLayout.getRouteRegistrationManager().isRecording() && !recordingLayout.getRouteRegistrationManager().isPaused()){
			if (!BTConnectionManager.isBikeConnected()){
				UserInterfaceHelper.hide(recordingLayout, dataLayout);
				UserInterfaceHelper.show(connectToBikeButton);
			} else {
				UserInterfaceHelper.show(recordingLayout);
				UserInterfaceHelper.hide(connectToBikeButton, dataLayout);
			}
		} else {
			UserInterfaceHelper.show(recordingLayout, dataLayout);
			UserInterfaceHelper.hide(connectToBikeButton);
		}
	}

	/**
	 * Switches to the map (or, when showCockpit is true, to the cockpit) and shows the
	 * connect-to-bike button or the recording layout, whichever fits the connection.
	 */
	public void showFindYourBikeLayout(boolean showCockpit) {
		// Clicks the toggle only when the current state differs from the request. For example,
		// with the cockpit visible (true) and showCockpit false, true != false, so the toggle
		// switches to the map.
		if ((cockpitLayout.getVisibility() != View.GONE) != showCockpit) {
			cockpitSwitchClickListener.onClick(cockpitSwitchButton);
		}
		updateConnectionLayout();
	}

// ===================== RecordingLayoutListener Methods =========

	@Override
	public void onStartRecordingLayoutShow() {
		// Every recording-panel state change refreshes which counters page is available.
		updateCockpitCountersPage();
	}

	@Override
	public void onStopPauseRecordingLayoutShow() {
		updateCockpitCountersPage();
	}

	@Override
	public void onFindYourBikeLayoutShown() {
		updateCockpitCountersPage();
	}

// =====================   Overridden Methods   =================

	@Override
	public void onUpdateNavigationState(SKNavigationState navigationState) {
		// Text sizes are scaled by 1.2 for larger-text configurations: 18→21, 16→19, 15→18 and
		// 9→10.
		int bigSize;
		int mediumSize;
		int smallSize;
		int mediumSmallSize;
		if (NavigationActivity.this.getResources().getBoolean(R.bool.text_bigger_dimensions)) {
			bigSize = (int) (18 * 1.2f);
			mediumSize = (int) (16 * 1.2f);
			smallSize = (int) (15 * 1.2f);
			mediumSmallSize = (int) (9 * 1.2f);
		} else {
			bigSize = 18;
			mediumSize = 16;
			smallSize = 15;
			mediumSmallSize = 9;
		}

		// The remaining distance is wrapped in parentheses. The number string opens with "(" and
		// the unit string closes it. The engine's distance is cast to int, so any fraction is
		// dropped.
		String arg = AppHelpers.newStringBuilder("(").append(DistanceHelper.getDistanceForNavigation((int) navigationState.getDistanceToDestination(), UserSingleton.get().getUser().isMetric())).append(" ").toString();
		UserInterfaceHelper.combineMultipleStringWithSize(
				NavigationActivity.this, arg, DistanceHelper.getUnitForNavigation(NavigationActivity.this, ((int) navigationState.getDistanceToDestination()), UserSingleton.get().getUser().isMetric()) + ")",
				R.string.font_path_light, R.string.font_path_light, bigSize, mediumSize, NavigationActivity.this.remainingDistanceText);
		// Remaining time is the time to destination reported for the current advice.
		etaText.setText(FormatUtils.displayHourAndMinute(this, navigationState.getCurrentAdviceTimeToDestination()));

		Calendar calendar = Calendar.getInstance();
		// Arrival time is now plus that many seconds. For example, at 14:00 with 900 seconds left
		// it shows 14:15.
		calendar.add(Calendar.SECOND, navigationState.getCurrentAdviceTimeToDestination());
		toaText.setText(FormatUtils.formatTime(this, calendar.getTime()));

		currentAdviceText.setText(navigationState.getCurrentAdviceNextStreetName());

		// The advice image file is decoded on every update. A null bitmap hides the image instead
		// of leaving a stale arrow.
		Bitmap advImage = OSUtils.decodeFileToBitmap(navigationState.getCurrentAdviceVisualAdviceFile());
		if (advImage != null) {
			currentAdviceImage.setImageBitmap(advImage);
			currentAdviceImage.setVisibility(View.VISIBLE);
		} else {
			currentAdviceImage.setVisibility(View.GONE);
		}

		// The distance to the next advice uses the smaller pair of sizes.
		arg = DistanceHelper.getDistanceForNavigation(navigationState.getCurrentAdviceDistanceToAdvice(), UserSingleton.get().getUser().isMetric()) + " ";
		UserInterfaceHelper.combineMultipleStringWithSize(NavigationActivity.this, arg, DistanceHelper.getUnitForNavigation(this, navigationState.getCurrentAdviceDistanceToAdvice(), UserSingleton.get().getUser().isMetric()),
				R.string.font_path_medium, R.string.font_path_light, smallSize, mediumSmallSize, NavigationActivity.this.nextAdviceText);
	}

// ==================== Life cycle Methods =======================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppBarLayout appbar =  findViewById(R.id.appbar);
		this.mapViewHolder = findViewById(R.id.map_surface_holder);
		// The heavy map and navigation setup waits for onSurfaceCreated, which the holder calls
		// once the surface exists.
		this.mapViewHolder.setMapSurfaceCreatedListener(this);

		this.centerPositionButton = findViewById(R.id.center_my_position);
		etaText = findViewById(R.id.navigation_eta);
		toaText = findViewById(R.id.navigation_toa);
		remainingDistanceText = findViewById(R.id.navigation_remaining_distance);
		this.currentAdviceText = findViewById(R.id.current_advice_text);
		this.currentAdviceImage = findViewById(R.id.current_advice_image);
		this.nextAdviceText = findViewById(R.id.next_advice_text);
		this.terminateButton = findViewById(R.id.terminate_navigation);
		this.autonomyText = findViewById(R.id.navigation_autonomy_text);
		this.assistLevelView = findViewById(R.id.navigation_assist_level);
		this.assistLevelText = findViewById(R.id.navigation_assist_level_text);
		this.swipeLayout = findViewById(R.id.draggable_line);
		swipeLayout.setOnSwipeListener(this);
		this.recordingLayout =  findViewById(R.id.recording_navigation_layout);
		this.dataLayout = findViewById(R.id.navigation_data_layout);
		this.cockpitSwitchButton = (ImageView) findViewById(R.id.navigation_cockpit_button);
		this.soundButton = (ImageView) findViewById(R.id.control_sound_button);
		this.connectToBikeButton = (Button) findViewById(R.id.connect_to_bike_layout);
		this.countersLayout = (CockpitCountersLayout) findViewById(R.id.cockpit_counters_layout);

		// The cockpit fragment uses the framework fragment manager. Dialogs in this class use the
		// support manager.
		FragmentManager fragMngr = this.getFragmentManager();
		this.cockpitFragment = (HomeCockpitFragment) HomeCockpitFragment.newInstance(new Bundle());
		fragMngr.beginTransaction()
				.replace(R.id.navigation_cockpit_fragment, this.cockpitFragment, NAVIGATION_COCKPIT_TAG)
				.commit();
		// The starting visibility of the cockpit container comes from the layout, and the toggle
		// flips it later.
		this.cockpitLayout = (LinearLayout) findViewById(R.id.navigation_cockpit_layout);

		this.cockpitSwitchButton.setOnClickListener(this.cockpitSwitchClickListener);
		this.soundButton.setOnClickListener(this.soundClickListener);

		TextViewCompat.setAutoSizeTextTypeWithDefaults(this.assistLevelText, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
		updateAssistLevelVisibility();

		// Set a listener to the 'Center my position' button
		this.centerPositionButton.setOnClickListener(view -> resetMapFollowing());

		// Set a listener to the 'End navigation' button
		this.terminateButton.setOnClickListener(view -> {
			// The tag lookup prevents a second confirmation dialog. LeaveNavigationListener
			// handles the answer.
			if (NavigationActivity.this.getSupportFragmentManager().findFragmentByTag(OkCancelDialog.TAG) == null) {
				String message = NavigationActivity.this.getString(R.string.navigation_confirm);
				DialogFragment alert = OkCancelDialog.newInstance(new LeaveNavigationListener(NavigationActivity.this), R.string.leave_navigation, message);
				alert.show(NavigationActivity.this.getSupportFragmentManager(), OkCancelDialog.TAG);
			}
		});

		this.autonomyText.setOnClickListener(new AutonomyClickListener(this));

		this.connectToBikeButton.setOnClickListener(new ConnectToBikeClickListener(this));

		Locale currentLocale = Locale.getDefault();
		Locale localeToSet;

		// Only exact country locales are matched. A device set to Italian in Switzerland fails
		// equals(Locale.ITALY) and falls back to English.
		if (currentLocale.equals(Locale.ITALY)) {
			localeToSet = Locale.ITALIAN;
		} else if (currentLocale.equals(Locale.GERMANY)) {
			localeToSet = Locale.GERMAN;
		} else if (currentLocale.equals(Locale.FRANCE)) {
			localeToSet = Locale.FRENCH;
		} else {
			localeToSet = Locale.ENGLISH;
		}

		TTSManager.get();

		SKAdvisorSettings advisorSettings = new SKAdvisorSettings();
		String voiceType;

		// The voice code and advisor language both follow the chosen locale, so speech and text
		// advice agree.
		if (localeToSet.equals(Locale.ITALIAN)) {
			voiceType = "it";
			advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_IT);
		} else if (localeToSet.equals(Locale.GERMAN)) {
			voiceType = "de";
			advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_DE);
		} else if (localeToSet.equals(Locale.FRENCH)) {
			voiceType = "fr";
			advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_FR);
		} else {
			voiceType = "en";
			advisorSettings.setLanguage(SKAdvisorSettings.SKAdvisorLanguage.LANGUAGE_EN);
		}

		// Advisor configuration and language resources are read from subfolders of the map
		// resources path.
		advisorSettings.setAdvisorConfigPath(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "/Advisor");
		advisorSettings.setResourcePath(SKMaps.getInstance().getMapInitSettings().getMapResourcesPath() + "/Advisor/" + "Languages");
		advisorSettings.setAdvisorVoice(voiceType);
		advisorSettings.setAdvisorType(SKAdvisorSettings.SKAdvisorType.TEXT_TO_SPEECH);

		// Applied before onSurfaceCreated starts navigation, so the first advice already uses this
		// language.
		SKRouteManager.getInstance().setAdvisorSettings(advisorSettings);

		// Removed again in onDestroy, and earlier in onDestinationReached.
		AutonomyManager.getInstance().addOnAutonomyChangedListener(this);
		AssistLevelManager.getInstance().addOnAssistLevelChangedListener(this);

		// know when the app is being re created after it was killed while in background
		this.isRestoringState = savedInstanceState != null;
		// Kept for onResume, which runs after onCreate and reads the cockpit state from it.
		this.savedInstanceBundle = savedInstanceState;

		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
		}

		// Landscape hides the system bars. Portrait shows them until the window next gains focus.
		if (getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			OSUtils.hideSystemUI(this);
		} else {
			OSUtils.showSystemUI(this);
		}

		// Cancelled in onDestroy.
		ESocialBikeNotificationManager.getInstance().startBackgroundPositionUseNotification(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getMenuInflater().inflate(R.menu.menu_navigation_activity, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home arrow asks for confirmation like back. The volume item toggles mute and its
		// icon, calling stop first so speech in progress is cut off. It then still falls through
		// to the superclass.
		if (id == android.R.id.home){
			this.goBack();
			return true;
		} else if (id == R.id.set_volume) {
			if (TTSManager.get().isMute()){
				TTSManager.get().setMute(false);
				item.setIcon(R.drawable.esb_audio_on);
			} else {
				TTSManager.get().stop();
				TTSManager.get().setMute(true);
				item.setIcon(R.drawable.esb_audio_off);
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void setUpToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(getToolbarId());
		if (toolbar != null){
			this.setSupportActionBar(toolbar);
		}
		this.setToolbarTitle(this.getString(R.string.navigation_title));
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_navigation;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The cockpit state is saved as a "hidden" flag. onResume reads it back under the same
		// key.
		outState.putBoolean("navigationCockpitFragmentHidden", this.cockpitLayout.getVisibility() == View.GONE);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onCurrentPositionUpdate(SKPosition currentPosition) {
		// Position updates are forwarded so the cockpit fragment stays current while hidden.
		super.onCurrentPositionUpdate(currentPosition);
		if (this.cockpitFragment != null) {
			this.cockpitFragment.onCurrentPositionUpdate(currentPosition);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map holder follows the activity lifecycle: resumed here, paused in onPause.
		this.mapViewHolder.onResume();

		// Keep the screen on while navigating
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Subscribe as listener for route registration
		RouteRegistrationManager.getInstance().registerListener(this);

		// getBoolean yields false for a missing key, so a saved bundle without this key brings
		// back the cockpit rather than the map.
		if (savedInstanceBundle != null && !savedInstanceBundle.getBoolean("navigationCockpitFragmentHidden")) {
			FragmentManager fragMngr = getFragmentManager();
			FragmentTransaction transaction = fragMngr.beginTransaction();
			if (this.cockpitLayout != null) {
				this.cockpitLayout.setVisibility(View.VISIBLE);
			}
			transaction.show(this.cockpitFragment);
			this.mapViewHolder.setVisibility(View.GONE);
			this.cockpitSwitchButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_switch_icon));
			this.cockpitFragment.onResumeFragment();
			transaction.commit();
		}

		// The layouts are refreshed before the listener is registered, so the first callback
		// starts from the current state.
		updateConnectionLayout();
		recordingLayout.registerListener(this);
		this.cockpitLayoutUpdateCallback = () -> NavigationActivity.this.updateCockpitCountersPage();
		RouteSummaryActivity.dismissInterface =
				this.cockpitLayoutUpdateCallback;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keep-screen-on flag and the recording-panel listener are set only while in the
		// foreground. The route-registration listener stays until onDestroy.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.mapViewHolder.onPause();
		this.recordingLayout.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		AutonomyManager.getInstance().removeOnAutonomyChangedListener(this);
		AssistLevelManager.getInstance().removeOnAssistLevelChangedListener(this);
		RouteRegistrationManager.getInstance().unregisterListener(this);

		// A rotation keeps navigation running for the recreated activity. A real exit clears the
		// route, stops navigation and ends an active recording. A paused one is not ended here.
		if (isNavigationInProgress() && !isChangingConfigurations()) {
			navigationInProgress = false;
			// Delete the route
			SKRouteManager.getInstance().clearCurrentRoute();
			// Stop the navigation
			SKNavigationManager.getInstance().stopNavigation();
			// Stop the registration
			if (RouteRegistrationManager.getInstance().isRecording()) {
				RouteRegistrationManager.getInstance().endRecording();
			}
		}

		this.mapViewHolder = null;

		this.cockpitFragment = null;
		// Runs on every destroy, including configuration changes.
		TTSManager.get().shutdown();

		ESocialBikeNotificationManager.getInstance().cancelBackgroundPositionUseNotification();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Whenever the window regains focus, the system bars are hidden, in either orientation.
		if (hasFocus)
			OSUtils.hideSystemUI(this);
	}

// ==================== Click listeners ==========================

	private View.OnClickListener cockpitSwitchClickListener = view -> {
		// Swaps between cockpit and map. Showing one hides the other, and the button icon shows
		// where the next tap leads.
		FragmentManager fragmentMmanager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentMmanager.beginTransaction();
		if (cockpitLayout.getVisibility() == View.GONE) {
			if (cockpitLayout != null) {
				cockpitLayout.setVisibility(View.VISIBLE);
			}
			fragmentTransaction.show(cockpitFragment);

			mapViewHolder.setVisibility(View.GONE);
			cockpitSwitchButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_switch_icon));

		} else {
			if (cockpitLayout != null) {
				cockpitLayout.setVisibility(View.GONE);
			}
			fragmentTransaction.hide(cockpitFragment);
			mapViewHolder.setVisibility(View.VISIBLE);
			cockpitSwitchButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_cockpit_switch_icon));

		}
		// The fragment is told to refresh in both directions before the transaction commits.
		this.cockpitFragment.onResumeFragment();
		fragmentTransaction.commit();
	};

	/**
	 * Same mute toggle as the menu item. stop cuts off current speech before muting, and the
	 * button icon reflects the new state.
	 */
	private View.OnClickListener soundClickListener = view -> {
		if (TTSManager.get().isMute()) {
			TTSManager.get().setMute(false);
			soundButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_soundon_icon_circle));
		} else {
			TTSManager.get().stop();
			TTSManager.get().setMute(true);
			soundButton.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_navi_sound_icon_circle));
		}
	};
}
