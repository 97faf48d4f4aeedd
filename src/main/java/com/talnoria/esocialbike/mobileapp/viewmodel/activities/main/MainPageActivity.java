/*
 * Runs the home screen: a tab pager holding the bike page, an optional cockpit page, the map page
 * and an optional social page, plus the bike's Bluetooth link, antitheft and alarm state, and the
 * device position. onCreate starts an asynchronous bike list load and SKMaps initialization.
 * SKMaps then calls finishInit, which builds the Google API client and runs the permission check
 * that leads to a one-shot bike connection. Bike state arrives from the Bluetooth connection
 * handler, the Otto bus and periodic server polls. It is written to the shared UserSingleton bike
 * and pushed to the single OnBikeDataUpdateListener. Cached location fixes are attached to the
 * antitheft updates sent back to the server.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.text.AppHelpers;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsv;
import com.talnoria.esocialbike.mobileapp.bluetooth.BleDebuggerCsvService;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.BleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.addon.commands.tracker.SecurityNotifyBleCommand;
import com.talnoria.esocialbike.mobileapp.bluetooth.ble.BleServiceListener;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeErrorEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.AntitheftStatusChangeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ConnectionStateEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnChangeBikeInfo;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnClickBackButtonEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnCloseNavigationDrawerEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnNavigationPageSelectedEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.OnUserIsLeavingNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.RoutesChangedEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.SelectSectionUserChoose;
import com.talnoria.esocialbike.mobileapp.interfaces.HomeBikeFragmentListener;
import com.talnoria.esocialbike.mobileapp.interfaces.UpdateAntitheftStatusListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DataLoggerLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.SecurityLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.RouteRegistrationManager;
import com.talnoria.esocialbike.mobileapp.model.dto.security.SecurityBikeInfo;
import com.talnoria.esocialbike.mobileapp.model.dto.weather.ForecastResponseDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.DeleteTokenService;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.DiagnosticDataPreferences;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.services.location.LocationUpdatesService;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.util.manager.CaloriesManager;
import com.talnoria.esocialbike.mobileapp.util.manager.RideTimeManager;
import com.talnoria.esocialbike.mobileapp.util.manager.SKMapManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.RouteSummaryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeDetailsActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewDiagnosticActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.WarrantyActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.security.SecurityActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeCockpitFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeNavigationFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeSocialFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.pager.CustomViewPager;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CockpitCountersLayout;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HomeBikeFragmentBottomDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.LocationSettingsDisabledDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.tabs.TabLayout;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

/**
 * One instance serves as the callback for fragments, dialogs, Google location services, REST
 * replies, route recording and DataLogger observation, so most of its state is shared between
 * these channels.
 */
