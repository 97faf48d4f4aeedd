/*
 * Lists the current user's inbox entries fetched by InboxLogic.getInboxList, reloading in onResume
 * so that coming back from a conversation shows fresh data. The items list is shared by reference
 * with the adapter and refilled in place on each successful load. A tap goes through
 * openConversation, which turns the entry into intent extras for NewInboxCommentActivity. The
 * empty label is recomputed after each load, failure or offline check, so it reflects whatever
 * items currently holds.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.inbox;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.InboxLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.InboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.ListInboxEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.inbox.NewInboxCommentActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SimpleListItemAdapter;

import java.util.ArrayList;
import java.util.List;

import app.text.AppHelpers;

/**
 * The user's inbox: messages and support tickets, newest as the server sends them. The list is
 * reloaded every time the screen is shown; a tap opens the conversation in NewInboxCommentActivity.
 */
public class InboxFragment extends Fragment {

    public static final String TAG = InboxFragment.class.getSimpleName();

    /** Inbox group (gruppo) of a support ticket; any other group is a message. */
    static final String TYPE_TICKET = "ticket";

    /**
     * The adapter receives this same instance, so it must only be mutated in place, never
     * reassigned.
     */
    private final List<InboxEntity> items = new ArrayList<>();
    private InboxAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;

    public static InboxFragment newInstance(Bundle args) {
        InboxFragment fragment = new InboxFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);

        RecyclerView list = view.findViewById(R.id.simple_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // The method reference makes each row tap call openConversation with that row's entry.
        adapter = new InboxAdapter(view.getContext(), items, this::openConversation);
        list.setAdapter(adapter);

        emptyView = view.findViewById(R.id.simple_list_empty);
        emptyView.setText(R.string.inbox_empty);
        progressBar = view.findViewById(R.id.simple_list_progress);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first display and on every return, so the list is fetched again each time.
        loadInbox();
    }

    private void loadInbox() {
        // Offline, the previous items are kept and only the empty label is updated from them.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            showEmptyIfNeeded();
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new InboxLogic().getInboxList(AppHelpers.getCurrentUserId(), new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // A null activity means the fragment is detached; touching views or showing a
                // toast is skipped.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                showEmptyIfNeeded();
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Cleared before refilling so a reload replaces the list; a null response or a
                // null inner list yields an empty inbox.
                items.clear();
                ListInboxEntity inbox = (ListInboxEntity) obj;
                if (inbox != null && inbox.getListInbox() != null) {
                    items.addAll(inbox.getListInbox());
                }
                adapter.notifyDataSetChanged();
                showEmptyIfNeeded();
            }
        });
    }

    private void showEmptyIfNeeded() {
        // Visible exactly when there is nothing to list, e.g. 0 items shows it, 3 items hides it.
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens one message or ticket with the extras NewInboxCommentActivity hands to
     * InboxCommentFragment.
     */
    private void openConversation(InboxEntity item) {
        // Entries without an id are ignored, since the conversation can't be fetched without a
        // code.
        if (getActivity() == null || item.getId() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), NewInboxCommentActivity.class);
        // The keys code, isTicket, blacklist, gruppo, comments and brand match the ARG_ constants
        // InboxCommentFragment reads; the id is narrowed to int for getInt.
        intent.putExtra("code", item.getId().intValue());
        // Comparison ignores case, so "Ticket" also counts; a null gruppo gives false.
        intent.putExtra("isTicket", TYPE_TICKET.equalsIgnoreCase(item.getGruppo()));
        // A null Boolean counts as not blacklisted and is never unboxed.
        intent.putExtra("blacklist", item.getBlacklist() != null && item.getBlacklist());
        intent.putExtra("gruppo", item.getGruppo());
        intent.putExtra("comments", item.getMessage());
        intent.putExtra("type", item.getType());
        intent.putExtra("brand", item.getBrand());
        intent.putExtra("titleLabel", item.getName());
        startActivity(intent);
    }

    /**
     * Only supplies bind; row creation, clicks and picture loading come from
     * SimpleListItemAdapter.
     */
    static class InboxAdapter extends SimpleListItemAdapter<InboxEntity> {
        InboxAdapter(Context context, List<InboxEntity> items, OnItemClickListener<InboxEntity> listener) {
            super(context, items, listener);
        }

        @Override
        protected void bind(ItemViewHolder holder, InboxEntity item) {
            holder.title.setText(item.getName());
            holder.text.setText(item.getMessage());
            holder.date.setText(item.getCreationDate());
            // Prefers the owner's picture and falls back to the user picture, like the
            // conversation rows.
            showPicture(holder, item.getOwnerPicture() != null ? item.getOwnerPicture() : item.getUserPicture());
        }
    }
}
