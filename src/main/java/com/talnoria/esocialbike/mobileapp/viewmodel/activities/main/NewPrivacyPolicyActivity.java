/*
 * Shows either the terms and conditions or the privacy policy in one PrivacyPolicyFragment, chosen
 * by the intent's "privacy" extra, which onCreate and createFragment both read. A "caller" extra
 * means the screen is opened for reading: the toolbar gets an up arrow and no confirm menu.
 * Without a caller the confirm item appears. Selecting it sends the policy-version update through
 * LoginLogic, reported to a PrivacyPolicyUpdateListener.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.main;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.PrivacyPolicyFragment;

public class NewPrivacyPolicyActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener {

	/**
	 * Copied from the launching intent into the fragment arguments; absent means false.
	 */
	public static final String LOAD_PRIVACY_ANCHOR = "LOAD_PRIVACY_ANCHOR";
	public static final String TAG = NewPrivacyPolicyActivity.class.getSimpleName();

	private String caller = null;

	@Override
	protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		return this;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


		// The intent must carry a "privacy" string extra; "terms" picks the terms title, and any
		// other value picks the privacy-policy title.
		if (getIntent().getStringExtra("privacy").equals("terms"))
			setToolbarTitle(getString(R.string.terms_and_conditions));
		else
			setToolbarTitle(getString(R.string.privacy_policy));

		putFragmentContainerUnderToolbar();

		// Stored in a field because onCreateOptionsMenu runs later and chooses the menu from it.
		caller = getIntent().getStringExtra("caller");
		if (caller != null) {
			if (getSupportActionBar() != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			}
		}
	}

	@Override
	protected Fragment createFragment(int index) {
		Bundle bundle = new Bundle();
		bundle.putString("privacy", getIntent().getExtras().getString("privacy"));
		bundle.putBoolean(LOAD_PRIVACY_ANCHOR, getIntent().getBooleanExtra(LOAD_PRIVACY_ANCHOR, false));
		return PrivacyPolicyFragment.newInstance(bundle);
	}

	@Override
	protected String getFragmentTag(int index) {
		return PrivacyPolicyFragment.TAG;
	}

	@Override
	protected void setUpToolbarImage() {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The confirm menu is inflated only without a caller; with one, the up arrow set in
		// onCreate is the only action.
		if (caller == null) {
			getMenuInflater().inflate(R.menu.edit_phone_security_settings_menu, menu);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
			case R.id.confirm_phone:
				new LoginLogic().updatePrivacyPolicyVersion(new PrivacyPolicyUpdateListener(this));
				return true;
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDispatchTrackerEvent(OnDispatchActivityEventListener.TrackerState trackerState) {
		// the third tracker state tints the layout for the alarm
		switch (trackerState.ordinal()) {
			// Every other ordinal clears the tint, so leaving that state drops the alarm
			// colouring.
			case 2: {
				tintLayoutForAlarm(true);
				break;
			}
			default: {
				tintLayoutForAlarm(false);
				break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
