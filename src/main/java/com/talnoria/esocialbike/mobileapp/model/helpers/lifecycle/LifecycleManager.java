/*
 * Tracks whether the app is in the foreground by watching every activity's lifecycle callbacks,
 * and tells registered listeners about each transition. Resumes switch to foreground at once,
 * while pauses switch to background only after a short delay that a following resume cancels. It
 * also keeps visibility flags for three specific screens and a flag that stays set while any
 * tracked activity is alive. with(Application) must run before get(), and before any listener such
 * as AppUsageManager is built, because that class registers itself from its constructor.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.ChangeBatteryActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LifecycleManager implements Application.ActivityLifecycleCallbacks {

	/**
	 * Single shared instance, created only by with() and never replaced.
	 */
	private static LifecycleManager instance;
	private static final String TAG = LifecycleManager.class.getSimpleName();
	private boolean addBikeWizardActivityVisible;
	/**
	 * Hash codes of created but not yet destroyed activities, stored as strings. The list is
	 * created lazily on the first creation.
	 */
	private List<String> activityHashes;
	/**
	 * Set only when the splash screen is created, and cleared once no tracked activity remains.
	 */
	private boolean alreadyActive = false;
	private boolean mainPageActivityVisible;
	private boolean changeBatteryActivityVisible;
	private boolean securityFragmentAttached;

	public interface Listener {

		void onBecameForeground();

		void onBecameBackground();
	}

	private final List<Listener> listeners = new ArrayList<>();
	/**
	 * Handler() binds to the calling thread's Looper, so the manager must be constructed on a
	 * thread that has one, normally the main thread.
	 */
	private final Handler handler = new Handler();
	private Runnable backgroundRunnable;
	/**
	 * Starts true so that the first activity resume reports a foreground transition.
	 */
	private boolean inBackground = true;

	/**
	 * Delay in milliseconds. A pause followed by a resume within 500 ms, as when one activity
	 * replaces another, never reaches background.
	 */
	public static final long BACKGROUND_DELAY = 500;

	private LifecycleManager(Application app) {

		app.registerActivityLifecycleCallbacks(this);
	}

	public static LifecycleManager get() {

		if (instance == null) {
			throw new ExceptionInInitializerError("Please first initialize the LifecycleManager");
		}

		return instance;
	}

	/**
	 * Later calls are ignored, including any different Application passed in.
	 */
	public static void with(Application app) {

		if (instance == null) {
			instance = new LifecycleManager(app);
		}
	}

	public boolean isAddBikeWizardActivityVisible() {
		return addBikeWizardActivityVisible;
	}

	public boolean isAlreadyActive() {
		return alreadyActive;
	}

	public boolean isChangeBatteryActivityVisible() {
		return changeBatteryActivityVisible;
	}

	public boolean isInBackground() {
		return inBackground;
	}

	public boolean isMainPageActivityVisible() {
		return mainPageActivityVisible;
	}

	public boolean isSecurityFragmentAttached() {
		return securityFragmentAttached;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

		if (activity instanceof SplashScreenActivity) {
			alreadyActive = true;
		}

		if(activityHashes == null) {
			activityHashes = new ArrayList<>();
		}

		// Two activities with equal hash codes add duplicate entries. List.remove then drops only
		// one entry per destroy.
		activityHashes.add(String.valueOf(activity.hashCode()));
		TalnoriaLogger.logWarning(TAG, Arrays.toString(new List[] { activityHashes }));
	}

	@Override
	public void onActivityDestroyed(Activity activity) {

		if (activityHashes != null) {
			activityHashes.remove(String.valueOf(activity.hashCode()));
		}

		// Also clears the flag when no splash screen ever set it.
		if ((activityHashes == null) || (activityHashes.isEmpty())) {
			alreadyActive = false;
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {

		// Schedules at most one pending background task, and only while in the foreground.
		if (!inBackground && (backgroundRunnable == null)) {
			backgroundRunnable = new Runnable() {
				@Override
				public void run() {
					inBackground = true;
					// Cleared before notifying, so the next pause can schedule a fresh task.
					backgroundRunnable = null;
					notifyBecameBackground(LifecycleManager.this);
				}
			};
			handler.postDelayed(backgroundRunnable, BACKGROUND_DELAY);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {

		if (activity instanceof MainPageActivity) {
			mainPageActivityVisible = true;
		} else if (activity instanceof AddBikeWizardActivity) {
			addBikeWizardActivityVisible = true;
		} else if (activity instanceof ChangeBatteryActivity) {
			changeBatteryActivityVisible = true;
		}

		// Cancels a pending background switch. For example, pausing A and then resuming B 200 ms
		// later sends no notifications at all.
		if (backgroundRunnable != null) {
			handler.removeCallbacks(backgroundRunnable);
			backgroundRunnable = null;
		}

		// Listeners hear only the background-to-foreground transition. An exception from one
		// listener is logged so that the rest still run.
		if (inBackground) {
			inBackground = false;
			for (Listener listener : listeners) {
				try {
					listener.onBecameForeground();
				} catch (Exception e) {
					TalnoriaLogger.logError(TAG, "Listener threw exception!", e);
				}
			}
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {

		// The flags are cleared on stop rather than on pause, so they stay true while a paused
		// activity remains partly visible.
		if (activity instanceof MainPageActivity) {
			mainPageActivityVisible = false;
		} else if (activity instanceof AddBikeWizardActivity) {
			addBikeWizardActivityVisible = false;
		} else if (activity instanceof ChangeBatteryActivity) {
			changeBatteryActivityVisible = false;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	/**
	 * No duplicate check is made, so registering twice delivers every callback twice.
	 */
	public void registerListener(Listener listener) {

		listeners.add(listener);
	}

	/**
	 * Overrides the flag that the resume and stop callbacks maintain, until the next such
	 * callback.
	 */
	public void setIsChangeBatteryActivityVisible(boolean isChangeBatteryActivityVisible) {
		this.changeBatteryActivityVisible = isChangeBatteryActivityVisible;
	}

	public void setSecurityFragmentAttached(boolean attached) {
		this.securityFragmentAttached = attached;
	}

	public void unregisterListener(Listener listener) {

		listeners.remove(listener);
	}

	/**
	 * Called from the delayed background task, with the same per-listener exception handling as
	 * the foreground path.
	 */
	static void notifyBecameBackground(LifecycleManager state) {

		for (Listener listener : state.listeners) {
			try {
				listener.onBecameBackground();
			} catch (Exception ex) {
				TalnoriaLogger.logError(TAG, "Listener threw exception!", ex);
			}
		}
	}
}
