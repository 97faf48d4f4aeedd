/*
 * Declares only public static final String constants and has no behaviour; the Javadoc headings
 * group them by screen or feature, and because each value is a plain literal, any two constants
 * used in the same store must keep distinct values.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.changeconfig;

public class ChangeConfigConstants {
	
	public static final String IS_BOUND_SERVICE = "IS_BOUND_SERVICE";
	/**
	 * Bluetooth State
	 */
	public static final String BLUETOOTH_STATE = "mBluetoothStateHomeBikeBottomLand";
	
	/**
	 * Anti-Theft
	 */
	public static final String M_IS_ANTITHEFT_ENABLED = "mIsAntitheftEnabled";
	
	public static final String M_CONDITION_ICON_ID = "mConditionIconId";
	/**
	 * Unlike its m-prefixed neighbours this value is upper case; the literal, not the field name,
	 * is the string that is used.
	 */
	public static final String M_AUTONOMY = "M_AUTONOMY";
	public static final String M_TEMPERATURE = "mTemperature";
	public static final String M_FULL_SCREEN_ENABLED = "mFullScreenEnabled";
	public static final String M_CURRENT_LOCATION = "mCurrentLocation";
	public static final String M_ELAPSED_REALTIME = "mElapsedRealtime";
	public static final String M_NAVIGATION_RUNNING = "mNavigationRunning";
	public static final String START_LOCATION_COORDINATES = "START_LOCATION_COORDINATES";
	
	/**
	 * SplashScreen
	 */
	public static final String SPLASH_SCREEN_TIMEOUT_STARTED = "SPLASH_SCREEN_TIMEOUT_STARTED";
	public static final String SPLASH_SCREEN_SAVE_INSTANCE_CALLED = "SPLASH_SCREEN_SAVE_INSTANCE_CALLED";
	
	public static final String M_IS_COCKPIT_SHOWED = "mIsCockpitShowed";
	public static final String M_IS_CHANGING_CONFIG = "mIsChangingConfig";
	
}
