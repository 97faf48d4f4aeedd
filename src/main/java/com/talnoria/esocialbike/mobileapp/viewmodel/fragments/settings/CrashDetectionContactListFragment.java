/*
 * Loads the signed-in user's emergency contacts through CrashLogic and lets the user add contacts
 * or act on one through two activities started for a result. onCreateView builds the list over the
 * contacts field and starts the first load. Each server answer clears and refills that same list,
 * notifies the adapter, then calls updateViews, which hides the add button once the count reaches
 * the limit in the user's crash settings. A RESULT_REFRESH from either request code starts a new
 * load, so additions and deletions made on the other screens show here.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings;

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

import com.google.gson.Gson;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.CrashLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.CrashParam;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactResponse;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashListActionBottomSheetActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SimpleListItemAdapter;

import java.util.ArrayList;
import java.util.List;


/**
 * The user's emergency contacts (followers or phone contacts warned when a crash is detected).
 * "Add" opens the picker with the current contacts (as JSON under EXTRA_SELECTED_USERS, so they
 * are left out); a row opens the contact's actions (phone call on crash, delete). Either screen
 * answering RESULT_REFRESH reloads the list.
 */
public class CrashDetectionContactListFragment extends Fragment {

    /**
     * Log tag passed to TalnoriaLogger when a contact list answer cannot be parsed.
     */
    public static final String TAG = CrashDetectionContactListFragment.class.getSimpleName();

    /** Current contacts handed to the picker, as a JSON list of CrashContactDTO. */
    public static final String EXTRA_SELECTED_USERS = "EXTRA_SELECTED_USERS";

    /**
     * Request codes that onActivityResult checks. Both lead to the same reload, so they only need
     * to differ from other requests this fragment might start.
     */
    private static final int REQUEST_ADD_CONTACT = 1;
    private static final int REQUEST_CONTACT_ACTIONS = 2;

    /**
     * The single list instance handed to the adapter. loadContacts clears and refills it in place
     * and then calls notifyDataSetChanged, instead of assigning a new list.
     */
    private final List<CrashContactDTO> contacts = new ArrayList<>();
    private ContactAdapter adapter;
    private TextView emptyView;
    private ProgressBar progressBar;
    private View addButton;

    /**
     * Takes no parameters and attaches an empty arguments bundle.
     */
    public static CrashDetectionContactListFragment newInstance() {
        CrashDetectionContactListFragment fragment = new CrashDetectionContactListFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_crash_contact_list, container, false);

        RecyclerView list = view.findViewById(R.id.crash_contact_list);
        list.setLayoutManager(new LinearLayoutManager(view.getContext()));
        // A row tap calls openContactActions with the contact shown in that row.
        adapter = new ContactAdapter(view.getContext(), contacts, this::openContactActions);
        list.setAdapter(adapter);

        emptyView = view.findViewById(R.id.crash_contact_list_empty);
        progressBar = view.findViewById(R.id.crash_contact_list_progress);
        addButton = view.findViewById(R.id.crash_contact_add);
        addButton.setOnClickListener(v -> openContactPicker());

