/*
 * First step of a new ticket: the user picks a category in NewTicketSelectTypeFragment, and
 * onCategorySelected maps it to a preset title text and a type code, starts
 * NewTicketCommentActivity with them as extras and finishes. Without a connection the noNet dialog
 * is shown and nothing starts. Tracker events return here for alarm tinting, and one request code
 * is passed on to the application's callback manager.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.NewTicketSelectTypeFragment;

public class NewTicketSelectTypeActivity extends SingleFragmentActivity
		implements NewTicketSelectTypeFragment.OnCategorySelectedListener, BaseActivity.OnDispatchActivityEventListener {

	/**
	 * Extra key for the preset text; NewTicketCommentActivity reads the same key as testo.
	 */
	public static final String EXTRA_TEXT = "testo";

	@Override
	protected String getFragmentTag(int type) {
		return NewTicketSelectTypeFragment.TAG;
	}

	@Override
	protected Fragment createFragment(int type) {
		// The fragment always gets 0 as its argument, whatever type is requested.
		return NewTicketSelectTypeFragment.newInstance(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setToolbarTitle(getString(R.string.NewTicketSelectTypeActivity));

		// show back arrow
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);

	}

	@Override
	public void onCategorySelected(int category) {
		if (ConnectionHelper.isConnected(mApp)) {
			Intent intent = new Intent(this, NewTicketCommentActivity.class);
			// Categories 0 to 4 each map to a title string and a type code, for example 2 gives
			// LOW_BATTERY_POWER; any other value starts the comment screen with neither extra, so
			// it reads null for type and text.
			switch (category) {
				case 0: {
					intent.putExtra(EXTRA_TEXT, getString(R.string.inbox_poor_battery_life_title));
					intent.putExtra("type", "POOR_BATTERY_LIFE");
					break;
				}
				case 1: {
					intent.putExtra(EXTRA_TEXT, getString(R.string.inbox_battery_failure_title));
					intent.putExtra("type", "BATTERY_FAILURE");
					break;
				}
				case 2: {
					intent.putExtra(EXTRA_TEXT, getString(R.string.inbox_low_battery_power_title));
					intent.putExtra("type", "LOW_BATTERY_POWER");
					break;
				}
				case 3: {
					intent.putExtra(EXTRA_TEXT, getString(R.string.inbox_high_battery_temperature_title));
					intent.putExtra("type", "HIGH_BATTERY_TEMPERATURE");
					break;
				}
				case 4: {
					intent.putExtra(EXTRA_TEXT, getString(R.string.inbox_other_title));
					intent.putExtra("type", "OTHER");
					break;
				}
			}

			startActivity(intent);
			// Finishing removes this screen, so going back from the comment screen does not return
			// to the category list.
			finish();
		} else {
			noNet.show();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDispatchTrackerEvent(final OnDispatchActivityEventListener.TrackerState trackerState) {
		// Only the alarm state tints the layout.
		if (trackerState != TrackerState.ALARM) {
			tintLayoutForAlarm(false);
		} else {
			tintLayoutForAlarm(true);
		}
	}

	@Override
	protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		return this;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 64206 with non-null data is forwarded to the application's callback
		// manager; other results stop at the base class.
		if (requestCode == 64206 && data != null) {
			ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
		}
	}
}
