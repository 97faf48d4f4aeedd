/*
 * Wraps Flurry analytics in a lazily created singleton. The constructor fills a fixed table that
 * maps fully qualified activity and fragment class names to readable screen labels.
 * pageViewedByActivityClassName turns a known class name into a "Page_Viewed_" event, and
 * logFlurryGenderAge forwards demographics. startSession configures the agent and opens a session,
 * which stopSession closes for the same context.
 */
package com.talnoria.esocialbike.mobileapp.model.helpers.flurry;

import android.content.Context;

import com.talnoria.esocialbike.mobileapp.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {
	
	private static FlurryHelper instance;
	/**
	 * Lookups are exact string matches, so if one of these classes is moved or renamed without
	 * updating its key, its page views are no longer logged.
	 */
	private Map<String, String>	screenNames	= null;

	private FlurryHelper(){
		screenNames = new HashMap<String, String>();
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.LoginActivity", "Login");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.PasswordRequestActivity", "Request Password");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.RegisterActivity", "Register Page");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.AddBikeWizardBTConnectionActivity", "Insert Code \u2013 Connecting to BT");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.AddBikeWizardStartActivity", "Add Bike - Start");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.AddBikeWizardStep1Activity", "Add Bike - Step 1");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.AddBikeWizardStep2Activity", "Add Bike - Step 2");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.AddBikeWizardStep3Activity", "Add Bike - Step 3");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.AddBikeWizardSuccessConnectionActivity", "Bike Connection Succesful");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeDetailsMainActivity", "Personal Page \u2013 My Bikes \u2013 Details");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.BikeListActivity", "Personal Page \u2013 My Bikes");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.InsertCodeActivity", "Insert code");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.InsertCodeCheckCodeActivity", "Check code");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.InsertCodeSuccessActivity", "Insert Code Succesful");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.friends.FollowActivity", "Personal Page \u2013 Friends List");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.friends.FriendsListSearchActivity", "Personal Page \u2013 Friends List \u2013 Search Users");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.friends.PersonalPageOthersActivity", "Personal Page \u2013 Other users");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.InboxActivity", "Diagnostics \u2013 Inbox");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.InboxCommentActivity", "Diagnostics \u2013 Ticket Details");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewTicketCommentActivity", "Diagnostics \u2013 New Ticket - Comment");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewTicketSelectTypeActivity", "Diagnostics \u2013 New Ticket");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity", "Main");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.PrivacyPolicyActivity", "Privacy Policy");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.SplashScreenActivity", "Splash Screen");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.miscscreens.AchievementsActivity", "Personal Page \u2013 Achievements");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.miscscreens.CO2InfoActivity", "Personal Page \u2013 Saved CO2 info");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.miscscreens.EditProfileActivity", "Personal Page \u2013 Edit Profile");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.miscscreens.LikeUsersListActivity", "Explore \u2013 Users List");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.miscscreens.NavigationDestinationsActivity", "Navigation \u2013 Destinations");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.miscscreens.RoutesActivity", "Personal Page \u2013 Routes");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.miscscreens.ShareActivity", "Share");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.ConnectSocialNetworkActivity", "Personal Page \u2013 Settings \u2013 Connect to SN");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.PushNotificationsActivity", "Personal Page \u2013 Settings \u2013 Push Notifications");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.SettingsActivity", "Personal Page \u2013 Settings");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.AchievementDetailFragment", "Personal Page \u2013 Achievement Details");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.DiagnosticFragment", "Diagnostics");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.ExploreFragment", "Explore");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.NavigationFragment", "Navigation");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.NotificationsFragment", "Notification");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.PersonalPageFragment", "Personal Page");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.RouteDetailFragment", "Personal Page \u2013 Route Details");
		screenNames.put("com.talnoria.esocialbike.mobileapp.viewmodel.fragments.SavedCO2Fragment", "Personal Page \u2013 Saved CO2");
	}
	
	/**
	 * The table is built only once, on the first call.
	 */
	public final static FlurryHelper getInstance() {
		if(instance == null){
			instance = new FlurryHelper();
		}
		return instance;
	}


	public void logFlurryGenderAge(int age, String gender) {
		// -1 means an unknown age and is not sent; any other value, including 0 or a negative
		// number, is passed on unchanged.
		if (age != -1) {
			FlurryAgent.setAge(age);
		}
		// "M" in either case gives 1, "F" gives 0, and any other non-empty text also gives 0
		// because value starts at 0; null or empty text sends nothing.
		if ((gender != null) && (!"".equals(gender))) {
			byte value = 0;
			if ("M".equalsIgnoreCase(gender)) {
				value = 1;
			}
			else if ("F".equalsIgnoreCase(gender)) {
				value = 0;
			}

			FlurryAgent.setGender(value);
		}
	}

	public void pageViewedByActivityClassName(String activityClassName){
		// For example, the MainPageActivity class name gives the event "Page_Viewed_Main"; a class
		// missing from the table makes get return null, and nothing is logged.
		String automaticEvent = screenNames.get(activityClassName);

		if (automaticEvent != null) {
			String screenName = "Page_Viewed_" + automaticEvent;
			FlurryAgent.logEvent(screenName);
		}
	}
	
	public void startSession(Context context){
		// The agent options are set before onStartSession below: uncaught exceptions are reported,
		// Flurry's own log output is off and location is not reported.
		FlurryAgent.setCaptureUncaughtExceptions(true);
		FlurryAgent.setLogEnabled(false);
		FlurryAgent.setReportLocation(false);
		// The API key comes from the flurry_key string resource, so the context must be able to
		// resolve the app's resources.
		FlurryAgent.onStartSession(context, context.getString(R.string.flurry_key));
	}
	
	public void stopSession(Context context){
		// Ends the session opened by startSession; pass the same context that was used there.
		FlurryAgent.onEndSession(context);
	}
	
	
}