        // The views that updateViews touches are looked up before this call because the offline
        // path calls updateViews at once.
        loadContacts();
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of a screen, leaves the list as it is.
        if ((requestCode == REQUEST_ADD_CONTACT || requestCode == REQUEST_CONTACT_ACTIONS)
                && resultCode == CrashListActionBottomSheetActivity.RESULT_REFRESH) {
            loadContacts();
        }
    }

    private void loadContacts() {
        // When offline, the list is not cleared: the last loaded contacts stay, and only the empty
        // text and the add button are updated.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            updateViews();
            return;
        }
        // Stays visible until one of the two callbacks below hides it.
        progressBar.setVisibility(View.VISIBLE);
        new CrashLogic().getCrashContactList(new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                // The answer can arrive after the fragment has left its activity. In that case no
                // view or list is touched.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // The list is cleared before parsing, so an unreadable answer or one without
                // contacts leaves an empty list rather than the previous contacts.
                contacts.clear();
                try {
                    // Gson reports malformed JSON with a runtime exception, which the catch below
                    // logs instead of letting it crash the callback.
                    CrashContactResponse response = new Gson().fromJson(responseString, CrashContactResponse.class);
                    if (response != null && response.getContacts() != null) {
                        contacts.addAll(response.getContacts());
                    }
                } catch (RuntimeException e) {
                    TalnoriaLogger.logError(TAG, "Unreadable crash contact list", e);
                }
                adapter.notifyDataSetChanged();
                updateViews();
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // An error code of 503 shows the no-network text and every other code shows the
                // server error text. The current contacts are kept either way.
                Toast.makeText(getActivity(), errorCode == 503 ? R.string.alert_no_net : R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                updateViews();
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
            }
        });
    }

    /**
     * Shows the empty text for an empty list, and the add button only below the server's maximum
     * number of contacts.
     */
    private void updateViews() {
        emptyView.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
        int maxContacts = getMaxContacts();
        // For example, with a limit of 3 the button hides at 3 or more contacts. A limit of 0
        // means unknown, so the button is never hidden.
        addButton.setVisibility(maxContacts > 0 && contacts.size() >= maxContacts ? View.GONE : View.VISIBLE);
    }

    /**
     * The server's limit, or 0 when unknown (the getter unboxes a missing value).
     */
    private static int getMaxContacts() {
        User user = UserSingleton.get().getUser();
        // Any missing level (no user, no EsbParam, no crash settings) leads to a limit of 0.
        CrashParam crash = user != null && user.getEsbParam() != null ? user.getEsbParam().getCrash() : null;
        try {
            return crash != null ? crash.getMaxNumContact() : 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    private void openContactPicker() {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CrashSearchUserActivity.class);
        intent.putExtra(EXTRA_SELECTED_USERS, new Gson().toJson(contacts));
        // The picker answers with RESULT_REFRESH when it has added a contact, which
        // onActivityResult turns into a reload.
        startActivityForResult(intent, REQUEST_ADD_CONTACT);
    }

    private void openContactActions(CrashContactDTO contact) {
        if (getActivity() == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), CrashListActionBottomSheetActivity.class);
        // The "call on crash" action is offered for a contact with a phone number that is not
        // already the one called.
        boolean canBeCalled = contact.getPhoneNumber() != null && !contact.getPhoneNumber().isEmpty() && !contact.isCallUser();
        intent.putExtra(CrashListActionBottomSheetActivity.EXTRA_PHONE_RELATED_ROW, canBeCalled);
        // The action sheet receives the contact's fields one by one as extras, with the name
        // already joined by getDisplayName.
        intent.putExtra(CrashListActionBottomSheetActivity.EXTRA_USER_ID, contact.getCrashUserId());
        intent.putExtra(CrashListActionBottomSheetActivity.EXTRA_USER_TYPE, contact.getUserType());
        intent.putExtra(CrashListActionBottomSheetActivity.EXTRA_NAME, getDisplayName(contact));
        intent.putExtra(CrashListActionBottomSheetActivity.EXTRA_IMAGE_LINK, contact.getImageLink());
        intent.putExtra(CrashListActionBottomSheetActivity.EXTRA_PHONE_NUMBER, contact.getPhoneNumber());
        startActivityForResult(intent, REQUEST_CONTACT_ACTIONS);
        // Passing 0 for both animations opens the action sheet without a transition.
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Joins the name and surname with a space. A null name counts as empty, and a null or empty
     * surname is left out. For example, "Ann" and null give "Ann", while null and "Lee" give "
     * Lee" with a leading space.
     */
    static String getDisplayName(CrashContactDTO contact) {
        String name = contact.getName() != null ? contact.getName() : "";
        if (contact.getSurname() != null && !contact.getSurname().isEmpty()) {
            name = name + " " + contact.getSurname();
        }
        return name;
    }

    /**
     * Fills the shared simple list row: display name as title, phone number as text, date hidden,
     * and the call icon only for the contact marked to be called.
     */
    static class ContactAdapter extends SimpleListItemAdapter<CrashContactDTO> {
        ContactAdapter(Context context, List<CrashContactDTO> contacts, OnItemClickListener<CrashContactDTO> listener) {
            super(context, contacts, listener);
        }

        @Override
        protected void bind(ItemViewHolder holder, CrashContactDTO contact) {
            holder.title.setText(getDisplayName(contact));
            holder.text.setText(contact.getPhoneNumber());
            holder.date.setVisibility(View.GONE);
            // Loads the contact's picture into the row through the base adapter's helper.
            showPicture(holder, contact.getImageLink());
            // Marks the contact called on a crash.
            holder.icon.setImageResource(android.R.drawable.ic_menu_call);
            holder.icon.setVisibility(contact.isCallUser() ? View.VISIBLE : View.GONE);
        }
    }
}
