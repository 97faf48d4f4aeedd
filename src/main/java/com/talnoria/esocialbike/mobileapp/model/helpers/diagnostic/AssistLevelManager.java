/*
 * Keeps the bike's assist level in a lazily created singleton. Reports store the current level,
 * and optionally its min and max, as raw ints, and getAssistLevelText turns any of them into
 * display text. Each report and each listener registration pushes the current level to all
 * listeners, and -1 marks a level not yet read, which gives onAssistLevelReadFailed instead.
 * resetInstance clears the values and carries the listeners over to a fresh instance.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic;

import com.talnoria.esocialbike.mobileapp.interfaces.OnAssistLevelChangedListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.ArrayList;
import java.util.List;

public class AssistLevelManager {
	
	private static AssistLevelManager instance = null;
	private Integer assistLevel =-1;
	private int minAssistLevel = -1;
	private int maxAssistLevel = -1;
	private List<OnAssistLevelChangedListener> listeners = new ArrayList<>();
	
	private AssistLevelManager() {
		}
	
	/**
	 * Without a diagnostic data entity or its assist level map, level 3 comes back as "3"; when
	 * the map is present, the text is whatever the map holds for 3.
	 */
	private String getAssistLevelText(int asisstLevelInt) {
		String asisstLeveltext = String.valueOf(asisstLevelInt); //fallback when no assist level map is available
		if((ApplicationSingleton.getApplication().getDiagnosticDataEntity()) != null && (ApplicationSingleton.getApplication().getDiagnosticDataEntity().getAssistLevelMap()) != null)
		asisstLeveltext = ApplicationSingleton.getApplication().getDiagnosticDataEntity().getAssistLevelMap().get(asisstLevelInt);
		return asisstLeveltext;
	}
	
	private void notifyListeners() {

		for (int i=0; i<listeners.size(); i++) {

			if(assistLevel != -1) {
				listeners.get(i).onAssistLevelChanged(getAssistLevelText(assistLevel));
			}
			else listeners.get(i).onAssistLevelReadFailed();
		}
	}
	
	public static AssistLevelManager getInstance(){

		if(instance == null) {
			
			instance = new AssistLevelManager();
		}
		return instance;
	}
	
	public void addOnAssistLevelChangedListener(OnAssistLevelChangedListener mOnAssistlevelChangedListener) {
		
    	// Duplicates are skipped, but notifyListeners still runs, so every registered listener is
    	// called back with the current level, not only the new one.
    	if(listeners.contains(mOnAssistlevelChangedListener) == false) {
    		
    		listeners.add(mOnAssistlevelChangedListener);
    	}
		
    	notifyListeners();
	}
	
	public Integer getAssistLevel(){
		return assistLevel;
		
	}
	
	public String getCurrentAssistLevelAsString() {
		return getAssistLevelText(assistLevel);
	}
	
	public String getMaxAssistLevel() {
		return getAssistLevelText(maxAssistLevel);
	}
	
	public String getMinAssistLevel() {
		return getAssistLevelText(minAssistLevel);
	}
	
	
	public void removeOnAssistLevelChangedListener(OnAssistLevelChangedListener mOnAssistlevelChangedListener) {
		
    	if(listeners.contains(mOnAssistlevelChangedListener)) {
    		
    		listeners.remove(mOnAssistlevelChangedListener);
    	}
	}
	
	public void reportAssistLevelReceived(int assistLevelReceived, int maxAssistLevelReceived, int minAssistLevelReceived) {
		
		// The bounds are stored before the current level is set and listeners run, so a listener
		// that calls getMaxAssistLevel or getMinAssistLevel sees the new values.
		maxAssistLevel = maxAssistLevelReceived;
		minAssistLevel = minAssistLevelReceived;
		
		reportAssistLevelReceived(assistLevelReceived);
	}
	
	public void reportAssistLevelReceived(int assistLevelReceived) {
		assistLevel = assistLevelReceived;
		notifyListeners();
	}
	
	public void resetInstance(){

		List<OnAssistLevelChangedListener> oldListeners = listeners;
		assistLevel = -1;
		maxAssistLevel = -1;
		minAssistLevel = -1;
		listeners = new ArrayList<OnAssistLevelChangedListener>();

		instance = null;
		// getInstance builds a new object because instance was just cleared. Each add below
		// notifies everyone added so far, so with n old listeners the first one re-added is called
		// n times, each time with onAssistLevelReadFailed.
		instance = getInstance();

		for (int i=0; i<oldListeners.size(); i++){
			instance.addOnAssistLevelChangedListener(oldListeners.get(i));
		}

		notifyListeners();
	}
}
