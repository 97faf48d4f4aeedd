/*
 * Pages through the user's follow list with SocialLogic.getFollow. From each page it drops the ids
 * already picked as FOLLOWER contacts and passes the rest, with the current filter text, to the
 * inherited updateSearchResultList. In onCreate it registers with a CrashSearchUserActivity host
 * to receive search text, and it keeps that text so later pages are filtered as well. The nextPage
 * and pageSize fields are shared by the first load in onViewCreated and by onLoadMore: a reload
 * resets them, and each successful page advances them. A tapped row reports the user to the host
 * through CrashSelectUserListener as a FOLLOWER.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.settings.crash;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.CrashSelectUserListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.logger.TalnoriaLogger;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter.MySocialSearchResultRecyclerViewAdapter;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.crash.CrashContactDTO;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.settings.crash.CrashSearchUserActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.follow.FollowFragment;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.text.AppHelpers;

/**
 * Followers tab of the emergency contact picker: the user's follow list, paged, without the
 * people already chosen as contacts, filtered by the picker's search text. Tapping a user picks
 * them as a contact.
 */
public class CrashFollowFragment extends FollowFragment implements CrashSearchUserActivity.FilterListListener {

    /**
     * Bundle key for a JSON array of CrashContactDTO, read by getSelectedIds on every page.
     */
    public static final String ARG_SELECTED_USERS = "selected-users";

    /**
     * Number of users asked for in each request.
     */
    private static final int PAGE_LENGTH = 20;

    /** 1-based position of the next user to request, and the number requested. */
    private int nextPage = 1, pageSize = PAGE_LENGTH;
    /**
     * Last search text from the picker. It stays null until the first filter and is passed with
     * each page, so rows loaded later obey it too.
     */
    private CharSequence filterText;

    public CrashFollowFragment() {
    }

    /**
     * selectedUsers may be null or empty, in which case nothing is excluded.
     */
    public static CrashFollowFragment newInstance(int columnCount, boolean isFollowing, boolean isLoggedUser, String selectedUsers) {
        CrashFollowFragment fragment = new CrashFollowFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_COLUMN_COUNT, columnCount);
        args.putBoolean(ARG_IS_FOLLOWING, isFollowing);
        args.putBoolean(ARG_IS_LOGGED_USER, isLoggedUser);
        args.putString(ARG_SELECTED_USERS, selectedUsers);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ids of the contacts already chosen, of the given type, from the JSON list of CrashContactDTO
     * the picker was opened with.
     */
    static Set<String> getSelectedIds(String selectedUsers, CrashContactDTO.CrashUserType type, boolean byPhoneNumber) {
        // Null, empty or unreadable JSON gives an empty set, since Gson fails before anything is
        // added. Null entries, other user types and null or empty ids are skipped. For example,
        // two FOLLOWER entries with ids "a" and "b" plus one entry of another type give {"a", "b"}
        // when type is FOLLOWER. With byPhoneNumber true, the set holds normalized phone numbers
        // instead of crash user ids.
        Set<String> ids = new HashSet<>();
        if (selectedUsers == null || selectedUsers.isEmpty()) {
            return ids;
        }
        try {
            CrashContactDTO[] contacts = new Gson().fromJson(selectedUsers, CrashContactDTO[].class);
            if (contacts != null) {
                for (CrashContactDTO contact : contacts) {
                    if (contact != null && contact.getUserType() == type) {
                        String id = byPhoneNumber ? normalizePhoneNumber(contact.getPhoneNumber()) : contact.getCrashUserId();
                        if (id != null && !id.isEmpty()) {
                            ids.add(id);
                        }
                    }
                }
            }
        } catch (RuntimeException e) {
            TalnoriaLogger.logError(CrashFollowFragment.class.getSimpleName(), "Unreadable selected users", e);
        }
        return ids;
    }

