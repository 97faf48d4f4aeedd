/*
 * Shows one social post and keeps its like state in step with the server. onCreateView finds the
 * views and sets the click handlers. It then takes the post from the JSON argument if that parses,
 * and otherwise fetches it by id through SocialLogic. Both paths store the post in content and
 * call bindContent. content is the only shared state: toggleLike and openPostInfo do nothing until
 * it is set, and a successful like changes it locally before bindCounters redraws the counts.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentBean;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialContentDetailResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostInfoActivity;

import app.text.AppHelpers;

/**
 * One social post in full: author, time, text, picture, like and comment counts. The post comes
 * with the screen (a SocialContentDetailResponse as JSON) or, without it, is read from the server
 * by id. Like toggles the user's like; the counters open the likes and comments of the post.
 */
public class SocialPostDetailFragment extends Fragment {

    /**
     * Also used as the log tag when the JSON argument cannot be read.
     */
    public static final String TAG = SocialPostDetailFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreateView and loadContent; either
     * value may be null.
     */
    private static final String ARG_CONTENT_ID = "ARG_CONTENT_ID";
    private static final String ARG_CONTENT_RESPONSE = "ARG_CONTENT_RESPONSE";

    /**
     * Null until a post is bound. bindContent, bindCounters, toggleLike and openPostInfo all read
     * it, and toggleLike changes its like flag and count in place.
     */
    private SocialContentBean content;

    private ImageView authorImage;
    private TextView authorName;
    private TextView time;
    private TextView description;
    private ImageView postImage;
    private ImageView likeIcon;
    private TextView likesCount;
    private ImageView commentIcon;
    private TextView commentsCount;

    /**
     * Both arguments are stored as given. A caller can pass only the id, with a null response, to
     * force a server load, or pass a ready JSON response to skip the load.
     */
    public static SocialPostDetailFragment newInstance(String contentId, String contentResponse) {
        SocialPostDetailFragment fragment = new SocialPostDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CONTENT_ID, contentId);
        args.putString(ARG_CONTENT_RESPONSE, contentResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.social_post_item, container, false);
        authorImage = view.findViewById(R.id.post_author_image);
        authorName = view.findViewById(R.id.post_author_name);
        time = view.findViewById(R.id.post_time);
        description = view.findViewById(R.id.post_description);
        postImage = view.findViewById(R.id.post_image);
        likeIcon = view.findViewById(R.id.post_like_icon);
        likesCount = view.findViewById(R.id.post_likes_count);
        commentIcon = view.findViewById(R.id.post_comment_icon);
        commentsCount = view.findViewById(R.id.post_comments_count);

        // The stateful drawables change look through setSelected, which bindCounters drives from
        // the post's like and comment flags.
        AppHelpers.setImageDrawableFromFragment(this, R.drawable.social_like_stateful_icon, likeIcon);
        AppHelpers.setImageDrawableFromFragment(this, R.drawable.social_comment_stateful_icon, commentIcon);

        likeIcon.setOnClickListener(v -> toggleLike());
        // Each counter opens the same info screen; only the extra key tells it which tab to show.
        likesCount.setOnClickListener(v -> openPostInfo("EXTRA_TO_LIKE"));
        commentsCount.setOnClickListener(v -> openPostInfo("EXTRA_TO_COMMENT_LIST"));
        commentIcon.setOnClickListener(v -> openPostInfo("EXTRA_TO_COMMENT"));

