/*
 * Shows the inbox as a single fragment inside the navigation-drawer screen, marks the inbox drawer
 * item as its section and titles the toolbar with the same string. The overridden hooks supply the
 * fragment, its tag and the blurred header image. Because getOnDispatchActivityEventListener
 * returns this activity, tracker events arrive at onDispatchTrackerEvent, which switches the alarm
 * tint on or off.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.app.Fragment;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox.InboxFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.squareup.picasso.Picasso;

public class NewInboxActivity extends NavigationDrawerSingleFragmentActivity
		implements BaseActivity.OnDispatchActivityEventListener {


	@Override
	protected int getSectionId() {
		return R.id.navigation_drawer_item_inbox;
	}

	@Override
	protected Fragment createFragment(int type) {
		// A new InboxFragment with an empty Bundle is built on each call, whatever type is asked
		// for.
		return InboxFragment.newInstance(new Bundle());
	}

	@Override
	protected String getFragmentTag(int type) {
		return InboxFragment.TAG;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// set title
		setToolbarTitle(getString(R.string.navigation_drawer_item_inbox));
	}

	@Override
	protected void setUpToolbarImage() {
		// With a signed-in user the header shows their profile image blurred, using the default
		// background while loading or on error; with no user the default background is set
		// directly and nothing is loaded.
		ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);
		User user = UserSingleton.get().getUser();

		if (user != null) {
			Picasso.with(this)
					.load(getProfileImageUrl(user))
					.placeholder(R.drawable.esb_background_default)
					.error(R.drawable.esb_background_default)
					.transform(new BlurTransformation(getApplicationContext()))
					.into(imageView);
		} else {
			imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_background_default));
		}
	}

	@Override
	public void onDispatchTrackerEvent(final BaseActivity.OnDispatchActivityEventListener.TrackerState trackerState) {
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

	/**
	 * Cancel on an OkCancelDialog needs no handling on this screen, so the callback is left empty.
	 */
	@Override
	public void onCancelPressed(final OkCancelDialog dialog) {
	}
}
