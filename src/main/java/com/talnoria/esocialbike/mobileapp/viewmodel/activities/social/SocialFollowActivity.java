/*
 * Shows a followers or following list in a FollowFragment, for the current user or for the user
 * named by an intent extra, and pages that list from the server through SocialLogic. Each onResume
 * and each pull-to-refresh resets the page and loadedCount counters and calls
 * loadFollowList(true). The load-more footer and the fragment's onLoadMore call
 * loadFollowList(false). Replies hand the parsed users to the fragment, either at once or, during
 * a refresh, after the refresh header has finished its animation, and then advance page and
 * pageSize from the running total. Typing in the search box filters the fragment's list, and
 * onCreate confirms or denies a follow request that came from a notification.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.text.AppHelpers;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.BlurTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchUserDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.manager.BackStackManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.follow.FollowFragment;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.listener.OnMultiPurposeListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.squareup.picasso.Picasso;

import java.util.EmptyStackException;

/**************************************************************
 * This is an implementation of the
 * SingleFragmentActivity class for rendering the FollowFragment
 **************************************************************/
public class SocialFollowActivity extends SingleFragmentActivity implements BaseActivity.OnDispatchActivityEventListener, SocialSearchResultFragment.OnListFragmentInteractionListener {

    /**
     * Only the presence of this extra is checked, to pick the followers title in onCreate.
     */
    public final static String EXTRA_FOLLOWERS = "EXTRA_FOLLOWERS";
    /**
     * Its presence chooses the following list in loadFollowList and sets the title, while its
     * boolean value goes to the fragment in createFragment.
     */
    public final static String EXTRA_FOLLOWING = "EXTRA_FOLLOWING";
    /**
     * When this extra is absent, the list shown is the current user's own.
     */
    public final static String EXTRA_USER_ID = "EXTRA_USER_ID";
    /**
     * Holds the id of the user whose follow request is answered; the intent action, CONFIRM or
     * DENY, picks the answer.
     */
    public final static String NOTIFICATION_REQUEST_USER_ID = "NOTIFICATION_REQUEST_USER_ID";

    private EditText searchEditText;
    private RefreshLayout refreshLayout;

    /**
     * Sent to the server as the position to start from; after a load it holds loadedCount + 1, so
     * it counts items, not pages.
     */
    int page = 1;
    /**
     * Sent with page as the window size; after each load it becomes page + 20, and only onRefresh
     * brings it back to at least 20.
     */
    private int pageSize = 20;
    /**
     * The running total of users received. onResume and a pull-to-refresh reset it.
     */
    int loadedCount = 0;

    @Override
    protected Fragment createFragment(final int fragmentIndex) {
        boolean isMy= !getIntent().hasExtra(EXTRA_USER_ID);//true when showing the current user's own list
        // The fragment gets the boolean value of EXTRA_FOLLOWING, while loadFollowList only tests
        // whether that extra is present.
        Fragment fragment = FollowFragment.newInstance(1,getIntent().getBooleanExtra(EXTRA_FOLLOWING, false),isMy);

        return fragment;
    }

    @Override
    protected String getFragmentTag(final int fragmentIndex) {
        return FollowFragment.TAG;
    }

