/*
 * Binds a list of social posts to recycled rows, filling author, relative time, text, pictures and
 * counters from each SocialPost and wiring the taps to the OnItemClickListener given at
 * construction. onBindViewHolder resets every view it touches, since holders are reused across
 * posts. A like tap disables the icon and hands the listener a LikeCallback. Only when that
 * callback runs does the adapter flip the post's like state and count, then rebind the row found
 * by the post's current index. A tap on another user's author area checks connectivity, loads that
 * user's page and opens it.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialPost;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.List;

import app.text.AppHelpers;

/**
 * Social feed rows: author, time, text, picture, and like / comment controls. A like tap asks the
 * listener to send the like; the row changes only once the answer comes back through LikeCallback.
 * With profile navigation enabled, a tap on another user's name or picture opens their profile.
 */
public class SocialPostAdapter extends RecyclerView.Adapter<SocialPostAdapter.SocialPostViewHolder> {

    /**
     * Reports the result of a like request: true when the server accepted it.
     */
    public interface LikeCallback {
        /**
         * Called with the outcome of one like request; the adapter's own implementation updates
         * the post on true and rebinds the row either way.
         */
        void onLikeResponseReceived(boolean success);
    }

    /**
     * Receives the taps on a post's controls.
     */
    public interface OnItemClickListener {
        /**
         * alreadyLiked is the post's state at tap time, so the listener can tell a like from an
         * unlike; the callback has to be called when the request ends, since only the rebind it
         * triggers enables the icon again.
         */
        void onLikeClick(String contentID, boolean alreadyLiked, LikeCallback callback);

        /**
         * The like list, comment and comment list taps all pass the same snapshot of the post,
         * read from its getters at tap time.
         */
        void onLikeListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType contentType,
                             String authorImage, long shareTime, boolean alreadyLiked, String author);

