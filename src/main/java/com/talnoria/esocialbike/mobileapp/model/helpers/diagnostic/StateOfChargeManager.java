/*
 * Tracks the battery state of charge in a lazily created singleton. Each report stores the
 * percentage, may raise a battery-level alert when the settings report isBrandZEG, records the
 * value as lastStateOfCharge and then calls every listener, with onStateOfChargeReadFailed while
 * the value is -1. An alert carries one of three codes, 11, 24 or 25, which selects its message
 * text. It becomes a system notification while LifecycleManager reports the app in the background,
 * and a local broadcast otherwise.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.OnStateOfChargeChangedListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.model.helpers.playservices.ESocialBikeNotificationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StateOfChargeManager {

	private static StateOfChargeManager	instance			= null;
	private int							stateOfCharge		= -1;
	/**
	 * -1 means there has been no report since start or the last reset, which makes the next report
	 * count as a first reading.
	 */
	private int							lastStateOfCharge	= -1;
	private List<OnStateOfChargeChangedListener>	listeners			= new ArrayList<OnStateOfChargeChangedListener>();

	private StateOfChargeManager() {
	}

	private void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			if (stateOfCharge != -1) {
				listeners.get(i).onStateOfChargeChanged(stateOfCharge);
			}
			else
				listeners.get(i).onStateOfChargeReadFailed();
		}
	}
	
	private void sendBatteryLevelNotification(int batteryLevel) {

		String message = "";

		// Codes other than 11, 24 and 25 keep the empty message but are still sent.
		switch (batteryLevel) {
			case 11:
				message = ApplicationSingleton.getApplication().getString(R.string.battery_level_full);

				break;
			case 24:
				message = ApplicationSingleton.getApplication().getString(R.string.battery_level_thirty);

				break;
			case 25:
				message = ApplicationSingleton.getApplication().getString(R.string.battery_level_five);

				break;
		}

		if (LifecycleManager.get().isInBackground()) {
			HashMap<String, String> data = new HashMap<String, String>();
			// Here the code travels as a string under "type", for example "25"; the broadcast path
			// below puts it as an int extra instead.
			data.put("type", String.valueOf(batteryLevel));
			ESocialBikeNotificationManager.getInstance().sendNotification(ApplicationSingleton.getApplication(), message, data, 2);
		}
		else {
			LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ApplicationSingleton.getApplication());
			Intent intent = new Intent("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_RESULT");

			if(message != null) {
				intent.putExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_BODY", message);
				intent.putExtra("com.talnoria.esocialbike.mobileapp.model.helpers.playservices.EsocialBikeGcmListenerService.GCM_IN_APP_MESSAGE_TYPE", batteryLevel);
			}

			localBroadcastManager.sendBroadcast(intent);
		}
	}

	public static StateOfChargeManager getInstance() {
		if (instance == null) {
			instance = new StateOfChargeManager();
		}
		return instance;
	}

	public void addOnStateOfChargeChangedListener(OnStateOfChargeChangedListener mOnStateOfChargeChangedListener) {
		if (listeners.contains(mOnStateOfChargeChangedListener) == false) {
			listeners.add(mOnStateOfChargeChangedListener);
		}
		notifyListeners();
	}

	public int getLastStateOfCharge() {
		return lastStateOfCharge;
	}

	/**
	 * Removes the listener only if present; since adding skips duplicates, one call drops it
	 * completely.
	 */
	public void removeOnAssistLevelChangedListener(OnStateOfChargeChangedListener mOnStateOfChargeChangedListener) {
		if (listeners.contains(mOnStateOfChargeChangedListener)) {
			listeners.remove(mOnStateOfChargeChangedListener);
		}
	}

	public void reportStateOfChargeReceived(int stateOfChargeReceived) {
		stateOfCharge = stateOfChargeReceived;

		if(ApplicationSingleton.getApplication().getSettings().isBrandZEG() == true) {

			// A first reading alerts on its level alone: 100 gives 11, 0 to 5 gives 25, 6 to 30
			// gives 24, and any other value sends nothing.
			if(lastStateOfCharge == -1) {

				if (stateOfCharge == 100) {
					sendBatteryLevelNotification(11);
				} else {
					if (stateOfCharge <= 5) {
						sendBatteryLevelNotification(25);
					} else {
						if (stateOfCharge <= 30) {
							sendBatteryLevelNotification(24);
						}
					}
				}
			} else if (lastStateOfCharge != stateOfCharge) {
				
				if (stateOfCharge == 100) {
					sendBatteryLevelNotification(11);
				} else {
					if (stateOfCharge <= 5 && lastStateOfCharge > 5) {
						sendBatteryLevelNotification(25);
					} else {
						if (stateOfCharge <= 30 && lastStateOfCharge > 30) {
							sendBatteryLevelNotification(24);
						}
					}
				}
			}
		}

		// Stored for every brand, so crossings are always judged against the latest reading.
		lastStateOfCharge = stateOfCharge;

		notifyListeners();
	}

	public void resetInstance() {
		List<OnStateOfChargeChangedListener> oldListeners = listeners;
		stateOfCharge = -1;
		lastStateOfCharge = -1;
		listeners = new ArrayList<OnStateOfChargeChangedListener>();

		instance = null;
		// Listeners move to the new instance one by one, and each add notifies all of those
		// registered so far, here with onStateOfChargeReadFailed because the level is -1.
		instance = getInstance();

		for (int i = 0; i < oldListeners.size(); i++) {
			instance.addOnStateOfChargeChangedListener(oldListeners.get(i));
		}

		notifyListeners();
	}
}
