/*
 * Loads a post's comments page by page with SocialLogic.getCommentList into the comments list that
 * CommentAdapter reads. It then shows exactly one of three views: the list, the no-result image or
 * the server-error image. In onAttach it registers with SocialPostInfoActivity, so the activity
 * can ask for a reload (onUpdateList, onSendComment) or for a deleted comment to be dropped
 * locally (onDeleteComment). A long tap on one of the user's own comments opens a dialog whose
 * choices are handed back to the host. reload resets nextPage and pageSize, and each parsed page
 * recomputes them from the number of comments held.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.header.MaterialHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.squareup.picasso.Picasso;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SocialPostInfoActivityListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialSimpleComment;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialCommentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialCommentListResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.text.AppHelpers;

/**
 * Comments of a post (second tab of SocialPostInfoActivity), paged like the likes tab. A long tap
 * on one of the user's own comments offers to edit it (in the activity's comment box) or to
 * delete it.
 *
 * @see SocialPostInfoActivity
 */
public class SocialCommentListFragment extends Fragment implements SocialPostInfoActivityListener {

    /**
     * Bundle keys set by newInstance and read on every load.
     */
    private static final String ARG_SHOW_COMMENTS = "ARG_SHOW_COMMENTS";
    private static final String ARG_POST_ID = "ARG_POST_ID";
    /**
     * Size of the first page, and the step added when computing the next pageSize.
     */
    private static final int DEFAULT_PAGE_LENGTH = 20;

    /**
     * The adapter is given this list at view creation. It is changed in place and followed by
     * notifyDataSetChanged each time.
     */
    private final List<SocialSimpleComment> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * At most one of these is visible at a time. showError and showResultViews switch between
     * them.
     */
    private ImageView serverErrorImage, noResultImage;
    /**
     * Paging state, reset only by reload.
     */
    private int nextPage = 1, pageSize = DEFAULT_PAGE_LENGTH;

    public SocialCommentListFragment() {
    }

    /**
     * @param showComments true when the screen was opened to read the comments: the list then
     *                     scrolls to the latest one
     * @param postId       the post whose comments are listed
     */
    public static SocialCommentListFragment newInstance(boolean showComments, String postId) {
        SocialCommentListFragment fragment = new SocialCommentListFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_SHOW_COMMENTS, showComments);
        args.putString(ARG_POST_ID, postId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registers so the host activity's callbacks reach this fragment.
        if (context instanceof SocialPostInfoActivity) {
            ((SocialPostInfoActivity) context).addSocialPostInfoActivityListener(this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The Activity overload is the one older platform levels call, so registration is done
        // here as well.
        if (activity instanceof SocialPostInfoActivity) {
            ((SocialPostInfoActivity) activity).addSocialPostInfoActivityListener(this);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_like_list, container, false);
        // The method reference fills the adapter's OnCommentLongClickListener.
        adapter = new CommentAdapter(root.getContext(), comments, this::onCommentLongClick);

        recyclerView = root.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(root.getContext()));
        recyclerView.setAdapter(adapter);

        serverErrorImage = root.findViewById(R.id.server_error);
        noResultImage = root.findViewById(R.id.no_result_error);

        SmartRefreshLayout refreshLayout = root.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new MaterialHeader(root.getContext()).setShowBezierWave(false));
        refreshLayout.setEnableLoadmore(true);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // The loading indicator is closed after a fixed delay, whenever the response
                // actually arrives. The request continues from the current nextPage.
                refreshlayout.finishLoadmore(1000);
                loadComments();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull to refresh drops every loaded page and starts again from position 1.
                reload();
                refreshlayout.finishRefresh(1000);
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views from onCreateView exist by now, so the callbacks can use them.
        loadComments();
    }

    @Override
    public void onUpdateList() {
        reload();
    }

    @Override
    public void onSendComment() {
        // A new or edited comment: the list is read again.
        reload();
    }

    @Override
    public void onEnterInEditMode(String idComment, String comment) {
        // The comment box belongs to the activity.
    }

