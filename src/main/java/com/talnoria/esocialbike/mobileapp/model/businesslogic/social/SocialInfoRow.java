/*
 * Builds the rows for the current user's profile: usage statistics and personal details, each
 * pairing an icon drawable id, a title string id and a ready-to-show value text. populateList
 * reads the user from UserSingleton again in each check and formats each value through
 * DistanceHelper, DateHelper, FormatUtils or ExchangeRatesLogic. When the data is missing, most
 * rows still appear with a null subtitle instead of being dropped. The rows go into the caller's
 * list in a fixed order; two of them depend on boolean resources, and one of those also depends on
 * a settings flag.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social;

import app.text.AppHelpers;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DistanceHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.exchangerates.ExchangeRatesLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;

import java.util.List;
import java.util.Locale;

/**
 * Mutable holder; populateList leaves subtitle null when the user, their usage stats or the
 * specific value is missing, except for the email row, which always gets text.
 */
public class SocialInfoRow {
    /**
     * Icon drawable resource id
     */
	private int imageResId;
    /**
     * Value text
     */
	private String subtitle;

    /**
     * Title string resource id
     */
	private int titleResId;

    /**
     * Constructor of SocialInfoRow
     * @param img Icon drawable resource id
     * @param title Title string resource id
     * @param subtitle Value text
     */
    public SocialInfoRow(int img, int title, String subtitle) {
        this.imageResId = img;
        this.titleResId = title;
        this.subtitle = subtitle;
    }

	/**
	 * Clears the given list and fills it with the profile info rows of the current user
	 * @return the filled list
	 */
	public static List<SocialInfoRow> populateList(List<SocialInfoRow> socialRows, Context context) {

		// The caller's list is emptied and refilled in place, and the same reference is returned,
		// so anything holding that list sees the new rows.
		socialRows.clear();

        SocialInfoRow mileageRow;

        // A null user, null usage stats or null mileage each give a mileage row with a null
        // subtitle; the row is still added at the end.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null
                && UserSingleton.get().getUser().getUsageStats().getMileage() != null) {


            String usageStrings = DistanceHelper.getDistanceUserRelated(UserSingleton.get().getUser().getUsageStats().getMileage(), UserSingleton.get().getUser().isMetric());
            // The unit label comes from AppHelpers.isMetricUnits(): the km string when true, the
            // miles string otherwise. The number itself is formatted with the user's own isMetric
            // flag.
            String measureUnit = context.getString(AppHelpers.isMetricUnits() ? R.string.route_km : R.string.route_miglia);

            // The value text is the formatted number, one space, then the unit label.
            mileageRow = new SocialInfoRow(R.drawable.esb_profile_distance, R.string.social_info_mileage, AppHelpers.concatThreeStrings(usageStrings, " ", measureUnit));
        } else
            mileageRow = new SocialInfoRow(R.drawable.esb_profile_distance, R.string.social_info_mileage, null);

		SocialInfoRow totTimeRow;

