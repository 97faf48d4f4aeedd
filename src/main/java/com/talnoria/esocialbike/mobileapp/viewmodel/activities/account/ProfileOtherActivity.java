package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.manager.BackStackManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialOtherFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelDialog;
import com.squareup.picasso.Picasso;

import java.util.EmptyStackException;

/**
 * Another user's page: picture, name, city and current bike over the user's posts and counts
 * (SocialOtherFragment), with a follow / unfollow / withdraw-request button. The data comes in
 * the EXTRA_* extras and is reloaded from the server after every follow change.
 */
public class ProfileOtherActivity extends SingleFragmentActivity {

    public static final String EXTRA_NAME = "EXTRA_NAME";
    public static final String EXTRA_IMAGE_URL = "EXTRA_IMAGE_URL";
    public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    public static final String EXTRA_BIKE_IMAGE = "EXTRA_BIKE_IMAGE";
    public static final String EXTRA_BIKE_MODEL_NAME = "EXTRA_BIKE_MODEL_NAME";
    public static final String EXTRA_ROUTES = "EXTRA_ROUTES";
    public static final String EXTRA_ACHIEVEMENTS = "EXTRA_ACHIEVEMENTS";
    public static final String EXTRA_FOLLOWING = "EXTRA_FOLLOWING";
    public static final String EXTRA_FOLLOWER = "EXTRA_FOLLOWER";
    public static final String EXTRA_CITY = "EXTRA_CITY";
    public static final String EXTRA_YOU_ARE_FOLLOWING = "EXTRA_YOU_ARE_FOLLOWING";
    public static final String EXTRA_PRIVATE_PROFILE = "EXTRA_PRIVATE_PROFILE";
    public static final String EXTRA_REQUEST_PENDING = "EXTRA_REQUEST_PENDING";

    private static final String TAG_UNFOLLOW_DIALOG = "UNFOLLOW_DIALOG";

    /**
     * The user shown.
     */
    String profileUserId;

    private boolean youAreFollowing;
    private boolean requestPending;
    private String profileName;

    @Override
    protected Fragment createFragment(int index) {
        Intent intent = getIntent();
        Bundle args = new Bundle();
        args.putString(SocialOtherFragment.USER_ID, intent.getStringExtra(EXTRA_USER_ID));
        putCount(args, SocialOtherFragment.ROUTES, intent, EXTRA_ROUTES);
        putCount(args, SocialOtherFragment.ACHIEVEMENTS, intent, EXTRA_ACHIEVEMENTS);
        putCount(args, SocialOtherFragment.FOLLOWER, intent, EXTRA_FOLLOWER);
        putCount(args, SocialOtherFragment.FOLLOWING, intent, EXTRA_FOLLOWING);
        args.putBoolean(SocialOtherFragment.PRIVATE_PROFILE, intent.getBooleanExtra(EXTRA_PRIVATE_PROFILE, false));
        args.putBoolean(SocialOtherFragment.YOU_ARE_FOLLOWING, intent.getBooleanExtra(EXTRA_YOU_ARE_FOLLOWING, false));
        return SocialOtherFragment.newInstance(args);
    }

    /**
     * Counts go over as they came (a missing count stays missing, shown as not available).
     */
    private static void putCount(Bundle args, String arg, Intent intent, String extra) {
        if (intent.getExtras() != null && intent.getExtras().get(extra) != null) {
            args.putString(arg, String.valueOf(intent.getExtras().get(extra)));
        }
    }

    @Override
    protected String getFragmentTag(int index) {
        return SocialOtherFragment.TAG;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_profile_other;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle("");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
        findViewById(R.id.profile_follow_button).setOnClickListener(v -> onFollowClicked());
        bindFromIntent();
    }

    /**
     * Brought back to front (REORDER_TO_FRONT) for another user: the page is rebuilt for it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        bindFromIntent();
        commitFragment(0);
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    /**
     * The bike picture, blurred behind the header, is set with the header.
     */
    @Override
    protected void setUpToolbarImage() {
    }

    private void bindFromIntent() {
        Intent intent = getIntent();
        profileUserId = intent.getStringExtra(EXTRA_USER_ID);
        profileName = intent.getStringExtra(EXTRA_NAME);
        youAreFollowing = intent.getBooleanExtra(EXTRA_YOU_ARE_FOLLOWING, false);
        requestPending = intent.getBooleanExtra(EXTRA_REQUEST_PENDING, false);
        bindHeader(profileName, intent.getStringExtra(EXTRA_CITY), intent.getStringExtra(EXTRA_IMAGE_URL),
                intent.getStringExtra(EXTRA_BIKE_IMAGE), intent.getStringExtra(EXTRA_BIKE_MODEL_NAME));
    }

