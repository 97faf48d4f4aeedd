/*
 * Estimates the remaining range in a lazily created singleton. Speed reports set a stored speed,
 * and each reportNewCurrentReceived turns that speed into a sample in a 60-slot ring buffer.
 * reportRuntimeToEmptyReceived combines the buffer average with the runtime-to-empty value through
 * DiagnosticDataCalculatorLogic, while reportNewAutonomyValue sets the result directly. Listeners
 * get autonomy times 1000 only while the bike is connected and the value is neither -1 nor 0;
 * otherwise they get the failure callback.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.diagnostic;

import com.talnoria.esocialbike.mobileapp.interfaces.OnAutonomyChangedListener;
import com.talnoria.esocialbike.mobileapp.lib.bluetooth.BTConnectionManager;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BleCommandChain;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.DiagnosticDataCalculatorLogic;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class AutonomyManager {

	private static AutonomyManager instance;
	private double autonomy;
	private List<Double> currentSamples;
	private int sampleIndex;
	private Float runtimeToEmpty;
	private Double speed;
	private List<OnAutonomyChangedListener> listeners;

	private AutonomyManager(){
		initialize();
	}
	
	private void initialize() {
		// The 60 is only a capacity: the list starts empty, so slots are appended until the index
		// first wraps and are overwritten after that.
		currentSamples = new ArrayList<Double>(60);
		listeners = new ArrayList<OnAutonomyChangedListener>();
		runtimeToEmpty = 0.0f;
		speed = 0.0;
		sampleIndex = 0;
		autonomy = -1;
	}

	private void notifyListeners() {

		for (int i=0; i<listeners.size(); i++) {
			
			if(BTConnectionManager.isBikeConnected() == true && autonomy != -1 && autonomy != 0.0) {
				// The int cast truncates, so an autonomy of 12.3456 reaches listeners as 12345.
				listeners.get(i).onAutonomyChanged((int) (autonomy*1000));
			}
			else listeners.get(i).onAutonomyCalculationFailed();
		}
	}

	public static AutonomyManager getInstance(){

		if(instance == null){
			instance = new AutonomyManager();
		}
		return instance;
	}

	public void addOnAutonomyChangedListener(OnAutonomyChangedListener mOnAutonomyChangedListener) {

		if(listeners.contains(mOnAutonomyChangedListener) == false) {
			listeners.add(mOnAutonomyChangedListener);
		}

		notifyListeners();
	}

	public double getAutonomy(){
		return autonomy;
	}
	
	public Float getRuntimeToEmpty() {
		return runtimeToEmpty;
	}

	public void removeOnAutonomyChangedListener(OnAutonomyChangedListener mOnAutonomyChangedListener) {

		if(listeners.contains(mOnAutonomyChangedListener)) {
			listeners.remove(mOnAutonomyChangedListener);
		}
	}
	
	public void reportNewAutonomyValue(Double autonomy){
		this.autonomy = -1;
		if(autonomy != null)
		this.autonomy = autonomy;
		notifyListeners();
	}

	public void reportNewCurrentReceived() {
		// The sample comes from the stored speed, not from this call: a stored 5 m/s gives about
		// 18. Values of 0.5 or less, including the initial speed of 0, are not stored and do not
		// move the index.
		double currentInKw = speed * 3.6f;
		if (currentInKw > 0.5f) {
			// ring buffer of the last 60 samples
			if (sampleIndex < currentSamples.size()) {
				currentSamples.set(sampleIndex, currentInKw);
			}
			else {
				currentSamples.add(sampleIndex, currentInKw);
			}
			// After slot 59 the index wraps, so the 61st kept sample overwrites slot 0 and the
			// average covers at most the last 60.
			if (sampleIndex == 59) {
				sampleIndex = 0;
			}
			else {
				sampleIndex = sampleIndex + 1;
			}
		}
	}

	public void reportNewSpeedAvailable(double speedInMeterPerSec){
		// The 2.0 threshold is in km/h, about 0.56 m/s; slower readings leave the previous speed
		// in place, and the stored value stays in m/s.
		double speed = speedInMeterPerSec * 3.6f;
		if(speed > 2.0){
			this.speed = speedInMeterPerSec;
		}
	}

	public void reportRuntimeToEmptyReceived(float runtimeToEmpty){
		
		// When the controller command with this id is implemented, the whole report is ignored,
		// runtimeToEmpty included.
		if(BleCommandChain.isControllerCommandImplemented("91ea0311-4a4a-41b9-b6be-8233d8ac89ea") == false) {

			this.runtimeToEmpty = runtimeToEmpty;
			autonomy = -1;
			double currentFiltered = Math.abs(FormatUtils.calculateArrayAverage(currentSamples).doubleValue());
			// With an average of 0, autonomy stays -1 and listeners get the failure callback.
			if(currentFiltered > 0){
				autonomy = DiagnosticDataCalculatorLogic.get().getAutonomy(this.runtimeToEmpty, currentFiltered);
			}
			notifyListeners();
		}
	}

	public void resetInstance(){

		List<OnAutonomyChangedListener> oldListeners = listeners;
		// initialize also replaces the listener list, so the old listeners survive only through
		// the copy taken above; each is re-added, and each add notifies all listeners registered
		// so far.
		initialize();	
		instance = null;
		instance = getInstance();

		for (int i=0; i<oldListeners.size(); i++){
			instance.addOnAutonomyChangedListener(oldListeners.get(i));
		}

		notifyListeners();
	}
}
