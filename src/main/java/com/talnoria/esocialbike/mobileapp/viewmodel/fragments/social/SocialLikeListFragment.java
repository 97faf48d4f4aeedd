/*
 * Shows the users who liked one content, fetching them page by page through
 * SocialLogic.getLikeList and appending each result to the users list that backs the adapter. The
 * first load runs in onActivityCreated, and load-more calls loadLikes again. Pull-to-refresh and
 * the activity's onUpdateList event both clear the list and start again from position 1. The
 * loading flag stops overlapping requests, and loadGeneration drops callbacks from a request that
 * a restart has replaced. When nothing is loaded, the code switches the list, the no-result image
 * and the server-error image so that only one of them is visible.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SocialPostInfoActivityListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialSimpleUser;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.SocialSimpleUserAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialLikeBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialLikeListResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment listing the users who liked a content.
 *
 * @see SocialPostInfoActivity
 */
public class SocialLikeListFragment extends Fragment implements SocialPostInfoActivityListener {

    /**
     * Key under which newInstance stores the content id in the arguments Bundle; loadLikes reads
     * it back from there.
     */
    private static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";
    /**
     * Page length used both as the minimum pageSize after a restart and as the amount added to
     * pageSize after each loaded page.
     */
    private static final int DEFAULT_PAGE_LENGHT = 20;

    private SmartRefreshLayout refreshLayout;

    private RecyclerView recyclerView;
    private SocialSimpleUserAdapter adapter;
    /**
     * The same list instance is handed to the adapter, so every change here must be followed by
     * notifyDataSetChanged.
     */
    private List<SocialSimpleUser> users = new ArrayList<>();
    /**
     * Sent to getLikeList as the start position and the length; they start at 1 and 20 and are
     * reset to these values on a restart.
     */
    private int nextPage = 1, pageSize = 20;
    /**
     * Incremented for each request sent; a callback whose captured value no longer matches is
     * ignored.
     */
    private int loadGeneration;
    /**
     * True while a request is in flight; loadLikes returns at once while it is set, and restarts
     * clear it.
     */
    private boolean loading;
    private ImageView serverErrorImage, noResultImage;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the fragment.
     */
    public SocialLikeListFragment() {
    }

