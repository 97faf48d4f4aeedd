/*
 * Formats durations, elapsed times and Unix timestamps (in seconds) as display text, and builds
 * timestamps and calendar values from the device clock, zone and locale. The elapsed-time methods
 * compare a timestamp with the current clock. By the size of the gap they pick minutes, hours, a
 * day-and-month form or a full date. The hour, minute and second getters share integer-division
 * rules and feed twoDigitString, and the clock strings and getTimeToShow are built on them. Locale
 * comes either from the device default or from a language code mapped by getLocaleForLanguage, and
 * no state is kept between calls.
 */
package com.talnoria.esocialbike.mobileapp.lib.conversions;

import app.text.AppHelpers;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateFormat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Conversions utility class.
 *
 */
public class DateHelper{
	/**
	 * Tag passed to the logger when a timestamp string cannot be parsed.
	 */
	private final static String TAG = "DateHelper";

	private DateHelper(){

	}

	// Timezone offsets are read once when the class is loaded; the values are not kept.
	static {
		Calendar.getInstance().get(Calendar.ZONE_OFFSET);
		Calendar.getInstance().get(Calendar.DST_OFFSET);
	}

	/**
	 * Maps a two-letter language code to one of four locales; any other code, including null,
	 * falls back to English.
	 */
	private static Locale getLocaleForLanguage(String language){
		if ("en".equals(language)){
			return Locale.ENGLISH;
		} else if ("de".equals(language)){
			return Locale.GERMAN;
		} else if ("it".equals(language)){
			return Locale.ITALIAN;
		} else if ("fr".equals(language)){
			return Locale.FRENCH;
		}
		return Locale.ENGLISH;
	}

	/**
	 * Splits a duration into years of 365 days, 30-day months, days, hours, minutes and seconds,
	 * dropping units with no count; a unit is peeled off only when the remainder is strictly
	 * greater than its size. Example: 90061 seconds gives 1 day with 3661 left, then 1 hour with
	 * 61 left, then 1 minute and 1 second, each count formatted with "%01d" ahead of its resource
	 * label. Zero or negative input returns an empty string, and exactly 3600 seconds reads as 60
	 * minutes.
	 */
	public static String calculateTime(final Context context, long seconds){
		Resources resources = context.getResources();
		String day = resources.getString(R.string.route_description_duration_days);
		String hour = resources.getString(R.string.route_description_duration_hours    );
		String minutes = resources.getString(R.string.route_description_duration_minutes);
		String year = resources.getString(R.string.route_description_duration_years);
		String month = resources.getString(R.string.route_description_duration_month);
		String secon = resources.getString(R.string.route_description_duration_seconds );

		String toReturnYear = "";
		int secondsInYear = 31536000;
		if (seconds>secondsInYear){
			int numberOfYears = (int) (seconds /secondsInYear); 
			seconds = seconds%secondsInYear;
			toReturnYear = String.format(Locale.getDefault(), AppHelpers.concatTwoStrings("%01d", year), numberOfYears) + " ";
		}

		String toReturnMonth = "";
		int daysInMonth = 30;
		int secondsInMonth = daysInMonth * 24 * 60 * 60;
		if (seconds>secondsInMonth){
			int numberOfMonths = (int) (seconds / secondsInMonth ); 
			seconds = seconds%secondsInMonth;
			toReturnMonth = String.format(Locale.getDefault(), AppHelpers.concatTwoStrings("%01d", month), numberOfMonths) + " ";
		}
		int secondsInDay = 86400; 
		String toReturnDay = "";
		if (seconds>secondsInDay){
			int numberOfDays = (int) (seconds /secondsInDay); 
			seconds = seconds%secondsInDay;
			toReturnDay = String.format(Locale.getDefault(), AppHelpers.concatTwoStrings("%01d", day), numberOfDays) + " ";
		}
		String toReturnHour = "";
		int secondsInHour = 3600;
		if (seconds>secondsInHour){
			int numberOfHours = (int) (seconds /secondsInHour); 
			seconds = seconds%secondsInHour;
			toReturnHour = String.format(Locale.getDefault(), AppHelpers.concatTwoStrings("%01d", hour), numberOfHours) + " ";
		}
		String toReturnMin = "";
		int secondsInMinutes = 60;
		if (seconds>secondsInMinutes){
			int numberOfMinutes = (int) (seconds /secondsInMinutes); 
			seconds = seconds%secondsInMinutes;
			toReturnMin = String.format(Locale.getDefault(), AppHelpers.concatTwoStrings("%01d", minutes), numberOfMinutes) + " ";
		}
		String toReturnSec = "";
		if (seconds>0){
			toReturnSec = String.format(Locale.getDefault(), AppHelpers.concatTwoStrings("%01d", secon), seconds);
		}
		// Every part but the seconds ends with a space, so the parts are joined directly.
		return toReturnYear+toReturnMonth+toReturnDay+toReturnHour+toReturnMin+toReturnSec;
	}

