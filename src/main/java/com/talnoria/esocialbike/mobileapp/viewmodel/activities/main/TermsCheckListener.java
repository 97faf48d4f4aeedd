/*
 * Decides after the privacy-policy request whether terms consent is needed. An error or an empty
 * response sends the splash screen straight to the main page. A non-empty response preloads the
 * personal page and bike list, then opens the consent screen; SplashScreenActivity handles its
 * result under request code 3.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.content.Intent;

import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.HTTPClientUtil;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TermsConsentActivity;

class TermsCheckListener implements VolleyResponseListener {

	private final SplashScreenActivity activity;

	TermsCheckListener(SplashScreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponseParsed(String apiMethodName, Object response) {

	}

	@Override
	public void onResponseError(String apiMethodName, int statusCode) {
		activity.goToMainPage();
	}

	@Override
	public void onResponseSuccess(String apiMethodName, String responseCode) {
		// Only "" matches, so a null response also takes the consent branch.
		if ("".equals(responseCode)) {
			activity.goToMainPage();
		} else {
			HTTPClientUtil.getInstance().getPersonalPageRecursive(UserSingleton.get().getUser().getUserId());
			activity.loadBikeList();
			// 3: terms consent request
			activity.startActivityForResult(new Intent(activity, TermsConsentActivity.class), 3);
		}
	}
}