    private void bindHeader(String name, String city, String imageUrl, String bikeImage, String bikeModel) {
        ((TextView) findViewById(R.id.profile_name)).setText(name != null ? name : "");
        ((TextView) findViewById(R.id.profile_city)).setText(city != null ? city : "");
        ((TextView) findViewById(R.id.profile_bike_model)).setText(bikeModel != null ? bikeModel : "");

        ImageView profileImage = findViewById(R.id.profile_image);
        if (imageUrl != null && !imageUrl.isEmpty()) {
            Picasso.with(this).load(imageUrl)
                    .placeholder(R.drawable.esb_photo_placeholder)
                    .error(R.drawable.esb_photo_placeholder)
                    .transform(new CircleTransformation())
                    .into(profileImage);
        } else {
            profileImage.setImageResource(R.drawable.esb_photo_placeholder);
        }

        ImageView bikeImageView = findViewById(R.id.profile_bike_image);
        ImageView backgroundImage = findViewById(R.id.backgroundImage);
        if (bikeImage != null && !bikeImage.isEmpty()) {
            String bikeImageUrl = UserInterfaceHelper.getBikeImageUrl(bikeImage);
            Picasso.with(this).load(bikeImageUrl).into(bikeImageView);
            Picasso.with(this).load(bikeImageUrl)
                    .placeholder(R.drawable.esb_background_default)
                    .error(R.drawable.esb_background_default)
                    .transform(new BlurTransformation(getApplicationContext()))
                    .into(backgroundImage);
        } else {
            bikeImageView.setImageDrawable(null);
            backgroundImage.setImageResource(R.drawable.esb_background_default);
        }
        bindFollowButton();
    }

    private void bindFollowButton() {
        Button followButton = findViewById(R.id.profile_follow_button);
        if (requestPending) {
            followButton.setText(R.string.profile_request_pending);
        } else if (youAreFollowing) {
            followButton.setText(R.string.profile_unfollow);
        } else {
            followButton.setText(R.string.profile_follow);
        }
    }

    /**
     * Follows (or asks to, for a private profile); a followed user or a pending request is
     * undone after a confirmation.
     */
    private void onFollowClicked() {
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        if (youAreFollowing || requestPending) {
            OkCancelDialog.newInstance(new OkCancelDialog.OkCancelDialogListener() {
                @Override
                public void onOkPressed(OkCancelDialog dialog) {
                    new SocialLogic().setFollow(profileUserId, false, new ProfileOtherReloadListener(ProfileOtherActivity.this));
                }

                @Override
                public void onCancelPressed(OkCancelDialog dialog) {
                }
            }, String.format(getString(R.string.unfollow_user), profileName), getString(R.string.unfollow_user_confirm))
                    .show(getSupportFragmentManager(), TAG_UNFOLLOW_DIALOG);
        } else {
            new SocialLogic().setFollow(profileUserId, true, new ProfileOtherLoadListener(this));
        }
    }

    /**
     * Reloads the user's profile and redraws the header, the follow state and the counts.
     */
    void loadProfile(String userId) {
        new PersonalPageLogic().getPersonalPage(userId, true, new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String tag, Object response) {
                if (isFinishing() || !(response instanceof User)) {
                    return;
                }
                User profile = (User) response;
                youAreFollowing = profile.getFollowed();
                requestPending = profile.isPending() != null && profile.isPending();
                profileName = profile.getUsernameToShow();
                bindHeader(profileName, profile.getCity(), profile.getUrlProfileImage(),
                        profile.getCurrentBikeLite() != null ? profile.getCurrentBikeLite().getImageLink() : null,
                        profile.getCurrentBikeLite() != null ? profile.getCurrentBikeLite().getBikeModel() : null);

                Fragment fragment = getFragmentManager().findFragmentByTag(SocialOtherFragment.TAG);
                if (fragment instanceof SocialOtherFragment) {
                    Bundle args = new Bundle();
                    args.putString(SocialOtherFragment.USER_ID, userId);
                    args.putInt(SocialOtherFragment.ROUTES, valueOf(profile.getSharedRoutes()));
                    args.putInt(SocialOtherFragment.ACHIEVEMENTS, valueOf(profile.getSharedAchievements()));
                    args.putInt(SocialOtherFragment.FOLLOWING, valueOf(profile.getFollowing()));
                    args.putInt(SocialOtherFragment.FOLLOWER, valueOf(profile.getFollowers()));
                    args.putBoolean(SocialOtherFragment.PRIVATE_PROFILE, profile.hasPrivateProfile());
                    args.putBoolean(SocialOtherFragment.YOU_ARE_FOLLOWING, youAreFollowing);
                    ((SocialOtherFragment) fragment).setUpdatedArguments(args);
                }
            }

            @Override
            public void onResponseSuccess(String tag, String response) {
            }

            @Override
            public void onResponseError(String tag, int error) {
                Toast.makeText(ProfileOtherActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private static int valueOf(Integer count) {
        return count != null ? count : 0;
    }

    /**
     * Back follows the social navigation stack: the previous profile or list is brought back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BackStackManager backStackManager = BackStackManager.getInstance();
        try {
            Intent previousIntent = backStackManager.popFromNavigationBackStack();
            if (previousIntent != null && !backStackManager.contains(previousIntent)) {
                finish();
            }
            if (backStackManager.get(backStackManager.size() - 1) != null) {
                startActivity(backStackManager.get(backStackManager.size() - 1));
                overridePendingTransition(R.anim.activity_back_in, R.anim.activity_back_out);
            }
        } catch (EmptyStackException e) {
            finish();
        }
    }
}
