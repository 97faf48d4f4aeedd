package com.talnoria.esocialbike.mobileapp.viewmodel.activities;

import android.app.FragmentManager;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.google.android.material.tabs.TabLayout;

/**
 * Base for screens made of a toolbar and tabs over a view pager. The layout (getLayoutResId) must
 * hold toolbar, tabContainer (TabLayout) and vpPager (ViewPager); the subclass supplies the pages.
 */
public abstract class TabbedFragmentActivity extends BaseActivity {

    protected ViewPager mViewPager;

    protected abstract int getLayoutResId();

    /**
     * The pager adapter, built on the framework fragment manager.
     */
    protected abstract AbstractPagerAdapter getFragmentPagerAdapter(FragmentManager fm);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // The window is laid out behind the status bar, so the toolbar is pushed below it.
            toolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
            setSupportActionBar(toolbar);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }

        mViewPager = findViewById(R.id.vpPager);
        mViewPager.setAdapter(getFragmentPagerAdapter(getFragmentManager()));
        TabLayout tabLayout = findViewById(R.id.tabContainer);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
        }
    }

    protected void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * These screens do not follow the tracker state.
     */
    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    /**
     * The page adapter of the tabs: the same forwarding adapter as ViewPagerActivity's.
     */
    public static abstract class AbstractPagerAdapter extends ViewPagerActivity.AbstractPagerAdapter {

        public AbstractPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }
    }
}
