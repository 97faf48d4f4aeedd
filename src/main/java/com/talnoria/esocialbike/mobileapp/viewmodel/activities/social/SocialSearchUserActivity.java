/*
 * Searches users by the text in a search field and shows the results in one of two tabbed result
 * fragments. Typing is debounced: each change cancels the pending search and schedules a new one
 * 200 ms later. Switching tabs or refreshing also starts a search from page 1. searchUsers sends
 * the current user id, page, page size, query and whether the first tab is current to SocialLogic.
 * It then parses the JSON reply and hands the user list to the fragment of the tab that was
 * current when the request went out. While the field is empty, every result update shows an empty
 * list.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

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

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.TabbedFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;

import java.util.ArrayList;
import java.util.List;

public class SocialSearchUserActivity extends TabbedFragmentActivity implements SocialSearchResultFragment.OnListFragmentInteractionListener {
    private EditText searchText;
    /**
     * Paging values sent with each search; a fresh search resets them to 1 and 20, and onLoadMore
     * raises both.
     */
    private int currentPage = 1;
    private int pageSize = 20;
    
    @Override
    protected AbstractPagerAdapter getFragmentPagerAdapter(FragmentManager fm) {
        return new SearchPagerAdapter(fm);
    }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.activity_search_tabbed_fragment;
    }
    
    /**
     * Passes data to the result fragment at tabIndex, with isFirstRequest as the fragment's
     * refresh flag. A reply that arrives after the field has been cleared is replaced by an empty
     * list, so it cannot show matches for text that is gone.
     */
    protected void notifyTabAtIndex(int tabIndex, List<SocialSearchResultItem> data, boolean isFirstRequest) {

        if (searchText.getText().length() == 0) {
            data = new ArrayList<>();
        }

        Fragment fragment = ((AbstractPagerAdapter) mViewPager.getAdapter()).getItem(tabIndex);
        if (fragment instanceof SocialSearchResultFragment) {
            ((SocialSearchResultFragment) fragment).updateSearchResultList(data, isFirstRequest);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        searchText = (EditText) findViewById(R.id.search_text);
        // Search runs 200 ms after the last text change; see DelayedTextWatcher.
        searchText.addTextChangedListener(new DelayedTextWatcher(200));
        
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // The first-tab flag sent with a search depends on the current tab, so a non-empty
                // query is searched again for the new tab, from page 1 with size 20.
                if (searchText.getText().length() > 0) {
                    currentPage = 1;
                    pageSize = 20;
                    searchUsers(searchText.getText().toString(), true);
                } else {
                    notifyTabAtIndex(mViewPager.getCurrentItem(), new ArrayList<>(), true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }


    /**
     * When offline this only shows a toast, and with no current user id it does nothing. The tab
     * index is captured before the request, so the reply goes to the tab that asked even if the
     * user has switched tabs in the meantime. Error and parsed callbacks are ignored, leaving the
     * list as it was.
     */
    private void searchUsers(String text, boolean refresh) {
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

            final int tabIndex = mViewPager.getCurrentItem();
            // Tab 0 searches with the flag true, tab 1 with false.
            boolean isFirstTab = tabIndex == 0;

            if (AppHelpers.getCurrentUserId() == null)
                return;

            SocialLogic logic = new SocialLogic();

            logic.searchUser(
                    AppHelpers.getCurrentUserId(),
                    currentPage,
                    pageSize,
                    text,
                    isFirstTab,
                    new VolleyResponseListener() {
                        @Override
                        public void onResponseSuccess(String tag, String result) {
                            // The raw JSON body is parsed into SocialSearchUserDTO, and its user
                            // list is what the tab shows.
                            final SocialSearchUserDTO searchUsers = AppHelpers.fromJsonString(result, SocialSearchUserDTO.class);
                            notifyTabAtIndex(tabIndex, searchUsers.getUsers(), refresh);
                        }

                        @Override public void onResponseParsed(String tag, Object response) {}
                        @Override public void onResponseError(String tag, int errorCode) {}
                    });


        } else {
            Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onRefreshList() {
        // A refresh runs only when there is a query. It restarts at page 1 and raises pageSize to
        // at least 20, keeping any larger size that onLoadMore set.
        if (searchText.getText().length() > 0) {
            currentPage = 1;
            if (pageSize < 20)
                pageSize = 20;

            searchUsers(searchText.getText().toString(), true);
        }
    }
    
    @Override
    public void onLoadMore(int currentSize) {
        // The next page comes from the size the fragment reports: currentSize 20 gives currentPage
        // 21 and pageSize 41 (currentPage + 20). The request is sent with refresh false.
        currentPage = currentSize + 1;
        pageSize = currentPage + 20;
        searchUsers(searchText.getText().toString(), false);
    }

    @Override
    public void enableRefreshLayout(boolean isEnabled) {
    }

    @Override
    public void onListFragmentInteraction(Object active_sport_session) {
    }
    
    /**
     * Debounces typing with its own Handler, so only the last change within delayMillis leads to a
     * search or a clear.
     */
    private class DelayedTextWatcher implements TextWatcher {
        final Handler handler = new Handler();
        private int delayMillis;
        
        DelayedTextWatcher(int millis) {
            delayMillis = millis;
        }
        
        @Override
        public void onTextChanged(final CharSequence text, final int start, int count, int after) {
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Non-empty text restarts at page 1 but keeps the current pageSize. Empty text
                    // clears the current tab's list without a request.
                    if (text.length() > 0) {
                        currentPage = 1;

                        searchUsers(text.toString(), true);
                    } else {
                        notifyTabAtIndex(mViewPager.getCurrentItem(), new ArrayList<>(), true);
                    }
                }
            };
            
            // Removing every pending callback on this handler cancels the run scheduled by the
            // previous keystroke before the new one is posted.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(runnable, delayMillis);
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    }
    
    /**
     * Two fixed tabs whose fragments are created once, together with the adapter, both with the
     * argument 1. Any position other than 0 or 1 gives a null title and a null fragment.
     */
    private class SearchPagerAdapter extends AbstractPagerAdapter {
        private Fragment firstFragment = SocialSearchResultFragment.newInstance(1);
        private Fragment secondFragment = SocialSearchResultFragment.newInstance(1);
        
        SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        protected CharSequence getAbstractPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.app_label);
                case 1:
                    return getString(R.string.social_search_facebook);
            }
            return null;
        }
        
        @Override
        protected Fragment getCurrentItem(int position) {
            switch (position) {
                case 0:
                    return firstFragment;
                case 1:
                    return secondFragment;
            }
            return null;
        }
        
        @Override
        public int getNumberOfItems() {
            return 2;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar home button acts like back; the item is still passed on to the superclass.
        if(id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }
}
