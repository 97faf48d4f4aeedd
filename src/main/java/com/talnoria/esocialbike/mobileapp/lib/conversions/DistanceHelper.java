/*
 * Converts metres to kilometres, miles and feet, measures the great-circle distance between two
 * coordinates, and formats distances and speeds for display. A metric flag picks the unit system.
 * In imperial mode, feet are used below 528 feet (a tenth of a mile) and miles from there up.
 * getDistanceForNavigation returns only the number and getUnitForNavigation the matching label;
 * both use the same thresholds, so the two agree.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.Locale;

public class DistanceHelper {
	
	private DistanceHelper() {
		
	}
	
	/**
	 * Miles in one kilometre.
	 */
	public static final double ONE_MILES = 0.6213711922;
	/**
	 * Feet in one metre.
	 */
	public static final double ONE_FEET_PER_METER = 3.28084;

	/**
     * Return the distance (in meters) in the Earth's coordinates   
     */
	public static double distanceInMtBetweenEarthCoordinates(double lat1, double lng1, double lat2, double lng2) {

		// Haversine formula with a mean Earth radius in kilometres; the result is scaled to
		// metres. One degree of latitude gives 6371 × π / 180 ≈ 111.19 km, returned as about
		// 111195 m.
		double earthRadiusKm = 6371;

		double dLat = Math.toRadians(lat2-lat1);
		double dLng = Math.toRadians(lng2-lng1);
		lat1 = Math.toRadians(lat1);
		lat2 = Math.toRadians(lat2);

		double a = Math.sin(dLat/2) * Math.sin(dLat/2) + Math.sin(dLng/2) * Math.sin(dLng/2) * Math.cos(lat1) * Math.cos(lat2); 
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a)); 

		return earthRadiusKm * c * 1000.0;
	}

	public static double fromKmToMiles(double km){
		// Example: 10 km gives 6.213711922, rounded to 6.214 miles.
		return round(km * ONE_MILES, 3);
	}

	public static double fromMetersToKm(int meters){
		// Example: 1234 m gives 1.234 km.
		return round((double) meters / (double) 1000, 3);
	}

	/**
	 * Metric text is whole metres under 1000 m, km with one decimal under 10 km and whole km
	 * above, so 2345 gives "2.3" and 12345 gives "12". Imperial text is whole feet under 528 ft,
	 * else miles with one decimal below 10 miles (52800 ft) and none above; 500 m is 1640 ft, or
	 * 0.31 miles, shown as "0.3". Decimal separators follow the default locale.
	 */
	public static String getDistanceForNavigation(int distance, final boolean isMetric){
		// distance in meters
		String distanceText = "";

		if (isMetric){
			if (distance < 1000){
				distanceText = String.format(Locale.getDefault(), "%.0f", (float) distance);
			}else if (distance >= 1000 && distance < 10000){
				distanceText = String.format(Locale.getDefault(), "%.1f", (float)distance / 1000.0f);
			}else if (distance >= 10000){
				distanceText = String.format(Locale.getDefault(), "%.0f", (float)distance / 1000.0f);
			}
		}else{
			final double feetTotalDistance = (double) distance * ONE_FEET_PER_METER;
			if(feetTotalDistance < 528.0f){
				distanceText = String.format(Locale.getDefault(), "%.0f", (float) (feetTotalDistance));
			}else if ((feetTotalDistance >= 528.0f && feetTotalDistance < 52800.0f)){
				distanceText = String.format(Locale.getDefault(), "%.1f", (double) (distance/1000.0f*ONE_MILES));
			}else if (feetTotalDistance >= 52800.0f){
				distanceText = String.format(Locale.getDefault(), "%.0f", (double) (distance/1000.0f*ONE_MILES));
			}
		}
		return distanceText;
	}

	/**
	 * Like the navigation text, but with the unit label appended and more decimals: two under 10
	 * km, one above. Imperial has no 10-mile split, so every distance from 528 ft up is shown in
	 * miles with two decimals.
	 */
	public static String getDistanceForProfileWithFormat(int distance, final boolean isMetric,final Context c){
		String toReturn = "";
		if (isMetric){
			if (distance < 1000){
				toReturn = String.format(Locale.getDefault(), "%.0f", (float) distance);
				toReturn = toReturn.concat(" ");
				toReturn = toReturn.concat(c.getString(R.string.route_distance_meters));
			}else if (distance >= 1000 && distance < 10000){
				toReturn = String.format(Locale.getDefault(), "%.2f", (float) (distance/1000.0f));
				toReturn = toReturn.concat(" ");
				toReturn = toReturn.concat(c.getString(R.string.route_km));
			}else if (distance >= 10000){
				toReturn = String.format(Locale.getDefault(), "%.1f", (float) distance/1000.0f);
				toReturn = toReturn.concat(" ");
				toReturn = toReturn.concat(c.getString(R.string.route_km));
			}
		}else{
			final double feetDistance = (double)distance*ONE_FEET_PER_METER;
			if (feetDistance < 528.0f){
				toReturn = String.format(Locale.getDefault(), "%.0f", (float)feetDistance);
				toReturn = toReturn.concat(" ");
				toReturn = toReturn.concat(c.getString(R.string.route_distance_feet));
			}
			else {
				toReturn = String.format(Locale.getDefault(), "%.2f", (double) (distance/1000.0f*ONE_MILES));
				toReturn = toReturn.concat(" ");
				toReturn = toReturn.concat(c.getString(R.string.route_miglia));
			}

		}
		return toReturn;
	}

	/**
	 * format must accept one floating-point argument; the value is kilometres when metric,
	 * otherwise miles. A null metric throws when unboxed.
	 */
	public static String getDistanceUserRelated(int meters , Boolean metric, String format){
		if (metric){
			return String.format(Locale.getDefault(),
					format, (float) meters / 1000.0f);
		}else{
			return String.format(Locale.getDefault(),
					format, (double) (meters / 1000.0f * ONE_MILES));
		}
	}
	/**
	 * Fixed two-decimal form of the method above: 1500 m gives "1.50" km or "0.93" miles.
	 */
	public static String getDistanceUserRelated(Integer meters , Boolean metric){
		if (metric){
			return String.format(Locale.getDefault(),
					"%.2f", (float) meters / 1000.0f);
		}else{
			return String.format(Locale.getDefault(),
					"%.2f", (double) (meters / 1000.0f * ONE_MILES));
		}
	}
	
	public static float getDistanceUserRelatedVal(float meters , final Boolean metric){
		if (metric){
			return  (float) meters / 1000.0f;
		}else{
			return  (float) (meters / 1000.0f * ONE_MILES);
		}
	}
	
	/**
	 * Speed is taken in metres per second: 10 m/s gives 36 km/h, or about 22.37 mph.
	 */
	public static double getSpeedInUserUnit( double speed, final Boolean metric){
		if (metric){
			return (double) speed * 3.6;
		}else{
			return (double) speed * 3.6 * ONE_MILES;
		}
	}

	public static String getUnitForNavigation(Context context, int distance, boolean isMetric) {
		String unit = "";
		if(isMetric){
			if (distance < 1000) {
				unit = context.getString(R.string.route_distance_meters);
			}
			else {
				unit = context.getString(R.string.route_km);
			}
		}
		else{
			final double feetTotalDistance = (double) distance * ONE_FEET_PER_METER;
			if(feetTotalDistance < 528.0f){
				unit = context.getString(R.string.route_distance_feet);
			}
			else {
				unit = context.getString(R.string.route_miglia);
			}
		}

		return unit;
	}
	
	/**
	 * convert meter to ft
	 */
	public static float convertMeterToFt(float meters) {
		// Example: 100 m gives about 328.08 ft.
		return (meters * 3.2808f);
	}


	public static double round(double value, int decimalPlace) {
		double powerOfTen = Math.pow(10.0, decimalPlace);
		// Math.rint rounds halves to the even neighbour, so 2.5 at zero places gives 2.0 and 3.5
		// gives 4.0.
		return Math.rint(value * powerOfTen) / powerOfTen;
	}

}