        // The JSON argument wins when it parses to a response with a detail. A null, empty or
        // unreadable string falls back to the server load.
        SocialContentDetailResponse response = parseResponse(getArguments().getString(ARG_CONTENT_RESPONSE));
        if (response != null && response.getContentDetail() != null) {
            content = response.getContentDetail();
            bindContent();
        } else {
            loadContent();
        }
        return view;
    }

    /**
     * Returns null rather than throwing, so a malformed argument is only logged and leads to the
     * server fetch instead of a crash.
     */
    private static SocialContentDetailResponse parseResponse(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, SocialContentDetailResponse.class);
        } catch (RuntimeException e) {
            TalnoriaLogger.logError(TAG, "Unreadable post detail", e);
            return null;
        }
    }

    private void loadContent() {
        String contentId = getArguments().getString(ARG_CONTENT_ID);
        // With neither a usable response nor an id, the views stay unbound and the post controls
        // do nothing, because content stays null.
        if (contentId == null) {
            return;
        }
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        // Only onResponseParsed binds the post; the raw string passed to onResponseSuccess is not
        // used here.
        new SocialLogic().getContentDetail(AppHelpers.getCurrentUserId(), contentId, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // The callback can arrive after the fragment is detached. getActivity() is null
                // then, and the toast is skipped.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                SocialContentDetailResponse response = (SocialContentDetailResponse) obj;
                // A null response or a missing detail leaves the screen as it was.
                if (getActivity() != null && response != null && response.getContentDetail() != null) {
                    content = response.getContentDetail();
                    bindContent();
                }
            }
        });
    }

    /**
     * Parts are joined with one space, so first name A and surname B give "A B". A null or empty
     * surname adds nothing.
     */
    private String getAuthorName() {
        String name = content.getFirstName() != null ? content.getFirstName() : "";
        if (content.getSurname() != null && !content.getSurname().isEmpty()) {
            name = name + " " + content.getSurname();
        }
        return name;
    }

    private void bindContent() {
        authorName.setText(getAuthorName());
        // Share times are in seconds.
        time.setText(DateHelper.calculateTimeForPost(getActivity(), content.getShareTime()));
        description.setText(content.getContentDescription());

        // The author picture is cropped to a circle, with the placeholder shown while loading or
        // on failure. With no link, the placeholder is set directly.
        if (content.getImageLink() != null && !content.getImageLink().isEmpty()) {
            AppHelpers.applyCircleTransform(Picasso.with(getActivity()).load(content.getImageLink())
                    .placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder))
                    .into(authorImage);
        } else {
            AppHelpers.setImageDrawableFromFragment(this, R.drawable.esb_photo_placeholder, authorImage);
        }
        // The post picture is hidden with GONE rather than INVISIBLE, so a text-only post keeps no
        // space for it.
        if (content.getContentImageLink() != null && !content.getContentImageLink().isEmpty()) {
            postImage.setVisibility(View.VISIBLE);
            Picasso.with(getActivity()).load(content.getContentImageLink()).placeholder(R.drawable.esb_post_photo_placeholder)
                    .error(R.drawable.esb_post_photo_placeholder).into(postImage);
        } else {
            postImage.setVisibility(View.GONE);
        }
        bindCounters();
    }

    private void bindCounters() {
        // Counts and flags are read from content each time, so calling this after a local change
        // redraws the new state.
        likesCount.setText(String.valueOf(content.getLikes()));
        commentsCount.setText(String.valueOf(content.getComments()));
        likeIcon.setSelected(content.isLike());
        commentIcon.setSelected(content.isComment());
    }

    private void toggleLike() {
        if (content == null) {
            return;
        }
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        // The state before the click decides the request: true asks SocialLogic to remove the like
        // and false to add it. The callback flips from this same value.
        final boolean alreadyLiked = content.isLike();
        // The icon stays disabled until the request ends, so a second tap cannot send a competing
        // request.
        likeIcon.setEnabled(false);
        new SocialLogic().setLike(AppHelpers.getCurrentUserId(), content.getContentId(), alreadyLiked, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                content.setLike(!alreadyLiked);
                // Example: 5 likes when already liked gives 4. Math.max keeps a count of 0 from
                // going to -1.
                content.setLikes(Math.max(0, content.getLikes() + (alreadyLiked ? -1 : 1)));
                if (getActivity() != null) {
                    likeIcon.setEnabled(true);
                    bindCounters();
                }
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // On error content is untouched, so the icon keeps its old selected state.
                if (getActivity() != null) {
                    likeIcon.setEnabled(true);
                    Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
            }
        });
    }

    /**
     * Opens the likes / comments screen of the post on the tab named by toKey (EXTRA_TO_LIKE,
     * EXTRA_TO_COMMENT_LIST or EXTRA_TO_COMMENT), as the feed does.
     */
    private void openPostInfo(String toKey) {
        if (content == null || getActivity() == null) {
            return;
        }
        // The extras copy the bound post, so the info screen can show it without another load.
        Intent intent = new Intent(getActivity(), SocialPostInfoActivity.class);
        intent.putExtra("EXTRA_CONTENT_ID", content.getContentId());
        intent.putExtra("EXTRA_LIKES", content.getLikes());
        intent.putExtra("EXTRA_COMMENTS", content.getComments());
        intent.putExtra("EXTRA_CONTENT_TYPE", content.getContentType());
        intent.putExtra("EXTRA_AUTHOR_IMAGE", content.getImageLink());
        intent.putExtra("EXTRA_AUTHOR_USERNAME", getAuthorName());
        intent.putExtra("EXTRA_CONTENT_TIME", content.getShareTime());
        intent.putExtra("EXTRA_ALREADY_LIKED", content.isLike());
        intent.putExtra("EXTRA_AUTHOR_ID", content.getAuthorId());
        // toKey is added with the value 0, next to the post extras above.
        intent.putExtra(toKey, 0);
        startActivity(intent);
    }
}