        // A total ride time of zero is handled like a missing one: the subtitle stays null instead
        // of showing a formatted zero duration.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalRideTime() != null
				&& UserSingleton.get().getUser().getUsageStats().getTotalRideTime().intValue() != 0) {


            String timeString = DateHelper.calculateTime(context, UserSingleton.get().getUser().getUsageStats().getTotalRideTime().intValue());

            totTimeRow = new SocialInfoRow(R.drawable.esb_profile_time, R.string.social_info_tot_ride_time, timeString);
        } else
            totTimeRow = new SocialInfoRow(R.drawable.esb_profile_time, R.string.social_info_tot_ride_time, null);



        SocialInfoRow totElevationGainRow;

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalElevationGain() != null) {

            // The helper gets the context and returns the whole display string, so no unit is
            // appended here, unlike the mileage row.
            String stringToShow = DistanceHelper.getDistanceForProfileWithFormat(UserSingleton.get().getUser().getUsageStats().getTotalElevationGain(), UserSingleton.get().getUser().isMetric(), context);

            totElevationGainRow = new SocialInfoRow(R.drawable.esb_profile_elevation_gain, R.string.social_info_elevation_gain, stringToShow);
        } else
            totElevationGainRow = new SocialInfoRow(R.drawable.esb_profile_elevation_gain, R.string.social_info_elevation_gain, null);



        SocialInfoRow totElevationLossRow;

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalElevationLoss() != null) {

            // Same formatting path as the elevation gain row, applied to the total loss.
            String stringToShow = DistanceHelper.getDistanceForProfileWithFormat(UserSingleton.get().getUser().getUsageStats().getTotalElevationLoss(), UserSingleton.get().getUser().isMetric(), context);

            totElevationLossRow = new SocialInfoRow(R.drawable.esb_profile_elevation_loss, R.string.social_info_elevation_loss, stringToShow);
        } else
            totElevationLossRow = new SocialInfoRow(R.drawable.esb_profile_elevation_loss, R.string.social_info_elevation_loss, null);




        SocialInfoRow co2Row;

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getMileage() != null) {

            // Mileage is truncated to an int before scaling, and the product is truncated again
            // below. For example, 12500 gives 2.5, shown as "2" followed by the kilos string; any
            // mileage under 5000 shows 0.
            int totalMileage = UserSingleton.get().getUser().getUsageStats().getMileage().intValue();

            double cO2 = totalMileage * 0.0002;

            String stringCO2 = "" + (int) cO2;

            String stringToShow = stringCO2 + " " + context.getString(R.string.kilos);

            co2Row = new SocialInfoRow(R.drawable.esb_profile_co2, R.string.social_info_co2, stringToShow);
        } else
            co2Row = new SocialInfoRow(R.drawable.esb_profile_co2, R.string.social_info_co2, null);

        SocialInfoRow fuelSavedRow;

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalFuelCostSaved() != null) {

        	final ExchangeRatesLogic exchangeRatesLogic = new ExchangeRatesLogic();

        	// The returned array is read by position: index 0 is the amount, index 1 the text
        	// placed after it, and index 2 the number of decimals spliced into the pattern.
        	final Object[] uploadSetsArray = exchangeRatesLogic.getConvertedTotalFuelCostSaved(UserSingleton.get().getUser().getUsageStats().getTotalFuelCostSaved());

			// With index 2 equal to 2, the pattern becomes "%.2f %s". Index 0 must therefore be a
			// floating-point value, or String.format throws an IllegalFormatConversionException.
			final String finalText = String.format(Locale.getDefault(), "%." + uploadSetsArray[2] + "f %s", uploadSetsArray[0], uploadSetsArray[1]);
            fuelSavedRow = new SocialInfoRow(R.drawable.esb_profile_fuel, R.string.social_info_fuel, finalText);
        } else
            fuelSavedRow = new SocialInfoRow(R.drawable.esb_profile_fuel, R.string.social_info_fuel, null);

		// Stays null when the resource flag is false. The add further down checks the same flag,
		// so this null never reaches the list.
		SocialInfoRow totTimeApp = null;
		if (context.getResources().getBoolean(R.bool.social_info_row_time_app)) {

            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalAppTime() != null
                    && UserSingleton.get().getUser().getUsageStats().getTotalAppTime().intValue() != 0) {


                // A zero app time skips this branch, giving a null subtitle, the same as the ride
                // time row.
                String timeString = DateHelper.calculateTime(context, UserSingleton.get().getUser().getUsageStats().getTotalAppTime().intValue());

                totTimeApp = new SocialInfoRow(R.drawable.esb_profile_time_app, R.string.social_info_tot_time_usage, timeString);
            } else
                totTimeApp = new SocialInfoRow(R.drawable.esb_profile_time_app, R.string.social_info_tot_time_usage, null);
        }
        

        SocialInfoRow caloriesBurnedRow = null;
        // The row is built whenever this resource is true, but it is added only if the settings
        // also report isNoHWConfig as false; otherwise it is discarded.
        if (context.getResources().getBoolean(R.bool.profile_calories_info_row)) {
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getUsageStats() != null && UserSingleton.get().getUser().getUsageStats().getTotalCalBurnt() != null) {

                int calburnt = UserSingleton.get().getUser().getUsageStats().getTotalCalBurnt();

                // The kcal string resource is used as the format pattern, so it must hold exactly
                // one integer placeholder for calburnt.
                final String kcalBurntString = String.format(Locale.getDefault(), context.getString(R.string.kcal), calburnt);

                caloriesBurnedRow = new SocialInfoRow(R.drawable.esb_profile_calories, R.string.social_info_calories, kcalBurntString);
            } else
                caloriesBurnedRow = new SocialInfoRow(R.drawable.esb_profile_calories, R.string.social_info_calories, null);
        }
        
        SocialInfoRow birthdayRow;

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getBirthday() != null) {
            // FormatUtils receives the context, so the date text follows its formatting for that
            // context.
            String birthdayFormatted = FormatUtils.formatDate(UserSingleton.get().getUser().getBirthday(), context);

            birthdayRow = new SocialInfoRow(R.drawable.esb_profile_birthday, R.string.birthday, birthdayFormatted);
        } else
            birthdayRow = new SocialInfoRow(R.drawable.esb_profile_birthday, R.string.birthday, null);

        SocialInfoRow genderRow;

        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getGender() != null) {

            // Starts empty, so a gender code other than M, F or D (case-insensitive) yields an
            // empty subtitle, whereas a null gender yields a null subtitle.
            String gender = "";

            if (UserSingleton.get().getUser().getGender().equalsIgnoreCase("M"))
                gender = context.getString(R.string.editProfileMaleVerbose);
            else if (UserSingleton.get().getUser().getGender().equalsIgnoreCase("F"))
                gender = context.getString(R.string.editProfileFemaleVerbose);
            else if (UserSingleton.get().getUser().getGender().equalsIgnoreCase("D"))
                gender = context.getString(R.string.edit_p_diver);

            genderRow = new SocialInfoRow(R.drawable.esb_profile_gender, R.string.gender, gender);
        } else
            genderRow = new SocialInfoRow(R.drawable.esb_profile_gender, R.string.gender, null);

        SocialInfoRow emailRow;

        // Checked before the user null check, so a Facebook-connected session shows the Facebook
        // login label even when no user object is loaded.
        if (FacebookManager.getInstance().userIsConnectedWithFacebook()) {
            emailRow = new SocialInfoRow(R.drawable.esb_profile_mail_circle, R.string.email, context.getString(R.string.profile_login_facebook));

        } else {
            // With no Facebook link, a missing user or email shows the not-available string rather
            // than null.
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getEmail() != null)
                emailRow = new SocialInfoRow(R.drawable.esb_profile_mail_circle, R.string.email, UserSingleton.get().getUser().getEmail());
            else
                emailRow = new SocialInfoRow(R.drawable.esb_profile_mail_circle, R.string.email, context.getString(R.string.not_available));
        }


        SocialInfoRow addressRow;

        if (UserSingleton.get().getUser() != null) {
            // Outcomes: city and country both set shows only the city; city alone shows the city;
            // country alone shows the country name; neither set, or no user, gives a null
            // subtitle. Empty strings count as not set.
            if ((UserSingleton.get().getUser().getCity() != null && !UserSingleton.get().getUser().getCity().isEmpty()) &&
                    (UserSingleton.get().getUser().getCountryCode() != null && !UserSingleton.get().getUser().getCountryCode().isEmpty()))
                addressRow = new SocialInfoRow(R.drawable.esb_profile_location, R.string.edit_profile_address, UserSingleton.get().getUser().getCity());
            else if (UserSingleton.get().getUser().getCity() != null && !UserSingleton.get().getUser().getCity().isEmpty()) {
                if (UserSingleton.get().getUser().getCountryCode() != null && !UserSingleton.get().getUser().getCountryCode().isEmpty())
                    addressRow = new SocialInfoRow(R.drawable.esb_profile_location, R.string.edit_profile_address, null);
                else if (UserSingleton.get().getUser().getCity() != null && !UserSingleton.get().getUser().getCity().isEmpty())
                    addressRow = new SocialInfoRow(R.drawable.esb_profile_location, R.string.edit_profile_address, UserSingleton.get().getUser().getCity());
                else
                    addressRow = new SocialInfoRow(R.drawable.esb_profile_location, R.string.edit_profile_address, null);
            } else if ((UserSingleton.get().getUser().getCountryCode() != null && !UserSingleton.get().getUser().getCountryCode().isEmpty())) {
            	// An empty language with the country code makes getDisplayName return the
            	// country's name in the default locale; for example, "IT" under an English locale
            	// becomes "Italy".
            	final Locale country = new Locale("", UserSingleton.get().getUser().getCountryCode());
                addressRow = new SocialInfoRow(R.drawable.esb_profile_location, R.string.edit_profile_address, country.getDisplayName());
            } else
                addressRow = new SocialInfoRow(R.drawable.esb_profile_location, R.string.edit_profile_address, null);
        } else
            addressRow = new SocialInfoRow(R.drawable.esb_profile_location, R.string.edit_profile_address, null);

        // The order of these adds is the display order: ten rows are always added, and up to two
        // optional rows sit between the fuel row and the birthday row.
        socialRows.add(mileageRow);
        socialRows.add(totTimeRow);
        socialRows.add(totElevationGainRow);
        socialRows.add(totElevationLossRow);
        socialRows.add(co2Row);
        socialRows.add(fuelSavedRow);
        // Re-reads the same resource used when building totTimeApp, so the row is added exactly
        // when it was built.
        if (context.getResources().getBoolean(R.bool.social_info_row_time_app))
            socialRows.add(totTimeApp);
        if (context.getResources().getBoolean(R.bool.profile_calories_info_row)){
            // The calories row also needs a hardware configuration in the application settings;
            // the resource flag alone is not enough.
            if(!ApplicationSingleton.getApplication().getSettings().isNoHWConfig()){
                socialRows.add(caloriesBurnedRow);
            }
        }
        socialRows.add(birthdayRow);
        socialRows.add(genderRow);
        socialRows.add(emailRow);
        socialRows.add(addressRow);

        // Returns the same list object that was passed in, now holding ten to twelve rows.
        return socialRows;

	}

    /**
     * Returns Icon drawable resource id
     * @return Id
     */
	public int getImageResId() {
		return imageResId;
	}

    /**
     * Returns subtitle text
     * @return Subtitle text
     */
	public String getSubtitle() {
		// May be null or empty, depending on which fallback populateList took for this row.
		return subtitle;
	}

    /**
     * Returns title string resource id
     * @return Id
     */
	public int getTitleResId() {
		return titleResId;
	}



    /**
     * Sets item icon drawable resource id
     * @param imageResId Id of icon
     */
	public void setImageResId(int imageResId) {
		// The list from populateList holds these same row objects, so the setters below change
		// rows that are already in it.
		this.imageResId = imageResId;
	}

    /**
     * Sets subtitle text
     * @param subtitle Text
     */
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

    /**
     * Sets title string resource id
     * @param titleResId Id
     */
	public void setTitleResId(int titleResId) {
		this.titleResId = titleResId;
	}

}
