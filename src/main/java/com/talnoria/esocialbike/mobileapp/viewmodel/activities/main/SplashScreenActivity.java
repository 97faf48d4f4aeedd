/*
 * Runs the app's launch sequence. A server check of the app version gates a permission request.
 * Through PermissionCheckListener, that leads to autoLogin from stored credentials.
 * LoginResultListener and TermsCheckListener then steer to profile completion, terms consent, the
 * main page or login. The static helpers take the activity as a parameter and are called from
 * those listeners; onActivityResult handles the two sub-screens started with request codes 3 and
 * 4.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.AppVersionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LogoutLogic;
import com.talnoria.esocialbike.mobileapp.model.daos.UserDAO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.lifecycle.LifecycleManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.karumi.dexter.Dexter;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class SplashScreenActivity extends BaseActivity {

	/**
	 * Written only by showStatusMessage.
	 */
	private TextView statusTextView;

	@Override
	protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate must run before finish() on this path too, since Android requires it in
		// every onCreate.
		if (LifecycleManager.get().isAlreadyActive()) {
			super.onCreate(savedInstanceState);
			finish();
			return;
		} else {
			super.onCreate(savedInstanceState);
		}

		Picasso.with(this).setIndicatorsEnabled(false);
		setContentView(R.layout.main_splash_screen_layout);

		initializeDB();
		statusTextView = (TextView) findViewById(R.id.update_text_view);
		// Only a reply of exactly "True" moves on to permissions. "False" asks for an update.
		// Anything else, including an empty reply or an error, shows the server-error text and
		// stops the flow.
		AppVersionLogic.getInstance().getAppVersionPermission(this, "1.5.1", "prophete", new VolleyResponseListener() {
			@Override
			public void onResponseParsed(String apiMethodName, Object response) {
			}

			@Override
			public void onResponseSuccess(String apiMethodName, String responseCode) {
				if (!responseCode.isEmpty()) {
					if (responseCode.equals("True")) {
						// Run on the UI thread so that onSameThread() delivers
						// PermissionCheckListener's callbacks there.
						runOnUiThread(() -> checkPermissions(SplashScreenActivity.this));
					} else if (responseCode.equals("False")) {
						showStatusMessage(SplashScreenActivity.this, R.string.app_needs_update);
					} else {
						showStatusMessage(SplashScreenActivity.this, R.string.alert_server_error);
					}
				} else {
					showStatusMessage(SplashScreenActivity.this, R.string.alert_server_error);
				}
			}

			@Override
			public void onResponseError(String apiMethodName, int statusCode) {
				showStatusMessage(SplashScreenActivity.this, R.string.alert_server_error);
			}
		});
	}

	/**
	 * Posts to the UI thread, so any thread may call it; the text fades in from transparent over
	 * 1000 ms with a decelerating curve.
	 */
	static void showStatusMessage(SplashScreenActivity activity, int message) {
		activity.runOnUiThread(
				() -> {
					activity.statusTextView.setText(message);
					Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
					fadeInAnimation.setInterpolator(new DecelerateInterpolator());
					fadeInAnimation.setDuration(1000);
					activity.statusTextView.setVisibility(View.VISIBLE);
					activity.statusTextView.setAnimation(fadeInAnimation);
					activity.statusTextView.startAnimation(fadeInAnimation);
				}
		);
	}

	static void checkPermissions(SplashScreenActivity activity) {
		Dexter.withActivity(activity)
				.withPermissions(
						Manifest.permission.WRITE_EXTERNAL_STORAGE,
						Manifest.permission.READ_PHONE_STATE,
						Manifest.permission.ACCESS_WIFI_STATE
				).withListener(new PermissionCheckListener(activity)).onSameThread().check();
	}

	/**
	 * A stored login type of "eb" logs in with email and password. Any other type sends an
	 * automatic Facebook login with the stored Facebook id. Both report to LoginResultListener;
	 * with no logged user it goes to login.
	 */
	static void autoLogin(SplashScreenActivity activity) {

		UserDAO userDAO = new UserDAO();
		if (userDAO.isLoggedUser()) {

			final String loginType = userDAO.getLoginType();
			final User user = userDAO.getLoginInfo();

			if (loginType.equals("eb")) {
				LoginLogic.get().login(user.getEmail(), user.getPassword(), new LoginResultListener(activity, user));
			} else {
				LoginFacebookRequest facebookRequest = new LoginFacebookRequest();
				facebookRequest.setFbId(user.getFbId());
				facebookRequest.setApp(ApplicationSingleton.getApplication().getString(R.string.app_name).toLowerCase());
				facebookRequest.setLanguage(Locale.getDefault().getLanguage());
				facebookRequest.setAutoLogin(true);
				LoginLogic.get().loginWithFacebook(facebookRequest, new LoginResultListener(activity, user));
			}
		} else {
			activity.goToLogin();
		}
	}

	/**
	 * The null-user check guards only the name and surname tests; height, weight and contact email
	 * are tested on their own. For example, a user with a name and surname but no height returns
	 * true.
	 */
	static boolean needsProfileCompletion(SplashScreenActivity activity) {
		return (UserSingleton.get().getUser() != null &&
				(UserSingleton.get().getUser().getName() == null ||
						UserSingleton.get().getUser().getName().isEmpty() ||
						UserSingleton.get().getUser().getSurname() == null ||
						UserSingleton.get().getUser().getSurname().isEmpty())) ||
				UserSingleton.get().getUser().getHeight() == null ||
				UserSingleton.get().getUser().getWeight() == null ||
				UserSingleton.get().getUser().getContactEmail() == null;
	}

	final void loadBikeList() {
		// Skipped without a session user or id; the Handler passed in does nothing with the
		// result.
		if (UserSingleton.get().getUser() != null && AppHelpers.getCurrentUserId() != null) {
			BikeListLogic.get().setCaller(this);
			BikeListLogic.get().getBikeList(AppHelpers.getCurrentUserId(), new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
				}
			});
		}
	}

	/**
	 * Starts the login screen and finishes, then runs logout processing and Facebook sign-out.
	 */
	final void goToLogin() {
		Intent intent = new Intent(this, NewLoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		new LogoutLogic().processLogout(this);
		FacebookManager.getInstance().logOut();
	}

	final void goToMainPage() {
		// Reads the session user's id, so UserSingleton must already hold a user.
		HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());
		loadBikeList();
		Intent intent = new Intent(this, MainPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// 3: terms consent, 4: complete profile information
		if (requestCode == 3 && resultCode == RESULT_OK) {
			// No personal-page or bike-list load here, since TermsCheckListener issued both before
			// opening consent; consent results other than RESULT_OK leave this screen open.
			startActivity(new Intent(this, MainPageActivity.class));
			finish();
		} else if (requestCode == 4) {
			// Only RESULT_OK from profile completion runs the terms check first; any other result
			// goes straight to the main page.
			if (resultCode == RESULT_OK) {
				LoginLogic.get().getPrivacyPolicy(new TermsCheckListener(this));
			} else {
				goToMainPage();
			}
		}
	}
}