    /**********************************************************************
     * Sets the onDispatchActivityEvent listener to itself, to learn how
     * to manage the activity layout when a tracker event occurs
     * @return This activity listener
     **********************************************************************/
    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return this;
    }

    /**********************************************************************
     * This method will be called every time the activity receives an
     * tracker event.
     * The activities that need to learn how to manage this event must
     * implement the OnDispatchActivityEventListener interface.
     * @param currentTrackerState The current tracker state
     **********************************************************************/
    @Override
    public void onDispatchTrackerEvent(TrackerState currentTrackerState) {
        //Checks the activity state (alarm, no alarm..)
        if (currentTrackerState == TrackerState.ALARM) {
            //Tints the activity layout in red
            this.tintLayoutForAlarm(true);
        } else if (currentTrackerState == TrackerState.NOT_IN_ALARM) {
            //Leaves the activity layout as default (good)
            this.tintLayoutForAlarm(false);
        }
    }

    /**********************************************************************
     * Overridden onOptionsItemSelected that manages the operations when
     * the user interacts with the MenuItems.
     * @param item The item on which the user clicked
     * @return Navigate into the option (super method)
     **********************************************************************/
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //Checks the selected item identifier
        int id = item.getItemId();
        // The home arrow runs the same back-stack logic as the back key, and the super call still
        // runs afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        BackStackManager backStackManager = BackStackManager.getInstance();

        try {
            // Pops the newest intent from the shared BackStackManager and finishes this activity
            // when that intent is no longer held there.
            Intent previousIntent = backStackManager.popFromNavigationBackStack();
            if (previousIntent != null && !backStackManager.contains(previousIntent))
                this.finish();
             // Whatever intent is then last in the manager is started again with the back
             // animation.
             if (backStackManager.get(backStackManager.size() - 1) != null) {
                startActivity(backStackManager.get(backStackManager.size() - 1));

                overridePendingTransition(R.anim.activity_back_in,R.anim.activity_back_out);

            }
        } catch (EmptyStackException e) {
            // An EmptyStackException from the back stack finishes the activity, which is the exit
            // path when no earlier screen is recorded.
            this.finish();
        }
    }

    @Override
    protected void setUpToolbarImage() {
        final ImageView imageView = (ImageView) findViewById(R.id.backgroundImage);

        // The toolbar background keeps its layout default unless a user is loaded with a non-empty
        // profile image URL; Picasso then shows the default drawable while loading and on error,
        // and blurs the loaded image.
        if (UserSingleton.get().getUser() != null) {
            String userImage = UserSingleton.get().getUser().getUrlProfileImage();
            if (userImage != null && (!userImage.isEmpty())) {
                Picasso.with(this).load(userImage).placeholder(R.drawable.esb_background_default).error(R.drawable.esb_background_default).transform(new BlurTransformation(getApplicationContext())).into(imageView);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Sets the toolbar title for the followers or the following list
        if (getIntent().hasExtra(EXTRA_FOLLOWERS)) {
            // EXTRA_FOLLOWERS is tested first, so an intent carrying both extras gets the
            // followers title, and one carrying neither keeps the existing title.
            setToolbarTitle(getString(R.string.social_followers));
        } else if (getIntent().hasExtra(EXTRA_FOLLOWING)) {
                setToolbarTitle(getString(R.string.social_following));
        }


        //Add back arrow in the toolbar
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        searchEditText = (EditText) this.findViewById(R.id.search_text);
        // Each keystroke refilters the list held by the fragment; the watcher itself sends no
        // request, and it does nothing unless a FollowFragment is current.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mCurrentFragment != null && mCurrentFragment instanceof FollowFragment)
                    ((FollowFragment) mCurrentFragment).filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Pull-to-refresh uses a Material header without the bezier wave and does not slide the
        // content down, and load-more is enabled from the start.
        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        MaterialHeader header = new MaterialHeader(this);
        refreshLayout.setRefreshHeader(header.setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableHeaderTranslationContent(false);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout layout) {
                // Continues from the current page and pageSize, so the counters left by the last
                // reply decide what is fetched next.
                loadFollowList(false);
            }

            @Override
            public void onRefresh(RefreshLayout layout) {
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    // Restarts from the first item with a window of at least 20.
                    page = 1;
                    loadedCount = 0;
                    if (pageSize < 20)
                        pageSize = 20;
                    loadFollowList(true);
                } else {
                    Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                    // Without a connection the header is closed at once, so the spinner does not
                    // stay open.
                    layout.finishRefresh();
                }
            }
        });

        // Answers a follow request coming from a notification action
        if (getIntent().hasExtra(NOTIFICATION_REQUEST_USER_ID)) {
            // Any action other than CONFIRM or DENY leaves the request unanswered.
            switch (getIntent().getAction()) {
                case "CONFIRM": {
                    String userId = getIntent().getStringExtra(SocialFollowActivity.NOTIFICATION_REQUEST_USER_ID);
                    UserLogic userLogic = new UserLogic();
                    // The second argument of followApproval is true to confirm and false to deny;
                    // the reply goes to a SocialFollowResponseListener bound to this activity.
                    userLogic.followApproval(userId, true, new SocialFollowResponseListener(this));
                    break;
                }
                case "DENY": {
                    String userId = getIntent().getStringExtra(SocialFollowActivity.NOTIFICATION_REQUEST_USER_ID);
                    UserLogic userLogic = new UserLogic();
                    userLogic.followApproval(userId, false, new SocialFollowResponseListener(this));
                    break;
                }
            }
        }

    }

        /**
         * Fetches one window of the follow list for the user in EXTRA_USER_ID, or for the current
         * user when that extra is absent. The current user's id is always sent as the first
         * argument, and refresh is passed through to the fragment's updateSearchResultList
         * together with the results.
         */
        final void loadFollowList(final boolean refresh) {
            String userId = null;
            if (getIntent().hasExtra(EXTRA_USER_ID)) {
                userId = getIntent().getStringExtra(EXTRA_USER_ID);
            } else {
                userId = AppHelpers.getUserId();
            }
            SocialLogic socialLogic = new SocialLogic();
            // Here hasExtra, not getBooleanExtra, decides between the following and followers
            // lists.
            socialLogic.getFollow(AppHelpers.getUserId(), userId, getIntent().hasExtra(EXTRA_FOLLOWING),page, pageSize, new VolleyResponseListener() {
                @Override
                public void onResponseError(String serviceName, int responseCode) {
                    // On error, any running refresh ends as failed and the load-more footer is
                    // closed, and the counters stay unchanged.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.finishRefresh(false);
                    refreshLayout.finishLoadmore();
                }

                @Override
                public void onResponseParsed(String serviceName, Object responseParsed) {
                    // A parsed reply ends a running refresh as a success.
                    if (refreshLayout.isRefreshing())
                        refreshLayout.finishRefresh(true);
                }

                @Override
                public void onResponseSuccess(String serviceName, String response) {
                    final SocialSearchUserDTO dto = AppHelpers.fromJsonString(response, SocialSearchUserDTO.class);

                    // Outside a refresh the list is updated at once. For example, a first load
                    // returning 20 users moves loadedCount from 0 to 20, page to 21 and pageSize
                    // to 41; a next reply of 15 users gives 35, 36 and 56.
                    if (!refreshLayout.isRefreshing()){
                        if (mCurrentFragment != null && mCurrentFragment instanceof FollowFragment) {
                            ((FollowFragment) mCurrentFragment).updateSearchResultList(dto.getUsers(), searchEditText.getText(), refresh);
                            // The counters advance only when a FollowFragment is current, so a
                            // reply with no fragment to receive it is not counted.
                            loadedCount += +dto.getUsers().size();
                            page = loadedCount + 1;
                            pageSize = page + 20;
                        }
                        refreshLayout.finishLoadmore();
                    }
                    else {
                        // Updates the list only once the refresh header animation has finished
                        refreshLayout.setOnMultiPurposeListener(new OnMultiPurposeListener() {
                            @Override
                            public void onHeaderPulling(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                            }

                            @Override
                            public void onHeaderReleasing(RefreshHeader header, float percent, int offset, int headerHeight, int extendHeight) {
                            }

                            @Override
                            public void onHeaderStartAnimator(RefreshHeader header, int headerHeight, int extendHeight) {
                            }

                            @Override
                            public void onHeaderFinish(RefreshHeader header, boolean success) {
                                if (mCurrentFragment != null && mCurrentFragment instanceof FollowFragment) {
                                    ((FollowFragment) mCurrentFragment).updateSearchResultList(dto.getUsers(), searchEditText.getText(), refresh);
                                    loadedCount += +dto.getUsers().size();
                                    page = loadedCount + 1;
                                    pageSize = page + 20;
                                }
                                // Removing the listener here makes it fire once, so a later
                                // refresh that finishes does not apply this reply's users again.
                                refreshLayout.setOnMultiPurposeListener(null);
                            }

                            @Override
                            public void onFooterPulling(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {
                            }

                            @Override
                            public void onFooterReleasing(RefreshFooter footer, float percent, int offset, int footerHeight, int extendHeight) {
                            }

                            @Override
                            public void onFooterStartAnimator(RefreshFooter footer, int footerHeight, int extendHeight) {
                            }

                            @Override
                            public void onFooterFinish(RefreshFooter footer, boolean success) {
                            }

                            @Override
                            public void onLoadmore(RefreshLayout refreshLayout) {
                            }

                            @Override
                            public void onRefresh(RefreshLayout refreshLayout) {
                            }

                            @Override
                            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                            }
                        });
                        refreshLayout.finishRefresh(true);
                    }

                }

            });
        }

        @Override
        protected void onResume () {
            super.onResume();
            // Each return to the screen reloads from the first item while pageSize keeps its grown
            // value, e.g. 41 after a first load of 20. Because the refresh layout is not
            // refreshing here, the reply takes the immediate update path in onResponseSuccess.
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                // check connectivity
                page = 1;
                loadedCount = 0;
                loadFollowList(true);
            } else
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
        @Override
        public void enableRefreshLayout ( final boolean shallActivate){

            // The null check covers calls made before onCreate has found the refresh layout.
            if (this.refreshLayout != null)
                this.refreshLayout.setEnableRefresh(shallActivate);
        }

        @Override
        protected int getLayoutResId () {
            return R.layout.activity_follow_layout;
        }

        /**
         * The fragment's item taps and list-refresh requests do nothing in this activity.
         */
        @Override
        public void onListFragmentInteraction (final Object item){
        }

        @Override
        public void onRefreshList () {
        }

        @Override
        public void onLoadMore ( final int page){
            // The page argument is ignored; the activity's own page and pageSize fields decide the
            // request.
            loadFollowList(false);
        }


    }
