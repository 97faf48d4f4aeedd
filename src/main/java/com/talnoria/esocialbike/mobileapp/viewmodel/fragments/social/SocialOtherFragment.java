/*
 * Shows another user's profile on top of the post list inherited from SocialPostFragment. Its post
 * header is swapped for a header that shows the counts passed in the arguments Bundle. bindUI
 * fills those counts and wires taps on the following, follower and routes areas. Each tap opens
 * its screen only when the profile is not private or the viewer already follows the user.
 * setUpdatedArguments writes new values into the same Bundle and the inherited fields, then binds
 * again, so the arguments Bundle is the shared state between the lifecycle methods and the click
 * handlers.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.manager.BackStackManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.routes.RoutesOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;

public class SocialOtherFragment extends SocialPostFragment {

    public static final String TAG = SocialOtherFragment.class.getSimpleName();

    public static final String ROUTES = "ROUTES";
    public static final String ACHIEVEMENTS = "ACHIEVEMENTS";
    public static final String FOLLOWER = "FOLLOWER";
    public static final String FOLLOWING = "FOLLOWING";
    public static final String USER_ID = "USER_ID";
    public static final String PRIVATE_PROFILE = "PRIVATE_PROFILE";
    public static final String YOU_ARE_FOLLOWING = "YOU_ARE_FOLLOWING";

    private TextView followingText, followerText, routesText, achievementsText;
    private View followingLayout, followerLayout, routesLayout;

    /**
     * The given Bundle becomes the arguments object itself, and setUpdatedArguments later writes
     * into it.
     */
    public static SocialOtherFragment newInstance(Bundle args) {
        SocialOtherFragment fragment = new SocialOtherFragment();

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Method to bind data
     */
    @Override
    protected void bindUI() {
        // Each count is shown only when its key exists with a non-null value; otherwise the
        // not-available text is shown. String.valueOf turns an Integer such as 12 into "12".
        if (getArguments() != null) {
            /* Setting Shared Routes */
            if (getArguments().containsKey(ROUTES) && getArguments().get(ROUTES) != null) {
                routesText.setText(String.valueOf(getArguments().get(ROUTES)));
            }
            else {
                routesText.setText(R.string.not_available);
            }

            /* Setting Achievements */
            if (getArguments().containsKey(ACHIEVEMENTS) && getArguments().get(ACHIEVEMENTS) != null) {
                achievementsText.setText(String.valueOf(getArguments().get(ACHIEVEMENTS)));
            }
            else {
                achievementsText.setText(R.string.not_available);
            }

            /* Setting Follower */
            if (getArguments().containsKey(FOLLOWER) && getArguments().get(FOLLOWER) != null) {
                followerText.setText(String.valueOf(getArguments().get(FOLLOWER)));
            }
            else {
                followerText.setText(R.string.not_available);
            }

            /* Setting Following */
            if (getArguments().containsKey(FOLLOWING) && getArguments().get(FOLLOWING) != null) {
                followingText.setText(String.valueOf(getArguments().get(FOLLOWING)));
            }
            else {
                followingText.setText(R.string.not_available);
            }

            // The listeners read the privacy and follow flags from the arguments when the tap
            // happens, so values written by setUpdatedArguments take effect without registering
            // the listeners again.
            followingLayout.setOnClickListener(v -> {
                if (!getArguments().getBoolean(PRIVATE_PROFILE) || getArguments().getBoolean(YOU_ARE_FOLLOWING)) {
                    if (getActivity() == null) {
                        return;
                    }
                    if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                        Intent followingIntent = new Intent(getActivity(), SocialFollowActivity.class);
                        // The extra name tells SocialFollowActivity to show whom this user
                        // follows; the follower handler below sends EXTRA_FOLLOWERS instead.
                        followingIntent.putExtra("EXTRA_FOLLOWING", true);
                        followingIntent.putExtra("EXTRA_USER_ID", getArguments().getString(USER_ID));
                        // The intent is recorded in the back-stack manager before the activity
                        // starts.
                        BackStackManager.getInstance().addToNavigationBackStack(followingIntent);
                        startActivity(followingIntent);
                    }
                    else {
                        Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            followerLayout.setOnClickListener(v -> {
                if (!getArguments().getBoolean(PRIVATE_PROFILE) || getArguments().getBoolean(YOU_ARE_FOLLOWING)) {
                    if (getActivity() == null) {
                        return;
                    }

                    if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                        Intent followerIntent = new Intent(getActivity(), SocialFollowActivity.class);
                        followerIntent.putExtra("EXTRA_FOLLOWERS", true);
                        followerIntent.putExtra("EXTRA_USER_ID", getArguments().getString(USER_ID));
                        BackStackManager.getInstance().addToNavigationBackStack(followerIntent);
                        startActivity(followerIntent);
                    }
                    else {
                        Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            routesLayout.setOnClickListener(v -> {
                if (!getArguments().getBoolean(PRIVATE_PROFILE) || getArguments().getBoolean(YOU_ARE_FOLLOWING)) {
                    Intent routesIntent = new Intent(getActivity(), RoutesOtherActivity.class);
                    routesIntent.putExtra("EXTRA_ROUTE_USER_ID", getArguments().getString(USER_ID));
                    startActivity(routesIntent);
                }
            });

        }

        // Post list refresh runs even when there are no arguments, after the header has been
        // bound.
        refreshPostList();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Configures inherited flags before the superclass builds its view: paging and refresh are
        // on, and profile navigation is off. The privacy state comes from the arguments, which
        // newInstance must have set.
        enableLoadMore = true;
        enableRefresh = true;
        enableProfileNavigation = false;
        isPrivateProfile = getArguments().getBoolean(PRIVATE_PROFILE);
        youAreFollowing = getArguments().getBoolean(YOU_ARE_FOLLOWING);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The superclass inflates the layout; the header views are looked up only when it returns
        // a view.
        View root = super.onCreateView(inflater, container, savedInstanceState);

        if (root != null) {
            View postHeader = root.findViewById(R.id.header);
            // The own-post header is hidden and the other-user header is shown in its place.
            postHeader.setVisibility(View.GONE);

            View otherHeader = root.findViewById(R.id.header_other);
            otherHeader.setVisibility(View.VISIBLE);

            followingText = root.findViewById(R.id.following_user_other);
            followerText = root.findViewById(R.id.follower_user_other);
            routesText = root.findViewById(R.id.shared_routes);
            achievementsText = root.findViewById(R.id.shared_achievements);
            followingLayout = root.findViewById(R.id.following_layout_other);
            followerLayout = root.findViewById(R.id.follower_layout_other);
            routesLayout = root.findViewById(R.id.routes_layout);
        }

        return root;
    }

    @Override
    public void onResume() {
        // authorId is set before the superclass's onResume runs, so that code reads the id of the
        // profile being shown.
        authorId = getArguments().getString(USER_ID);
        super.onResume();
    }

    /**
     * Stores the updated arguments and rebinds the UI when attached to an activity.
     */
    public void setUpdatedArguments(Bundle args) {
        // A count key that is missing from args is stored as 0, so bindUI then shows "0" instead
        // of the not-available text; getArguments() must already be non-null.
        getArguments().putInt(ROUTES, args.getInt(ROUTES, 0));
        getArguments().putInt(ACHIEVEMENTS, args.getInt(ACHIEVEMENTS, 0));
        getArguments().putInt(FOLLOWING, args.getInt(FOLLOWING, 0));
        getArguments().putInt(FOLLOWER, args.getInt(FOLLOWER, 0));
        getArguments().putString(USER_ID, args.getString(USER_ID));
        getArguments().putBoolean(PRIVATE_PROFILE, args.getBoolean(PRIVATE_PROFILE));
        getArguments().putBoolean(YOU_ARE_FOLLOWING, args.getBoolean(YOU_ARE_FOLLOWING));
        // The inherited fields are updated together with the Bundle so that both hold the same
        // privacy state and author id.
        isPrivateProfile = args.getBoolean(PRIVATE_PROFILE);
        youAreFollowing = args.getBoolean(YOU_ARE_FOLLOWING);
        authorId = args.getString(USER_ID);

        // While detached, only the values are stored and no views are bound.
        if(getActivity() != null) {
            bindUI();
        }
    }

    @Override
    @NonNull
    protected String getNumOfPostKey() {
        return null;
    }
}
