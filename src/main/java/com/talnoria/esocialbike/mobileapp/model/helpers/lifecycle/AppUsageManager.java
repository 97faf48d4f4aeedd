package com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle;

import app.text.AppHelpers;

import android.os.Handler;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;

/**
 * Counts the time the app is used in the foreground, stores it per user
 * and sends it to the server when the app goes to the background.
 */
public class AppUsageManager implements LifecycleManager.Listener {

	private static AppUsageManager instance;
	private long sessionLength;
	private long reportedLength;
	private boolean timerRunning;

	/**
	 * LifecycleManager.with must run before this, because LifecycleManager.get throws while it is
	 * uninitialised.
	 */
	private AppUsageManager() {

		LifecycleManager.get().registerListener(this);
	}

	/**
	 * Each tick re-reads the stored per-user total and adds 1000 ms. Time therefore keeps adding
	 * up across sessions and restarts until the server confirms receipt.
	 */
	private Runnable usageRunnable = new Runnable() {
		@Override
		public void run() {

			sessionLength = SharedPreferenceManager.get().getLong(AppHelpers.newBuilder("SESSION_LENGTH_").append(UserSingleton.get().getUser().getUserId()).toString(), 0);
			sessionLength = sessionLength + 1000;
			saveSessionLength(sessionLength);
			// Dropping any pending copy before reposting keeps a single tick chain, so time is
			// never counted twice.
			handler.removeCallbacks(this); //Controllo a cascata
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Bound to the looper of the thread that calls with(), where every tick then runs.
	 */
	private Handler handler = new Handler();

	private void saveSessionLength(long sessionLength) {

		SharedPreferenceManager.get().save(AppHelpers.newBuilder("SESSION_LENGTH_").append(UserSingleton.get().getUser().getUserId()).toString(), sessionLength);
		this.sessionLength = sessionLength;
	}

	public static AppUsageManager get() {

		if (instance == null) {
			throw new ExceptionInInitializerError("Please first initialize the AppUsageManager");
		}

		return instance;
	}

	public static void with() {

		if (instance == null) {
			instance = new AppUsageManager();
		}
	}

	/**
	 * Returns the length of the session
	 * @return session length in seconds
	 */
	public long getSessionLength() {
		// Truncates to whole seconds, so 2500 ms gives 2.
		return sessionLength / 1000;
	}

	@Override
	public void onBecameBackground() {

		if (timerRunning) {
			// Only a running timer is stopped, so no report is sent twice.
			stopUsageTimer(AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserApiKey(), UserSingleton.get().getUser().getFbId(), true);
		}
	}

	@Override
	public void onBecameForeground() {

		// Ticks need a logged-in user, because the storage key includes the user id.
		if (!timerRunning && UserSingleton.get().getUser() != null) {
			handler.removeCallbacks(usageRunnable);
			handler.postDelayed(usageRunnable, 1000);
			timerRunning = true;
		}
	}

	public void onLoginSuccess() {
		handler.removeCallbacks(usageRunnable);
		handler.postDelayed(usageRunnable, 1000);
		timerRunning = true;
	}

	public void onUsageCommunicationSuccess() {
		saveSessionLength(Math.max(0, sessionLength - reportedLength));
		reportedLength = 0;
	}

	/**
	 * The total is saved before sending, and only a parsed response removes the sent time from it.
	 * After an error the same time is sent again on the next stop.
	 */
	public void stopUsageTimer(String userId, String apiKey, String fbId, boolean silent) {

		handler.removeCallbacks(usageRunnable);
		timerRunning = false;
		saveSessionLength(sessionLength);

		UpdateUserDTO dto = new UpdateUserDTO(userId, apiKey);

		dto.setDeltaAppTime((int) getSessionLength());
		reportedLength = getSessionLength() * 1000;
		dto.setFbId(fbId);

		// Send the elapsed usage time; the sent time is removed from the stored counter once the response is parsed
		new PersonalPageLogic().updateProfile(dto, false, silent, new VolleyResponseListener() {
			@Override
			public void onResponseError(String tag, int errorCode) {

			}

			@Override
			public void onResponseParsed(String tag, Object parsedObject) {
				onUsageCommunicationSuccess();
			}

			@Override
			public void onResponseSuccess(String tag, String jsonResponse) {

			}
		});
	}
}
