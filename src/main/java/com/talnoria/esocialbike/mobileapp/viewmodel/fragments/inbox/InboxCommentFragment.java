/*
 * Shows one inbox conversation: the original text as a header, the replies fetched by
 * InboxLogic.getInboxDetail, and a box that posts a reply through postInboxComment and then
 * fetches the replies again. The fragment's arguments are the shared state, and getCode and
 * isTicket read them on every request, so newInstance must be given a bundle carrying those keys.
 * The comments list is the one instance the adapter also holds, so each load clears and refills it
 * in place and then notifies the adapter. While a reply is in flight the send button stays
 * disabled; success clears the box, hides the keyboard and reloads.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.InboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;

import java.util.ArrayList;
import java.util.List;

import app.text.AppHelpers;

/**
 * One inbox conversation (a message or a support ticket, by its code): the original text on top,
 * the replies below, and a box to answer. Blacklisted conversations can only be read.
 */
public class InboxCommentFragment extends Fragment {

    public static final String TAG = InboxCommentFragment.class.getSimpleName();

    /**
     * These keys match the extras InboxFragment.openConversation puts on its intent, so renaming
     * one here without renaming it there leaves the value unread.
     */
    private static final String ARG_CODE = "code";
    private static final String ARG_IS_TICKET = "isTicket";
    private static final String ARG_BLACKLIST = "blacklist";
    private static final String ARG_GRUPPO = "gruppo";
    private static final String ARG_COMMENTS = "comments";
    private static final String ARG_BRAND = "brand";

    /**
     * Never reassigned, because the adapter keeps a reference to this same list; replacing it
     * would leave the adapter showing a stale copy.
     */
    private final List<InboxEntity> comments = new ArrayList<>();
    private CommentAdapter adapter;
    private RecyclerView list;
    private ProgressBar progressBar;
    private EditText commentText;
    private Button sendButton;

    /**
     * The bundle is stored as the arguments and read lazily; requireArguments in the getters
     * throws if it was never set.
     */
    public static InboxCommentFragment newInstance(Bundle args) {
        InboxCommentFragment fragment = new InboxCommentFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Bundle.getInt yields 0 when the key is absent, so a missing code silently requests
     * conversation 0.
     */
    private int getCode() {
        return requireArguments().getInt(ARG_CODE);
    }

    /**
     * Absent key yields false, so the conversation is then fetched as a message, not a ticket.
     */
    private boolean isTicket() {
        return requireArguments().getBoolean(ARG_IS_TICKET);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox_comment, container, false);

        TextView header = view.findViewById(R.id.inbox_comment_header);
        // The original message arrives under the "comments" key and is only shown, never reloaded
        // from the server.
        header.setText(requireArguments().getString(ARG_COMMENTS));

        list = view.findViewById(R.id.inbox_comment_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        // Stacking from the end keeps a short list anchored at the bottom, so the newest reply
        // sits next to the input box.
        layoutManager.setStackFromEnd(true);
        list.setLayoutManager(layoutManager);
        adapter = new CommentAdapter(view.getContext(), comments);
        list.setAdapter(adapter);

        progressBar = view.findViewById(R.id.inbox_comment_progress);
        commentText = view.findViewById(R.id.inbox_comment_text);
        sendButton = view.findViewById(R.id.inbox_comment_send);
        sendButton.setText(R.string.inbox_comment_send);
        sendButton.setOnClickListener(v -> sendComment());

        // A blacklisted conversation takes no more replies.
        if (requireArguments().getBoolean(ARG_BLACKLIST)) {
            // Hiding the whole input layout removes the text box and send button together, so
            // sendComment can't be reached.
            view.findViewById(R.id.inbox_comment_input_layout).setVisibility(View.GONE);
        }

        loadComments();
        return view;
    }

    private void loadComments() {
        // Offline, nothing is requested and the progress bar is never shown, so the list keeps
        // whatever it showed before.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new InboxLogic().getInboxDetail(getCode(), isTicket(), new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // The reply can arrive after the fragment is detached; without this guard
                // requireContext would throw IllegalStateException.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(requireContext(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Clearing first makes a reload replace the replies instead of appending
                // duplicates; a null result leaves an empty list.
                comments.clear();
                if (obj != null) {
                    // Unchecked cast: the parsed object is assumed to be a List of InboxEntity,
                    // otherwise this throws ClassCastException.
                    comments.addAll((List<InboxEntity>) obj);
                }
                adapter.notifyDataSetChanged();
                if (!comments.isEmpty()) {
                    // Jumps to the last index, e.g. with 5 replies it scrolls to position 4, so
                    // the newest reply is visible.
                    list.scrollToPosition(comments.size() - 1);
                }
            }
        });
    }

    private void sendComment() {
        // Trimming means input of only spaces becomes empty and is rejected by the check below.
        final String text = commentText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(requireContext(), R.string.empty_field, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(requireContext(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        // One reply at a time.
        sendButton.setEnabled(false);
        // The button is re-enabled on every path back: in onCommentSent for either success
        // callback, and in onResponseError.
        new InboxLogic().postInboxComment(getCode(), isTicket(), requireArguments().getString(ARG_GRUPPO),
                requireArguments().getString(ARG_BRAND), text, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String requestTag, String responseString) {
                        onCommentSent();
                    }

                    @Override
                    public void onResponseParsed(String requestTag, Object obj) {
                        onCommentSent();
                    }

                    @Override
                    public void onResponseError(String requestTag, int errorCode) {
                        if (!isAdded()) {
                            return;
                        }
                        sendButton.setEnabled(true);
                        Toast.makeText(requireContext(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Runs from either success callback; the guard skips all view work once the fragment is
     * detached, leaving the button disabled on a fragment no longer shown.
     */
    private void onCommentSent() {
        if (!isAdded()) {
            return;
        }
        sendButton.setEnabled(true);
        commentText.setText("");
        if (getActivity() != null) {
            OSUtils.hideKeyboard(getActivity());
        }
        // Fetches the whole conversation again so the new reply appears as the server stores it.
        loadComments();
    }

    /**
     * Static, so it holds no implicit reference to the fragment; it reads the shared list on every
     * bind and count.
     */
    static class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {
        private final Context context;
        private final List<InboxEntity> comments;

        CommentAdapter(Context context, List<InboxEntity> comments) {
            this.context = context;
            this.comments = comments;
        }

        @NonNull
        @Override
        public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CommentViewHolder(LayoutInflater.from(context).inflate(R.layout.simple_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
            InboxEntity comment = comments.get(position);
            // The owner's name wins when present; otherwise the entry's own name is shown.
            holder.title.setText(comment.getOwnerName() != null ? comment.getOwnerName() : comment.getName());
            holder.text.setText(comment.getMessage());
            holder.date.setText(comment.getCreationDate());
            String picture = comment.getOwnerPicture() != null ? comment.getOwnerPicture() : comment.getUserPicture();
            // An empty URL is treated like a missing one and falls through to the placeholder.
            if (picture != null && !picture.isEmpty()) {
                AppHelpers.applyCircleTransform(Picasso.with(context).load(picture)
                        .placeholder(R.drawable.esb_photo_placeholder).error(R.drawable.esb_photo_placeholder))
                        .into(holder.image);
            } else {
                // Set explicitly because a recycled holder would otherwise keep the previous row's
                // picture.
                holder.image.setImageResource(R.drawable.esb_photo_placeholder);
            }
        }

        @Override
        public int getItemCount() {
            return comments.size();
        }

        /**
         * Looks up the four row views once per holder so binding does no findViewById calls.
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
