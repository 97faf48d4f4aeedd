/*
 * Converts body height and weight between centimetres or kilograms and feet-inches or pounds, with
 * a metric flag choosing the output, and converts Celsius to Fahrenheit.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import java.util.Locale;

/**
 * Conversions utility class.
 *
 */
public class UnitHelper{
	
	/**
	 * Convert pounds (lb) to kilos. 
	 * @param lb
	 * @return the weight in kilos 
	 */
	public static Double fromLbToKilos(final int lb){
		return (lb) / 2.20462;
	}

	public static Double fromFeetInchesToCentimeters(final int feet, final int inches){
		// Example: 5 ft 10 in gives 152.4 + 25.4 = 177.8 cm.
		return 30.48 * (feet) + inches * 2.54;
	}
	
	public static String getHeightUserRelated(Double height, boolean metric){
		if(metric){
			// intValue truncates, so 177.8 cm shows as "177 cm".
			return String.format(Locale.getDefault(), "%d cm",height.intValue());
		}else{
			// Example: 180 cm is 70.87 in, giving 5 feet and floor(10.87) = 10 inches, shown as
			// "5' 10''".
			final double totalInches = (height/2.54);
			int feet = (int) Math.floor((totalInches) / 12.0);
			int inches = (int) Math.floor(totalInches - (feet *12));
			return String.format(Locale.getDefault(), "%d' %d''",feet, inches);
		}
	}
	
	public static double[] getHeightValueUserRelated(Double height, boolean metric){
		// Index 0 holds centimetres or feet and index 1 inches; in metric mode index 1 stays 0.
		double[] myHeightVal = new double[2];
		if(metric){
			myHeightVal[0] = height;
		}else{
			final double totalInches = (height/2.54);
			int feet = (int) Math.floor((totalInches) / 12.0);
			int inches = (int) Math.floor(totalInches - (feet *12));
			myHeightVal[0] = feet;
			myHeightVal[1]= inches;
		}
		return myHeightVal;
	}
	
	public static String getWeightUserRelated(Double weight, boolean metric){
		if(metric){
			return String.format(Locale.getDefault(), "%d",Math.round(weight));
		}else{
			// Pounds are rounded to the nearest whole number: 70 kg is 154.32 lb, shown as "154".
			return String.format(Locale.getDefault(), "%d",Math.round(weight *2.20462));
		}
	}
	
	public static Double getWeightValueUserRelated(Double weight, boolean metric){
		if(metric){
			return weight;
		}else{
			return weight*2.20462;
		}
	}

	/**
	 * 
	 * @param degree
	 * @return the fahrenheit value
	 */
	public static float fromCelsiusToFahrenheit (final float degree){
		// Example: 20 °C gives 68 °F.
		return (float) ((1.8* degree)+32);
	}
}
