/*
 * Shows emergency-contact requests addressed to the user in a list and sends each accept or refuse
 * answer through CrashLogic. Every answer path that still has an activity ends in loadRequests,
 * which refills the requests list read by the adapter and then sets the empty view. Answers come
 * either from the arguments in onCreateView or from the adapter's confirm and cancel buttons. Both
 * network callbacks return early when getActivity() is null, because a response can arrive after
 * the fragment has left its activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CrashLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.CrashSupportContact;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.crashdetection.adapter.CrashReceivedRequestAdapter;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashReceivedRequestsResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashSupportContactDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

import java.util.ArrayList;
import java.util.List;

/**
 * Requests from people who chose the user as their emergency contact: each can be accepted or
 * refused. Opened from a push notification with action CONFIRM or DENY and the requester's id,
 * the answer is sent first and the list shown afterwards.
 */
public class CrashDetectionReceivedRequestsFragment extends Fragment implements CrashReceivedRequestAdapter.OnItemClickListener {

    public static final String TAG = CrashDetectionReceivedRequestsFragment.class.getSimpleName();

    /**
     * Bundle keys for newInstance. CONFIRM and DENY are the only action values that send an
     * answer; any other action, or none, just shows the list.
     */
    private static final String ARG_ACTION = "ARG_ACTION";
    private static final String ARG_USER_ID = "ARG_USER_ID";
    private static final String ACTION_CONFIRM = "CONFIRM";
    private static final String ACTION_DENY = "DENY";

    /**
     * Handed to the adapter when the view is built, and after that only cleared and refilled in
     * place, with notifyDataSetChanged after each change.
     */
    private final List<CrashSupportContact> requests = new ArrayList<>();
    private CrashReceivedRequestAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;

    /**
     * Either value may be null. onCreateView then skips the answer and only loads the list.
     */
    public static CrashDetectionReceivedRequestsFragment newInstance(String action, String userId) {
        CrashDetectionReceivedRequestsFragment fragment = new CrashDetectionReceivedRequestsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_ACTION, action);
        args.putString(ARG_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_simple_list, container, false);

        RecyclerView list = view.findViewById(R.id.simple_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        adapter = new CrashReceivedRequestAdapter(view.getContext(), requests, this);
        list.setAdapter(adapter);

        emptyView = view.findViewById(R.id.simple_list_empty);
        emptyView.setText(R.string.crash_requests_empty);
        progressBar = view.findViewById(R.id.simple_list_progress);

        // A fragment built without newInstance has no arguments, so both values are null and the
        // list is simply loaded.
        String action = getArguments() != null ? getArguments().getString(ARG_ACTION) : null;
        String userId = getArguments() != null ? getArguments().getString(ARG_USER_ID) : null;
        // The notification's answer is sent once; a recreated screen only shows the list.
        if (savedInstanceState == null && userId != null && (ACTION_CONFIRM.equals(action) || ACTION_DENY.equals(action))) {
            // For example, action "DENY" with id "42" calls answerRequest("42", false), and
            // "CONFIRM" calls it with true.
            answerRequest(userId, ACTION_CONFIRM.equals(action));
        } else {
            loadRequests();
        }
        return view;
    }

    /**
     * The adapter's buttons use the same path as the notification: the answer is sent first and
     * the list is reloaded afterwards.
     */
    @Override
    public void onConfirmClicked(String userID) {
        answerRequest(userID, true);
    }

    @Override
    public void onCancelClicked(String userID) {
        answerRequest(userID, false);
    }

    private void loadRequests() {
        // Offline, no request is made and the empty view reflects the list as it stands. On a
        // first load that list is empty, so the placeholder shows.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            return;
        }
        // Hidden again in both callbacks, but not on the offline path above.
        progressBar.setVisibility(View.VISIBLE);
        new CrashLogic().getCrashReceivedContactList(new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Cleared before parsing, so an unreadable body leaves an empty list rather than
                // the old entries. The catch only logs, and the code then falls through to notify
                // and update the empty view.
                requests.clear();
                try {
                    CrashReceivedRequestsResponse response = new Gson().fromJson(responseString, CrashReceivedRequestsResponse.class);
                    if (response != null && response.getContacts() != null) {
                        for (CrashSupportContactDTO dto : response.getContacts()) {
                            requests.add(new CrashSupportContact(dto));
                        }
                    }
                } catch (RuntimeException e) {
                    TalnoriaLogger.logError(TAG, "Unreadable crash request list", e);
                }
                adapter.notifyDataSetChanged();
                emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Code 503 is reported as no network and any other code as a server error. The
                // list keeps whatever it held before.
                Toast.makeText(getActivity(), errorCode == 503 ? R.string.alert_no_net : R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                emptyView.setVisibility(requests.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
            }
        });
    }

    /**
     * Accepts or refuses one request, then reloads the list.
     */
    private void answerRequest(String crashUserId, boolean confirmed) {
        // Offline, the answer is not sent or queued, and the list is shown as it stands.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            loadRequests();
            return;
        }
        // Left visible for the reload that follows, whose callback hides it.
        progressBar.setVisibility(View.VISIBLE);
        new CrashLogic().confirmCrashReceivedRequests(crashUserId, confirmed, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                if (getActivity() != null) {
                    // The response body is ignored. The reload shows the server's state after the
                    // answer.
                    loadRequests();
                }
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                if (getActivity() == null) {
                    return;
                }
                // After the error toast the list is still reloaded, so it shows what the server
                // actually holds.
                Toast.makeText(getActivity(), errorCode == 503 ? R.string.alert_no_net : R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                loadRequests();
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
            }
        });
    }
}
