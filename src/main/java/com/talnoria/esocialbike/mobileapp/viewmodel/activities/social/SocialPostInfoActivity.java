/*
 * Shows the likes and comments of one post and lets the signed-in user add, edit and delete
 * comments. onCreate reads the post from the intent, fills the author header and builds the tab
 * adapter, then picks the first tab. Sending or deleting a comment posts a JSON body through
 * sendCommentRequest, whose reply handler runs on the main thread. On success, that handler
 * updates the comment count shown in the tab titles and then forwards the change to every
 * registered tab. The fields editedCommentId and commentCount are shared between the send, edit
 * and delete paths.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.activities.social;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.SocialPostInfoActivityListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BaseLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.PostInfoTabAdapter;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.customtextview.RelativeTimeTextView;
import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Likes and comments of one post, in two tabs (likes, comments), under the post's author and
 * time, with a box to write a comment. The tab shown first follows the tapped control
 * (EXTRA_TO_LIKE: likes; EXTRA_TO_COMMENT_LIST or EXTRA_TO_COMMENT: comments, the latter also
 * focusing the box). The comments tab asks this screen to edit or delete the user's own comments;
 * the tabs are told about every change.
 */
public class SocialPostInfoActivity extends BaseActivity implements SocialPostInfoActivityListener {

    public static final String EXTRA_CONTENT_ID = "EXTRA_CONTENT_ID";
    public static final String EXTRA_LIKES = "EXTRA_LIKES";
    public static final String EXTRA_COMMENTS = "EXTRA_COMMENTS";
    public static final String EXTRA_AUTHOR_IMAGE = "EXTRA_AUTHOR_IMAGE";
    public static final String EXTRA_AUTHOR_USERNAME = "EXTRA_AUTHOR_USERNAME";
    public static final String EXTRA_CONTENT_TIME = "EXTRA_CONTENT_TIME";
    /**
     * The three EXTRA_TO_ keys act as flags. Only their presence is checked, and their values are
     * never read.
     */
    public static final String EXTRA_TO_LIKE = "EXTRA_TO_LIKE";
    public static final String EXTRA_TO_COMMENT_LIST = "EXTRA_TO_COMMENT_LIST";
    public static final String EXTRA_TO_COMMENT = "EXTRA_TO_COMMENT";

    private static final String TAG = SocialPostInfoActivity.class.getSimpleName();
    /**
     * These indexes must match the page order of PostInfoTabAdapter. They are used both for
     * choosing the first page and for retitling the comments tab.
     */
    private static final int TAB_LIKES = 0;
    private static final int TAB_COMMENTS = 1;

    /**
     * These are the tabs that registered through addSocialPostInfoActivityListener. Every
     * successful change is forwarded to them.
     */
    private final List<SocialPostInfoActivityListener> listeners = new ArrayList<>();

