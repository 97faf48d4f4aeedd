/*
 * Shows a list of routes inside a navigation-drawer activity. The route owner comes from a String
 * intent extra or, failing that, from the logged-in user. When the fragment reports route changes,
 * the drawer menu UI is refreshed. One specific activity result is passed on to the fragment in
 * the content frame. Tracker events tint the layout while in alarm.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.NavigationDrawerSingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.RoutesFragment;

/**
 * Hosts the navigation drawer (done by the parent) and shows the {@link RoutesFragment} with the
 * routes of a user.
 *
 */
public class NewRoutesActivity extends NavigationDrawerSingleFragmentActivity implements RoutesFragment.OnFragmentInteractionListener,
	BaseActivity.OnDispatchActivityEventListener
{
	/**
	 * Intent extra key for the String user id whose routes to show.
	 */
	static public final String EXTRA_ROUTE_USER_ID = "EXTRA_ROUTE_USER_ID";


	@Override
	protected Fragment createFragment(final int categoryId)
	{
		Fragment fragment;

		// With no logged-in user the fragment gets no user id, and the extra is ignored even if it
		// is present.
		if (UserSingleton.get().getUser() == null)
		{
			fragment = new RoutesFragment();
		}
		else if (getIntent().hasExtra(EXTRA_ROUTE_USER_ID))
		{
			// A passed user id takes priority over the logged-in user, so this screen can show
			// another user's routes.
			String userId = getIntent().getStringExtra(EXTRA_ROUTE_USER_ID);
			fragment = RoutesFragment.newInstance(userId);
		}
		else
		{
			// No user id passed: show the routes of the logged-in user
			String userId = UserSingleton.get()
										 .getUser()
										 .getUserId();
			fragment = RoutesFragment.newInstance(userId);
		}

		return fragment;
	}


	@Override
	protected String getFragmentTag(final int categoryId)
	{
		return RoutesFragment.TAG;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent returnData)
	{
		super.onActivityResult(requestCode, resultCode, returnData);

		// The result goes to the fragment only when the result code and the request code both
		// match this exact pair. Any other result is handled only by super.
		if (resultCode == 2795 && requestCode == 355)
		{
			// The fragment is found by its container id, not by RoutesFragment.TAG.
			getFragmentManager().findFragmentById(R.id.content_frame)
								.onActivityResult(requestCode, resultCode, returnData);
		}
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(getString(R.string.RoutesActivity));
	}


	@Override
	public void onDispatchTrackerEvent(final TrackerState trackerState)
	{
		// Only the alarm state tints the layout.
		if (trackerState != TrackerState.ALARM)
		{
			tintLayoutForAlarm(false);
		}
		else
		{
			tintLayoutForAlarm(true);
		}
	}


	@Override
	public void onRoutesChanged()
	{
		// Called back by RoutesFragment through its interaction listener, so the drawer menu
		// reflects the new route data.
		updateMenuUI();
	}


	@Override
	protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
	{
		return this;
	}


	@Override
	protected int getSectionId()
	{
		return R.id.navigation_drawer_item_routes;
	}

}