	/**
	 * Describes how long ago a timestamp was: whole minutes under an hour, whole hours under a
	 * day, day with short month plus time under 365 days, otherwise day, month and two-digit year.
	 * Example: a gap of 5400 seconds gives 5400 / 3600 = 1 followed by the hours label. A
	 * timestamp ahead of the clock gives a negative gap and lands in the minutes branch.
	 */
	public static String calculateTimeForComment(final Context context, long dateInSeconds){
		String minuteDescription = context.getString(R.string.navigation_minutes);
		String hourDescription = context.getString(R.string.hours);
		String calculatedTime = "";
		long now = System.currentTimeMillis()/1000;
		long diff = now-dateInSeconds;
		if (diff <3600){
			//ti sotto l'ora
			calculatedTime = ((int)diff)/60+ " " + minuteDescription;
		}else if(diff <86400){
			//ti sotto il giorno
			calculatedTime = ((int)diff)/3600+ " " + hourDescription;
		}else if(diff <31536000){
			//ti sotto l'anno
			SimpleDateFormat formatter;
			java.text.DateFormat timeFormat;
			// getBestDateTimePattern orders the day and abbreviated-month skeleton as the default
			// locale expects.
			String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMM");
			formatter = new SimpleDateFormat(pattern,Locale.getDefault());
			timeFormat = DateFormat.getTimeFormat(context);
			// The timestamp is in seconds, so it is scaled to milliseconds for Date.
			Date date = new Date((long)dateInSeconds* 1000);
			String dateString = formatter.format(date);
			String timeString = timeFormat.format(date);
			// The layout resource receives the date text and then the time text as its two format
			// arguments.
			String layout = context.getString(R.string.label_post_year);
			calculatedTime = String.format(layout, dateString, timeString);
		}else{
			//pi di un 1 anno
			Date date = new Date((long)dateInSeconds* 1000);
			String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMyy");
			SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.getDefault());
			String dateString = formatter.format(date);
			calculatedTime = dateString;
		}
		return calculatedTime;
	}
	
	/**
	 * Return the human readable date from a second timestamp
	 * @param dateInSeconds
	 * @return date
	 */
	public static String calculateTimeForPost(Context context, long dateInSeconds){
		// Uses the same thresholds as calculateTimeForComment, but the first two cases use plural
		// resources followed by the label_fa string, and the later cases use full month names and
		// a four-digit year.
		String calculatedTime = "";
		long now = System.currentTimeMillis()/1000;
		long diff = now-dateInSeconds;
		if (diff <3600){
			//ti sotto l'ora
			Resources res = context.getResources();
			int minutes = ((int)diff)/60;
			// The plural form is chosen by the minute count, which is also passed as its format
			// argument; the count is then written again in front of this text.
			String fill = res.getQuantityString(R.plurals.number_of_minutes, minutes, minutes) + " " + context.getString(R.string.label_fa);
			calculatedTime = minutes + " " + fill;
		}else if(diff <86400){
			//ti sotto il giorno
			Resources res = context.getResources();
			int hours = ((int)diff)/3600;
			String fill = res.getQuantityString(R.plurals.number_of_hours, hours, hours) + " " + context.getString(R.string.label_fa);
			calculatedTime = hours + " " + fill;
		}else if(diff <31536000){
			//ti sotto l'anno
			SimpleDateFormat formatter;
			java.text.DateFormat timeFormat;
			// "ddMMMM" asks for the full month name, unlike the abbreviated month used for
			// comments.
			String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "ddMMMM");
			formatter = new SimpleDateFormat(pattern,Locale.getDefault());
			timeFormat = DateFormat.getTimeFormat(context);
			Date date = new Date((long)dateInSeconds* 1000);
			String dateString = formatter.format(date);
			String timeString = timeFormat.format(date);
			String layout = context.getString(R.string.label_post_year);
			calculatedTime = String.format(layout, dateString, timeString);
		}else{
			//pi di un 1 anno
			Date date = new Date((long)dateInSeconds* 1000);
			String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "dd MMMM yyyy");
			SimpleDateFormat formatter = new SimpleDateFormat(pattern,Locale.getDefault());
			String dateString = formatter.format(date);
			calculatedTime = dateString;
		}
		return calculatedTime;
	}

	/**
	 * Returns the current month's full name in the locale chosen from the language code, for
	 * example "March" for "en".
	 */
	public static String currentMonth(String language){
		Locale locale = getLocaleForLanguage(language);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", locale);
		return dateFormat.format(Calendar.getInstance().getTime());
	}

	public static int currentMonthAsInt(){
		// Calendar.MONTH is zero-based, so adding one gives 1 for January through 12 for December.
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int currentYear(){
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/**
	 * Returns the unix timestamp of first day of a month
	 * 
	 * @param month
	 * @param year
	 * @return timestamp
	 */
	public static int firstDayOfMonth(int month, int year){
		Calendar cal = Calendar.getInstance();
		// The month argument is 1-based and is converted to Calendar's zero-based value. set does
		// not clear the milliseconds field, but that leftover is under 1000 ms and is dropped by
		// the division below.
		cal.set(year, month - 1, 1, 0, 0, 0);
		// Adding the zone and DST offset in force on that date makes the result read as midnight in UTC. In
		// UTC+1, local midnight on 1 March is 23:00 UTC on 28 February, and adding 3600000 ms
		// moves it to 00:00 on 1 March.
		long currentoffset = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
		return (int)((cal.getTimeInMillis() + currentoffset)/1000);
	}

	public static String fromDateToUnixTimestamp(Date date){
		// This subtracts the current zone and DST offset. In UTC+2, 7200000 ms
		// is removed before dividing by 1000.
		long offset = (long) Calendar.getInstance().get(Calendar.ZONE_OFFSET) + Calendar.getInstance().get(Calendar.DST_OFFSET);
		// Integer division drops any milliseconds in the date.
		return String.valueOf((date.getTime() - offset) / 1000);

	}

	/**
	 * Writes a second count as comma-separated hours and minutes, skipping units with a zero
	 * count, and returns only seconds under 60. Leftover seconds are not shown: 3725 gives "1 "
	 * plus the hour label, then ", 2 " plus the minute label. The map keeps insertion order so
	 * hours come first. If both labels are equal, the second put replaces the value in place, and
	 * 3725 becomes 62 of that label.
	 */
	public static String fromSecondToHumanReadableTime(int seconds, String hourStr, String minuteStr, String secondStr){
		LinkedHashMap<String, Integer> map = new LinkedHashMap<String, Integer>();
		map.put(hourStr, 3600);
		map.put(minuteStr, 60);
		if (seconds < 60){
			return seconds + " " + secondStr;
		}else{
			String output = "";
			for (Map.Entry<String, Integer> entry : map.entrySet()){
				int interval = seconds / entry.getValue();
				if (interval == 0){
					continue;
				}
				if (!output.isEmpty()){
					output = AppHelpers.concatTwoStrings(output, ", ");
				}
				output = AppHelpers.buildStringIntString(output, interval, " ").append(entry.getKey()).toString();
				// Removing the counted part leaves the remainder for the next, smaller unit.
				seconds -= (entry.getValue() * interval);
			}
			return output;
		}
	}

	public static String fromSecondsToHoursMins(int seconds){
		// Example: 3725 seconds gives "01:02".
		return getHoursFromSeconds(seconds) + ":" + getMinutesFromSeconds(seconds);
	}

	public static String fromSecondsToTime(int seconds){
		// Example: 3725 seconds gives "01:02:05"; hours of 100 or more print all their digits.
		return getHoursFromSeconds(seconds) + ":" + getMinutesFromSeconds(seconds) + ":" + getSecondsFromSeconds(seconds);
	}

	/**
	 * Parses the seconds, scales them to milliseconds and formats with the pattern in the
	 * language's locale. A non-numeric or null string is logged and returns null; an invalid
	 * pattern is not caught here.
	 */
	public static String fromUnixTimestampToDate(String unixTimeStampInSeconds, String dateFormat, String appLanguage)
	{
		try{
			long unixTimeStampInMilliSeconds = Long.parseLong(unixTimeStampInSeconds) * 1000;
			Date date = new Date(unixTimeStampInMilliSeconds);

			SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, getLocaleForLanguage(appLanguage));
			return dateFormatter.format(date);
		} catch (NumberFormatException e){
			TalnoriaLogger.logError(TAG, e.getMessage());
		}
		return null;
	}

	public static String fromUnixTimestampToLocalizedDate(String unixTimeStampInSeconds){
		try{
			// The SHORT style follows the default locale, so field order and separators match the
			// device settings.
			java.text.DateFormat df = java.text.DateFormat.getDateInstance(java.text.DateFormat.SHORT, Locale.getDefault());
			long unixTimeStampInMilliSeconds = Long.parseLong(unixTimeStampInSeconds) * 1000;
			Date date = new Date(unixTimeStampInMilliSeconds);

			return df.format(date);
		} catch (NumberFormatException e){
			TalnoriaLogger.logError(TAG, e.getMessage());
		}
		return null;
	}

	/**
	 * Splits minutes into hours and zero-padded minutes: 125 gives "2 " + hour label + " : 05 " +
	 * minute label. The labels become part of the format pattern, so a % inside them is read as a
	 * format specifier.
	 */
	public static String getHHMMToShow(int minutesTotal, String hourString, String minutesString){
		int hour = minutesTotal / 60;
		int minutes = minutesTotal % 60;
		return String.format("%d " + hourString + " : %02d " + minutesString, hour, minutes);
	}

	public static String getHoursFromSeconds(int seconds){
		// Integer division already truncates to whole hours before ceil, so 7199 seconds gives 1,
		// printed as "01".
		return twoDigitString((int)Math.ceil((seconds / 3600)));
	}

	public static String getMinutesFromSeconds(int seconds){
		// Counts whole minutes in the seconds left after whole hours: 7199 gives 3599 / 60 = 59.
		return twoDigitString((int)Math.ceil((seconds % 3600) / 60));
	}

	public static String getSecondsFromSeconds(int seconds){
		// Seconds within the current minute, 0 to 59 for non-negative input.
		return twoDigitString(seconds % 60);
	}

	/**
	 * A span of a day (86400 seconds) or more shows the start timestamp formatted with
	 * dateStringFormat in the default locale. Otherwise hours and minutes appear only when they
	 * are not "00", and seconds always appear followed by the and label. A negative span counts as
	 * zero.
	 */
	public static String getTimeToShow(long endData, long starDate, String h, String m, String s, String and, String dateStringFormat){
		if ((endData - starDate) >= 24 * 60 * 60){
			return fromUnixTimestampToDate(String.valueOf(starDate), dateStringFormat);
		}else{
			int myTime = (int)endData - (int)starDate;
			if (myTime < 0){
				myTime = 0;
			}
			StringBuilder minutesString = new StringBuilder();
			if (!"00".equals(getHoursFromSeconds(myTime))){
				minutesString.append(getHoursFromSeconds(myTime) + " " + h);
			}

			if (!"00".equals(getMinutesFromSeconds(myTime))){
				minutesString.append(AppHelpers.newStringBuilderFromString(" ").append(getMinutesFromSeconds(myTime)).append(" ").append(m).toString());
			}

			minutesString.append(AppHelpers.newStringBuilderFromString(" ").append(getSecondsFromSeconds(myTime)).append(" ").append(s).append(" ").append(and).toString());
			// trim removes the leading space left when the hours part is omitted.
			return minutesString.toString().trim();
		}
	}

	public static String getTodaysDateFormatted(){
		// The day/month/year pattern is fixed whatever the locale.
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		return sdf.format(new Date());
	}

	/**
	 * Returns 0 as "00" and pads 1 to 9 with a leading zero; 10 and above print unchanged.
	 */
	public static String twoDigitString(int number){
		if (number == 0){
			return "00";
		}
		if (number / 10 == 0){
			return AppHelpers.concatStringInt("0", number);
		}
		return String.valueOf(number);
	}

	/**
	 * Works like the three-argument form but uses the device's default locale instead of one
	 * chosen by language code.
	 */
	public static String fromUnixTimestampToDate(String unixTimeStampInSeconds, String dateFormat)
	{
		try{
			long unixTimeStampInMilliSeconds = Long.valueOf(unixTimeStampInSeconds) * 1000;
			Date date = new Date(unixTimeStampInMilliSeconds);

			SimpleDateFormat dateFormatter = new SimpleDateFormat(dateFormat, Locale.getDefault());
			return dateFormatter.format(date);
		} catch (NumberFormatException e){
			TalnoriaLogger.logError(TAG, e.getMessage());
		}
		return null;
	}

}
