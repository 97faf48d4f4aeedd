/*
 * Base for a screen that shows a toolbar, a paged set of fragments and a blurred background image
 * of the user's current bike. onCreate inflates the layout the subclass names, so every abstract
 * id getter must point into that layout. It then sets up the toolbar, attaches the subclass's
 * pager adapter built on the framework FragmentManager, and loads the background with Picasso.
 * Subclasses supply page count, fragments and titles through AbstractPagerAdapter.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.legacy.app.FragmentStatePagerAdapter;

import app.text.AppHelpers;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.pager.CustomViewPager;
import com.squareup.picasso.Picasso;

public abstract class ViewPagerActivity extends BaseActivity {

    /**
     * Null when the layout has no view with the toolbar id; in that case setSupportActionBar is
     * skipped.
     */
    protected Toolbar mToolbar;

    protected CustomViewPager vpPager;
    protected ImageView mOverlayImage;
    protected FragmentStatePagerAdapter adapterViewPager;

    protected static final String ARGS_POSITION = "ARGS_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, since they all search this layout.
        setContentView(getLayoutResId());

        // Set up Toolbar
        mToolbar = (Toolbar) findViewById(getToolbarId());
        if (mToolbar != null) {
            // Top padding equal to the status bar height keeps the toolbar content clear of the
            // status bar area.
            mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            setSupportActionBar(mToolbar);
        }
        setToolbarTitle(getString(R.string.app_label));

        // Not null-checked, unlike the toolbar: the layout must contain this id, or setAdapter
        // below throws.
        vpPager = (CustomViewPager) findViewById(getViewPagerId());
        mOverlayImage = (ImageView) findViewById(getBackgroundImageOverlay());

        // getFragmentManager returns the framework manager, which matches the legacy
        // FragmentStatePagerAdapter that AbstractPagerAdapter extends.
        adapterViewPager = getPagerAdapter(getFragmentManager());
        vpPager.setAdapter(adapterViewPager);

        ImageView backgroundImage = (ImageView) findViewById(getBackgroundImageId());

        //user has currently selected a bike
        String bikeImagePath = (UserSingleton.get().getCurrentBike() != null ? AppHelpers.appendString(AppHelpers.buildAppPath(new StringBuilder(), "bikeGetImage"), "?image=").append(UserSingleton.get().getCurrentBike().getImg()).toString() : "");
        // The default background shows while loading and on error. A loaded image passes through
        // BlurTransformation before it reaches the view.
        Picasso.with(this)
                .load(Uri.parse(bikeImagePath))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default) //show on error or when user has no bike selected
                .transform(new BlurTransformation(getApplicationContext()))
                .into(backgroundImage);
    }

    protected abstract int getBackgroundImageOverlay();

    protected abstract int getViewPagerId();

    protected abstract int getToolbarId();

    protected abstract int getLayoutResId();

    protected abstract int getBackgroundImageId();

    /**
     * Called once from onCreate; the returned adapter is kept in adapterViewPager and set on the
     * pager.
     */
    protected abstract AbstractPagerAdapter getPagerAdapter(FragmentManager childFragmentManager);

    /**
     * Does nothing when no action bar is set, for example when the layout has no toolbar.
     */
    protected void setToolbarTitle(String title) {
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(title);
        }
    }

    /**
     * Adapts the FragmentStatePagerAdapter callbacks to subclass hooks. Page count, fragment for a
     * position and page title each delegate to one abstract method.
     */
    public static abstract class AbstractPagerAdapter extends FragmentStatePagerAdapter {

        public AbstractPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return getNumberOfItems();
        }

        @Override
        public Fragment getItem(int position) {
            // The state adapter may destroy pages and later ask again for the same position, so
            // this can be called more than once per position.
            return getCurrentItem(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getAbstractPageTitle(position);
        }

        public abstract int getNumberOfItems();

        protected abstract Fragment getCurrentItem(int position);

        protected abstract CharSequence getAbstractPageTitle(int position);

    }

}
