/*
 * Shows a profile's social posts in a paged, pull-to-refresh list, with the following and follower
 * counts from the signed-in user above it. Each onResume runs bindUI, which fills the counts and
 * calls refreshPostList; that either shows the private-profile panel or resets paging and calls
 * loadPosts. loadPosts asks SocialLogic for posts from offset with size limit, turns each returned
 * bean into a SocialPost, appends it to posts and advances offset and limit. Pull gestures and a
 * ProfileActivity host reach the same onRefresh and onLoadMore entry points. Taps on like, likes
 * list or comments open SocialPostInfoActivity through openPostInfoActivity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.interfaces.social.SocialRefreshContentListListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialPost;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.SocialPostAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentListResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialFollowActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;
import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.List;

public class SocialPostFragment extends Fragment implements SocialRefreshContentListListener {
    public static final String TAG = SocialPostFragment.class.getSimpleName();

    /**
     * Backing list handed to the adapter; every change to it here is followed by
     * notifyDataSetChanged so the RecyclerView stays in step.
     */
    private List<SocialPost> posts = new ArrayList<>();
    private SocialPostAdapter postAdapter;
    private TextView followingCountView, followerCountView;
    private View followingLayout, followerLayout;
    private RecyclerView postList;
    private ImageView serverErrorView, noResultView;
    private View privateProfileLayout;

    private SmartRefreshLayout refreshLayout;
    /**
     * Paging state sent with each content request: offset is 1-based and reset to 1 on refresh,
     * while limit is kept at 20 or more and grows as posts load.
     */
    private int offset = 1, limit = 20;
    /**
     * Both default to false and are read only when the view is created, so a caller must set them
     * before onCreateView runs.
     */
    protected boolean enableLoadMore, enableRefresh;
    /**
     * Left null when no user is signed in at onCreate; it is passed unchanged to getContentList.
     */
    protected String authorId;
    protected boolean enableProfileNavigation;
    /**
     * Together these decide whether posts are hidden: only a private profile that you do not
     * follow shows the private panel instead of the list.
     */
    protected boolean isPrivateProfile;
    protected boolean youAreFollowing;
    /**
     * Tells openPostInfoActivity which extra to add, so the opened screen knows which control was
     * tapped.
     */
    enum ClickAction {
        LIKE,
        COMMENT_LIST,
        COMMENT
    }

    public SocialPostFragment() {
    }

    public static SocialPostFragment newInstance() {
        return new SocialPostFragment();
    }

    /**
     * Shows only the private-profile panel and hides the error, empty-result and list views so no
     * two states overlap.
     */
    private void showPrivateProfile() {
        privateProfileLayout.setVisibility(View.VISIBLE);

        serverErrorView.setVisibility(View.GONE);
        noResultView.setVisibility(View.GONE);
        postList.setVisibility(View.GONE);
    }

    /**
     * A missing user or a null count shows the "not available" text instead of a number, then the
     * post list is reloaded from the first page.
     */
    protected void bindUI() {
        if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getFollowing() != null)
            followingCountView.setText(String.valueOf(UserSingleton.get().getUser().getFollowing()));
        else
            followingCountView.setText(R.string.not_available);
        if(UserSingleton.get().getUser() != null && UserSingleton.get().getUser().getFollowers() != null)
            followerCountView.setText(String.valueOf(UserSingleton.get().getUser().getFollowers()));
        else
            followerCountView.setText(R.string.not_available);

        refreshPostList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Registers this fragment with a ProfileActivity host so that host can trigger onRefresh
        // or onLoadMore; other hosts get no registration.
        if(context instanceof ProfileActivity) {
            ((ProfileActivity) context).setSocialRefreshContentListListener(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // authorId is taken only when a user exists, so loading without a signed-in user sends a
        // null author.
        if (UserSingleton.get().getUser() != null)
            authorId = AppHelpers.getCurrentUserId();
        // Reuses the number of posts shown after the last load as the first page size, with 20 as
        // the floor: a stored 35 gives limit 35, a stored 5 gives 20.
        limit = SharedPreferenceManager.get().getInt(getNumOfPostKey(), 20);
        if (limit < 20) limit = 20;
        enableProfileNavigation = true;
        isPrivateProfile = false;
    }

    @NonNull
    protected String getNumOfPostKey() {
        return "NUMBER_OF_POSTS";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_post, container, false);

        View header = view.findViewById(R.id.header);
        header.setVisibility(View.VISIBLE);
        followingCountView = view.findViewById(R.id.following_user);
        followerCountView = view.findViewById(R.id.follower_user);
        followingLayout = view.findViewById(R.id.following_layout);
        followerLayout = view.findViewById(R.id.follower_layout);
        postList = view.findViewById(R.id.social_post);
        postList.setHasFixedSize(true);
        postList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // enableProfileNavigation was set in onCreate, which runs before onCreateView, so the
        // adapter gets its value.
        postAdapter = new SocialPostAdapter(posts, enableProfileNavigation, getActivity(), new SocialPostAdapter.OnItemClickListener() {
            @Override
            public void onLikeClick(String contentID, boolean alreadyLiked, SocialPostAdapter.LikeCallback callback) {
                // Offline, no request is sent; the callback still gets false, so the adapter is
                // always told the like did not go through.
                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    SocialLogic socialLogic = new SocialLogic();
                    socialLogic.setLike(AppHelpers.getCurrentUserId(), contentID, alreadyLiked, new VolleyResponseListener() {
                        @Override
                        public void onResponseParsed(String msg, Object obj) {

                        }

                        @Override
                        public void onResponseSuccess(String entityID, String msg) {
                            callback.onLikeResponseReceived(true);
                        }

                        @Override
                        public void onResponseError(String msg, int errorCode) {
                            callback.onLikeResponseReceived(false);
                        }
                    });
                } else {
                    Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
                    callback.onLikeResponseReceived(false);
                }
            }

            @Override
            public void onLikeListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType contentType, String authorImage, long shareTime, boolean alreadyLiked, String author) {
                openPostInfoActivity(SocialPostFragment.this, contentId, authorId, likes, comments, contentType, authorImage, author, shareTime, alreadyLiked, ClickAction.LIKE);
            }

            @Override
            public void onCommentClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType contentType, String authorImage, long shareTime, boolean alreadyLiked, String author) {
                openPostInfoActivity(SocialPostFragment.this, contentId, authorId, likes, comments, contentType, authorImage, author, shareTime, alreadyLiked, ClickAction.COMMENT);
            }

            @Override
            public void onCommentListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType contentType, String authorImage, long shareTime, boolean alreadyLiked, String author) {
                openPostInfoActivity(SocialPostFragment.this, contentId, authorId, likes, comments, contentType, authorImage, author, shareTime, alreadyLiked, ClickAction.COMMENT_LIST);
            }
        });
        postList.setAdapter(postAdapter);
        followingLayout.setOnClickListener(v -> {
            if (getActivity() == null)
                return;
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                // Launch social activity
                Intent intent = new Intent(getActivity(), SocialFollowActivity.class);
                // Both follow layouts open the same activity and differ only in which boolean
                // extra they set.
                intent.putExtra("EXTRA_FOLLOWING", true);
                getActivity().startActivity(intent);
            } else {
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }
        });

        followerLayout.setOnClickListener(v -> {
            if (getActivity() == null)
                return;
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                // Launch social activity
                Intent intent = new Intent(getActivity(), SocialFollowActivity.class);
                intent.putExtra("EXTRA_FOLLOWERS",true);
                getActivity().startActivity(intent);
            } else {
                Toast.makeText(ApplicationSingleton.getApplication(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            }
        });
        serverErrorView = view.findViewById(R.id.server_error);
        noResultView = view.findViewById(R.id.no_result_error);
        privateProfileLayout = view.findViewById(R.id.private_profile_layout);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(view.getContext()).setShowBezierWave(false));
        // The flags are applied once here; the scroll listener below may later turn refresh off
        // again but only turns it on while enableRefresh is true.
        refreshLayout.setEnableLoadmore(enableLoadMore);
        refreshLayout.setEnableRefresh(enableRefresh);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                SocialPostFragment.this.onLoadMore();
                // The indicator closes after a 500 ms delay, not when the request answers, so it
                // can vanish before new posts arrive.
                refreshlayout.finishLoadmore(500);
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                SocialPostFragment.this.onRefresh();
                refreshlayout.finishRefresh(500);
            }
        });
        refreshLayout.setEnableHeaderTranslationContent(false);

        postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (refreshLayout != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    // Pull-to-refresh is allowed only near the top: first fully visible position 0
                    // or 1, or NO_POSITION (-1) when no row is fully visible. At position 5 it
                    // turns off.
                    refreshLayout.setEnableRefresh(enableRefresh && firstVisibleItem <= 1);
                }
            }
        });
        return view;
    }

    /**
     * Static helper that copies the tapped post's details into extras so SocialPostInfoActivity
     * can show the post without fetching it again.
     */
    static void openPostInfoActivity(SocialPostFragment fragment, String contentId, String authorId,
                                     int likes, int comments, SocialContentBean.ContentType contentType,
                                     String authorImage, String author, long shareTime,
                                     boolean alreadyLiked, ClickAction clickAction) {
        Intent intent = new Intent(fragment.getActivity(), SocialPostInfoActivity.class);
        intent.putExtra("EXTRA_CONTENT_ID", contentId);
        intent.putExtra("EXTRA_LIKES", likes);
        intent.putExtra("EXTRA_COMMENTS", comments);
        intent.putExtra("EXTRA_CONTENT_TYPE", contentType);
        intent.putExtra("EXTRA_AUTHOR_IMAGE", authorImage);
        intent.putExtra("EXTRA_AUTHOR_USERNAME", author);
        intent.putExtra("EXTRA_CONTENT_TIME", shareTime);
        intent.putExtra("EXTRA_ALREADY_LIKED", alreadyLiked);
        intent.putExtra("EXTRA_AUTHOR_ID", authorId);

        // Only the key that is added differs between actions; its value is always 0.
        switch (clickAction) {
            case LIKE:
                intent.putExtra("EXTRA_TO_LIKE", 0);
                break;
            case COMMENT_LIST:
                intent.putExtra("EXTRA_TO_COMMENT_LIST", 0);
                break;
            case COMMENT:
                intent.putExtra("EXTRA_TO_COMMENT", 0);
                break;
        }

        fragment.startActivity(intent);
    }

    @Override
    public void onLoadMore() {
        // Appends the next page at the current offset without clearing what is shown.
        loadPosts(false);
    }

    @Override
    public void onRefresh() {
        posts.clear();
        if (postAdapter != null) postAdapter.notifyDataSetChanged();
        // Restarts paging from the first post but keeps the grown limit: after 40 posts limit
        // stays 61, and it returns to 20 only if it was lower.
        offset = 1;
        if (limit < 20) limit = 20;
        loadPosts(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from another screen always reloads the first page.
        bindUI();
    }

    /**
     * Offline, or on a server error, the error image replaces the list only when nothing is shown
     * yet; posts already loaded stay visible.
     */
    private void loadPosts(boolean refresh) {
        if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            SocialLogic socialLogic = new SocialLogic();
            socialLogic.getContentList(authorId, offset, limit, new VolleyResponseListener() {
                @Override
                public void onResponseParsed(String msg, Object obj) {

                    // Checked again when the response arrives, so posts are not shown if the
                    // profile became private and unfollowed while the request was running.
                    if(isPrivateProfile && !youAreFollowing) {
                        showPrivateProfile();
                        return;
                    }

                    // A refresh drops anything appended since the list was cleared, so the page
                    // replaces the list instead of adding to it.
                    if (refresh) posts.clear();
                    SocialContentListResponse contentListResponse = (SocialContentListResponse) obj;

                    if(!contentListResponse.getSocialContentBeanList().isEmpty()) {
                        for(SocialContentBean socialContentBean : contentListResponse.getSocialContentBeanList()) {
                            String name = socialContentBean.getFirstName();

                            // Display name is the first name, plus a space and the surname only
                            // when a surname exists: "Ana" and "Ruiz" give "Ana Ruiz".
                            if(socialContentBean.getSurname() != null && !socialContentBean.getSurname().isEmpty()) {
                                StringBuilder sb = AppHelpers.newStringBuilderFromString(" ");
                                sb.append(socialContentBean.getSurname());
                                name = name.concat(sb.toString());
                            }

                            SocialPost post = new SocialPost(socialContentBean.getContentId(),
                                    socialContentBean.getAuthorId(),
                                    socialContentBean.getImageLink(),
                                    name,
                                    socialContentBean.getContentDescription(),
                                    socialContentBean.getContentImageLink(),
                                    socialContentBean.getComments(),
                                    socialContentBean.getLikes(),
                                    socialContentBean.isLike(),
                                    socialContentBean.isComment(),
                                    socialContentBean.getShareTime(),
                                    socialContentBean.getContentType());

                            posts.add(post);
                        }
                        // Next request starts after the last post held: with 20 posts offset
                        // becomes 21 and limit 41.
                        offset = posts.size() + 1;
                        limit = offset + 20;
                        // Saved so the next onCreate asks for at least this many posts in its
                        // first request.
                        SharedPreferenceManager.get().save(getNumOfPostKey(), posts.size());

                        postList.setVisibility(View.VISIBLE);
                        serverErrorView.setVisibility(View.GONE);
                        noResultView.setVisibility(View.GONE);
                    } else {
                        // The list may be empty because the user has no content. If there isn't anything in sight,
                        // set no_result_error as visible.
                        if(posts.isEmpty()) {
                            serverErrorView.setVisibility(View.GONE);
                            noResultView.setVisibility(View.VISIBLE);
                            postList.setVisibility(View.GONE);
                        }
                    }
                    // Sent even after an empty page, so the adapter redraws the list after a
                    // refresh cleared it.
                    postAdapter.notifyDataSetChanged();
                }

                @Override
                public void onResponseSuccess(String entityID, String msg) {

                }

                @Override
                public void onResponseError(String msg, int errorCode) {
                    // If nothing is shown yet, display the server_error image.
                    if(posts.isEmpty()) {
                        // The no-result image is not hidden here.
                        serverErrorView.setVisibility(View.VISIBLE);
                        postList.setVisibility(View.GONE);
                    }
                }
            });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            if(posts.isEmpty()) {
                serverErrorView.setVisibility(View.VISIBLE);
                postList.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the adapter and views built in onCreateView, so it must run after the view exists, as
     * it does from onResume.
     */
    protected void refreshPostList() {
        posts.clear();
        postAdapter.notifyDataSetChanged();

        offset = 1;
        // The paging offset is reset even when the profile is private, so a later load starts from
        // the first post.
        if (isPrivateProfile && !youAreFollowing) {
            showPrivateProfile();
        } else {
            privateProfileLayout.setVisibility(View.GONE);

            serverErrorView.setVisibility(View.GONE);
            loadPosts(true);
        }
    }

    /**
     * Older platform versions call only this overload, so it repeats the ProfileActivity
     * registration done in onAttach(Context).
     */
    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        if(activity instanceof ProfileActivity) {
            ((ProfileActivity) activity).setSocialRefreshContentListListener(this);
        }
    }
}