    private String contentId;
    /**
     * Starts at EXTRA_COMMENTS and changes only through setCommentCount, which keeps it at zero or
     * above.
     */
    private int commentCount;
    private PostInfoTabAdapter tabAdapter;
    private TabLayout tabLayout;
    private EditText commentText;
    /**
     * Id of the comment being edited in the box, or null while writing a new one.
     */
    private String editedCommentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_post_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setPadding(0, OSUtils.getStatusBarHeight(this), 0, 0);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.social_features);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }

        Intent intent = getIntent();
        contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
        // When an extra is missing, the count defaults to 0.
        commentCount = intent.getIntExtra(EXTRA_COMMENTS, 0);
        // A missing EXTRA_CONTENT_TIME gives 0, and bindAuthor then leaves the time blank.
        bindAuthor(intent.getStringExtra(EXTRA_AUTHOR_USERNAME), intent.getStringExtra(EXTRA_AUTHOR_IMAGE),
                intent.getLongExtra(EXTRA_CONTENT_TIME, 0));

        boolean toComment = intent.hasExtra(EXTRA_TO_COMMENT);
        // The adapter is told whether comments were asked for. Either the EXTRA_TO_COMMENT flag or
        // the EXTRA_TO_COMMENT_LIST flag makes this true.
        tabAdapter = new PostInfoTabAdapter(getFragmentManager(), this, toComment || intent.hasExtra(EXTRA_TO_COMMENT_LIST),
                commentCount, intent.getIntExtra(EXTRA_LIKES, 0), contentId);
        ViewPager viewPager = findViewById(R.id.vpPager);
        viewPager.setAdapter(tabAdapter);
        tabLayout = findViewById(R.id.tabContainer);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager because the tabs only exist once the pager is
        // attached. Before that, the loop would find no tabs.
        refreshTabViews();
        // The comments tab opens unless EXTRA_TO_LIKE is present, so an intent with none of the
        // three flags also lands on comments.
        viewPager.setCurrentItem(intent.hasExtra(EXTRA_TO_LIKE) ? TAB_LIKES : TAB_COMMENTS);

        commentText = findViewById(R.id.comment_text);
        // The send button goes straight to onSendComment, the same method the listener interface
        // exposes.
        findViewById(R.id.comment_send).setOnClickListener(v -> onSendComment());
        if (toComment) {
            // Only EXTRA_TO_COMMENT focuses the box; EXTRA_TO_COMMENT_LIST just opens the tab.
            commentText.requestFocus();
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        // No listener is given for dispatched activity events.
        return null;
    }

    /**
     * Called by the tabs when they attach.
     */
    public void addSocialPostInfoActivityListener(SocialPostInfoActivityListener listener) {
        // A tab that registers twice is kept only once, so it hears each change a single time.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The time is multiplied by 1000 before formatting, which means it is taken in seconds; for
     * example, 90 becomes 90000. Zero or negative values leave the time text empty.
     */
    private void bindAuthor(String author, String authorImage, long time) {
        ((TextView) findViewById(R.id.post_author_name)).setText(author != null ? author : "");
        ((TextView) findViewById(R.id.post_time)).setText(time > 0 ? RelativeTimeTextView.timeFromMessageRegTime(time * 1000) : "");
        ImageView authorImageView = findViewById(R.id.post_author_image);
        // For a null or empty URL, Picasso is skipped and the placeholder is set directly.
        // Otherwise the same placeholder covers both loading and errors.
        if (authorImage != null && !authorImage.isEmpty()) {
            Picasso.with(this).load(authorImage)
                    .placeholder(R.drawable.esb_photo_placeholder)
                    .error(R.drawable.esb_photo_placeholder)
                    .transform(new CircleTransformation())
                    .into(authorImageView);
        } else {
            authorImageView.setImageResource(R.drawable.esb_photo_placeholder);
        }
    }

    /**
     * Tabs show the counts in custom views, built again whenever a count changes.
     */
    private void refreshTabViews() {
        // Each tab is given a fresh custom view from the adapter, so a changed title count becomes
        // visible.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                // The old custom view is cleared before the new one is set.
                tab.setCustomView(null);
                tab.setCustomView(tabAdapter.getTabView(i));
            }
        }
    }

    private void setCommentCount(int count) {
        // The count is clamped at zero. Deleting a comment while the count is 0 gives -1, which is
        // stored as 0.
        commentCount = Math.max(0, count);
        tabAdapter.setTabTitle(TAB_COMMENTS, commentCount);
        refreshTabViews();
    }

    //region SocialPostInfoActivityListener

    /**
     * Asks every tab to load its list again.
     */
    @Override
    public void onUpdateList() {
        // The loop runs over a copy, so a tab that registers while being notified cannot break the
        // iteration.
        for (SocialPostInfoActivityListener listener : new ArrayList<>(listeners)) {
            listener.onUpdateList();
        }
    }

    /**
     * Sends the text of the box as a new comment, or as the new text of the comment being edited.
     */
    @Override
    public void onSendComment() {
        // The text is trimmed, so a box holding only spaces sends nothing.
        String text = commentText.getText().toString().trim();
        User user = UserSingleton.get().getUser();
        // Without a signed-in user nothing is sent. This also guarantees sendCommentRequest a
        // non-null user.
        if (text.isEmpty() || user == null) {
            return;
        }
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("userId", user.getUserId());
            body.put("contentId", contentId);
            body.put("comment", text);
            // New comments and edits share one path and differ only in this commentId. The field
            // is present only while a comment is being edited.
            if (editedCommentId != null) {
                body.put("commentId", editedCommentId);
            }
        } catch (JSONException e) {
            TalnoriaLogger.logError(TAG, "Comment request body", e);
            return;
        }
        // The flag is captured before the request is sent because editedCommentId can change
        // before the reply arrives. Only a new comment raises the count.
        final boolean newComment = editedCommentId == null;
        // On success, the box is emptied and edit mode ends before the tabs are told.
        sendCommentRequest("contentsSet_comments", body, () -> {
            commentText.setText("");
            editedCommentId = null;
            if (newComment) {
                setCommentCount(commentCount + 1);
            }
            for (SocialPostInfoActivityListener listener : new ArrayList<>(listeners)) {
                listener.onSendComment();
            }
        });
    }

    /**
     * Puts one of the user's comments in the box; sending replaces its text.
     */
    @Override
    public void onEnterInEditMode(String idComment, String comment) {
        // From here until a send or delete succeeds, sending replaces this comment's text rather
        // than adding one.
        editedCommentId = idComment;
        commentText.setText(comment);
        // This places the cursor at the end of the loaded text.
        commentText.setSelection(commentText.getText().length());
        commentText.requestFocus();
    }

    @Override
    public void onDeleteComment(String idComment) {
        // The same user and connection checks as sending apply here, without a text check.
        User user = UserSingleton.get().getUser();
        if (user == null) {
            return;
        }
        if (!ConnectionHelper.isConnected(this)) {
            noNet.show();
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("userId", user.getUserId());
            body.put("contentId", contentId);
            body.put("commentId", idComment);
        } catch (JSONException e) {
            TalnoriaLogger.logError(TAG, "Comment request body", e);
            return;
        }
        sendCommentRequest("contentsRemove_comments", body, () -> {
            // If the deleted comment was the one loaded in the box, edit mode ends and the box is
            // cleared, so a later send cannot target a removed comment.
            if (idComment.equals(editedCommentId)) {
                editedCommentId = null;
                commentText.setText("");
            }
            // setCommentCount keeps the result at zero or above.
            setCommentCount(commentCount - 1);
            for (SocialPostInfoActivityListener listener : new ArrayList<>(listeners)) {
                listener.onDeleteComment(idComment);
            }
        });
    }
    //endregion

    /**
     * POST of the body on the given path with the user's credentials; onDone runs on success.
     */
    private void sendCommentRequest(String pathKey, JSONObject body, Runnable onDone) {
        // This relies on the caller having checked for a user; with no user, getApiKey would
        // throw.
        User user = UserSingleton.get().getUser();
        // The URL is the server path followed by the path stored under pathKey.
        VolleyRestHelper.getInstance().sendVolleyRequest(getApplicationContext(), "POST",
                mApp.getServerPath() + mApp.getPath(pathKey), body, true, user.getApiKey(), user.getUserId(),
                contentId, BaseLogic.socialRequestPriorityHigh, true, new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        // Replies that arrive after the screen starts finishing are dropped, so no
                        // view or count is updated.
                        if (isFinishing()) {
                            return;
                        }
                        // An HTTP error status arrives as a number in place of the reply body.
                        if (msg.what == BaseLogic.RESPONSE_RECEIVED && !(msg.obj instanceof Integer)) {
                            // Any other message kind, or an integer status, shows the server error
                            // toast and leaves the box and counts unchanged.
                            onDone.run();
                        } else {
                            Toast.makeText(SocialPostInfoActivity.this, R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