    /**
     * Returns a new instance of this fragment using the provided parameters.
     *
     * @return A new instance of fragment SocialLikeListFragment.
     */
    public static SocialLikeListFragment newInstance(String contentId) {
        // Creating the fragment through this factory is required, because loadLikes calls
        // getArguments() without a null check.
        SocialLikeListFragment fragment = new SocialLikeListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onCreateView has already run at this point, so the views and the adapter that the
        // callbacks use exist.
        loadLikes();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration lets the activity deliver onUpdateList and the comment events to this
        // fragment.
        if (context instanceof SocialPostInfoActivity) {
            ((SocialPostInfoActivity) context).addSocialPostInfoActivityListener(this);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_like_list, container, false);
        adapter = new SocialSimpleUserAdapter(root.getContext(), users);

        recyclerView = root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        serverErrorImage = root.findViewById(R.id.server_error);
        noResultImage = root.findViewById(R.id.no_result_error);
        // The no-result image is reused here with a drawable specific to having no likes.
        noResultImage.setImageResource(R.drawable.esb_post_nolike);

        refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(root.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The load-more indicator is closed after a fixed 1000 ms delay, whether or not
                // the request has finished; a second swipe while loading is dropped by the loading
                // check.
                refreshlayout.finishLoadmore(1000);
                loadLikes();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Clears the users, notifies the adapter and restarts from position 1.
                reload(SocialLikeListFragment.this);
                refreshlayout.finishRefresh(1000);
            }
        });

        return root;
    }

    @Override
    public void onDeleteComment(String commentId) {
        // NOTHING TO DO
    }

    @Override
    public void onEnterInEditMode(String commentId, String comment) {
        // NOTHING TO DO
    }

    @Override
    public void onSendComment() {
        // NOTHING TO DO
    }

    /**
     * Does the same reset as reload, but checks for a null adapter because the activity can send
     * this event before onCreateView has built the adapter.
     */
    @Override
    public void onUpdateList() {
        users.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        loading = false;
        nextPage = 1;
        // pageSize only grows while pages load, so this check only raises a value below the
        // default and keeps a larger one.
        if (pageSize < DEFAULT_PAGE_LENGHT) {
            pageSize = DEFAULT_PAGE_LENGHT;
        }
        loadLikes();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof SocialPostInfoActivity) {
            ((SocialPostInfoActivity) activity).addSocialPostInfoActivityListener(this);
        }
    }

    /**
     * Reset used by pull-to-refresh. It dereferences adapter without a check, which holds because
     * it is only called from the listener set up in onCreateView.
     */
    static void reload(SocialLikeListFragment fragment) {
        fragment.users.clear();
        fragment.adapter.notifyDataSetChanged();
        // Clearing loading first lets the new request start even while an older one is in flight.
        // The older request's response is then dropped because loadLikes bumps loadGeneration.
        fragment.loading = false;
        fragment.nextPage = 1;
        if (fragment.pageSize < DEFAULT_PAGE_LENGHT) {
            fragment.pageSize = DEFAULT_PAGE_LENGHT;
        }
        fragment.loadLikes();
    }

    private void loadLikes() {
        if (loading) {
            return;
        }
        // When offline, no request is sent and the generation is not bumped, so an earlier
        // in-flight request can still deliver its result.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            loading = true;
            // The generation is captured as a final local so that both callbacks can compare it
            // with the field when they run.
            final int generation = ++loadGeneration;
            SocialLogic logic = new SocialLogic();
            logic.getLikeList(
                    AppHelpers.getCurrentUserId(),
                    getArguments().getString(ARG_CONTENT_ID),
                    nextPage,
                    pageSize,
                    new VolleyResponseListener() {
                        @Override
                        public void onResponseError(String errorMessage, int errorCode) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            loading = false;
                            AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                            // An error only replaces the screen when nothing has loaded yet; items
                            // already shown stay visible and only the toast appears.
                            if (users.isEmpty()) {
                                noResultImage.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                                serverErrorImage.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onResponseParsed(String info, Object object) {
                            if (generation != loadGeneration) {
                                return;
                            }
                            loading = false;
                            SocialLikeListResponse response = (SocialLikeListResponse) object;
                            // A null response or a count of zero falls through to the else branch
                            // without changing nextPage or pageSize, so the next load-more asks
                            // for the same position again.
                            if (response != null && response.getCount() > 0) {
                                for (SocialLikeBean like : response.getSocialLikeBeanList()) {
                                    SocialSimpleUser user = new SocialSimpleUser(like.getUserId(), like.getImageLink(), like.getFirstName(), like.getSurname(), like.isFollowing());
                                    users.add(user);
                                }
                                // Example: the first page returns 20 likes, so users.size() is 20,
                                // nextPage becomes 21 and pageSize becomes 41.
                                nextPage = users.size() + 1;
                                pageSize = nextPage + DEFAULT_PAGE_LENGHT;

                                noResultImage.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                                serverErrorImage.setVisibility(View.GONE);
                            }
                            else {
                                // An empty result only shows the no-likes image when the list is
                                // empty; an empty later page leaves the existing items visible.
                                if (users.isEmpty()) {
                                    noResultImage.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                    serverErrorImage.setVisibility(View.GONE);
                                }
                            }
                            // The adapter is notified in both branches, so a response that arrives
                            // after a reset still clears or fills the view.
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onResponseSuccess(String info, String message) {
                            //NOTHING TO DO
                        }
                    }
            );
        }
        else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            // Same screen state as a server error: the error image replaces the list only when
            // nothing has loaded yet.
            if (users.isEmpty()) {
                noResultImage.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                serverErrorImage.setVisibility(View.VISIBLE);
            }
        }
    }

}
