/*
 * Keeps the ordered list of home screen fragments for a ViewPager, together with the matching tab
 * titles and tab icons. Titles, icons and accessibility descriptions are chosen by each fragment's
 * class: bike, cockpit, navigation or social. As the pager's page listener it tracks the selected
 * position in currentPosition. On each selection it pauses and hides the previous fragment, then
 * marks the new one visible and resumes it through FragmentLifecycle, so every fragment in the
 * list must implement that interface. Tabs can be added at either end or removed, and updateTabs
 * styles a TabLayout by list position.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.manager.FirebaseAnalyticsManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ViewPagerActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeBikeFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeCockpitFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeNavigationFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main.HomeSocialFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class HomePagePagerAdapter extends ViewPagerActivity.AbstractPagerAdapter implements ViewPager.OnPageChangeListener {
    /**
     * Index of the page last passed to onPageSelected; hideTab clamps it into range when the list
     * shrinks.
     */
    private int currentPosition = 0;

    /**
     * Pause and resume hooks that this adapter calls as pages change; fragments in the list are
     * cast to this type.
     */
    public interface FragmentLifecycle {
        public void onPauseFragment();
        public void onResumeFragment();
    }

    private List<Fragment> fragments;

    public HomePagePagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    public void addTab(Fragment fragment) {
        fragments.add(fragment);
    }

    public void addTabToBegin(Fragment fragment) {
        fragments.add(0, fragment);
    }

    public void addTabToEnd(Fragment fragment) {
        // Inserting at index size appends, so this does the same as addTab.
        fragments.add(fragments.size(), fragment);
    }

    /**
     * Keeps the given list itself, so later addTab or hideTab calls also change the caller's list.
     */
    public HomePagePagerAdapter(FragmentManager fm, List<Fragment> pFragments) {
        super(fm);
        fragments = pFragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    protected Fragment getCurrentItem(int position) {
        return fragments.get(position);
    }



    /**
     * The title is picked by fragment class. The bike tab shows the current bike's full name when
     * a user and a current bike are loaded, and a generic label otherwise; any other class gets an
     * empty string.
     */
    public CharSequence getCurrentPageTitle(int position) {
        Fragment fragment = fragments.get(position);

        if (fragment instanceof HomeBikeFragment) {
            if (UserSingleton.get().getUser() != null && UserSingleton.get().getCurrentBike() != null)
                return UserSingleton.get().getCurrentBike().getFullName();

            return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_bike);
        } else if (fragment instanceof HomeCockpitFragment) {
            return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_cockpit);
        } else if (fragment instanceof HomeNavigationFragment) {
            return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_maps);
        } else if (fragment instanceof HomeSocialFragment) {
            return ApplicationSingleton.getApplication().getContext().getString(R.string.accessibility_social);
        }

        return "";
    }

    @Override
    protected CharSequence getAbstractPageTitle(int position) {
        return null;
    }

    @Override
    public int getNumberOfItems() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Returns -1 for a fragment that is not in the list.
     */
    public int getItemPosition(Fragment fragment) {
        return fragments.indexOf(fragment);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return super.getPageTitle(position);
    }

    public List<Fragment> getData() {
        return this.fragments;
    }

    public void setData(List<Fragment> fragments) {
        this.fragments = fragments;
    }

    /**
     * If currentPosition now points past the end, it moves to the last index, or to 0 when the
     * list is empty. With 4 tabs and currentPosition 3, removing any tab sets it to 2.
     */
    public void hideTab(int position) {
        fragments.remove(position);
        if (currentPosition >= fragments.size())
            currentPosition = Math.max(0, fragments.size() - 1);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void updateTabs(TabLayout tabLayout) {
        if (tabLayout == null)
            return;

        if (this.fragments == null)
            return;

        for (Fragment fragment : this.fragments) {
            // The tab index is the fragment's list index, so tab order must follow fragment order.
            // Since indexOf returns the first match, a fragment listed twice styles only its first
            // tab.
            TabLayout.Tab tab = tabLayout.getTabAt(this.fragments.indexOf(fragment));
            if (tab == null)
                continue;

            if (fragment instanceof HomeBikeFragment) {
                tab.setIcon(R.drawable.esb_tab_bike_icon);
                tab.setContentDescription(R.string.accessibility_bike);
            } else if (fragment instanceof HomeCockpitFragment) {
                tab.setIcon(R.drawable.esb_seg_cockpit_icon);
                tab.setContentDescription(R.string.accessibility_cockpit);
            } else if (fragment instanceof HomeNavigationFragment) {
                tab.setIcon(R.drawable.esb_tab_nav_icon);
                tab.setContentDescription(R.string.accessibility_navigation);
            } else if (fragment instanceof HomeSocialFragment) {
                tab.setIcon(R.drawable.esb_tab_social_icon);
                tab.setContentDescription(R.string.accessibility_social);
            }
        }
    }

    //region Page Scroll Listener methods
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {

        // The previous page is paused and hidden before the newly selected page is resumed.
        if (fragments.get(currentPosition) != null) {
            ((FragmentLifecycle) fragments.get(currentPosition)).onPauseFragment();
            fragments.get(currentPosition).setUserVisibleHint(false);
        }

        // The selected page is resumed on every selection, including a repeat of the current one.
        // It is marked visible first, so its resume starts what the previous page's pause stopped.
        if (fragments.get(position) != null){
            fragments.get(position).setUserVisibleHint(true);
            ((FragmentLifecycle) fragments.get(position)).onResumeFragment();
        }

        // The analytics event is logged only on moving to position 2 from another page, not when
        // position 2 is selected again.
        if (currentPosition != position && position == 2)
            FirebaseAnalyticsManager.getInstance().logNavigationTabClick();

        // Stored last, so the next selection pauses this page.
        currentPosition = position;
    }


    @Override
    public void onPageScrollStateChanged(int state) {}
    //endregion

    public void initState(){
        // Marks every fragment as not visible to the user. onPauseFragment is called on the
        // fragment at currentPosition once per fragment in the list, e.g. three times for three
        // tabs.
        if (this.getData() != null){
            for (Fragment fragment : this.getData()){
                fragment.setUserVisibleHint(false);
                ((FragmentLifecycle) fragments.get(currentPosition)).onPauseFragment();
            }
        }
    }


}
