/*
 * Steers the splash screen after an automatic login. A success code of "0" leads either to the
 * profile-completion screen, prefilled from the UserSingleton user, or to a privacy-policy request
 * that TermsCheckListener answers. Any other code goes to login. A failed request falls back to
 * the stored user: if it has an id, it becomes the session user and the main page opens; if not,
 * login is shown.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.CompleteInformationActivity;

class LoginResultListener implements VolleyResponseListener {

	/**
	 * The stored user that autoLogin read from UserDAO; only the error path reads it.
	 */
	final User user;
	private final SplashScreenActivity activity;

	LoginResultListener(SplashScreenActivity activity, User user) {
		this.activity = activity;
		this.user = user;
	}

	@Override
	public void onResponseParsed(String apiMethodName, Object response) {

	}

	@Override
	public void onResponseError(String apiMethodName, int statusCode) {
		// An error does not end the session when a stored id exists. The cached user is installed
		// first because goToMainPage reads the session user's id.
		if (user.getUserId() != null) {
			UserSingleton.get().setUser(user);
			activity.goToMainPage();
		} else {
			activity.goToLogin();
		}
	}

	@Override
	public void onResponseSuccess(String apiMethodName, String responseCode) {
		// The code is compared as text, so only exactly "0" is success; for example "00" goes to
		// login.
		if (responseCode.equals(String.valueOf(0))) {
			if (SplashScreenActivity.needsProfileCompletion(activity)) {
				Intent intent = new Intent(activity, CompleteInformationActivity.class);
				// Each extra is added only when its value is present, so the next screen sees
				// missing keys rather than null or empty values.
				if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getName() != null && !UserSingleton.get().getUser().getName().isEmpty()) {
					intent.putExtra("EXTRA_NAME", UserSingleton.get().getUser().getName());
				}
				if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getSurname() != null && !UserSingleton.get().getUser().getSurname().isEmpty()) {
					intent.putExtra("EXTRA_SURNAME", UserSingleton.get().getUser().getSurname());
				}
				if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getHeight() != null) {
					intent.putExtra("EXTRA_HEIGHT", UserSingleton.get().getUser().getHeight());
				}
				if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getWeight() != null) {
					intent.putExtra("EXTRA_WEIGHT", UserSingleton.get().getUser().getWeight());
				}
				if (UserSingleton.get().getUser() != null) {
					intent.putExtra("EXTRA_IS_METRIC", UserSingleton.get().getUser().isMetric());
				}
				if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getBirthday() != null) {
					intent.putExtra("EXTRA_DATE_OF_BIRTH", FormatUtils.formatDate(UserSingleton.get().getUser().getBirthday(), activity));
				}
				if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getContactEmail() != null) {
					intent.putExtra("EXTRA_EMAIL", UserSingleton.get().getUser().getContactEmail());
				}
				intent.putExtra("EXTRA_SHOULD_UPDATE_INFO", true);
				intent.putExtra("EXTRA_AUTO_LOGIN", true);
				// 4: complete profile information request
				activity.startActivityForResult(intent, 4);
			} else {
				LoginLogic.get().getPrivacyPolicy(new TermsCheckListener(activity));
			}
		} else {
			activity.goToLogin();
		}
	}
}