        void onCommentClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType contentType,
                            String authorImage, long shareTime, boolean alreadyLiked, String author);

        void onCommentListClick(String contentId, String authorId, int likes, int comments, SocialContentBean.ContentType contentType,
                                String authorImage, long shareTime, boolean alreadyLiked, String author);
    }

    /**
     * Read at each bind and count; the adapter keeps the list it was given, so a caller that
     * changes it must notify the adapter.
     */
    private final List<SocialPost> posts;
    /**
     * When false, no author area is clickable.
     */
    private final boolean enableProfileNavigation;
    private final Context context;
    private final OnItemClickListener listener;

    public SocialPostAdapter(List<SocialPost> posts, boolean enableProfileNavigation, Context context, OnItemClickListener listener) {
        this.posts = posts;
        this.enableProfileNavigation = enableProfileNavigation;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public SocialPostViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent only supplies
        // the layout params.
        return new SocialPostViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.social_post_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SocialPostViewHolder holder, int position) {
        // The click lambdas below capture this post object, so they act on it even if its position
        // changes later.
        final SocialPost post = posts.get(position);

        holder.authorName.setText(post.getAuthorUsername());
        // Share times are in seconds.
        holder.time.setText(DateHelper.calculateTimeForPost(context, post.getShareTime()));
        holder.description.setText(post.getPostDescription());

        // A missing author picture sets the placeholder directly; otherwise a reused row would
        // keep the previous post's picture.
        if (post.getAuthorImageLink() != null && !post.getAuthorImageLink().isEmpty()) {
            AppHelpers.applyCircleTransform(Picasso.with(context).load(post.getAuthorImageLink())
                    .placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder))
                    .into(holder.authorImage);
        } else {
            holder.authorImage.setImageResource(R.drawable.esb_photo_placeholder);
        }

        if (post.getPostImageLink() != null && !post.getPostImageLink().isEmpty()) {
            holder.postImage.setVisibility(View.VISIBLE);
            Picasso.with(context).load(post.getPostImageLink()).placeholder(R.drawable.esb_post_photo_placeholder)
                    .error(R.drawable.esb_post_photo_placeholder).into(holder.postImage);
        } else {
            // GONE rather than INVISIBLE, so a post without a picture takes no room for one.
            holder.postImage.setVisibility(View.GONE);
        }

        holder.likesCount.setText(String.valueOf(post.getNumberOfLikes()));
        holder.commentsCount.setText(String.valueOf(post.getNumberOfComments()));
        // The icons are state lists: selected = liked / commented by the user.
        holder.likeIcon.setSelected(post.isAlreadyLiked());
        holder.commentIcon.setSelected(post.isAlreadyCommented());
        // Re-enabled on every bind: a like tap disables it, and the rebind after the callback is
        // what turns it back on.
        holder.likeIcon.setEnabled(true);

        holder.likeIcon.setOnClickListener(view -> {
            // Blocks a second like tap while the request is pending.
            holder.likeIcon.setEnabled(false);
            // Read before the request so the toggle below uses the state the user saw, not one
            // changed meanwhile.
            final boolean alreadyLiked = post.isAlreadyLiked();
            listener.onLikeClick(post.getId(), alreadyLiked, success -> {
                if (success) {
                    post.setAlreadyLiked(!alreadyLiked);
                    // The count moves with the new state and is floored at 0, e.g. unliking with a
                    // count of 0 gives max(0, -1) = 0.
                    post.setNumberOfLikes(Math.max(0, post.getNumberOfLikes() + (alreadyLiked ? -1 : 1)));
                }
                // The row is looked up again because posts may have been inserted or removed since
                // this bind; -1 means the post is no longer listed and nothing is refreshed.
                int currentPosition = posts.indexOf(post);
                if (currentPosition >= 0) {
                    // The rebind also happens on failure, which re-enables the icon and shows the
                    // unchanged state.
                    notifyItemChanged(currentPosition);
                }
            });
        });
        holder.likesCount.setOnClickListener(view -> listener.onLikeListClick(post.getId(), post.getAuthorId(),
                post.getNumberOfLikes(), post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(),
                post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername()));
        holder.commentIcon.setOnClickListener(view -> listener.onCommentClick(post.getId(), post.getAuthorId(),
                post.getNumberOfLikes(), post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(),
                post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername()));
        holder.commentsCount.setOnClickListener(view -> listener.onCommentListClick(post.getId(), post.getAuthorId(),
                post.getNumberOfLikes(), post.getNumberOfComments(), post.getType(), post.getAuthorImageLink(),
                post.getShareTime(), post.isAlreadyLiked(), post.getAuthorUsername()));

        // The signed-in user's own posts lead nowhere.
        if (enableProfileNavigation && post.getAuthorId() != null && !post.getAuthorId().equals(AppHelpers.getCurrentUserId())) {
            // A null author id or the signed-in user's own id takes the else branch.
            holder.authorLayout.setOnClickListener(view -> openAuthorProfile(post.getAuthorId()));
        } else {
            holder.authorLayout.setOnClickListener(null);
            // setOnClickListener makes the view clickable even for null, so clickable is cleared
            // afterwards; without this a reused row would still react to taps.
            holder.authorLayout.setClickable(false);
        }
    }

    /**
     * Fetches the author's page and opens it in ProfileOtherActivity, like a search result does.
     */
    private void openAuthorProfile(String authorId) {
        // Without a connection a short toast is shown and no request is made.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), context.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
            return;
        }
        // The profile arrives through onResponseParsed; an error only shows a toast.
        new PersonalPageLogic().getPersonalPage(authorId, true, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                Toast.makeText(context, context.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                // obj is cast to User and handed to the search result adapter's profile opener.
                MySocialSearchResultRecyclerViewAdapter.openProfile(context, (User) obj);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    /**
     * Looks up each row view once when the row is created, so binds only set values.
     */
    static class SocialPostViewHolder extends RecyclerView.ViewHolder {
        final View authorLayout;
        final ImageView authorImage;
        final TextView authorName;
        final TextView time;
        final TextView description;
        final ImageView postImage;
        final ImageView likeIcon;
        final TextView likesCount;
        final ImageView commentIcon;
        final TextView commentsCount;

        SocialPostViewHolder(View itemView) {
            super(itemView);
            authorLayout = itemView.findViewById(R.id.post_author_layout);
            authorImage = itemView.findViewById(R.id.post_author_image);
            authorName = itemView.findViewById(R.id.post_author_name);
            time = itemView.findViewById(R.id.post_time);
            description = itemView.findViewById(R.id.post_description);
            postImage = itemView.findViewById(R.id.post_image);
            likeIcon = itemView.findViewById(R.id.post_like_icon);
            // The stateful drawables are set once here; binds then switch them with setSelected.
            likeIcon.setImageResource(R.drawable.social_like_stateful_icon);
            likesCount = itemView.findViewById(R.id.post_likes_count);
            commentIcon = itemView.findViewById(R.id.post_comment_icon);
            commentIcon.setImageResource(R.drawable.social_comment_stateful_icon);
            commentsCount = itemView.findViewById(R.id.post_comments_count);
        }
    }
}
