package com.talnoria.esocialbike.mobileapp.util.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager class to update Distance, Time and calories counters
 * 
 */

public class RouteCountersManager {

	/**
	 * The listener interface for receiving routeCountersManager events. The
	 * class that is interested in processing a {@link RouteCountersManagerListener} event
	 * implements this interface, and the object created with that class is
	 * registered with a component using the component's
	 * {@link RouteCountersManager#registerListener(RouteCountersManagerListener)} method. When the
	 * {@link RouteCountersManagerListener} event occurs, that object's appropriate method is
	 * invoked
	 */
	public interface RouteCountersManagerListener {

		/**
		 * Routes counters update.
		 * 
		 * @param totalDistance			Total distance travelled by the user
		 * @param totalDuration			Total duration
		 * @param totalCal				Total calories burned
		 * @param tripDistance			Distance travelled by the user during a trip
		 * @param tripDuration			Duration of the trip
		 * @param tripCal				Calories burned during the trip
		 * @param sessionDistance		Distance travelled by the user during the current session
		 * @param sessionAvgSpeed	 	Average speed of the user during the current session
		 * @param sessionCal	   		Calories burned during the current session
		 */
		public void onCountersUpdate(double totalDistance, double totalDuration, double totalCal, double tripDistance,
				double tripDuration, double tripCal, double sessionDistance, double sessionAvgSpeed, double sessionCal);

	}

	/** The total distance. */
	private double										totalDistance		= 0;

	/** The total duration. */
	private double										totalDuration		= 0;

	/** The total calories. */
	private double										totalCalories		= 0;

	/** The trip distance. */
	private double										tripDistance		= 0;

	/** The trip duration. */
	private double										tripDuration		= 0;

	/** The trip calories. */
	private double										tripCalories		= 0;

	/**
	 * Session counters are cleared by resetSession, while trip and total counters keep
	 * accumulating.
	 */
	private double										sessionDistance	= 0;

	/**
	 * Never computed here; it changes only through setSessionAvgspeed and the reset methods.
	 */
	private double										sessionAvgSpeed	= 0;

	private double										sessionCalories	= 0;

	/** The instance. */
	private static RouteCountersManager					instance;

	/** The last elapsed value. */
	private double										lastElapsedValue;

	/** The listeners. */
	private List<RouteCountersManagerListener>	listeners;

	/**
	 * Instantiates a new manager for routes counters.
	 */
	private RouteCountersManager() {
		// Listeners are kept in registration order and called in that order; registering the same
		// listener twice makes it receive every update twice.
		listeners = new ArrayList<RouteCountersManager.RouteCountersManagerListener>();
	}

	/**
	 * Gets the instance of manager.
	 * 
	 * @return Instance of manager
	 */
	public static RouteCountersManager getInstance() {
		// Creates the single instance on the first call; later calls return the same object and
		// its accumulated counters.
		if (instance == null) {
			instance = new RouteCountersManager();
		}
		return instance;
	}

	public double getSessionAvgspeed() {
		return sessionAvgSpeed;
	}

	public double getSessionCalories() {
		return sessionCalories;
	}

	public double getSessionDistance() {
		return sessionDistance;
	}

	/**
	 * Gets the total calories.
	 * 
	 * @return the total calories
	 */
	public double getTotalCalories() {
		return totalCalories;
	}

	/**
	 * Gets the total distance.
	 * 
	 * @return the total distance
	 */
	public double getTotalDistance() {
		return totalDistance;
	}

	/**
	 * Gets the total duration.
	 * 
	 * @return the total duration
	 */
	public double getTotalDuration() {
		return totalDuration;
	}

	/**
	 * Gets the trip calories.
	 * 
	 * @return the trip calories
	 */
	public double getTripCalories() {
		return tripCalories;
	}

	/**
	 * Gets the trip distance.
	 * 
	 * @return the trip distance
	 */
	public double getTripDistance() {
		return tripDistance;
	}

	/**
	 * Gets the trip duration.
	 * 
	 * @return the trip duration
	 */
	public double getTripDuration() {
		return tripDuration;
	}

