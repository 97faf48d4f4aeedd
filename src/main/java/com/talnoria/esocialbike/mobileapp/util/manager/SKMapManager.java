package com.talnoria.esocialbike.mobileapp.util.manager;

import android.app.Application;

import com.talnoria.esocialbike.mobileapp.model.businesslogic.navigation.NavigationRecordLogic;
import com.talnoria.esocialbike.mobileapp.util.NavigationUtil;
import com.skobbler.ngx.SKMaps;
import com.skobbler.ngx.SKMapsInitializationListener;
import com.skobbler.ngx.map.SKMapSurfaceView;
import com.skobbler.ngx.positioner.SKCurrentPositionListener;
import com.skobbler.ngx.positioner.SKCurrentPositionProvider;
import com.skobbler.ngx.positioner.SKPosition;
import com.skobbler.ngx.positioner.SKPositionerManager;
import com.skobbler.ngx.versioning.SKVersioningManager;
import com.skobbler.ngx.versioning.listeners.SKMapVersioningListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles SKMaps initialization, map versioning and location updates.
 */
public class SKMapManager implements SKMapsInitializationListener, SKCurrentPositionListener, SKMapVersioningListener {
	
	/**
	 * Listener set on the current position provider.
	 */
	private SKCurrentPositionListener			positionListener;
	
	public static SKMapManager					instance;
	
	/** Application context. */
	private Application							context;
	
	/**
	 * Whether the map is in day mode.
	 */
	private boolean										day					= true;
	
	/** Position listeners. */
	private List<SKCurrentPositionListener>	positionListeners;
	
	/** Current user position. */
	private SKPosition									currentPosition;
	
	/** Current position provider. */
	private SKCurrentPositionProvider					currentPositionProvider;
	
	private boolean										locationUpdatesActive	= false;
	
	/**
	 * SKMapManager initialization.
	 * 
	 * @param context
	 *        Application context
	 */
	private SKMapManager(Application context) {
		// Runs before any other setup in this constructor, so it is in place before the first map
		// surface is created through this manager.
		SKMapSurfaceView.setPreserveGLContext(false);
		this.context = context;
		positionListeners = new ArrayList<SKCurrentPositionListener>();
		// The manager itself receives provider updates and passes them on to positionListeners.
		positionListener = this;
	}
	
	/**
	 * The context is used only when the instance is first created; later calls ignore the
	 * argument.
	 */
	public static SKMapManager getInstance(Application context) {
		if (instance == null) {
			instance = new SKMapManager(context);
		}
		return instance;
	}
	
	/**
	 * Reset the instance.
	 */
	public static void resetInstance() {
		// Does not stop location updates, so call stopLocationUpdates first if they are active.
		instance = null;
	}
	
	/**
	 * Add a listener to be notified on location update change.
	 * 
	 * @param listener
	 *        listener to be notified
	 */
	public void addCurrentPositionListener(SKCurrentPositionListener listener) {
		// A listener that is already registered is ignored, so it gets each position only once.
		if (positionListeners.contains(listener)) {
			return;
		}
		positionListeners.add(listener);
	}
	
	/**
	 * Gets the application context.
	 * 
	 * @return the application context
	 */
	public Application getContext() {
		return context;
	}
	
	/**
	 * Gets the current position.
	 * 
	 * @return the current position
	 */
	public SKPosition getCurrentPosition() {
		return currentPosition;
	}
	
	/**
	 * Gets the current position provider.
	 * 
	 * @return the current position provider
	 */
	public SKCurrentPositionProvider getCurrentPositionProvider() {
		return currentPositionProvider;
	}
	
	/**
	 * Gets the registered listeners inside map for position change.
	 * 
	 * @return the SK parent position listener list
	 */
	public List<SKCurrentPositionListener> getSkParentPositionListener() {
		// Returns the live list, so changes made by callers affect which listeners are notified.
		return positionListeners;
	}
	
	/**
	 * Initialize the SKMapManager.
	 */
	public void initialize() {
		if (!isInitialized()) {
		}
	}
	
	/**
	 * Checks if SKMapManager is in day or night view.
	 * 
	 * @return true, if is day
	 */
	public boolean isDay() {
		return day;
	}
	
	/**
	 * Checks if SKMapManager is initialized.
	 * 
	 * @return true, if is initialized
	 */
	public boolean isInitialized() {
		return SKMaps.getInstance().isSKMapsInitialized();
	}
	
	/**
	 * On current position update.
	 * 
	 * @param skPosition
	 *        the sk position
	 */
	@Override
	public void onCurrentPositionUpdate(SKPosition skPosition) {
		// The position is stored first so that listeners calling getCurrentPosition see the new
		// value. It then goes to the positioner and the recording logic before the registered
		// listeners.
		currentPosition = skPosition;
		SKPositionerManager.getInstance().reportNewGPSPosition(currentPosition);
		NavigationRecordLogic.getInstance().notifyPositionChanged(skPosition);
		
		if (getSkParentPositionListener() != null && getSkParentPositionListener().size() > 0) {
			// Listeners must not add or remove themselves here, because changing the ArrayList
			// during iteration throws ConcurrentModificationException.
			for (SKCurrentPositionListener listener : getSkParentPositionListener()) {
				listener.onCurrentPositionUpdate(skPosition);
			}
		}
	}
	
	@Override
	public void onLibraryAlreadyInitialized() {
		
	}
	
	@Override
	public void onLibraryInitialized(boolean isSKVectorMaps) {
		// The listener is set before the check so that the version callbacks reach this manager.
		SKVersioningManager.getInstance().setMapVersioningListener(this);
		SKVersioningManager.getInstance().checkNewVersion(10);
		
		initialize();
	}
	
	@Override
	public void onMapVersionSet(int newVersion) {
		
	}
	
	@Override
	public void onNewVersionDetected(int newVersionID) {
		// Any detected version is applied right away, without asking the user.
		SKVersioningManager.getInstance().updateMapsVersion(newVersionID);
		
	}
	
	@Override
	public void onNoNewVersionDetected() {
		
	}
	
	@Override
	public void onVersionFileDownloadTimeout() {
		
	}
	
	/**
	 * Remove the listener from position change list.
	 * 
	 * @param listener
	 *        the listener to be removed
	 */
	public void removeCurrentPositionListener(SKCurrentPositionListener listener) {
		positionListeners.remove(listener);
	}
	
	/**
	 * Sets the application context.
	 * 
	 * @param context
	 *        the new application context
	 */
	public void setContext(Application context) {
		this.context = context;
	}
	
	/**
	 * Sets the day/night map state.
	 * 
	 * @param day
	 *        the new day/night map state
	 */
	public void setDay(boolean day) {
		this.day = day;
	}
	
	/**
	 * Start getting location update.
	 */
	public void startLocationUpdates() {
		// The guard keeps a second provider from being created while one is already running.
		if (!locationUpdatesActive) {
			currentPositionProvider = new SKCurrentPositionProvider(context);
			currentPositionProvider.setCurrentPositionListener(positionListener);
			currentPositionProvider.requestLocationUpdates(NavigationUtil.hasGpsModule(context),
					NavigationUtil.hasNetworkModule(context), true);
			locationUpdatesActive = true;
		}
	}
	
	/**
	 * Stop getting location update.
	 */
	public void stopLocationUpdates() {
		if (locationUpdatesActive) {
			// The provider is never null here, because the flag is only set after
			// startLocationUpdates creates it.
			currentPositionProvider.stopLocationUpdates();
			locationUpdatesActive = false;
		}
	}
}
