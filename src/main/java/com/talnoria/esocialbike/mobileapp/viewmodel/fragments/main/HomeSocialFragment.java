/*
 * Shows the general social feed on the home pager by reusing SocialPostFragment with load-more and
 * pull-to-refresh turned on. Its options menu depends on the host's orientation: landscape gets
 * four section items that post navigation events on the bus, and portrait gets a search menu whose
 * search action opens SocialSearchUserActivity. The pager calls onResumeFragment when this page
 * becomes current, so the host toolbar background is rebound to it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeBikeEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeCockpitEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeNavigationEvent;
import com.talnoria.esocialbike.mobileapp.eventbus.events.GoToHomeSocialEvent;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialSearchUserActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.HomePagePagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialPostFragment;

/**
 * Fragment that manages the social feed.
 */
public class HomeSocialFragment
        extends SocialPostFragment implements HomePagePagerAdapter.FragmentLifecycle
{

    public HomeSocialFragment()
    {
    }

    /**
     * The bundle is handed straight to setArguments.
     */
    public static HomeSocialFragment newInstance(Bundle args)
    {
        HomeSocialFragment fragment = new HomeSocialFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Keeps this instance across configuration changes such as the rotation that switches
        // between the two menus.
        setRetainInstance(true);

        // Clears the inherited author id; together with the two flags below, these are the
        // base-class settings this feed runs with.
        authorId = null;

        enableLoadMore = true;
        enableRefresh = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);

        // The host is cast to MainPageActivity here; with no activity the condition is false and
        // the portrait search menu is used.
        if (getActivity() != null && (((MainPageActivity) getActivity()).getScreenOrientation() == Configuration.ORIENTATION_LANDSCAPE))
        {

            inflater.inflate(R.menu.menu_search_land, menu);

            MenuItem menuItem = menu.findItem(R.id.bike);
            menuItem.setOnMenuItemClickListener((MenuItem item) ->
            {
                BusManager.getInstance().post(new GoToHomeBikeEvent());
                return true;
            });

            menuItem = menu.findItem(R.id.navigation);
            menuItem.setOnMenuItemClickListener((MenuItem item) ->
            {
                BusManager.getInstance().post(new GoToHomeNavigationEvent());
                return true;
            });

            menuItem = menu.findItem(R.id.social);
            // Only the social item's icon is replaced, marking the current page among the four.
            menuItem.setIcon(R.drawable.esb_seg_social);
            menuItem.setOnMenuItemClickListener((MenuItem item) ->
            {
                BusManager.getInstance().post(new GoToHomeSocialEvent());
                return true;
            });

            menuItem = menu.findItem(R.id.cockpit);
            menuItem.setOnMenuItemClickListener((MenuItem item) ->
            {
                BusManager.getInstance().post(new GoToHomeCockpitEvent());
                return true;
            });
        }else
        {
            inflater.inflate(R.menu.menu_search, menu);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base class may return no view; the header is hidden only when one exists.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (v != null) {
            View header = v.findViewById(R.id.header);
            header.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_search)
        {
            if(getActivity() != null) startActivity(new Intent(getActivity(), SocialSearchUserActivity.class));
            return true;
        }else{
            // Every item other than search goes to the base class.
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @NonNull
    protected String getNumOfPostKey()
    {
        // Key under which the base class keeps the post count for this feed.
        return "NUMBER_OF_POSTS_GENERAL";
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * Rebinds the host's toolbar background to this page each time the pager shows it.
     */
    @Override
    public void onResumeFragment() {
        ((MainPageActivity) getActivity()).bindToolbarBackground(this);
    }

    @Override
    public void onPauseFragment() {

    }
}
