/*
 * Gives a NavigationDrawerActivity the same pager and blurred bike background as the non-drawer
 * base, using AndroidX fragments from getSupportFragmentManager. onCreate sets no content view
 * itself, so the layout must already be set when super.onCreate returns. setUpToolbar supplies the
 * toolbar set-up: lookup by getToolbarId, status-bar padding and the app label as title.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.text.AppHelpers;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.squareup.picasso.Picasso;

public abstract class ViewPagerNavigationDrawerActivity extends NavigationDrawerActivity {

    /**
     * A plain AndroidX ViewPager, not the CustomViewPager of the non-drawer base.
     */
    protected ViewPager vpPager;
    protected ImageView mOverlayImage;
    protected FragmentStatePagerAdapter adapterViewPager;

    protected static final String ARGS_POSITION = "ARGS_POSITION";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run first: the lookups below need a content view, and none is set in this method.
        super.onCreate(savedInstanceState);

        // Not null-checked: the layout must contain this id, or setAdapter below throws.
        vpPager = (ViewPager) findViewById(getViewPagerId());
        mOverlayImage = (ImageView) findViewById(getBackgroundImageOverlay());

        // The support FragmentManager matches the AndroidX FragmentStatePagerAdapter extended by
        // this class's AbstractPagerAdapter.
        adapterViewPager = getPagerAdapter(getSupportFragmentManager());
        vpPager.setAdapter(adapterViewPager);

        ImageView backgroundImage = (ImageView) findViewById(getBackgroundImageId());

        //user has currently selected a bike
        String bikeImagePath = (UserSingleton.get().getCurrentBike() != null ? AppHelpers.appendString(AppHelpers.buildAppPath(new StringBuilder(), "bikeGetImage"), "?image=").append(UserSingleton.get().getCurrentBike().getImg()).toString() : "");
        // The default background covers loading and errors. A loaded image is blurred before it is
        // set on the view.
        Picasso.with(this)
                .load(Uri.parse(bikeImagePath))
                .placeholder(R.drawable.esb_background_default)
                .error(R.drawable.esb_background_default) //show on error or when user has no bike selected
                .transform(new BlurTransformation(getApplicationContext()))
                .into(backgroundImage);
    }

    /**
     * Re-declared abstract, so every concrete subclass must supply its own layout id.
     */
    @Override
    protected abstract int getLayoutResId();

    protected abstract int getViewPagerId();

    protected abstract int getBackgroundImageOverlay();

    protected abstract int getBackgroundImageId();

    protected abstract int getToolbarId();

    protected abstract AbstractPagerAdapter getPagerAdapter(FragmentManager childFragmentManager);

    @Override
    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    protected void setUpToolbar() {
        // Set up Toolbar
        mToolbar = (Toolbar) findViewById(getToolbarId());
        if (mToolbar != null) {
            mToolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            setSupportActionBar(mToolbar);
        }
        setToolbarTitle(getString(R.string.app_label));
    }

    /**
     * Same delegation as the framework adapter in ViewPagerActivity, but built on AndroidX
     * fragments. The two AbstractPagerAdapter types are distinct and cannot be swapped.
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
            // May be called again for a position whose fragment the state adapter destroyed
            // earlier.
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
