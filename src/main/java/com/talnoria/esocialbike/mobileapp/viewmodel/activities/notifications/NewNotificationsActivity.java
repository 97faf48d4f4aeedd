/*
 * Shows the notifications screen as the single fragment of a navigation-drawer activity. It
 * overrides the drawer base class's hooks to supply a NewNotificationsFragment and its tag, mark
 * the notifications drawer item, and fill the toolbar header image. The activity returns itself as
 * its own dispatch listener, so tracker-state events reach onDispatchTrackerEvent, which tints the
 * layout for alarm. The header shows the logged-in user's profile image, blurred, or a default
 * background when no user is set.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.notifications;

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
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.notifications.NewNotificationsFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.squareup.picasso.Picasso;

/**
 * Hosts the {@link NewNotificationsFragment} inside the navigation drawer.
 */
public class NewNotificationsActivity extends NavigationDrawerSingleFragmentActivity implements
	BaseActivity.OnDispatchActivityEventListener
{
	@Override
	protected Fragment createFragment(final int category)
	{
		// The category argument is ignored, so every category gets a new, argument-less fragment.
		return new NewNotificationsFragment();
	}


	@Override
	protected String getFragmentTag(final int category)
	{
		// The tag is the same for every category, so a lookup by tag finds the same fragment
		// whatever category was asked for.
		return NewNotificationsFragment.TAG;
	}


	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setToolbarTitle(getString(R.string.NewNotificationsActivity));
	}


	/**
	 * Cancelling the dialog deliberately does nothing on this screen.
	 */
	@Override
	public void onCancelPressed(final OkCancelDialog dialog)
	{

	}


	@Override
	public void onDispatchTrackerEvent(final TrackerState trackerState)
	{
		// Only the alarm state tints the layout.
		if (trackerState != TrackerState.ALARM)
		{
			// Every state other than ALARM clears the tint, including any state that is not
			// NOT_IN_ALARM.
			tintLayoutForAlarm(false);
		}
		else
		{
			tintLayoutForAlarm(true);
		}

	}


	@Override
	protected OnDispatchActivityEventListener getOnDispatchActivityEventListener()
	{
		// Returning this makes this activity the receiver of the tracker events handled above.
		return this;
	}


	@Override
	protected int getSectionId()
	{
		return R.id.navigation_drawer_item_notifications;
	}


	@Override
	protected void setUpToolbarImage()
	{
		ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);
		User user = UserSingleton.get().getUser();

		if (user != null)
		{
			// The placeholder and the error image are the same default background, so a slow or
			// failed load looks the same as having no user. The blur transformation gets the
			// application context rather than the activity.
			Picasso.with(this)
				   .load(getProfileImageUrl(user))
				   .placeholder(R.drawable.esb_background_default)
				   .error(R.drawable.esb_background_default)
				   .transform(new BlurTransformation(this.getApplicationContext()))
				   .into(imageView);
		}
		else
		{
			// With no logged-in user there is no profile URL, so the default background is set
			// directly without Picasso.
			imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_background_default));
		}
	}

}