public class MainPageActivity
	extends NavigationDrawerActivity
	implements
		Observer,
		HomeBikeFragmentListener,
		ErrorDialog.ErrorDialogListener,
		UpdateAntitheftStatusListener,
		BaseActivity.OnDispatchActivityEventListener,
		GoogleApiClient.ConnectionCallbacks,
		ResultCallback<LocationSettingsResult>,
		LocationListener,
		GoogleApiClient.OnConnectionFailedListener,
		VolleyResponseListener,
		LocationSettingsDisabledDialog.LocalizationSettingsDisabledDialogListener,
		HomeBikeFragmentBottomDialog.OnFinishButtonClickedListener,
		RouteRegistrationManager.RouteRegistrationListener {

	//region CONSTANTS
	public static final String EXTRA_FROM_REGISTER = "EXTRA_FROM_REGISTER";
	/**
	 * Measured in seconds, because updateAlarmStatus compares it with a difference of epoch
	 * seconds: a fix older than 180 s (three minutes) is not sent with an alarm.
	 */
	public static final long OLD_POSITION_THRESHOLD = 180;
	/**
	 * Shared by the location settings check and the fused location subscription: low-power
	 * priority, a fix every 10 s, never faster than every 5 s.
	 */
	private static final LocationRequest LOCATION_REQUEST = LocationRequest.create()
		.setPriority(LocationRequest.PRIORITY_LOW_POWER)
		.setInterval(10000)
		.setFastestInterval(5000);
	//endregion

	public static ForecastResponseDTO lastWeatherUpdate = null;
	/**
	 * Set only while bound to LocationUpdatesService; null before onServiceConnected and after a
	 * disconnect.
	 */
	private LocationUpdatesService locationService = null;
	private boolean serviceBound = false;
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast holds only because the service returns its own LocationBinder, which
			// implies a service in this process.
			LocationUpdatesService.LocationBinder binder = (LocationUpdatesService.LocationBinder) service;
			locationService = binder.getService();
			serviceBound = true;

			// Once the service is available, the bike page refreshes its weather, but only if it
			// is the page on screen.
			Fragment fragment = tabAdapter.getItem(viewPager.getCurrentItem());
			if (fragment instanceof HomeBikeFragment) {
					((HomeBikeFragment) fragment).updateWeatherInfo();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			locationService = null;
			serviceBound = false;
		}
	};
	/**
	 * Every message, whatever its what value, hides the system navigation bar;
	 * scheduleHideNavigationBar posts them with what 0.
	 */
	private Handler hideNavigationHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			OSUtils.hideSystemNavigationBar(MainPageActivity.this);
		}
	};

	/* Fields */
	private GoogleApiClient googleApiClient;
	/**
	 * Last accepted position, filled by onConnected and onLocationChanged; null until the first
	 * fix arrives.
	 */
	private Double latitude;
	private Double longitude;
	/**
	 * Time of that fix in epoch seconds (Location time divided by 1000), so it can be compared
	 * with OLD_POSITION_THRESHOLD.
	 */
	private Long lastLocationTime;

	/**
	 * Becomes true once fused updates have been requested, after which requestLocationPermission
	 * does nothing.
	 */
	private boolean locationUpdatesRequested;
	/**
	 * Set by the Bluetooth receiver while the adapter turns off; connectToBike then only shows the
	 * disabled image instead of connecting.
	 */
	private boolean bluetoothOff = false;
	private boolean bluetoothReceiverRegistered;
	/**
	 * Stops the enable-Bluetooth prompt. It is set from the result of that prompt or by
	 * setUserDeniedBluetoothActivation, and cleared when Bluetooth turns on.
	 */
	private boolean bluetoothDeclined;
	private boolean bikeConnected = false;
	/**
	 * Makes onResume ask BikeListLogic for the Bluetooth state only on its first run for this
	 * instance.
	 */
	private boolean firstBtCheck = true;
	/**
	 * Counts attempts made while googleApiClient is still null and is never reset. Trace: null
	 * gives 1, so a retry is posted; null again gives 2, so another retry is posted; null again
	 * gives 3, so retrying stops.
	 */
	private int connectAttempts = 0;

	/**
	 * Both status timers exist only after a bike list that contains a plus bike; once created they
	 * are reused and only cancelled and restarted.
	 */
	private CountDownTimer locationStatusTimer;
	private CountDownTimer locationStatusRetryTimer;
	private LocationSettingsRequest settingsRequest;
	private HomePagePagerAdapter tabAdapter;
	private CustomViewPager viewPager;
	private TabLayout tabLayout;
	private BikeListLogic bikeListLogic;
	/**
	 * Bikes remembered on this device. It is reloaded when bikes load and when Bluetooth turns on,
	 * and the current bike's name is removed before each connection attempt.
	 */
	private Map<String, String> savedBikeMap;
	/**
	 * Bundle handed to finishInit. Its "mIsChangingConfig" flag stops the title update and the
	 * automatic connection during a configuration change restore.
	 */
	private Bundle savedState;
	private ImageView backgroundOverlay;
	/**
	 * Refreshes the page at index 1 when RouteSummaryActivity is dismissed; it is built in
	 * onCreate and handed over in onResume.
	 */
	private CockpitCountersLayout.CockpitLayoutUpdateInterface cockpitUpdateInterface;
	/**
	 * Registered with LocalBroadcastManager in onResume and unregistered in onPause, so it
	 * receives location broadcasts only while in the foreground.
	 */
	private LocationUpdatesService.LocationBroadcastReceiver locationReceiver;
	private Handler retryHandler = new Handler();



	//region Interfaces
	public interface OnBikeDataUpdateListener {
		/**
		 * Every state change this activity learns about reaches the bike UI through these
		 * callbacks; at most one listener is held, set through setOnBikeDataUpdateListener.
		 */
		void onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState state);
		void onUpdateConnectionState(HomeBikeFragment.BluetoothState state);
		void onUpdateLockStatus(boolean isLocked);
		void onUpdateAntitheftStatus(boolean isAntitheftOn);
		void notifyAlarmEvent();
		void notifyNotInAlarmEvent();
		void onUpdateCurrentBikeInfo(BikeEntity bikeInfo);
		void onNoBikesFound();
		void onUserHasBikes();
	}
	//endregion

	private int lockLogic;

	/**
	 * May be null. Most call sites check it before use.
	 */
	private OnBikeDataUpdateListener bikeDataUpdateListener;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_drawer_main_page;
	}

	@Override
	protected int getSectionId() {
		return R.id.navigation_drawer_item_home;
	}

	@Override
	protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		return this;
	}

	public int getBackgroundImageId() {
		return R.id.backgroundImage;
	}

	/* True when the lock logic is not in use */
	static boolean isLockLogicDisabled(MainPageActivity parent) {
		// Any configured lock_logic value other than 1 counts as disabled.
		return 1 != parent.lockLogic;
	}

	/**
	 * Returns true only when Play services report SUCCESS. A user-resolvable error shows the
	 * platform dialog with request code 10000; any other error finishes the activity.
	 */
	private boolean checkPlayServices() {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(this, result, 10000).show();
			} else {
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Builds the tabs in a fixed order: bike, cockpit if show_tab_cockpit is set, navigation, then
	 * social if social_show is set. With both flags on, the positions are 0, 1, 2 and 3. Each tab
	 * is reused from the saved FragmentManager state when a fragment exists under its TAG,
	 * otherwise it is created fresh.
	 */
	public HomePagePagerAdapter getPagerAdapter(FragmentManager fragmentManager, Bundle savedInstanceState){
		HomePagePagerAdapter pagerAdapter = new HomePagePagerAdapter(fragmentManager);

		Fragment tempFragment = null;

		//BikeTab
		//If savedInstanceState is not null, we restore the fragment from it
		tempFragment = (savedInstanceState != null && fragmentManager.getFragment(savedInstanceState, HomeBikeFragment.TAG) != null) ? fragmentManager.getFragment(savedInstanceState, HomeBikeFragment.TAG) : HomeBikeFragment.newInstance(new Bundle());
		pagerAdapter.addTab(tempFragment);

		//CockpitTab
		if(getResources().getBoolean(R.bool.show_tab_cockpit)){
			tempFragment = (savedInstanceState != null && fragmentManager.getFragment(savedInstanceState, HomeCockpitFragment.TAG) != null) ? fragmentManager.getFragment(savedInstanceState, HomeCockpitFragment.TAG) : HomeCockpitFragment.newInstance(new Bundle());
			pagerAdapter.addTab(tempFragment);
		}

		//NavigationTab
		tempFragment = (savedInstanceState != null && fragmentManager.getFragment(savedInstanceState, HomeNavigationFragment.TAG) != null) ? fragmentManager.getFragment(savedInstanceState, HomeNavigationFragment.TAG) : HomeNavigationFragment.newInstance(new Bundle());
		pagerAdapter.addTab(tempFragment);

		//SocialTab
		if(getResources().getBoolean(R.bool.social_show)) {
			// The social page is looked up under SocialPostFragment.TAG, which is the key
			// onSaveInstanceState uses to store the HomeSocialFragment.
			tempFragment = (savedInstanceState != null && fragmentManager.getFragment(savedInstanceState, SocialPostFragment.TAG) != null) ? fragmentManager.getFragment(savedInstanceState, SocialPostFragment.TAG) : HomeSocialFragment.newInstance(new Bundle());
			pagerAdapter.addTab(tempFragment);
		}

		// Called only after every tab has been added, so the adapter's state covers the full list.
		pagerAdapter.initState();
		return pagerAdapter;
	}

	/**
	 * Must run before checkLocationSettings, which reads settingsRequest; finishInit calls it
	 * first.
	 */
	protected void buildLocationSettingsRequest() {
		LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
		builder.addLocationRequest(LOCATION_REQUEST);
		builder.setAlwaysShow(false);
		settingsRequest = builder.build();
	}

	/**
	 * The verdict arrives asynchronously in onResult, because this activity is the result
	 * callback.
	 */
	protected void checkLocationSettings() {
		PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsRequest);
		result.setResultCallback(this);
	}

	/**
	 * Removing the pending message first means only the latest delay counts: two calls one second
	 * apart hide the bar 4 s after the second call, not the first.
	 */
	private void scheduleHideNavigationBar(int delay) {
		hideNavigationHandler.removeMessages(0);
		hideNavigationHandler.sendEmptyMessageDelayed(0, delay);
	}

	/**
	 * Posted to the UI thread so it can be called from network callbacks. The loop starts at child
	 * 1, so the first tab (the bike page) stays clickable when the others are disabled, and
	 * swiping is blocked too.
	 */
	private void setTabsEnabled(final boolean enabled) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				LinearLayout layout = ((LinearLayout) tabLayout.getChildAt(0));
				layout.setEnabled(enabled);
				for (int i=1; i < layout.getChildCount(); i++) {
					layout.getChildAt(i).setClickable(enabled);
					layout.getChildAt(i).setEnabled(enabled);
				}
				viewPager.setSwipeAllowed(enabled);
			}
		});
	}

	/**
	 * Applies a fresh bike list from loadBikeList. A non-empty list enables the tabs, starts the
	 * plus-bike timers and selects the current bike, then refreshes status. An empty list disables
	 * every tab except the bike page and clears the current bike.
	 */
	private void onBikesLoaded(List<BikeEntity> bikes) {
		updateMenuUI();
		savedBikeMap = BikeListLogic.getSavedBikeMap(getApplicationContext());

		// Tabs are enabled if the user has at least 1 bike
		if (!bikes.isEmpty()) {
			setTabsEnabled(true);

			if(bikeDataUpdateListener!=null)
				bikeDataUpdateListener.onUserHasBikes();
			loadBackgroundImage();

			// Setup periodic location and status refresh for plus bikes
			for (BikeEntity bike : bikes) {
				if (bike.isPlus()) {
					if (locationStatusTimer == null) {
						locationStatusTimer = new LocationStatusTimer(this, 90000L, 45000L);
					}
					if (locationStatusRetryTimer == null) {
						locationStatusRetryTimer = new LocationStatusRetryTimer(this, 30000L, 15000L);
					}
				}

				// Each bike's Bluetooth name is stored against its serial, whether or not it is
				// the current bike.
				bikeListLogic.updateBikeBtName(bike.getBtName(),bike.getBikeSerial());

				if (bike.isCurrentBike()) {
					if(bikeDataUpdateListener!=null)
						bikeDataUpdateListener.onUpdateCurrentBikeInfo(bike);
					bikeListLogic.setCurrentBikeForDiagnostic(bike.getBtName(), bike.getBikeSerial(), AppHelpers.getCurrentUserId(), bike.isPlus());
				}
			}
			// The returned pair is used as serial at index 0 and Bluetooth name at index 1. When
			// both are present but UserSingleton has no current bike, a minimal current bike is
			// rebuilt from them.
			String[] currentBike = bikeListLogic.getCurrentBike(UserSingleton.get().getUser().getUserId());
				if (currentBike[0] != null && currentBike[1] != null) {
					if (UserSingleton.get().getCurrentBike() == null) {
						BikeEntity bike = new BikeEntity();
						bike.setBikeSerial(currentBike[0]);
						bike.setId(currentBike[0]);
						bike.setBtName(currentBike[1]);
						bike.setIsCurrentBike(true);
						UserSingleton.get().getUser().addNewBike(bike);
						UserSingleton.get().getUser().setCurrentBike(currentBike[1]);
					}
					BikeListLogic.get().setCaller(this);
			}

			refreshBikeStatus();
			// Skipped while restoring from a configuration change, so the title is not reset
			// during that restore.
			if (savedState == null || !savedState.getBoolean("mIsChangingConfig", false)) {
				updateToolbarTitle();
			}
		} else {
			setTabsEnabled(false);
			UserSingleton.get().getUser().setCurrentBike(null);
			if(bikeDataUpdateListener!=null)
				bikeDataUpdateListener.onNoBikesFound();
		}
	}

	/**
	 * Only one timer runs at a time: the retry timer (30 s) while alarmed, the regular timer (90
	 * s) otherwise. Cancelling before start restarts the countdown from full instead of keeping
	 * the old one.
	 */
	private void updateAlarmTimers(boolean alarmOn) {
		if (alarmOn) {
			if (locationStatusTimer != null) locationStatusTimer.cancel();
			if (locationStatusRetryTimer != null) {
				locationStatusRetryTimer.cancel();
				locationStatusRetryTimer.start();
			}
		}
		else {
			if (locationStatusRetryTimer != null) locationStatusRetryTimer.cancel();
			if (locationStatusTimer != null) {
				locationStatusTimer.cancel();
				locationStatusTimer.start();
			}
		}

		tintLayoutForAlarm(alarmOn);
	}

	/* Updates the text in toolbar according to the current selected page */
	private void updateToolbarTitle() {
		getSupportActionBar().setTitle("");
		getSupportActionBar().setTitle(tabAdapter.getCurrentPageTitle(tabLayout.getSelectedTabPosition()));
	}

	/* Loads, if present, the background image */
	private void loadBackgroundImage() {

		// Loads the current bike's picture, blurred, into the background view; the default
		// background covers loading and failure.
		final ImageView backgroundImage = (ImageView)findViewById(getBackgroundImageId());
		Target target = new Target() {

			@Override
			public void onPrepareLoad(Drawable arg0) {
			}

			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom arg1) {
				// Fixed height of 370 dp converted to pixels, with a top margin taken from
				// margin_top_bike_image_background.
				ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, UserInterfaceHelper.fromDpToPx(MainPageActivity.this, 370));
				((RelativeLayout.LayoutParams)params).setMargins(0, (int)getResources().getDimension(R.dimen.margin_top_bike_image_background), 0, 0);

				if (backgroundImage != null) {
					backgroundImage.setLayoutParams(params);
					backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				backgroundImage.setImageBitmap(bitmap);
			}

			@SuppressWarnings("deprecation")
			@Override
			public void onBitmapFailed(Drawable drawable) {

				ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

				if (backgroundImage != null) {
					backgroundImage.setLayoutParams(params);
					backgroundImage.setImageDrawable(drawable);
				}
			}
		};

		// Picasso keeps targets only weakly, so storing the target as the view's tag keeps it
		// alive until the load finishes.
		if (backgroundImage != null) {
			backgroundImage.setTag(target);
		}

		String imagePath = "";
		// The URL is the bikeGetImage app path plus "?image=" and the bike's image name, built
		// only when there is a current bike.
		if (UserSingleton.get().getCurrentBike() != null) {
			StringBuilder pathBuilder = new StringBuilder();
			pathBuilder = AppHelpers.buildAppPath(pathBuilder, "bikeGetImage");
			pathBuilder = AppHelpers.appendString(pathBuilder, "?image=");
			imagePath = pathBuilder.append(UserSingleton.get().getCurrentBike().getImg()).toString();
		}
			Picasso.with(this)
					.load(Uri.parse(imagePath))
					.placeholder(R.drawable.esb_background_default)
					.error(R.drawable.esb_background_default)
					.noFade()
					.transform(new BlurTransformation(getApplicationContext()))
					.into(target);


	}

	/**
	 * Restarts the timer that matches the stored alarm state, then polls the server. The reply
	 * comes back to onResponseSuccess under the tag "securityGetLocationAndStatus".
	 */
	private void refreshBikeStatus() {

		if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
			if (locationStatusRetryTimer != null) {
				locationStatusRetryTimer.cancel();
				locationStatusRetryTimer.start();
			}

		} else {
			if (locationStatusTimer != null) {
				locationStatusTimer.cancel();
				locationStatusTimer.start();
			}
		}

		if (UserSingleton.get().getUser() != null) {
			SecurityLogic.getInstance().getLocationAndStatus(UserSingleton.get().getUser().getUserId(), this);
		}
	}

	/**
	 * Guarded by locationUpdatesRequested, so it asks at most until updates are running.
	 * permissionPending stays true until requestUpdates clears it. A denial does nothing and a
	 * rationale simply continues the request.
	 */
	private void requestLocationPermission() {
		if (!locationUpdatesRequested) {
			permissionPending = true;

			Dexter.withActivity(BaseActivity.currentActivity)
				.withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
				.withListener(new PermissionListener() {
					@Override
					public void onPermissionGranted(PermissionGrantedResponse response) {
						requestUpdates();
					}

					@Override
					public void onPermissionDenied(PermissionDeniedResponse response) {
					}

					@Override
					public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
						token.continuePermissionRequest();
					}
				}).onSameThread().check();
		}
	}

	/**
	 * Shows the first and last tab views again, restores the menu icon and lets the drawer open.
	 * It stops early when the tab strip has no child yet.
	 */
	private void unlockNavigation() {
		if (getTabLayout().getChildAt(0) == null) return;
		((ViewGroup)getTabLayout().getChildAt(0)).getChildAt(0).setVisibility(View.VISIBLE);
		((ViewGroup)getTabLayout().getChildAt(0)).getChildAt(getTabLayout().getTabCount() - 1).setVisibility(View.VISIBLE);

		mToolbar.setNavigationIcon(R.drawable.esb_menu_icon);
		getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
	}

	/**
	 * Used while a route is being recorded: hides only the first tab view, removes the toolbar
	 * navigation icon and keeps the drawer closed.
	 */
	private void lockNavigation() {
		if (getTabLayout().getChildAt(0) == null) return;
		((ViewGroup)getTabLayout().getChildAt(0)).getChildAt(0).setVisibility(View.GONE);

		mToolbar.setNavigationIcon(null);
		getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}

	/**
	 * Run after a bike is added or the connection is closed from bike details. It reloads the
	 * list, redraws the connection image and reattaches this activity's connection handler.
	 */
	private void refreshAfterBikeChange() {

		//Rebuilds the bike list
		loadBikeList();

		this.setConnectedImage(BTConnectionManager.isBikeConnected());
		bikeConnectionLogic.setBikeConnectionHandler(bikeConnectionHandler);

		// There are no braces, so the nested listener call runs only for a user with plus bikes.
		if(bikeListLogic.userHasPlusBikes(UserSingleton.get().getUser().getUserId()))

			if(bikeDataUpdateListener!=null)
					bikeDataUpdateListener.onUpdateAntitheftStatus(false);

		// Reads the owned count that processActivityResult may just have incremented, not the
		// reloaded list, which arrives later.
		if (UserSingleton.get().getUser().getOwnedBikeNumber() >= 1) {
			setTabsEnabled(true);

			if(bikeDataUpdateListener!=null)
				bikeDataUpdateListener.onUpdateCurrentBikeInfo(UserSingleton.get().getCurrentBike());
		}
		else
			setTabsEnabled(false);
	}

	@Override
	public void connectToCurrentBike() {
		// Connects only when there is a current bike, a stored Bluetooth name and a non-empty name
		// on the current bike entity.
		if((UserSingleton.get().getCurrentBike() != null) && (AppHelpers.getBikeBtName() != null) && !UserSingleton.get().getCurrentBike().getBtName().isEmpty()) {
			String btNameBike = AppHelpers.getBikeBtName();
			// Remove current bike from the last bikes to connect
			savedBikeMap.remove(btNameBike);
			connectToBike(btNameBike);
		}
	}

	@Override
	public void connectToBike(String btNameBike) {

		if (bluetoothOff) {
			if (bikeDataUpdateListener != null)
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.DISABLED);
		}
		else {
			// The connection itself is deferred to LocationPermissionTimer: 1 s in total with 500
			// ms ticks, carrying the bike name.
			LocationPermissionTimer timer = new LocationPermissionTimer(MainPageActivity.this, 1000L, 500L, btNameBike);
			timer.start();
		}
	}

	@Override
	public void checkPermissionAndConnect() {
		Dexter.withActivity(this)
			.withPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
			.withListener(new MultiplePermissionsListener() {
				@Override
				public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
					token.continuePermissionRequest();
				}
				@Override
				public void onPermissionsChecked(MultiplePermissionsReport report) {

					if (UserSingleton.get().getCurrentBike() != null) {
						String btNameBike = AppHelpers.getBikeBtName();
						savedBikeMap.remove(btNameBike);
						connectWithPermissions(btNameBike);
					}
					if (report.areAllPermissionsGranted()) {
						SKMapManager.getInstance(ApplicationSingleton.getApplication()).startLocationUpdates();
					}

				}
			}).onSameThread().check();
	}

	public void connectWithPermissions(String btNameBike) {

		// Nothing connects while the adapter is disabled; the PRE_CONNECTION debug log records
		// both outcomes. The in-progress flag and image are set only when a listener is present.
		if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
			if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
				BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Ble enabled.");
			}

			if(bikeDataUpdateListener!=null) {
				BikeConnectionLogic.getInstance().setmConnectionInProgress(true);
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.CONNECTION_IN_PROGRESS);
			}
			bikeConnectionLogic.connectToBikeOneShot(bikeConnectionHandler, btNameBike);

		}
		else {
			if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION)) {
				BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Ble disabled.");
			}
		}
	}

	public BikeConnectionLogic.BikeConnectionHandler getBikeConnectionHandler() {
		return bikeConnectionHandler;
	}

	/**
	 * The alarm gradient covers the overlay, tab bar, toolbar and root view. When the alarm ends
	 * and the tab bar still shows the alarm drawable, the visible page gets onResumeFragment
	 * before the normal gradient goes back.
	 */
	private void tintLayoutForAlarm(boolean alarm) {
		if (alarm) {
			Drawable alarmBackgroundDrawable = ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal);
			backgroundOverlay.setImageDrawable(alarmBackgroundDrawable);
			tabLayout.setBackground(alarmBackgroundDrawable);
			getToolbar().setBackground(alarmBackgroundDrawable);
			RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.root_content);
			if (rootLayout != null) {
				rootLayout.setBackground(alarmBackgroundDrawable);
			}
		} else {
			Drawable actualBackground =  tabLayout.getBackground();

			// Drawables loaded from the same resource share a ConstantState, so this compares
			// resources, not object identity.
			if(actualBackground != null && actualBackground.getConstantState() == ContextCompat.getDrawable(this, R.drawable.deep_gradient_alarm_horizontal).getConstantState()) {
				Fragment actualFragment = tabAdapter.getItem(viewPager.getCurrentItem());

				if (actualFragment != null
						&& actualFragment instanceof HomePagePagerAdapter.FragmentLifecycle) {
					((HomePagePagerAdapter.FragmentLifecycle) actualFragment).onResumeFragment();
				}
			}
			backgroundOverlay.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
			tabLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
			getToolbar().setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
			RelativeLayout rootView = (RelativeLayout)findViewById(R.id.root_content);
			if (rootView != null) {
				rootView.setBackground(ContextCompat.getDrawable(this, R.drawable.deep_gradient_horizontal));
			}
		}
	}

	protected void putFragmentContainerUnderToolbar() {
		if(viewPager != null) {
			// Sets the pager's own layout params back on it, which asks for a new layout pass
			// without changing any value.
			RelativeLayout.LayoutParams fragmentContainerLayoutParams = (RelativeLayout.LayoutParams)viewPager.getLayoutParams();
			viewPager.setLayoutParams(fragmentContainerLayoutParams);
		}
	}

	/**
	 * Selects the map tab, whose recording layout turns into "find your bike" while no bike is
	 * connected. Nothing happens when the tabs hold no map page.
	 */
	public void showFindYourBikeFragment() {
		for (Fragment fragment : tabAdapter.getData()) {
			if (fragment instanceof HomeNavigationFragment) {
				viewPager.setCurrentItem(tabAdapter.getItemPosition(fragment));
				return;
			}
		}
	}

	//region getters/setters
	public CustomViewPager getViewPager() {return viewPager;}

	public void setViewPager(CustomViewPager viewPager) {
		this.viewPager = viewPager;
	}

	public HomePagePagerAdapter getTabAdapter() {
		return tabAdapter;
	}

	public void setTabAdapter(HomePagePagerAdapter tabAdapter) {
		this.tabAdapter = tabAdapter;
	}

	public TabLayout getTabLayout() {
		return tabLayout;
	}

	public void setTabLayout(TabLayout tabLayout) {
		this.tabLayout = tabLayout;
	}

	/**
	 * Null until the service binding completes and after onStop unbinds it.
	 */
	public LocationUpdatesService getLocationService() {
		return locationService;
	}

	public void setOnBikeDataUpdateListener(OnBikeDataUpdateListener bikeDataUpdateListener) {
		this.bikeDataUpdateListener = bikeDataUpdateListener;
	}

	/**
	 * User has denied the activation of the bluetooth.
	 * It won't ask again to the user.
	 *
	 * @param bluetoothDeclined
	 */
	public void setUserDeniedBluetoothActivation(boolean bluetoothDeclined) {
		this.bluetoothDeclined = bluetoothDeclined;
	}
	//endregion



	//region ACTIVITY EVENTS OVERRIDES
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so that the views looked up below exist.
		super.onCreate(savedInstanceState);

		Intent bleExtServiceIntent = new Intent(getBaseContext(), BleDebuggerCsvService.class);
		// The CSV debug logging service is started on every creation.
		startService(bleExtServiceIntent);

		View toolbar = findViewById(R.id.toolbar);
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)toolbar.getLayoutParams();
		// Pushes the toolbar below the status bar by editing its existing margin params in place.
		params.setMargins(params.leftMargin, OSUtils.getStatusBarHeight(this), params.rightMargin, params.bottomMargin);

		// A failed token fetch is ignored. A successful one is sent to the server through
		// UserLogic, with MainPageHandler receiving the reply.
		FirebaseMessaging.getInstance().getToken()
			.addOnCompleteListener(new OnCompleteListener<String>() {
				@Override
				public void onComplete(@NonNull Task<String> task) {
					if (!task.isSuccessful()) {
						return;
					}

					// Get new FCM registration token
					String token = task.getResult();
					(new UserLogic()).setPushToken(token, new MainPageHandler(MainPageActivity.this));
				}
			});

		// Read once here and used by isLockLogicDisabled and onResponseSuccess; the ANTITHEFT_OFF
		// handler reads the resource again itself.
		lockLogic = getResources().getInteger(R.integer.lock_logic);

		loadBackgroundImage();

		backgroundOverlay = (ImageView)findViewById(R.id.backgroundImageOverlay);

		/* Setup view pager and tab layout */
		viewPager = (CustomViewPager) findViewById(R.id.viewPagerHome);
		// The adapter must exist before setUpTabLayout attaches it to the pager.
		tabAdapter = getPagerAdapter(getFragmentManager(), savedInstanceState);

		// Cleared in onDestroy, unless the activity is only being recreated for a configuration
		// change.
		isInMainPageActivity = true;


		/* Device's bikes properties */
		bikeListLogic = BikeListLogic.get();
		savedBikeMap = BikeListLogic.getSavedBikeMap(getApplicationContext());


		DataLoggerLogic.get().attachMainPageActivity(this);

		setUpTabLayout();


		// Sets the selected bike for diagnostics
		if (UserSingleton.get().getCurrentBike() != null) {
			BikeListLogic.get().setCurrentBikeForDiagnostic(AppHelpers.getBikeBtName(), AppHelpers.getCurrentBikeSerial(),
					AppHelpers.getCurrentUserId(), UserSingleton.get().getCurrentBike().isPlus());
		}

		// Asynchronous: onBikesLoaded runs later, after the server reply.
		loadBikeList();

		locationReceiver = new LocationUpdatesService.LocationBroadcastReceiver();

			// finishInit runs from both callbacks, so it runs exactly once per creation whether or
			// not SKMaps was already initialized.
			SKMaps.getInstance().initializeSKMaps(MainPageActivity.this.getApplication(), new SKMapsInitializationListener() {
				@Override
				public void onLibraryInitialized(boolean b) {
					MainPageActivity.finishInit(MainPageActivity.this, savedInstanceState);
				}

				@Override
				public void onLibraryAlreadyInitialized() {
					MainPageActivity.finishInit(MainPageActivity.this, savedInstanceState);
				}
			});

		// Refreshes the page at index 1 right away and again 1 s later through mainHandler.
		// onPause clears mainHandler, which drops a pending second refresh.
		this.cockpitUpdateInterface = () -> {
			if (viewPager.getCurrentItem() == 1) {
				Fragment actualFragment = tabAdapter.getItem(viewPager.getCurrentItem());
				((HomePagePagerAdapter.FragmentLifecycle)actualFragment).onResumeFragment();
			}
			mainHandler.postDelayed(() -> {
				if (viewPager.getCurrentItem() == 1) {
					Fragment actualFragment = tabAdapter.getItem(viewPager.getCurrentItem());
					((HomePagePagerAdapter.FragmentLifecycle)actualFragment).onResumeFragment();
				}
			}, 1000);
		};

	}

	/**
	 * Only adapter state changes are acted on. TURNING_OFF marks Bluetooth off and runs the
	 * state-1 path (disabled image, enable prompt). TURNING_ON reloads the saved bikes, clears
	 * both flags and runs the state-2 path (connect). Connection-state broadcasts fall through
	 * both tests.
	 */
	private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

			if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && state == BluetoothAdapter.STATE_TURNING_OFF) {
				bluetoothOff = true;
				notifyBluetoothState(MainPageActivity.this, false);
				onCheckBTResponseReceived(1);
			}
			else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && state == BluetoothAdapter.STATE_TURNING_ON) {
				savedBikeMap = BikeListLogic.getSavedBikeMap(getApplicationContext());

				bluetoothOff = false;
				bluetoothDeclined = false;
				notifyBluetoothState(MainPageActivity.this, true);
				onCheckBTResponseReceived(2);
			}
		}
	};

	/**
	 * Bound to the main looper, so its posted work may touch views.
	 */
	Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Receives connection and security events for the bike link; bikeConnectionLogic gets it again
	 * in refreshAfterBikeChange.
	 */
	private BikeConnectionLogic.BikeConnectionHandler bikeConnectionHandler = new BikeConnectionLogic.BikeConnectionHandler(){

		@Override
		public void onBikeConnected(String btNameBike, boolean isPlus) {
			super.onBikeConnected(btNameBike, isPlus);

			//The connection has been established
			UserSingleton.get().getUser().setCurrentBike(btNameBike);

			// Logs the connection and redraws the image. The bike's diagnostic target, info and
			// background are then reset from the new current bike.
			MainPageActivity.notifyConnectedState(MainPageActivity.this, true);
			MainPageActivity.this.setConnectedImage(true);

			bikeConnected = true;

			if (UserSingleton.get().getCurrentBike() != null) {
				BikeListLogic.get().setCurrentBikeForDiagnostic(AppHelpers.getBikeBtName(), AppHelpers.getCurrentBikeSerial(), UserSingleton.get().getUser().getUserId(), isPlus);

				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateCurrentBikeInfo(UserSingleton.get().getCurrentBike());
				}

				loadBackgroundImage();
			}
		}

		// Both loss callbacks show the connection error dialog on whichever activity is in front,
		// not necessarily this one.
		@Override
		public void onConnectionLost() {
			super.onConnectionLost();

			bikeConnected = false;
			if (bikeDataUpdateListener != null)
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.ERROR);

			((BaseActivity) BaseActivity.currentActivity).showConnectionErrorDialog();
		}

		@Override
		public void onConnectionLost(String btName) {
			super.onConnectionLost(btName);

			bikeConnected = false;
			if (bikeDataUpdateListener != null) {
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.ERROR);
			}

			((BaseActivity) BaseActivity.currentActivity).showConnectionErrorDialog();
		}

		// Marks the current bike as alarmed and adds it to the persisted alarm list, so
		// refreshBikeStatus and bindToolbarBackground see it; then tints the screen.
		@Override
		public void onAlarmOn() {
			super.onAlarmOn();

			if (UserSingleton.get().getCurrentBike() != null) {
				UserSingleton.get().getCurrentBike().setIsInAlarm(true);
				DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName());
				tintLayoutForAlarm(true);
			}

			if(bikeDataUpdateListener!=null)
				bikeDataUpdateListener.notifyAlarmEvent();
		}

		@Override
		public void onAntitheftOn() {
			super.onAntitheftOn();

			if (bikeDataUpdateListener != null)
				bikeDataUpdateListener.onUpdateAntitheftStatus(true);

			if (UserSingleton.get().getCurrentBike() != null) {
				UserSingleton.get().getCurrentBike().setIsAntitheftOn(true);
			}
		}

		@Override
		public void onAntitheftOff() {
			super.onAntitheftOff();

			if (bikeDataUpdateListener != null)
				bikeDataUpdateListener.onUpdateAntitheftStatus(false);

			if (UserSingleton.get().getCurrentBike() != null) {
				UserSingleton.get().getCurrentBike().setIsAntitheftOn(false);
			}
		}

		// Only a failed SecurityNotifyBleCommand is acted on; other failed commands are left to
		// the base handler.
		@Override
		public void onBleCommandFailed(BleCommand failedCommand) {
			super.onBleCommandFailed(failedCommand);

			if (failedCommand instanceof SecurityNotifyBleCommand) {
				showAntitheftErrorDialog();

				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.ERROR);
				}

			}
		}

	};

	/*This is used by DataLogger to log BT state after receiving broadcast msg*/
	static void notifyBluetoothState(MainPageActivity parent, boolean isBTon) {
		// Publishes a map with the single key "btOn". update() reads only "connected", so it
		// ignores these maps.
		HashMap<String, Object> logParamsMap = new HashMap<>();
		logParamsMap.put("btOn", isBTon);

		DataLoggerLogic.get().notifyObservers(logParamsMap);
	}

	/* Notifies the DataLogger observers of the bike connection state */
	static void notifyConnectedState(MainPageActivity parent, boolean connected) {
		// A false value here makes update() switch to the disconnected image if this activity was
		// connected.
		HashMap<String, Object> logParamsMap = new HashMap<>();
		logParamsMap.put("connected", connected);

		DataLoggerLogic.get().notifyObservers(logParamsMap);
	}

	/**
	 * Cleared by requestUpdates. connectPending, when true, makes requestUpdates connect to the
	 * current bike once.
	 */
	boolean permissionPending = false;
	boolean connectPending = false;

	/**
	 * Subscribes to fused updates only while the client is connected. An IllegalStateException is
	 * recorded and leaves locationUpdatesRequested false, so a later request can try again.
	 */
	public void requestUpdates() {

		permissionPending = false;

		if(googleApiClient != null && googleApiClient.isConnected()) {
			try {
				LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, LOCATION_REQUEST, this);
				locationUpdatesRequested = true;
			} catch (IllegalStateException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		if (connectPending) {
			connectPending = false;
			connectToCurrentBike();
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Bluetooth state changes are registered once and stay registered until onDestroy, even
		// though onStart runs on every return to the foreground.
		IntentFilter bluetoothFilter = new IntentFilter();
		bluetoothFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		bluetoothFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);

		// Submit filters to the receivers. The receiver stays registered until onDestroy.
		if (!bluetoothReceiverRegistered) {
			registerReceiver(bluetoothStateReceiver, bluetoothFilter);
			bluetoothReceiverRegistered = true;
		}

		Intent intent = new Intent(this, LocationUpdatesService.class);
		// Bound on every start and unbound in onStop, which keeps the two calls balanced.
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

		// The client exists only once finishInit has run. Until then retries are posted every 500
		// ms, limited by connectAttempts.
		if (googleApiClient != null) {
			googleApiClient.connect();
		} else {
			connectAttempts++;
			if(connectAttempts < 3)
				retryHandler.postDelayed(MainPageActivity.this::connectGoogleApi, 500);
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Clears the force-stop flag that a closed connection from bike details sets, so
		// connections may start again.
		bikeConnectionLogic.setmForceStopConnection(false);
		// Otto subscriptions are live only between this call and onPause.
		BusManager.getInstance().register(this);
		RouteRegistrationManager.getInstance().registerListener(this);

		updateToolbarTitle();
		checkPlayServices();
		// Restarts the status timers that onPause cancelled and polls the server at once.
		refreshBikeStatus();
		// A contact's crash stored while the home was in the background is shown on its return.
		showCrashDetectedDialog();

		// Whenever the system bars reappear, they are hidden again 4 s later.
		getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> {
			if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				scheduleHideNavigationBar(4000);
			}
		});

		if (firstBtCheck) {
			firstBtCheck = false;
			// The handler's message.what is the Bluetooth state code handled by
			// onCheckBTResponseReceived.
			BikeListLogic.get().checkIfBTisEnabled(new Handler() {
				@Override
				public void handleMessage(@NotNull Message message) {
					super.handleMessage(message);
					onCheckBTResponseReceived(message.what);
				}
			});
		}

		LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver,
				new IntentFilter(LocationUpdatesService.ACTION_BROADCAST));

		// Replaced on every resume, so RouteSummaryActivity calls back into the instance in front.
		RouteSummaryActivity.dismissInterface = cockpitUpdateInterface;

		// Tells the visible page it is shown again, because returning to the activity does not
		// change the pager's selection.
		Fragment actualFragment = tabAdapter.getItem(viewPager.getCurrentItem());
		if (actualFragment instanceof HomePagePagerAdapter.FragmentLifecycle) {
			((HomePagePagerAdapter.FragmentLifecycle) actualFragment).onResumeFragment();
		}
	}

	/* btState: 0 = no Bluetooth found, 1 = Bluetooth off, 2 = Bluetooth on */
	public void onCheckBTResponseReceived(int btState) {
		// With no hardware configured, none of the Bluetooth flags below are updated.
		if(ApplicationSingleton.getApplication().getSettings().isNoHWConfig())
			return;

		boolean btOn = false;

		// Only code 2 counts as on; codes 0 and 1 both store off in the application and in
		// VolleyRestHelper.
		if (btState == 2) {
			btOn = true;
		}
		ApplicationSingleton.getApplication().setBluetoothOn(btOn);
		VolleyRestHelper.getInstance().setBtOn(btOn);

		// Code 0 shows a one-button error dialog, which also appears on each later call with this
		// code.
		if (btState == 0) {

			if(bikeDataUpdateListener != null)
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.DISABLED);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle(R.string.alert_title_error)
				.setMessage(R.string.bt_no_bluetooth_found)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			alertDialogBuilder.show();
		}
		else if (btState == 1) {
			if(bikeDataUpdateListener!=null)
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.DISABLED);

			// The prompt's result returns with request code 100, and processActivityResult sets
			// bluetoothDeclined when the result is 0 (cancelled).
			if (!bluetoothDeclined){
				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(discoverableIntent, 100);
			}
		}
		else if (btState == 2) {
			if (bikeDataUpdateListener != null) {
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.ENABLED);
			}

			// Bluetooth is on: connect unless already connected or restoring from a configuration
			// change.
			boolean connected = BTConnectionManager.isBikeConnected();
			if (!connected) {

				// If savedInstance restore previous status, we're in SavedInstance, so return
				if (savedState != null && savedState.getBoolean("mIsChangingConfig", false)) return;

				if (BleDebuggerCsv.canIWrite(BleDebuggerCsv.DebugLevel.PRE_CONNECTION))
					BleDebuggerCsv.getInstance().writeToFile(BleDebuggerCsv.DebugLevel.PRE_CONNECTION, "Starting scan operation cycle...");

				connectToCurrentBike();
			}
			else {
				setConnectedImage(true);
			}
		}
	}
	//endregion

	/**
	 * Fetches the user's bike list from the server and updates the current UI state
	 */
	private void loadBikeList(){
		// Needs both the user entity and a stored user id; without either the list is left as it
		// is.
		if (UserSingleton.get().getUser() == null || AppHelpers.getCurrentUserId() == null) {
			return;
		}

		this.bikeListLogic.setCaller(this);

		/*
			Invalidate the volley's cache so that we get the latest bike list
		*/
		String bikeListApi = ApplicationSingleton.getApplication().getPath("bikeUserList");
		String bikeListUrl = ApplicationSingleton.getApplication().getServerPath() + bikeListApi;
		// The cached reply for the bike list URL is invalidated so the fetch below returns current
		// data.
		VolleyRestHelper.getInstance().invalidateCache(this, bikeListUrl);

		// Fetch the whole bike list
		HTTPClientUtil.getInstance().getBikeListRecursive(AppHelpers.getCurrentUserId(), bikes -> {
			// Warn about bikes without a Bluetooth name
			for (BikeEntity bike : bikes) {
				// One dialog appears for each bike that has no Bluetooth name, and then the whole
				// list, those bikes included, goes to onBikesLoaded.
				if((bike.getBtName() == null) || (bike.getBtName().isEmpty()))
				{
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
					alertDialogBuilder.setTitle(R.string.alert_title_error)
						.setMessage(R.string.error_bike_list_bt_name)
						.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
					alertDialogBuilder.show();
				}
			}
			// Setup UI
			onBikesLoaded(bikes);
		});
	}



	@Override
	protected void onStop() {
		super.onStop();

		// Disconnecting here pairs with the connect in onStart; fused updates stop with the
		// client.
		if(googleApiClient != null)
			googleApiClient.disconnect();

		if (locationService != null)
			locationService.removeLocationUpdates();

		// Unbind from the service
		if (serviceBound) {
			// serviceBound is reset at once, because onServiceDisconnected does not fire for a
			// deliberate unbind.
			unbindService(serviceConnection);
			serviceBound = false;
		}
		SKMapManager.instance.stopLocationUpdates();
	}

	@Override
	protected void onPause() {

		// Connections are shut down only when the activity is really finishing, not when it is
		// merely paused.
		if(isFinishing()) {
			shutdownConnectionOperations();
		}

		// Both timers stop while in the background; onResume restarts one through
		// refreshBikeStatus.
		if(locationStatusRetryTimer != null)
			locationStatusRetryTimer.cancel();

		if(locationStatusTimer != null)
			locationStatusTimer.cancel();

		BusManager.getInstance().unregister(this);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
		// Drops every pending mainHandler task, including the delayed cockpit refresh.
		mainHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Only fragments that are attached are saved, each under the key getPagerAdapter looks up
		// on restore.
		for (Fragment fragment: tabAdapter.getData()) {
			if (fragment.isAdded()) {
				if (fragment instanceof HomeCockpitFragment) {
					getFragmentManager().putFragment(outState, HomeCockpitFragment.TAG, fragment);
				} else if (fragment instanceof HomeBikeFragment) {
					getFragmentManager().putFragment(outState, HomeBikeFragment.TAG, fragment);
				} else if (fragment instanceof HomeNavigationFragment) {
					getFragmentManager().putFragment(outState, HomeNavigationFragment.TAG, fragment);
				} else if (fragment instanceof HomeSocialFragment) {
					getFragmentManager().putFragment(outState, SocialPostFragment.TAG, fragment);
				}
			}
		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The flag must stay true across a rotation, because the new instance sets it again.
		if (!isChangingConfigurations()) {
			isInMainPageActivity = false;
		}
		super.onDestroy();
		if (bluetoothReceiverRegistered) {
			unregisterReceiver(bluetoothStateReceiver);
			bluetoothReceiverRegistered = false;
		}

		RouteRegistrationManager.getInstance().unregisterListener(this);

		if (locationService != null)
			locationService.forceStopLocationUpdates();
	}

	/**
	 * Request codes match the launches in this class: 3 for the add-bike wizard, 111 for bike
	 * details, 100 for the Bluetooth enable prompt.
	 */
	public void processActivityResult(int requestCode, int resultCode) {

		if (requestCode == 3){
			if(resultCode == Activity.RESULT_OK){
				// A successful wizard adds one to the owned count before the refresh reads it.
				UserSingleton.get().getUser().setOwnedBikeNumber(UserSingleton.get().getUser().getOwnedBikeNumber() + 1);
				refreshAfterBikeChange();
			}
		}
		else if(requestCode == 111){
			// Bike details returning 111 forces the connection closed and reported to the server
			// before the refresh.
			if(resultCode == 111){
                BikeConnectionLogic.getInstance().setmForceStopConnection(true);
                BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);
				refreshAfterBikeChange();
			}
		}else if (requestCode == 100) {
			bluetoothDeclined = resultCode == 0;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		processActivityResult(requestCode, resultCode);

		// Every tab fragment gets the result, whichever page started the request.
		for (int i = 0; i<tabAdapter.getNumberOfItems(); i++) {
			Fragment fragment = tabAdapter.getItem(i);
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}
	//endregion

	//region HomeBikeFragment listeners
	@Override
	public void onOpenBikeInfoActivity() {
		Intent intent = new Intent(this, BikeDetailsActivity.class);

		BikeEntity bike = UserSingleton.get().getCurrentBike();
		// Bike details needs a current bike with an id; otherwise a server error toast is shown
		// instead.
		if (bike != null && bike.getId() != null) {
			intent.putExtra("bikeEntity", bike);
			startActivityForResult(intent, 111);
		}
		else {
			Toast.makeText(this, getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onOpenWarrantyInfoActivity() {
		Intent intent = new Intent(this, WarrantyActivity.class);
		startActivity(intent);
	}

	@Override
	public void onOpenAddBikeWizard() {
		// Disconnect anyway from current bike connection first
		shutdownConnectionOperations();

		Intent wizardIntent = new Intent(this, AddBikeWizardActivity.class);
		wizardIntent.putExtra(AddBikeWizardActivity.EXTRA_CALLING_ACTIVITY, MainPageActivity.class.getSimpleName());
		startActivityForResult(wizardIntent,3);
	}

	@Override
	public void onOpenDiagnosticActivity() {
		Intent intent = new Intent(this, NewDiagnosticActivity.class);
		startActivity(intent);
	}

	@Override
	public void onOpenSecurityActivity() {
		// Four permissions must all be granted, or nothing opens. SKMaps is initialized first when
		// needed, and SecurityActivity starts from whichever callback fires.
		Dexter.withActivity(this)
			.withPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION)
			.withListener(new MultiplePermissionsListener() {
				@Override
				public void onPermissionRationaleShouldBeShown(List<PermissionRequest> list, PermissionToken token) {
					token.continuePermissionRequest();
				}
				@Override
				public void onPermissionsChecked(MultiplePermissionsReport report) {
					if (report.areAllPermissionsGranted()) {
						if(!SKMaps.getInstance().isSKMapsInitialized()) {
							SKMaps.getInstance().initializeSKMaps(MainPageActivity.this.getApplication(), new SKMapsInitializationListener() {
								@Override
								public void onLibraryInitialized(boolean b) {
									Intent intent = new Intent(MainPageActivity.this, SecurityActivity.class);
									MainPageActivity.this.startActivity(intent);
								}

								@Override
								public void onLibraryAlreadyInitialized() {
									Intent intent = new Intent(MainPageActivity.this, SecurityActivity.class);
									MainPageActivity.this.startActivity(intent);
								}
							});
						}
						else{
							Intent intent = new Intent(MainPageActivity.this, SecurityActivity.class);
							MainPageActivity.this.startActivity(intent);
						}

					}
				}
			}).onSameThread().check();
	}

	@Override
	protected void setToolbarPadding() {
		mToolbar.setPadding(0, 0, 0, 0);
	}

	@Override
	protected void setConnectedImage(boolean conn) {
		if (bikeDataUpdateListener != null) {
			if (conn)
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.CONNECTED);
			else
				bikeDataUpdateListener.onUpdateBluetoothStateImage(HomeBikeFragment.BluetoothState.DISCONNECTED);
		}
	}

	@Override
	public void setLockStatus(boolean status) {
		// Each BLE write runs on a new thread, off the calling thread. Nothing is written when the
		// service has no listener.
		final BleServiceListener listener = bikeConnectionLogic.getBleService().getServiceListener();

		if (listener != null) {
			new Thread(() -> listener.writeLockStatus(status)).start();
		}
	}

	@Override
	public void setStatusAntitheft(final String status) {

		final BleServiceListener listener = bikeConnectionLogic.getBleService().getServiceListener();

		if (listener != null) {
			new Thread(() -> listener.writeSetStatusAntitheft(status)).start();
		}
	}
	
	/* Combines antitheft (bit 1) and alarm (bit 2) into one value */
	int antitheftAlarmState(boolean antitheftActive, boolean alarmRinging) {
		// Packs the two flags so local and server state compare in one test: antitheft only gives
		// 1, alarm only 2, both 3, neither 0.
		int mask = antitheftActive ? 1 : 0;
		mask += alarmRinging ? 2 : 0;
		return mask;
	}

	@SuppressWarnings("DefaultLocale")
	@Override
	public void update(Observable o, Object arg) {

		// Only maps from DataLoggerLogic are expected. A map without "connected", such as a "btOn"
		// map, leaves currentStateUpdate null and changes nothing.
		HashMap<String, Object> logParamsMapUpdate = (HashMap<String, Object>)arg;
		Boolean currentStateUpdate = null;

		if (logParamsMapUpdate != null) {
			currentStateUpdate = (Boolean)logParamsMapUpdate.get("connected");
			if (bikeConnected && currentStateUpdate != null && !currentStateUpdate.booleanValue()) {
				setConnectedImage(false);
			}
		}

	}

	@Subscribe
	public void onAntitheftStatusErrorChanged(AntitheftStatusChangeErrorEvent arg1) {
		DataLoggerLogic.getBleCommandChain();
		// Puts back the icon for the status the failed command was leaving: a failed switch-off
		// shows antitheft on again, and a failed switch-on shows it off. Unknown status strings
		// are ignored.
		switch (arg1.antitheftStatus) {
			case "ANTITHEFT_OFF":
				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateAntitheftStatus(true);
				}
				break;
			case "ANTITHEFT_ON":
				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateAntitheftStatus(false);
				}
				break;
		}
	}

	@Subscribe
	public void onAntitheftStatusChanged(AntitheftStatusChangeEvent arg) {
		// OFF with antitheft enabled returns to the regular timer, removes the bike from the alarm
		// list and clears its flag. Otherwise, with lock_logic 1, only the icon is updated. ON
		// marks the bike, updates the icon and checks the battery 3.5 s later.
		switch(arg.antitheftStatus){
			case "ANTITHEFT_OFF":
				if (UserSingleton.get().getCurrentBike() != null) {
					if (AppHelpers.isAntitheftEnabled()) {
						updateAlarmTimers(false);

						DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(UserSingleton.get().getCurrentBike().getBtName());

						UserSingleton.get().getCurrentBike().setIsAntitheftOn(false);

						if (bikeDataUpdateListener != null) {
							bikeDataUpdateListener.onUpdateAntitheftStatus(false);
						}
					}
					else if (1 == getResources().getInteger(R.integer.lock_logic)) {
						if (bikeDataUpdateListener != null) {
							bikeDataUpdateListener.onUpdateAntitheftStatus(false);
						}
					}
				}
				break;

			case "ANTITHEFT_ON":
				if (UserSingleton.get().getCurrentBike() != null) {
					UserSingleton.get().getCurrentBike().isAntitheftOn();
						UserSingleton.get().getCurrentBike().setIsAntitheftOn(true);
						// Set Icon on
						if (bikeDataUpdateListener != null) {
							bikeDataUpdateListener.onUpdateAntitheftStatus(true);
						}

						//Checks that the bike has enough Battery for AntiTheft
					new Handler().postDelayed(new Runnable() {
						public void run() {
							// The check runs later, so it first makes sure some activity is still
							// in front to host the dialog.
							if (BaseActivity.currentActivity != null && !BaseActivity.currentActivity.isFinishing()) {
								// The low-battery warning appears only when a board status has
								// been logged and its SPS field equals 1.
								if(DataLoggerLogic.get().getLatestBoardStatusRegisterEntity() != null && DataLoggerLogic.get().getLatestBoardStatusRegisterEntity().getSPS() == 1) {
									ErrorDialog.newInstance(
											R.string.alert_battery_out_of_charge_antitheft,
											BaseActivity.currentActivity.getString(R.string.alert_title_warning),
											dialog -> {}
									).show(((BaseActivity) BaseActivity.currentActivity).getSupportFragmentManager(), ErrorDialog.TAG);
								}
							}
						}
					}, 3500);
				}
				break;
		}


		// Sends the new antitheft status to the server
		if (UserSingleton.get().getCurrentBike() != null) {
			// Only events that carry a sequence number are sent to the server; events built
			// locally from server replies pass null and are not sent back.
			if (arg.sequenceNumber != null) {
				SecurityLogic.getInstance().updateAntitheftStatus(AppHelpers.isAntitheftEnabled(), false, latitude, longitude, lastLocationTime, AppHelpers.getBikeBtName(), arg.sequenceNumber, null, this);
			}
		}
	}

	public void updateAlarmStatus(String commandTime, Integer alarmTime) {
		if (UserSingleton.get().getCurrentBike() != null) {
			// Trace in epoch seconds: a fix at 1000 with now at 1150 is 150 old, within 180, so
			// the position is sent; at now 1200 it is 200 old and the update goes out without
			// coordinates.
			Long alarmStandTime = System.currentTimeMillis() / 1000L;
			//Check expiration time
			if((lastLocationTime != null) && (alarmStandTime - lastLocationTime) <= OLD_POSITION_THRESHOLD) {
				SecurityLogic.getInstance().updateAntitheftStatus(AppHelpers.isAntitheftEnabled(), true, latitude, longitude, lastLocationTime, AppHelpers.getBikeBtName(), commandTime, alarmTime, this);
			} else {
				SecurityLogic.getInstance().updateAntitheftStatus(AppHelpers.isAntitheftEnabled(), true, null, null, null, AppHelpers.getBikeBtName(), commandTime, alarmTime, this);
			}
		}
	}

	@Override
	public void onRegistrationStarted() {
		// Locks the drawer and hides the first tab while a route is recorded;
		// onRegistrationStopped undoes this.
		lockNavigation();
	}

	@Override
	public void onResponseSuccess(String tag, String responseBody) {
		Gson gson = new Gson();

		// Handles the status poll from refreshBikeStatus. For the current bike, server state
		// replaces local state only when the packed antitheft and alarm values differ. The alarm
		// list is updated for every bike listed.
		if (tag.equals("securityGetLocationAndStatus")) {
			SecurityBikeInfo[] securityList = gson.fromJson(responseBody, SecurityBikeInfo[].class);
			String status;

			// A live Bluetooth connection ends the whole method at the current bike, so later
			// bikes, the alarm list and the tracker dispatch are skipped on that reply.
			for (SecurityBikeInfo bikeInfo : securityList) {
				if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getBikeBtName().equals(bikeInfo.getBtName())) {
					//Check Connect bluetooth and BikeEntity instance
					if(BTConnectionManager.isBikeConnected()) return;

					// Update the status in cockpit and in the settings
					if (1 != lockLogic) {
						if (antitheftAlarmState(AppHelpers.isAntitheftEnabled(), UserSingleton.get().getCurrentBike().isInAlarm()) != antitheftAlarmState(bikeInfo.isAntitheftOn(), bikeInfo.isAlarmOn())) {
							if (bikeInfo.isAntitheftOn()) {
								status = "ANTITHEFT_ON";
							} else {
								status = "ANTITHEFT_OFF";
							}
							AntitheftStatusChangeEvent event = new AntitheftStatusChangeEvent(status, null, false);
							onAntitheftStatusChanged(event);
						}
					} else {
						// With lock_logic 1, the lock flag is copied from the server only when it
						// differs, followed by the same antitheft comparison as the other branch.
						if (UserSingleton.get().getCurrentBike().isLocked() != (bikeInfo.getLockStatus() == SecurityLogic.LockState.LOCKED)) {
							UserSingleton.get().getCurrentBike().setIsLocked(bikeInfo.getLockStatus() == SecurityLogic.LockState.LOCKED);
							bikeDataUpdateListener.onUpdateLockStatus(bikeInfo.getLockStatus() == SecurityLogic.LockState.LOCKED);
						}

						if (antitheftAlarmState(AppHelpers.isAntitheftEnabled(), UserSingleton.get().getCurrentBike().isInAlarm()) != antitheftAlarmState(bikeInfo.isAntitheftOn(), bikeInfo.isAlarmOn())) {
							if (bikeInfo.isAntitheftOn()) {
								status = "ANTITHEFT_ON";
							} else {
								status = "ANTITHEFT_OFF";
							}
							AntitheftStatusChangeEvent event = new AntitheftStatusChangeEvent(status, null, false);
							onAntitheftStatusChanged(event);
						}
					}
				}

				// Update the list of the bikes in alarm
				if (bikeInfo.isAlarmOn()) {
					DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(bikeInfo.getBtName());
				} else {
					DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(bikeInfo.getBtName());
				}
			}

			// The tracker event is chosen from the whole alarm list, which may include bikes other
			// than the current one.
			if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
				onDispatchTrackerEvent(TrackerState.ALARM);
			} else {
				onDispatchTrackerEvent(TrackerState.NOT_IN_ALARM);
			}

		}
	}

	@Override public void onResponseError(String tag, int errorCode) {}
	@Override public void onResponseParsed(String tag, Object response) {}
	//endregion

	//region EventBus
	@Subscribe
	public void onChangeBikeInfo(OnChangeBikeInfo obj) {
		loadBackgroundImage();
	}

	@Subscribe
	public void onSelectSection(SelectSectionUserChoose arg) {
		// tabSection is used directly as the tab index.
		tabLayout.getTabAt(arg.tabSection).select();
	}

	@Subscribe
	public void onGoToHomeBikeEvent(GoToHomeBikeEvent event) {
		// These four handlers use fixed indices 0 to 3, which match the pager order when both
		// optional tabs are present.
		tabLayout.getTabAt(0).select();
	}

	@Subscribe
	public void onGoToHomeCockpitEvent(GoToHomeCockpitEvent event) {
		tabLayout.getTabAt(1).select();
	}

	@Subscribe
	public void onGoToHomeNavigationEvent(GoToHomeNavigationEvent event) {
		tabLayout.getTabAt(2).select();
	}

	/**
	 * Otto dispatches by parameter type, so sharing the name onGoToHomeBikeEvent with the bike
	 * handler is harmless.
	 */
	@Subscribe
	public void onGoToHomeBikeEvent(GoToHomeSocialEvent event) {
		tabLayout.getTabAt(3).select();
	}

	@Subscribe
	public void onClickBackButtonEvent(OnClickBackButtonEvent event) {
		// Calls the base back handling directly, skipping this class's onBackPressed check for
		// page 1.
		super.onBackPressed();
	}

	@Subscribe
	public void onConnectionStateChanged(ConnectionStateEvent event) {
		// On DISCONNECTED the server is polled 7 s later through refreshGetLocationAndStatus;
		// unknown states are ignored.
		switch (event.connectionState) {
			case "CONNECTED":
				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateConnectionState(HomeBikeFragment.BluetoothState.CONNECTED);
				}
				break;
			case "CONNECTING":
				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateConnectionState(HomeBikeFragment.BluetoothState.CONNECTION_IN_PROGRESS);
				}
				break;
			case "DISCONNECTED":
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(() -> {
					if (UserSingleton.get().getUser() != null) {
						SecurityLogic.getInstance().getLocationAndStatus(AppHelpers.getCurrentUserId(), refreshGetLocationAndStatus);
					}
				}, 7000);

				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateConnectionState(HomeBikeFragment.BluetoothState.DISCONNECTED);
				}
				break;
		}
	}

	/**
	 * Unlike onResponseSuccess, this reply always applies the server's antitheft state to the
	 * current bike, even while connected and without comparing first. The lock state is copied
	 * when lock_logic is 1.
	 */
	public VolleyResponseListener refreshGetLocationAndStatus = new VolleyResponseListener() {

		@Override
		public void onResponseSuccess(String tag, String responseBody) {
			SecurityBikeInfo[] securityList = AppHelpers.fromJsonString(responseBody, SecurityBikeInfo[].class);
			for (SecurityBikeInfo bikeInfo : securityList) {
				if (UserSingleton.get().getCurrentBike() != null && AppHelpers.getBikeBtName().equals(bikeInfo.getBtName())) {

					if (!isLockLogicDisabled(MainPageActivity.this)) {
						UserSingleton.get().getCurrentBike().setIsLocked(bikeInfo.getLockStatus() == SecurityLogic.LockState.LOCKED);
						bikeDataUpdateListener.onUpdateLockStatus(bikeInfo.getLockStatus() == SecurityLogic.LockState.LOCKED);
					}
					onAntitheftStatusChanged(new AntitheftStatusChangeEvent(bikeInfo.isAntitheftOn() ? "ANTITHEFT_ON" : "ANTITHEFT_OFF", null, false));
				}

				if (bikeInfo.isAlarmOn()) {
					DiagnosticDataPreferences.get().addBikeToListOfBikesInAlarm(bikeInfo.getBtName());
				} else {
					DiagnosticDataPreferences.get().removeBikeFromListOfBikesInAlarm(bikeInfo.getBtName());
				}
			}

			if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
				onDispatchTrackerEvent(TrackerState.ALARM);
			} else {
				onDispatchTrackerEvent(TrackerState.NOT_IN_ALARM);
			}
		}

		@Override public void onResponseParsed(String tag, Object response) {}
		@Override public void onResponseError(String tag, int errorCode) {}
	};

	@Override
	public void onDispatchTrackerEvent(TrackerState trackerState) {
		// Chosen by ordinal position, so reordering TrackerState changes behaviour. Only ordinal 2
		// starts the alarm sound and the retry timer; ordinals 1 and 3 stop the sound.
		switch (trackerState.ordinal()) {
			case 0:
				updateAlarmTimers(false);
				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateAntitheftStatus(true);
				}
				break;
			case 1:
				mediaPlayerHelpers.handleAlarmSound(0);
				updateAlarmTimers(false);
				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.onUpdateAntitheftStatus(false);
				}
				break;
			case 2:
				mediaPlayerHelpers.handleAlarmSound(1);
				updateAlarmTimers(true);

				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.notifyAlarmEvent();
				}
				break;
			case 3:
				mediaPlayerHelpers.handleAlarmSound(0);
				updateAlarmTimers(false);
				if (bikeDataUpdateListener != null) {
					bikeDataUpdateListener.notifyNotInAlarmEvent();
				}
				break;
		}
	}

	@Subscribe
	public void updateCompletedRoute(RoutesChangedEvent event) {
		updateMenuUI();
	}

	@Subscribe
	public void onUpdateMenuUIEvent(HTTPClientUtil.OnUpdateMenuUIEvent event) {
		updateMenuUI();
	}
	//endregion

	//region GoogleApiClient.ConnectionCallbacks
	@Override
	public void onConnected(Bundle connectionHint) {
		// The last known position seeds the cache before any fresh update arrives.
		Location location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);

		/* Store the last known position of the user */
		if(location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			lastLocationTime = location.getTime() / 1000L;
		}

		if (googleApiClient.isConnected()) {
			checkLocationSettings();
		}
	}

	@Override
	public void onConnectionSuspended(int arg0) { }
	//endregion

	@Override
	public void onResult(@NonNull LocationSettingsResult result) {
		// Both SUCCESS and RESOLUTION_REQUIRED lead to the permission request; no resolution
		// dialog is started.
		switch (result.getStatus().getStatusCode()) {
			case LocationSettingsStatusCodes.SUCCESS:
				requestLocationPermission();
				break;
			case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
				requestLocationPermission();
				break;
			case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
				// Location settings are not satisfied. However, we have no way to fix the
				// settings so we won't show the dialog.
				break;
		}
	}

	@Override
	public void onConnectionFailed(@androidx.annotation.NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onLocationChanged(Location location) {

		// Accepts only fixes with an accuracy above 0 and up to 30 metres: 12 m is kept, while 0
		// or 45 m leave the cache and the ride counters unchanged.
		if (location.getAccuracy() > 0f && location.getAccuracy() <= 30f) {
			this.latitude = location.getLatitude();
			this.longitude = location.getLongitude();
			this.lastLocationTime = location.getTime() / 1000L;

			RideTimeManager.get().reportNewSpeed(true, location.getSpeed());
			CaloriesManager.get().reportNewLocation(true, location);
		}
	}

	@Override
	public void onSettingsClicked() {
		startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
	}


	@Subscribe
	public void onCloseNavigationDrawerEvent(OnCloseNavigationDrawerEvent event) {
		closeDrawer();
	}

	@Override
	public void onBackPressed() {
		// On page 1, back posts a leaving event instead of closing, so that page can decide what
		// to do.
		if (viewPager.getCurrentItem() == 1) {
			BusManager.getInstance().post(new OnUserIsLeavingNavigationEvent(OnUserIsLeavingNavigationEvent.FromSection.BACK_BUTTON));
		}
		else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onToolbarNavigationClicked() {
		super.onToolbarNavigationClicked();

		// The same leaving event is posted when the drawer icon is tapped on page 1.
		if (viewPager.getCurrentItem() == 1) {
			BusManager.getInstance().post(new OnUserIsLeavingNavigationEvent(OnUserIsLeavingNavigationEvent.FromSection.NAV_DRAWER));
		}
	}

	@Override
	public void onFinishButtonClicked(HomeBikeFragmentBottomDialog dialog, HomeBikeFragmentBottomDialog.DismissAction action) {
		dialog.dismiss();
	}

	@Override public void onIgnore() { }
	@Override public void onUpdateAntitheftResponseSuccess(String tag) {}
	@Override public void onUpdateAntitheftResponseError(String errorContent, int errorCode) {}
	@Override public void onRegistrationPaused() { }
	@Override public void onRegistrationDataChanged(RouteRegistrationManager.RouteRegistrationData data) { }

	@Override public void onRegistrationStopped() {
		unlockNavigation();
	}

	/**
	 * APP_REVIEW_COUNTER holds a launch count until a review flow completes and a dd/MM/yyyy date
	 * afterwards. Trace: counts 0 to 4 over four calls, the fifth call launches the review, and a
	 * completed flow stores today's date.
	 */
	public void checkAndAskForReview() {
		String lastReviewVersion = SharedPreferenceManager.get().getString("APP_REVIEW_VERSION", null);
		// Changing this string resets the counter, which restarts the count for the new value.
		String currentVersion = "1.5.1";
		String lastReviewCounter = null;

		if (lastReviewVersion == null || !lastReviewVersion.equals(currentVersion)) {
			//initialise the counter and save initial Version
			SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", "0");
			SharedPreferenceManager.get().save("APP_REVIEW_VERSION", currentVersion);
		}

		lastReviewCounter = SharedPreferenceManager.get().getString("APP_REVIEW_COUNTER", String.valueOf(0));

		// A stored date contains slashes, so it is not numeric and goes to the date branch.
		if (StringUtils.isNumeric(lastReviewCounter)) {

			int appOpenCount = Integer.parseInt(lastReviewCounter);

			if (appOpenCount < 4) {
				appOpenCount++;
				SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", String.valueOf(appOpenCount));
			}
			else {
				final ReviewManager reviewManager = ReviewManagerFactory.create(this);
				Task<ReviewInfo> request = reviewManager.requestReviewFlow();

				request.addOnCompleteListener(task -> {
					if (task.isSuccessful()) {
						// We got the ReviewInfo object
						ReviewInfo reviewInfo = task.getResult();
						Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
						flow.addOnCompleteListener(f -> {
							long todayInMillis = System.currentTimeMillis();
							String todayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(todayInMillis));
							SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", todayDate);
						});
					} else {
						// There was some problem, continue regardless of the result.
						Exception e = task.getException();
						if (e != null) {
							FirebaseCrashlytics.getInstance().recordException(e);
						}
					}
				});
			}
		}
		else {
			// it's a date
			long todayInMillis = System.currentTimeMillis();
			long diffInMillis = 0;
			try {
				Date lastReviewDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).parse(lastReviewCounter);

				long lastReviewDateMillis = lastReviewDate != null ? lastReviewDate.getTime() : todayInMillis;
				diffInMillis = todayInMillis - lastReviewDateMillis;

				// 30 days is 2,592,000,000 ms; the long factor keeps the product from overflowing
				// int.
				if( diffInMillis > (1000 * 60 * 60 * 24 * 30L)) {
					final ReviewManager reviewManager = ReviewManagerFactory.create(this);
					Task<ReviewInfo> request = reviewManager.requestReviewFlow();
					request.addOnCompleteListener(task -> {
						if (task.isSuccessful()) {
							// We got the ReviewInfo object
							ReviewInfo reviewInfo = task.getResult();
							Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
							flow.addOnCompleteListener(f -> {
								// The flow has finished. The API does not indicate whether the user
								// reviewed or not, or even whether the review dialog was shown. Thus, no
								// matter the result, we continue our app flow.
								String todayDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(todayInMillis));
								SharedPreferenceManager.get().save("APP_REVIEW_COUNTER", todayDate);
							});
						} else {
							// There was some problem, continue regardless of the result.
							Exception e = task.getException();
							if (e != null) {
								FirebaseCrashlytics.getInstance().recordException(e);
							}
						}
					});
				}

			} catch (ParseException | NullPointerException e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	private void connectGoogleApi() {
		if(googleApiClient != null) {
			googleApiClient.connect();
		} else {
			connectAttempts++;
			if(connectAttempts < 3)
				retryHandler.postDelayed(MainPageActivity.this::connectGoogleApi, 500);
		}
	}

	/**
	 * Runs once SKMaps is ready. It builds the settings request before the API client exists and
	 * starts the token deletion service only when Play services are available. It clears the
	 * request cache while no version is stored, then starts the permission check and connection
	 * when no bike is connected.
	 */
	static void finishInit(MainPageActivity parent, Bundle savedInstanceState) {
		parent.buildLocationSettingsRequest();

		if(parent.checkPlayServices()) {
			parent.startService(new Intent(parent, DeleteTokenService.class));
		}

		SharedPreferences pref = parent.getPreferences(Context.MODE_PRIVATE);

		String lastVersion = pref.getString("LAST_VERSION_NUMBER_BEFORE_UPDATE", "");

		// The version is saved after the cache clear, so the clear repeats on later starts only if
		// saving fails.
		if (lastVersion.equals("")) {
			// Clear the request cache once and store the current version
			try {
				VolleyRestHelper.getInstance().getRequestQueue(ApplicationSingleton.getApplication().getContext()).getCache().clear();

				PackageInfo pInfo = parent.getPackageManager().getPackageInfo(parent.getPackageName(), 0);
				String version = pInfo.versionName;
				pref.edit().putString("LAST_VERSION_NUMBER_BEFORE_UPDATE", version).apply();

			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}

		// Built only once; onStart and connectGoogleApi connect it from then on.
		if (parent.googleApiClient == null) {
			parent.googleApiClient = new GoogleApiClient.Builder(parent)
					.addApi(LocationServices.API)
					.addConnectionCallbacks(parent)
					.addOnConnectionFailedListener(parent)
					.build();
		}

		// Saved only here, so code that runs before SKMaps is ready sees a null savedState.
		parent.savedState = savedInstanceState;

		if(parent.getIntent().hasExtra(EXTRA_FROM_REGISTER)) {
			parent.getIntent().removeExtra(EXTRA_FROM_REGISTER);
		}

		if(!BTConnectionManager.isBikeConnected()) {
			//Check Android permissions
			parent.checkPermissionAndConnect();
		}

		parent.showCrashDetectedDialog();
		parent.checkAndAskForReview();
	}

    public void bindToolbarBackground(Fragment fragment) {
		// While any bike is in alarm the alarm tint stays, and the fade to the normal gradient is
		// skipped.
		if (DiagnosticDataPreferences.get().isABikeInAlarm()) {
			return;
		}

        Toolbar toolbar = getToolbar();
        TabLayout tabs = getTabLayout();

        if(toolbar != null && tabs != null) {
        	UserInterfaceHelper.changeBackgroundDrawableFadeIn(toolbar, R.drawable.deep_gradient_horizontal);
			UserInterfaceHelper.changeBackgroundDrawableFadeIn(tabs, R.drawable.deep_gradient_horizontal);
        }
    }

	public void setUpTabLayout() {
		//Set the adapter
		viewPager.setAdapter(tabAdapter);
		// The offscreen limit equals the page count, so every tab stays alive when it scrolls out
		// of view.
		viewPager.setOffscreenPageLimit(viewPager.getAdapter().getCount());
		//Obtain the TabLayout and set it
		tabLayout = findViewById(R.id.tabs);

		// In landscape the tab bar and system bars are hidden; in portrait both are shown.
		if(getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
			tabLayout.setVisibility(View.GONE);
			OSUtils.hideSystemNavigationBar(this);
		}
		else {
			tabLayout.setVisibility(View.VISIBLE);
			OSUtils.showSystemUI(this);
		}

		if(tabLayout != null){
			// The adapter fills the tab views only after the layout is linked to the pager; the
			// initial title is the first page's title.
			tabLayout.setupWithViewPager(viewPager);
			tabAdapter.updateTabs(tabLayout);
			getSupportActionBar().setTitle(tabAdapter.getCurrentPageTitle(0));
		}

		viewPager.setOnPageChangeListener(tabAdapter);

		// A recording already running when the tabs are built starts with navigation locked.
		if (RouteRegistrationManager.getInstance().isRecording()) {
			lockNavigation();
		}
		else {
			unlockNavigation();
		}

		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				updateToolbarTitle();
				OSUtils.hideKeyboard(MainPageActivity.this);

			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
				// Leaving the tab at position 1 posts a page-deselected event, requests location
				// permission and lets the screen turn off again.
				if (tab.getPosition() == 1) {
					BusManager.getInstance().post(new OnNavigationPageSelectedEvent(false));
					requestLocationPermission();
					MainPageActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus hides the navigation bar again, for example after a dialog closes.
		if(hasFocus) {
			OSUtils.hideSystemNavigationBar(MainPageActivity.this);
		}
	}

	public class OnHomePageUnselectedEvent { }

}
