/*
 * Lists the current user's social notifications fetched by SocialLogic.getNotificationList,
 * reloading in onResume each time the screen is shown. The notifications list is shared by
 * reference with the adapter and refilled in place after each successful response. Tapping a row
 * goes through openNotification, which opens SocialPostDetailActivity only for notifications
 * carrying a content id. The empty label is recomputed after each load, failure or offline check.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.notifications;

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
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.NotificationEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.social.SocialPostDetailActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SimpleListItemAdapter;

import java.util.ArrayList;
import java.util.List;

import app.text.AppHelpers;

/**
 * The user's social notifications (likes, comments, follows, achievements...), as the server
 * sends them. Reloaded every time the screen is shown. A notification about a post opens that
 * post in SocialPostDetailActivity.
 */
public class NewNotificationsFragment extends Fragment {

    public static final String TAG = NewNotificationsFragment.class.getSimpleName();

    /**
     * Owned by the fragment and handed to the adapter as the same instance; only cleared and
     * refilled, never replaced.
     */
    private final List<NotificationEntity> notifications = new ArrayList<>();
    private NotificationAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public NewNotificationsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);

        RecyclerView list = view.findViewById(R.id.simple_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new NotificationAdapter(view.getContext(), notifications, this::openNotification);
        list.setAdapter(adapter);

        emptyView = view.findViewById(R.id.simple_list_empty);
        emptyView.setText(R.string.notifications_empty);
        progressBar = view.findViewById(R.id.simple_list_progress);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume triggers a fresh request, including returning from a post.
        loadNotifications();
    }

    private void loadNotifications() {
        // Offline, the previously loaded notifications stay on screen; only the empty label is
        // refreshed.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            emptyView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        new SocialLogic().getNotificationList(AppHelpers.getCurrentUserId(), new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // A detached fragment has no activity, so the late response is dropped without
                // touching views.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                emptyView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Clear then add, so a reload replaces rather than duplicates; a null result
                // empties the list.
                notifications.clear();
                if (obj != null) {
                    // Unchecked cast: the parsed object must be a List of NotificationEntity,
                    // otherwise ClassCastException.
                    notifications.addAll((List<NotificationEntity>) obj);
                }
                adapter.notifyDataSetChanged();
                // Shown only when nothing arrived, e.g. 0 notifications shows the empty text.
                emptyView.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Only notifications about a post lead somewhere: the post itself.
     */
    private void openNotification(NotificationEntity notification) {
        // A null or empty content id means the notification is not about a post, so the tap does
        // nothing.
        if (getActivity() == null || notification.getContentId() == null || notification.getContentId().isEmpty()) {
            return;
        }
        Intent intent = new Intent(getActivity(), SocialPostDetailActivity.class);
        // The content id is passed as a String under the activity's own extra key.
        intent.putExtra(SocialPostDetailActivity.EXTRA_CONTENT_ID, notification.getContentId());
        startActivity(intent);
    }

    /**
     * Only supplies bind; layout inflation, clicks and pictures come from SimpleListItemAdapter.
     */
    static class NotificationAdapter extends SimpleListItemAdapter<NotificationEntity> {
        NotificationAdapter(Context context, List<NotificationEntity> notifications, OnItemClickListener<NotificationEntity> listener) {
            super(context, notifications, listener);
        }

        @Override
        protected void bind(ItemViewHolder holder, NotificationEntity notification) {
            // The title is the username returned by getUserStatusOwnerUsername, and the body is
            // the message text.
            holder.title.setText(notification.getUserStatusOwnerUsername());
            holder.text.setText(notification.getMsg());
            holder.date.setText(notification.getCreationDate());
            // Picture loading and its fallback are left to showPicture in the base adapter.
            showPicture(holder, notification.getImageLink());
        }
    }
}