	/**
	 * Adds consumed calories to the counters.
	 * 
	 * @param value
	 *        the value
	 */
	public void notifyCaloriesValue(double value) {
		// Does not notify listeners, so the new calorie totals reach them with the next distance
		// or elapsed update.
		totalCalories += value;
		tripCalories += value;
		sessionCalories += value;
	}

	/**
	 * Notify listeners that the distance has been travelled.
	 * 
	 * @param value
	 *        the value
	 */
	public void notifyDistanceValue(double value) {
		// Each distance delta is added to all three scopes at once, so total, trip and session
		// stay in step until a reset or setter changes one of them.
		totalDistance += value;
		tripDistance += value;
		sessionDistance += value;

		notifyListeners();
	}

	/**
	 * Notify listeners that time is passing.
	 * 
	 * @param value
	 *        the value
	 */
	public void notifyElapseValue(double value) {
		// The argument is a running elapsed value, not a delta. Example: last value 30, new value
		// 45, so 15 is added to trip and total duration.
		double deltaValue = value - lastElapsedValue;
		// A value lower than the last one, as after a timer restart, adds nothing but becomes the
		// new baseline. Session counters are not touched here.
		if (deltaValue > 0) {
			tripDuration += deltaValue;
			totalDuration += deltaValue;
		}
		lastElapsedValue = value;
		notifyListeners();
	}

	/**
	 * Notifies registered listeners.
	 */
	public void notifyListeners() {
		if (listeners == null)
			return;
		for (RouteCountersManagerListener listener : listeners) {
			// Listeners must not register or unregister themselves inside this callback, because
			// changing the ArrayList during the for-each throws ConcurrentModificationException.
			listener.onCountersUpdate(totalDistance, totalDuration, totalCalories, tripDistance, tripDuration,
					tripCalories, sessionDistance, sessionAvgSpeed, sessionCalories);
		}
	}

	/**
	 * Register an UI component to this manager.
	 * 
	 * @param listener
	 *        Component to callback in order to update UI counters
	 */
	public void registerListener(RouteCountersManagerListener listener) {
		if (listeners == null)
			return;
		listeners.add(listener);
	}

	/**
	 * Zeroes every counter but keeps the registered listeners and does not notify them.
	 */
	public void resetInstance() {
		totalDistance = 0;
		totalDuration = 0;
		totalCalories = 0;
		tripDistance = 0;
		tripDuration = 0;
		tripCalories = 0;
		sessionDistance = 0;
		sessionAvgSpeed = 0;
		sessionCalories = 0;
		lastElapsedValue = 0;
	}

	public void resetSession() {
		// With the baseline at zero, the next elapsed value is added in full. Example: after this
		// call, an elapsed value of 5 adds 5 to trip and total duration.
		lastElapsedValue = 0;
		sessionAvgSpeed = 0;
		sessionCalories = 0;
		sessionDistance = 0;
	}

	/**
	 * The setters below overwrite values without notifying listeners.
	 */
	public void setSessionAvgspeed(double sessionAvgspeed) {
		this.sessionAvgSpeed = sessionAvgspeed;
	}

	public void setSessionCalories(double sessionCal) {
		this.sessionCalories = sessionCal;
	}

	public void setSessionDistance(double sessionDistance) {
		this.sessionDistance = sessionDistance;
	}

	public void setTotalCalories(double totalCalories) {
		this.totalCalories = totalCalories;
	}

	public void setTotalDistance(double totalDistance) {
		this.totalDistance = totalDistance;
	}

	public void setTotalDuration(double totalDuration) {
		this.totalDuration = totalDuration;
	}

	public void setTripCalories(double tripCalories) {
		this.tripCalories = tripCalories;
	}

	/**
	 * Sets the trip distance.
	 * 
	 * @param tripDistance
	 *        the new trip distance
	 */
	public void setTripDistance(double tripDistance) {
		this.tripDistance = tripDistance;
	}

	public void setTripDuration(double tripDuration) {
		this.tripDuration = tripDuration;
	}

	/**
	 * Unregister an UI component to this manager.
	 * 
	 * @param listener
	 *        Component to callback in order to update UI counters
	 */
	public void unregisterListener(RouteCountersManagerListener listener) {
		if (listeners == null)
			return;
		listeners.remove(listener);
	}

}