    @Override
    public void onDeleteComment(String idComment) {
        // Removes every entry with that id. The iterator's remove avoids a
        // ConcurrentModificationException while looping.
        Iterator<SocialSimpleComment> iterator = comments.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getCommentId().equals(idComment)) {
                iterator.remove();
            }
        }
        // A non-null adapter means onCreateView has run, so the views used by showResultViews
        // exist. Before that, only the list changes.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            showResultViews();
        }
    }

    /**
     * Old rows are cleared from the screen at once, before the request, and paging restarts with 1
     * and 20.
     */
    private void reload() {
        comments.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        nextPage = 1;
        pageSize = DEFAULT_PAGE_LENGTH;
        loadComments();
    }

    /**
     * Own comments can be edited or deleted; the host activity does both.
     */
    private void onCommentLongClick(SocialSimpleComment comment) {
        // Returns without action unless the fragment is attached, the comment's author is the
        // current user, and the host implements SocialPostInfoActivityListener.
        if (getActivity() == null || !comment.getUserId().equals(AppHelpers.getCurrentUserId())
                || !(getActivity() instanceof SocialPostInfoActivityListener)) {
            return;
        }
        final SocialPostInfoActivityListener host = (SocialPostInfoActivityListener) getActivity();
        new AlertDialog.Builder(getActivity())
                .setItems(new CharSequence[]{getString(R.string.comment_edit), getString(R.string.comment_delete)}, (dialog, which) -> {
                    // Index 0 is the first item, edit. Any other index is delete.
                    if (which == 0) {
                        host.onEnterInEditMode(comment.getCommentId(), comment.getComment());
                    } else {
                        host.onDeleteComment(comment.getCommentId());
                    }
                })
                .show();
    }

    private void loadComments() {
        // Offline, already loaded comments stay on screen. The error image shows only for an empty
        // list, and only once the views exist.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            if (comments.isEmpty() && recyclerView != null) {
                showError();
            }
            return;
        }
        // Asks for the current user's view of this post's comments from nextPage, pageSize
        // entries.
        new SocialLogic().getCommentList(AppHelpers.getCurrentUserId(), getArguments().getString(ARG_POST_ID), nextPage, pageSize,
                new VolleyResponseListener() {
                    @Override
                    public void onResponseError(String requestTag, int errorCode) {
                        if (getActivity() == null) {
                            return;
                        }
                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                        // Pages already shown stay visible. The error image replaces the list only
                        // when nothing has been loaded.
                        if (comments.isEmpty()) {
                            showError();
                        }
                    }

                    @Override
                    public void onResponseParsed(String requestTag, Object obj) {
                        if (getActivity() == null) {
                            return;
                        }
                        // Results arrive in this callback already parsed. The cast expects a
                        // SocialCommentListResponse.
                        SocialCommentListResponse response = (SocialCommentListResponse) obj;
                        if (response != null && response.getSocialCommentBeanList() != null) {
                            for (SocialCommentBean bean : response.getSocialCommentBeanList()) {
                                // The display name is the first name plus a space and the surname
                                // when the surname is present. For example, "A" and "B" give "A
                                // B", a null first name with "B" gives " B", and "A" with an empty
                                // surname gives "A".
                                String name = bean.getFirstName() != null ? bean.getFirstName() : "";
                                if (bean.getSurname() != null && !bean.getSurname().isEmpty()) {
                                    name = name + " " + bean.getSurname();
                                }
                                // An edited comment shows its last change.
                                long time = bean.getUpdateTimestamp() > 0 ? bean.getUpdateTimestamp() : bean.getCreationTimestamp();
                                // An update time of 0 or less counts as never edited, so the
                                // creation time is used.
                                comments.add(new SocialSimpleComment(bean.getUserId(), bean.getCommentId(), bean.getImageLink(),
                                        name, bean.getCommentText(), time));
                            }
                            // Recomputed only when the response carries a list. For example, after
                            // 20 comments nextPage is 21 and pageSize is 41; after 25, they are 26
                            // and 46.
                            nextPage = comments.size() + 1;
                            pageSize = nextPage + DEFAULT_PAGE_LENGTH;
                        }
                        adapter.notifyDataSetChanged();
                        showResultViews();
                        // Runs after every page, including load-more and refresh, so an
                        // opened-to-read screen jumps to the newest comment each time.
                        if (getArguments().getBoolean(ARG_SHOW_COMMENTS) && !comments.isEmpty()) {
                            recyclerView.scrollToPosition(comments.size() - 1);
                        }
                    }

                    @Override
                    public void onResponseSuccess(String requestTag, String responseString) {
                    }
                });
    }

    /**
     * Hides both the list and the no-result image, so only the error image remains.
     */
    private void showError() {
        noResultImage.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        serverErrorImage.setVisibility(View.VISIBLE);
    }

    /**
     * With an empty list only the no-result image shows; otherwise only the list shows.
     */
    private void showResultViews() {
        serverErrorImage.setVisibility(View.GONE);
        noResultImage.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(comments.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * Lets the adapter hand a long-tapped comment back to the fragment.
     */
    interface OnCommentLongClickListener {
        void onCommentLongClick(SocialSimpleComment comment);
    }

    /**
     * Binds rows from the list it is given, which here is the fragment's comments.
     */
    static class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
        private final Context context;
        private final List<SocialSimpleComment> comments;
        private final OnCommentLongClickListener listener;

        CommentAdapter(Context context, List<SocialSimpleComment> comments, OnCommentLongClickListener listener) {
            this.context = context;
            this.comments = comments;
            this.listener = listener;
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            SocialSimpleComment comment = comments.get(position);
            // Even positions are white and odd positions grey. For example, row 0 is white and row
            // 1 is grey.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context,
                    position % 2 == 0 ? R.color.solid_white : R.color.color_grey_alternate));
            holder.title.setText(comment.getAuthorUsername());
            holder.text.setText(comment.getComment());
            // Comment times are in seconds.
            holder.date.setText(DateHelper.calculateTimeForComment(context, comment.getCommentTime()));
            // A null or empty URL sets the placeholder directly. This matters because recycled
            // holders could otherwise still show an earlier author's picture.
            if (comment.getUrlAuthorImage() != null && !comment.getUrlAuthorImage().isEmpty()) {
                AppHelpers.applyCircleTransform(Picasso.with(context).load(comment.getUrlAuthorImage())
                        .placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder))
                        .into(holder.image);
            } else {
                holder.image.setImageResource(R.drawable.esb_photo_placeholder);
            }
            // Returning true consumes the long click, so no ordinary click follows it.
            holder.itemView.setOnLongClickListener(view -> {
                listener.onCommentLongClick(comment);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Finds the row's views once per holder, so binding does not look them up again.
         */
        static class CommentViewHolder extends RecyclerView.ViewHolder {
            final ImageView image;
            final TextView title;
            final TextView text;
            final TextView date;

            CommentViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(R.id.simple_item_image);
                title = itemView.findViewById(R.id.simple_item_title);
                text = itemView.findViewById(R.id.simple_item_text);
                date = itemView.findViewById(R.id.simple_item_date);
            }
        }
    }
}
