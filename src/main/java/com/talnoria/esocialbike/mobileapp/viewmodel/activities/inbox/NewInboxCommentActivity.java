/*
 * Hosts InboxCommentFragment for one inbox entry, rebuilding the fragment's arguments from the
 * launching Intent and taking the toolbar title from it. The header shows the signed-in user's
 * profile image, blurred, from a URL built by getProfileImageUrl. Tracker events come back to this
 * activity, and an alarm state recolours the status bar, overlay and toolbar and starts the alarm
 * sound until a non-alarm state reverses it. Leaving by the back key or the up arrow also hides
 * the soft keyboard.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivityNoFullScreen;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox.InboxCommentFragment;
import com.squareup.picasso.Picasso;

import app.text.AppHelpers;

public class NewInboxCommentActivity extends SingleFragmentActivityNoFullScreen
		implements BaseActivity.OnDispatchActivityEventListener {

	@Override
	protected String getFragmentTag(int type) {
		return InboxCommentFragment.TAG;
	}

	@Override
	protected Fragment createFragment(int type) {
		Intent intent = this.getIntent();

		// Each extra is copied under the same key; absent extras become 0 for code, false for
		// isTicket and blacklist, and null for the string values.
		Bundle data = new Bundle();
		data.putInt("code", intent.getIntExtra("code", 0));
		data.putBoolean("isTicket", intent.getBooleanExtra("isTicket", false));
		data.putBoolean("blacklist", intent.getBooleanExtra("blacklist", false));
		data.putString("gruppo", intent.getStringExtra("gruppo"));
		data.putString("comments", intent.getExtras().getString("comments"));
		data.putString("type", intent.getExtras().getString("type"));
		data.putString("brand", intent.getExtras().getString("brand"));

		// The title comes from the titleLabel extra and is set as a side effect of building the
		// fragment, so it is applied each time createFragment runs.
		String titleLabel = intent.getExtras().getString("titleLabel");
		setToolbarTitle(titleLabel);

		return InboxCommentFragment.newInstance(data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// show back arrow
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
		}
	}

	@Override
	protected void setUpToolbarImage() {
		ImageView imageView = findViewById(R.id.backgroundImage);
		User user = UserSingleton.get().getUser();

		// getProfileImageUrl calls user.getUserId(), so it is only called when a user is in the
		// singleton. Otherwise no image is loaded and the placeholder background is shown.
		Picasso.with(this)
				.load(user != null ? getProfileImageUrl(user) : null)
				.placeholder(R.drawable.esb_background_default)
				.error(R.drawable.esb_background_default)
				.transform(new BlurTransformation(getApplicationContext()))
				.into(imageView);
	}

	@Override
	protected BaseActivity.OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
		return this;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// The up arrow goes through onBackPressed, so it hides the keyboard the same way
				// the back key does.
				onBackPressed();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Hiding the keyboard needs the focused view's window token, so with no focused view the
		// step is skipped.
		View view = this.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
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

	/**
	 * Switches the alarm look and the normal look as a pair: status bar colour, sound helper
	 * argument (1 for alarm, 0 otherwise), overlay image and toolbar colour all change together,
	 * so a call with false undoes a call with true.
	 */
	private void tintLayoutForAlarm(boolean enableAlarm) {
		if (enableAlarm) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.color_esb_falu_alarm));
			mediaPlayerHelpers.handleAlarmSound(1);
			mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay_alarm));
			mToolbar.setBackgroundColor(getResources().getColor(R.color.color_falu_alpha_125));
		} else {
			getWindow().setStatusBarColor(getResources().getColor(R.color.color_esb_deep));
			mediaPlayerHelpers.handleAlarmSound(0);
			mOverlayImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.esb_bg_overlay));
			mToolbar.setBackgroundColor(getResources().getColor(R.color.color_header));

		}
	}

	/**
	 * Appends, in order, the server path, the app path for userGetImage, the image query and the
	 * user id with .jpg; a user id of 42 therefore ends the URL in 42.jpg. The user must not be
	 * null, since its id is read directly.
	 */
	protected String getProfileImageUrl(final User user) {
		StringBuilder ending = new StringBuilder();
		ending.append(mApp.getServerPath());

		AppHelpers.appendAppPath(mApp, "userGetImage", ending);
		ending = AppHelpers.appendText(ending, "?image=");
		ending.append(user.getUserId());
		ending.append(".jpg");
		return ending.toString();
	}
}
