/*
 * Fills the phone contacts tab of the emergency contact picker from the device's contacts
 * provider, reusing FollowFragment's list and search with paging turned off. onCreate registers
 * for the picker's search text, and onViewCreated asks for READ_CONTACTS through Dexter and loads
 * only once it is granted. loadContacts skips numbers already chosen and keeps one number per
 * contact id in phoneNumbers. The adapter turns a row tap into onUserSelected on the host, with
 * the contact's name, that number and its id.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;

import androidx.annotation.NonNull;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashSelectUserListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.MySocialSearchResultRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.follow.FollowFragment;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Phone contacts tab of the emergency contact picker: the device contacts that have a phone number
 * (read once the contacts permission is granted), without the numbers already chosen, filtered by
 * the picker's search text. Tapping a contact picks it as an emergency contact.
 */
public class CrashContactListFragment extends FollowFragment implements CrashSearchUserActivity.FilterListListener {

    /** Phone number of each listed contact, by contact id. */
    private final Map<String, String> phoneNumbers = new HashMap<>();
    /**
     * The last search text from the picker. It is kept so that a load finishing after the user has
     * typed still applies it.
     */
    private CharSequence filterText;

    public CrashContactListFragment() {
    }

    /**
     * selectedUsers is the JSON list of contacts already chosen. It is stored under
     * CrashFollowFragment's key and read back by loadContacts.
     */
    public static CrashContactListFragment newInstance(int columnCount, boolean isFollowing, boolean isLoggedUser, String selectedUsers) {
        CrashContactListFragment fragment = new CrashContactListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putBoolean(ARG_IS_FOLLOWING, isFollowing);
        args.putBoolean(ARG_IS_LOGGED_USER, isLoggedUser);
        args.putString(CrashFollowFragment.ARG_SELECTED_USERS, selectedUsers);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All contacts are read at once: no paging.
        enableLoadMore = false;
        // Registers only when hosted by the picker activity, since that is the only source of
        // filter text.
        if (getActivity() instanceof CrashSearchUserActivity) {
            ((CrashSearchUserActivity) getActivity()).addListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Dexter checks the permission and asks for it when needed. The contacts are read only in
        // the granted callback.
        Dexter.withActivity(getActivity())
                .withPermission(Manifest.permission.READ_CONTACTS)
                .withListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted(PermissionGrantedResponse response) {
                        loadContacts();
                    }

                    @Override
                    public void onPermissionDenied(PermissionDeniedResponse response) {
                        // Without the permission the tab stays empty.
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        // Continuing the request lets the system permission dialog appear without
                        // a rationale screen first.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    @NonNull
    @Override
    protected MySocialSearchResultRecyclerViewAdapter getAdapter(Context ctx) {
        // A host that does not implement the interaction listener gets a null listener in the
        // adapter.
        SocialSearchResultFragment.OnListFragmentInteractionListener hostListener =
                getActivity() instanceof SocialSearchResultFragment.OnListFragmentInteractionListener
                        ? (SocialSearchResultFragment.OnListFragmentInteractionListener) getActivity() : null;
        return new MySocialSearchResultRecyclerViewAdapter(getActivity(), ctx, hostListener,
                getArguments().getBoolean(ARG_IS_FOLLOWING), getArguments().getBoolean(ARG_IS_LOGGED_USER)) {
            @Override
            public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
                super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemType);
                final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
                // The follow icon has no use for phone contacts, so it is hidden and a tap
                // anywhere on the row selects the contact instead.
                itemHolder.mFollowUnfollowIcon.setVisibility(View.GONE);
                // The listener is set on every bind, so a recycled row always selects the item it
                // currently shows.
                itemHolder.mView.setOnClickListener(v -> selectContact(itemHolder.mItem));
            }
        };
    }

    /**
     * Sends a CONTACT-type selection to the host. The phone number is looked up in phoneNumbers by
     * the same contact id that serves as the item's user id, and the other arguments are passed as
     * null.
     */
    private void selectContact(SocialSearchResultItem contact) {
        if (getActivity() instanceof CrashSelectUserListener) {
            ((CrashSelectUserListener) getActivity()).onUserSelected(CrashContactDTO.CrashUserType.CONTACT,
                    null, contact.getName(), null, phoneNumbers.get(contact.getUserId()), null, contact.getUserId());
        }
    }

    @Override
    protected void onLoadMore() {
        // Everything is already listed.
    }

    @Override
    public void onFilterList(String string) {
        filterText = string;
        if (mAdapter != null) {
            filter(string);
        }
    }

    /**
     * Reads the device contacts with a phone number, one entry (their first number) per contact.
     */
    private void loadContacts() {
        // The activity is needed for the content resolver and the adapter for the list, so the
        // load is skipped without either.
        if (getActivity() == null || mAdapter == null) {
            return;
        }
        // Phone numbers of the contacts already chosen, compared below against each row's
        // normalised number.
        Set<String> selectedNumbers = CrashFollowFragment.getSelectedIds(
                getArguments().getString(CrashFollowFragment.ARG_SELECTED_USERS), CrashContactDTO.CrashUserType.CONTACT, true);

        List<SocialSearchResultItem> contacts = new ArrayList<>();
        phoneNumbers.clear();
        ContentResolver resolver = getActivity().getContentResolver();
        String[] projection = {
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI
        };
        // The phone table has one row per number, sorted here by display name. try-with-resources
        // closes the cursor even if reading fails.
        try (Cursor cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC")) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(0);
                    String name = cursor.getString(1);
                    String number = cursor.getString(2);
                    String photo = cursor.getString(3);
                    // A contact with several numbers is listed once, because later rows find its
                    // id already in phoneNumbers. For example, a contact with numbers A (already
                    // chosen) and B: row A is skipped without being stored, so row B is listed
                    // with number B.
                    if (contactId == null || name == null || number == null || phoneNumbers.containsKey(contactId)
                            || selectedNumbers.contains(CrashFollowFragment.normalizePhoneNumber(number))) {
                        continue;
                    }
                    phoneNumbers.put(contactId, number);
                    contacts.add(new SocialSearchResultItem(contactId, photo, name, null, false, false));
                }
            }
        }
        // Replaces the list with the new contacts and applies any search text received earlier.
        updateSearchResultList(contacts, filterText, true);
    }
}
