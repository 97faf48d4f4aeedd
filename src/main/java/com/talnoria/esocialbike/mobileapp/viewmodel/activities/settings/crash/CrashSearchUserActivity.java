/*
 * Lets the user pick a new crash-alert contact from two tabs, a follower tab and a contacts tab,
 * under a shared search field. FilterPagerAdapter builds both tab fragments once and passes them
 * the EXTRA_SELECTED_USERS string from the intent. Text typed in the search field is debounced by
 * DelayedSearchWatcher and then sent to every FilterListListener registered through addListener.
 * When a tab reports a choice through onUserSelected, the activity loads the phone contact's photo
 * and sends the new user to CrashLogic. On success it returns RESULT_REFRESH and closes.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashSelectUserListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CrashLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TabbedFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash.CrashContactListFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash.CrashFollowFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class CrashSearchUserActivity extends TabbedFragmentActivity implements SocialSearchResultFragment.OnListFragmentInteractionListener, CrashSelectUserListener {

    private EditText searchEditText;
    /**
     * Filter receivers, kept in registration order; the code here never removes any, so each one
     * stays registered for the life of the activity.
     */
    private List<FilterListListener> listeners = new ArrayList<>();

    public interface FilterListListener
    {
        void onFilterList(String string);
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice for each search.
     */
    public void addListener(FilterListListener listener)
    {
        this.listeners.add(listener);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_crash_users_tabbed_fragment;
    }

    @Override
    protected AbstractPagerAdapter getFragmentPagerAdapter(FragmentManager fm) {
        return new CrashSearchUserActivity.FilterPagerAdapter(fm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.keep_me_safe));

        this.searchEditText = (EditText) findViewById(R.id.search_text);
        // Each keystroke restarts a 200 ms timer, so listeners receive only text that has stayed
        // unchanged for 200 ms.
        this.searchEditText.addTextChangedListener(new CrashSearchUserActivity.DelayedSearchWatcher(200));

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        UserInterfaceHelper.setCustomTabFont(this, ((TabLayout) findViewById(R.id.tabContainer)));
    }

    /**
     * Calls the listeners one after another on the calling thread; when the watcher triggers it,
     * that is the main thread, because the watcher's Handler is created during onCreate.
     */
    public void notifyListeners(String filterText)
    {
        for (FilterListListener listener : listeners) listener.onFilterList(filterText);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up calls onBackPressed and then still reaches the superclass call below, because this
        // case breaks instead of returning.
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onListFragmentInteraction(Object item) {

    }

    protected void notifyTabAtIndex(int index, List<SocialSearchResultItem> searchResultItems) {
        if (searchEditText.getText().length() == 0) {
            List<SocialSearchResultItem> tabSearchItems = new ArrayList<>();
        }

        AbstractPagerAdapter fragmentPagerAdapter = (AbstractPagerAdapter)mViewPager.getAdapter();
        Fragment fragment = fragmentPagerAdapter.getItem(index);
    }

    @Override
    public void onRefreshList() {

    }

    @Override
    public void onLoadMore(int page) {
    }

    /* ********************************************************************************************* */
    /*                                           CLASSES INNER                                       */
    /* ********************************************************************************************* */

    private class FilterPagerAdapter extends AbstractPagerAdapter {
        private Fragment followFragment, contactsFragment;

        /**
         * Both fragments are created here, once per adapter, with the same numeric and boolean
         * arguments; if the intent has no EXTRA_SELECTED_USERS, both receive null.
         */
        FilterPagerAdapter(FragmentManager fm) {
            super(fm);
            String selected = getIntent().getStringExtra("EXTRA_SELECTED_USERS");
            followFragment = CrashFollowFragment.newInstance(1, true, true, selected);

            contactsFragment = CrashContactListFragment.newInstance(1, true, true, selected);

        }

        /**
         * Position 0 is the follower tab and 1 is the contacts tab, matching getCurrentItem; any
         * other position gets a null title.
         */
        @Override
        protected CharSequence getAbstractPageTitle(int position) {
            switch (position) {
                case 0: return CrashSearchUserActivity.this.getString(R.string.crash_follower);
                case 1: return CrashSearchUserActivity.this.getString(R.string.crash_contacts);
                default: return null;
            }
        }


        @Override
        protected Fragment getCurrentItem(int position) {
            switch (position) {
                case 0: {
                    return followFragment;
                }
                case 1: {
                    return contactsFragment;
                }
                default: return null;
            }
        }

        /**
         * Must stay equal to the number of positions handled in getAbstractPageTitle and
         * getCurrentItem.
         */
        @Override
        public int getNumberOfItems() {
            return 2;
        }
    }

    /**
     * Debounces text changes: each change cancels the pending notification and schedules a new
     * one. For example, if "b" is typed 100 ms after "a", the "a" notification is cancelled, and
     * listeners receive only "ab", 200 ms after the last key.
     */
    private class DelayedSearchWatcher implements TextWatcher
    {
        private int delay;
        final Handler handler = new Handler();

        DelayedSearchWatcher(int delay)
        {
            this.delay = delay;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, int start, int before, int count) {
            final Runnable r = () -> {
                CrashSearchUserActivity.this.notifyListeners(s.toString());
            };

            // Passing null removes everything queued on this handler; the handler is private to
            // the watcher, so only the pending search notification is dropped.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(r, this.delay);
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
    @Override
    public void enableRefreshLayout(boolean enable) {

    }

    /**
     * Called by a tab when a user is chosen. A non-null contactId must parse as a long, or
     * Long.valueOf throws; a null contactId becomes -1 for OSUtils.openPhoto.
     */
    @Override
    public void onUserSelected(CrashContactDTO.CrashUserType userType, final String userId, final String name, final String numPhone, final String email, String socialAvatar, String contactId) {
        if (ConnectionHelper.isConnected(this)) {
            byte[] contactPicture = OSUtils.openPhoto(this, contactId != null ? Long.valueOf(contactId) : -1);
            new CrashLogic().setNewCrashUser(userType, userId, name, numPhone, email, contactPicture, contactId, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String TAG, String SUCCESS) {
                    // Returns the same refresh code the bottom sheet uses; after an error the
                    // screen stays open so another user can be chosen.
                    CrashSearchUserActivity.this.setResult(CrashListActionBottomSheetActivity.RESULT_REFRESH);
                    finish();
                }

                @Override
                public void onResponseError(String TAG, int ERROR_CODE) {
                    Toast.makeText(CrashSearchUserActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseParsed(String TAG, Object parsedObject) {
                }
            });
        } else {
            Toast.makeText(this, R.string.alert_no_net, Toast.LENGTH_SHORT).show();
        }
    }
}