    /** Digits only (and a leading +), so numbers written differently compare equal. */
    static String normalizePhoneNumber(String phoneNumber) {
        // Every character other than a digit or a plus sign is removed. For example, "+34
        // 600-12-34" becomes "+346001234". Null stays null.
        return phoneNumber == null ? null : phoneNumber.replaceAll("[^0-9+]", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a CrashSearchUserActivity host sends filter text. Under any other host, filterText
        // stays null.
        if (getActivity() instanceof CrashSearchUserActivity) {
            ((CrashSearchUserActivity) getActivity()).addListener(this);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The true flag resets paging, so each new view starts from position 1.
        loadFollowers(true);
    }

    @NonNull
    @Override
    protected MySocialSearchResultRecyclerViewAdapter getAdapter(Context ctx) {
        // Null when the activity does not implement the interface. Rows then have no host listener
        // from this side.
        SocialSearchResultFragment.OnListFragmentInteractionListener hostListener =
                getActivity() instanceof SocialSearchResultFragment.OnListFragmentInteractionListener
                        ? (SocialSearchResultFragment.OnListFragmentInteractionListener) getActivity() : null;
        // Reads the flags set by newInstance, so the arguments must be present.
        return new MySocialSearchResultRecyclerViewAdapter(getActivity(), ctx, hostListener,
                getArguments().getBoolean(ARG_IS_FOLLOWING), getArguments().getBoolean(ARG_IS_LOGGED_USER)) {
            @Override
            public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
                super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemType);
                final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
                // Picking, not following, here.
                itemHolder.mFollowUnfollowIcon.setVisibility(View.GONE);
                // The whole row picks the user. The item is taken from the holder as it was just
                // bound.
                itemHolder.mView.setOnClickListener(v -> selectUser(itemHolder.mItem));
            }
        };
    }

    /**
     * Passes the FOLLOWER type, id, name, surname and image URL; the phone number and the last
     * argument are null. A host that does not implement CrashSelectUserListener gets nothing.
     */
    private void selectUser(SocialSearchResultItem item) {
        if (getActivity() instanceof CrashSelectUserListener) {
            ((CrashSelectUserListener) getActivity()).onUserSelected(CrashContactDTO.CrashUserType.FOLLOWER,
                    item.getUserId(), item.getName(), item.getSurname(), null, item.getProfileImageUrl(), null);
        }
    }

    @Override
    protected void onLoadMore() {
        loadFollowers(false);
    }

    @Override
    public void onFilterList(String string) {
        filterText = string;
        // Before the adapter exists, the text is only stored. The next loadFollowers applies it.
        if (mAdapter != null) {
            filter(string);
        }
    }

    private void loadFollowers(final boolean reload) {
        // Offline, paging is left untouched, so a later call asks for the same page again.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(ApplicationSingleton.getApplication(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        if (reload) {
            nextPage = 1;
            pageSize = PAGE_LENGTH;
        }
        // Asks for pageSize users starting at position nextPage. The first call, for example,
        // sends 1 and 20.
        new SocialLogic().getFollow(AppHelpers.getUserId(), AppHelpers.getUserId(), getArguments().getBoolean(ARG_IS_FOLLOWING),
                nextPage, pageSize, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String requestTag, String responseString) {
                        if (getActivity() == null || mAdapter == null) {
                            return;
                        }
                        SocialSearchUserDTO dto = AppHelpers.fromJsonString(responseString, SocialSearchUserDTO.class);
                        List<SocialSearchResultItem> users = dto != null && dto.getUsers() != null ? dto.getUsers() : new ArrayList<>();
                        // Advances by the number of users received. For example, 20 received moves
                        // 1 to 21, and 7 received moves 21 to 28. An empty page leaves it
                        // unchanged. Users filtered out below still count, because the server
                        // position is what is tracked.
                        nextPage += users.size();
                        pageSize = PAGE_LENGTH;

                        Set<String> selected = getSelectedIds(getArguments().getString(ARG_SELECTED_USERS),
                                CrashContactDTO.CrashUserType.FOLLOWER, false);
                        List<SocialSearchResultItem> selectable = new ArrayList<>();
                        for (SocialSearchResultItem user : users) {
                            // Users already chosen as FOLLOWER contacts are dropped, so they
                            // cannot be picked twice.
                            if (!selected.contains(user.getUserId())) {
                                selectable.add(user);
                            }
                        }
                        // Passes reload through, so the inherited update can tell a first page
                        // from a later one.
                        updateSearchResultList(selectable, filterText, reload);
                    }

                    @Override
                    public void onResponseError(String requestTag, int errorCode) {
                        if (getActivity() != null) {
                            // Every error code gives the same toast, and paging is not advanced.
                            Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onResponseParsed(String requestTag, Object obj) {
                    }
                });
    }
}
