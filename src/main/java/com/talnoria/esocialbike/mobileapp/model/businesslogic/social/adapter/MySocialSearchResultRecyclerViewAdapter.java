/*
 * Shows social search results as a sticky-header list grouped by the first character of each
 * user's name, and lets the user filter the list, follow or unfollow users and open their
 * profiles. setResultList stores the full list and also uses it as the shown list, then
 * composeSections rebuilds the sections from the shown list; UserFilter replaces the shown list
 * and rebuilds again. Item holders bind rows from the sections, and the follow icon hands off to
 * FollowIconClickListener, which calls back into clearPendingRequest or followUnfollowUser. Those
 * methods send the request through SocialLogic, update the item after success and, on a following
 * screen, drop a user who is no longer followed from both lists.
 */
package com.talnoria.esocialbike.mobileapp.model.businesslogic.social.adapter;

import app.text.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.ui.picasso.CircleTransformation;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.SocialLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.social.dto.SocialSearchResultItem;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.manager.BackStackManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.ProfileOtherActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.social.SocialSearchResultFragment;
import com.squareup.picasso.Picasso;

import java.text.Collator;
import java.util.ArrayList;
import java.util.List;

import org.zakariya.stickyheaders.SectioningAdapter;

public class MySocialSearchResultRecyclerViewAdapter extends SectioningAdapter
        implements Filterable {

    protected final SocialSearchResultFragment.OnListFragmentInteractionListener mListener;
    protected final Context mContext;
    /**
     * Package-visible so FollowIconClickListener can build the dialog text and reach the
     * activity's fragment manager.
     */
    final Activity mCurrentActivity;
    protected final boolean mIsLoggedUser;
    /**
     * When true, a user who ends up not followed after a successful request is removed from the
     * list.
     */
    private final boolean mIsFollowingScreen;
    /**
     * Rebuilt from mFilteredList by composeSections; the section and item indices used while
     * binding point into it, so they stay valid only until the next rebuild.
     */
    protected ArrayList<Section> sections = new ArrayList<>();
    /**
     * The full list given to setResultList; UserFilter always searches this one.
     */
    protected List<SocialSearchResultItem> mResultList;
    /**
     * The list that is actually shown. It is either the same list object as mResultList (no search
     * term) or a new list built by UserFilter.
     */
    private List<SocialSearchResultItem> mFilteredList;
    private UserFilter userFilter;

    /**
     * Builds an adapter that never removes unfollowed users; the boolean passed in is stored as
     * mIsLoggedUser.
     */
    public MySocialSearchResultRecyclerViewAdapter(Activity activity,
                                                   Context context,
                                                   SocialSearchResultFragment.OnListFragmentInteractionListener listener,
                                                   boolean onlyFollowingScreen) {
        mListener = listener;
        mContext = context;
        mIsFollowingScreen = false;
        mCurrentActivity = activity;
        mIsLoggedUser = onlyFollowingScreen;
    }

    /**
     * Builds an adapter for the following screen, where users who stop being followed are dropped
     * from the list.
     */
    public MySocialSearchResultRecyclerViewAdapter(Activity activity,
                                                   Context context,
                                                   SocialSearchResultFragment.OnListFragmentInteractionListener listener) {
        mListener = listener;
        mContext = context;
        mIsFollowingScreen = true;
        mCurrentActivity = activity;
        mIsLoggedUser = true;
    }

    /**
     * Sets both screen flags explicitly.
     */
    public MySocialSearchResultRecyclerViewAdapter(Activity activity,
                                                   Context context,
                                                   SocialSearchResultFragment.OnListFragmentInteractionListener listener,
                                                   boolean isFollowingScreen, boolean isLoggedUser) {
        mListener = listener;
        mContext = context;
        mIsFollowingScreen = isFollowingScreen;
        mCurrentActivity = activity;
        mIsLoggedUser = isLoggedUser;
    }

    //Request sent to other user
    final void clearPendingRequest(final ItemViewHolder itemHolder) {
        // Withdraws a follow request that has not been accepted yet by sending follow=false for
        // the item's user. Without a connection it only shows a toast and leaves the item
        // untouched.
        if (ConnectionHelper.isConnected(mContext)) {
            SocialLogic socialLogic = new SocialLogic();
            socialLogic.setFollow(itemHolder.mItem.getUserId(), false, new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String message, String content) {

                    //change image icon
                    itemHolder.mItem.setFollowing(false);
                    // Both flags are cleared, so the icon set next always shows the add image.
                    itemHolder.mItem.setPending(false);
                    itemHolder.mFollowUnfollowIcon.setImageResource((itemHolder.mItem.isFollowing()) ? R.drawable.esb_user_delete : R.drawable.esb_user_add);

                    // On the following screen the row is removed once the user is no longer
                    // followed, which is always the case after this call.
                    if (mIsFollowingScreen) {
                        if (!itemHolder.mItem.isFollowing()) {
                            //delete the item from the filtered list
                            int adapterPosition = itemHolder.getAdapterPosition();
                            // getAdapterPosition returns -1 when the holder is no longer bound to
                            // a position, for example when the row was recycled or the data
                            // changed before the response arrived; in that case nothing is
                            // removed.
                            if (adapterPosition >= 0) {
                                // The flat adapter position also counts header rows, so it is
                                // turned into a section index and then into an index inside that
                                // section.
                                int positionOfSection = getSectionForAdapterPosition(adapterPosition);
                                int indexOfItemToRemove = getPositionOfItemInSection(positionOfSection, adapterPosition);
                                SocialSearchResultItem itemToRemove = sections.get(positionOfSection).items.get(indexOfItemToRemove);
                                // Removal is by object, from the filtered and the unfiltered
                                // list.
                                mFilteredList.remove(itemToRemove);
                                // With no active filter both fields hold the same list object, so
                                // a second remove is skipped. Under a filter the item is also
                                // removed from the full list, so clearing the search does not
                                // bring it back.
                                if (mResultList != mFilteredList) {
                                    mResultList.remove(itemToRemove);
                                }
                                // Rebuilds the sections and notifies the view, which shifts the
                                // positions of the rows after the removed one.
                                composeSections();
                            }
                        }
                    }

                }

                @Override
                public void onResponseError(String error, int statusCode) {
                    // The item's flags change only on success, so after a server error the row
                    // keeps its previous state and icon.
                    Toast.makeText(mContext, mContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseParsed(String message, Object content) {

                }
            });
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Sends the opposite of the item's current follow state: a followed user is unfollowed and an
     * unfollowed user is followed. Local state changes only after the server answers successfully;
     * without a connection a toast is shown.
     */
    final void followUnfollowUser(final ItemViewHolder itemHolder) {
        if (ConnectionHelper.isConnected(mContext)) {
            SocialLogic socialLogic = new SocialLogic();
            socialLogic.setFollow(itemHolder.mItem.getUserId(), !(itemHolder.mItem.isFollowing()), new VolleyResponseListener() {
                @Override
                public void onResponseSuccess(String message, String content) {

                    //change is private, change image icon
                    if (itemHolder.mItem.isPrivateProfile() && !itemHolder.mItem.isFollowing()) {
                        // Following a private profile does not take effect at once, so the item
                        // becomes pending with following false. For example, a private profile not
                        // yet followed becomes pending; a public one not followed becomes
                        // following with the delete icon; any followed profile becomes not
                        // following with the add icon.
                        itemHolder.mItem.setPending(true);
                        itemHolder.mItem.setFollowing(false);
                    } else {
                        itemHolder.mItem.setFollowing(!itemHolder.mItem.isFollowing());
                    }
                    // Pending wins over the follow flag when choosing the icon, the same rule used
                    // when binding.
                    if (itemHolder.mItem.isPending()) {
                        itemHolder.mFollowUnfollowIcon.setImageResource(R.drawable.esb_user_pending);
                    } else {
                        itemHolder.mFollowUnfollowIcon.setImageResource((itemHolder.mItem.isFollowing()) ? R.drawable.esb_user_delete : R.drawable.esb_user_add);
                    }

                    // Same removal as in clearPendingRequest. A request that just became pending
                    // also leaves following false, so on a following screen that row is removed
                    // too.
                    if (mIsFollowingScreen) {
                        if (!itemHolder.mItem.isFollowing()) {
                            //delete the item from the filtered list
                            int adapterPosition = itemHolder.getAdapterPosition();
                            if (adapterPosition >= 0) {
                                int positionOfSection = getSectionForAdapterPosition(adapterPosition);
                                int indexOfItemToRemove = getPositionOfItemInSection(positionOfSection, adapterPosition);
                                SocialSearchResultItem itemToRemove = sections.get(positionOfSection).items.get(indexOfItemToRemove);
                                mFilteredList.remove(itemToRemove);
                                if (mResultList != mFilteredList) {
                                    mResultList.remove(itemToRemove);
                                }
                                composeSections();
                            }
                        }
                    }
                }

                @Override
                public void onResponseError(String error, int statusCode) {
                    Toast.makeText(mContext, mContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onResponseParsed(String message, Object content) {

                }
            });
        } else {
            Toast.makeText(mContext, mContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Groups mFilteredList into sections by first character, in list order. A new section starts
     * whenever the first character differs from the current group's, so matching letters share a
     * section only when they are next to each other. The Collator at PRIMARY strength ignores case
     * and accents, so names starting with 'a', 'Á' and 'b', in that order, give two sections: one
     * with two items and one with one. Items with an empty name are left out.
     */
    protected void composeSections() {
        sections.clear();
        Collator collator = Collator.getInstance();
        collator.setStrength(Collator.PRIMARY);
        String groupLetter = "";
        Section newSection = null;
        if (mFilteredList != null)
            for (SocialSearchResultItem resultItem : mFilteredList) {
                if (!resultItem.getName().isEmpty()) {
                    if (collator.compare(resultItem.getName().substring(0, 1), groupLetter) != 0) {
                        if (newSection != null) {
                            sections.add(newSection);
                        }
                        groupLetter = resultItem.getName().substring(0, 1);
                        newSection = new Section();
                        // The header keeps the first character as it appears in the section's
                        // first item; onBindHeaderViewHolder uppercases it for display.
                        newSection.headerLetter = String.valueOf(groupLetter);
                    }
                    // Guards against adding an item before any section has been opened.
                    if (newSection != null) {
                        newSection.items.add(resultItem);
                    }
                }
            }
        // The last open section is added only here, because sections are otherwise added only when
        // the next one starts.
        if (newSection != null) {
            sections.add(newSection);
        }
        // Tells the sectioning adapter that the whole layout changed, since the number and sizes
        // of the sections may all differ.
        notifyAllSectionsDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so every caller gets the same Filter instance.
        if (userFilter == null) {
            userFilter = new UserFilter();
        }
        return userFilter;
    }

    @Override
    public int getNumberOfSections() {
        return sections.size();
    }

    @Override
    public boolean doesSectionHaveHeader(int sectionIndex) {
        // Every section shows a letter header and none shows a footer.
        return true;
    }

    @Override
    public boolean doesSectionHaveFooter(int sectionIndex) {
        return false;
    }

    @Override
    public int getNumberOfItemsInSection(int sectionIndex) {
        return (sections.get(sectionIndex) != null) ? sections.get(sectionIndex).items.size() : 0;
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int sectionIndex, int headerUserType) {
        super.onBindHeaderViewHolder(viewHolder, sectionIndex, headerUserType);
        Section section = sections.get(sectionIndex);
        HeaderViewHolder headerViewHolder = (HeaderViewHolder) viewHolder;
        headerViewHolder.mHeaderText.setText(section.headerLetter.toUpperCase());
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemType) {
        super.onBindItemViewHolder(viewHolder, sectionIndex, itemIndex, itemType);
        final Section section = sections.get(sectionIndex);
        final ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
        // The holder keeps the bound item, so the click listeners read the item at tap time rather
        // than capturing it at bind time.
        itemHolder.mItem = section.items.get(itemIndex);
        String descrTag = itemHolder.mItem.getName();
        // Name and surname are joined by one space; a null surname shows the name alone.
        if (itemHolder.mItem.getSurname() != null) {
            descrTag = descrTag.concat(" ").concat(itemHolder.mItem.getSurname());
        }
        itemHolder.mContentDescription.setText(descrTag);

        // The profile image loads asynchronously and is resized, centre-cropped and made circular;
        // the placeholder shows while it loads and also if loading fails.
        Picasso.with(mContext).load(itemHolder.mItem.getProfileImageUrl())
                .placeholder(R.drawable.esb_photo_placeholder)
                .error(R.drawable.esb_photo_placeholder)
                .transform(new CircleTransformation())
                .resizeDimen(R.dimen.thirty_six_dp, R.dimen.thirty_six_dp)
                .centerCrop()
                .into(itemHolder.mProfileIcon);

        if (itemHolder.mItem.isPending()) {
            itemHolder.mFollowUnfollowIcon.setImageResource(R.drawable.esb_user_pending);
        } else {
            itemHolder.mFollowUnfollowIcon.setImageResource((itemHolder.mItem.isFollowing()) ? R.drawable.esb_user_delete : R.drawable.esb_user_add);
        }

        itemHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onListFragmentInteraction(itemHolder.mItem);
                }
            }
        });
        // Rows alternate white and grey by their index inside the section, so every section starts
        // with a white row whatever its flat position.
        if (itemIndex % 2 == 0) {
            itemHolder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.solid_white));
        } else {
            itemHolder.mView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.color_grey_alternate));
        }

        itemHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the user's personal page first; the profile screen opens only when the
                // parsed User arrives in onResponseParsed.
                if(ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                    PersonalPageLogic logic = new PersonalPageLogic();
                    logic.getPersonalPage(itemHolder.mItem.getUserId(), true, new VolleyResponseListener() {
                        @Override
                        public void onResponseSuccess(String message, String content) {

                        }

                        @Override
                        public void onResponseError(String error, int statusCode) {
                            Toast.makeText(mContext, mContext.getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onResponseParsed(String message, Object content) {
                            // The transition call casts mContext to Activity, so rows can be
                            // tapped only when the adapter was given an Activity as its context.
                            openProfile(mContext, (User) content);
                            ((Activity) mContext).overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
                        }
                    });
                }else {
                    Toast.makeText(ApplicationSingleton.getApplication(), mContext.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // A new listener is created on each bind and tied to this holder, so it acts on whatever
        // item the holder shows when tapped.
        itemHolder.mFollowUnfollowIcon.setOnClickListener(new FollowIconClickListener(MySocialSearchResultRecyclerViewAdapter.this, itemHolder));
    }

    /**
     * Opens the user's page in ProfileOtherActivity with the profile's data as extras.
     */
    static void openProfile(Context context, User profile) {
        Intent intent = new Intent(context, ProfileOtherActivity.class);
        intent.putExtra("EXTRA_NAME", profile.getUsernameToShow());
        intent.putExtra("EXTRA_IMAGE_URL", profile.getUrlProfileImage());
        intent.putExtra("EXTRA_USER_ID", profile.getUserId());
        // Bike extras are added only when the profile has a current bike, so they may be missing
        // from the intent.
        if (profile.getCurrentBikeLite() != null) {
            intent.putExtra("EXTRA_BIKE_IMAGE", profile.getCurrentBikeLite().getImageLink());
            intent.putExtra("EXTRA_BIKE_MODEL_NAME", profile.getCurrentBikeLite().getBikeModel());
        }
        intent.putExtra("EXTRA_ROUTES", profile.getSharedRoutes());
        intent.putExtra("EXTRA_ACHIEVEMENTS", profile.getSharedAchievements());
        intent.putExtra("EXTRA_FOLLOWING", profile.getFollowing());
        intent.putExtra("EXTRA_FOLLOWER", profile.getFollowers());
        intent.putExtra("EXTRA_CITY", profile.getCity());
        intent.putExtra("EXTRA_YOU_ARE_FOLLOWING", profile.getFollowed());
        intent.putExtra("EXTRA_PRIVATE_PROFILE", profile.hasPrivateProfile());
        // isPending returns an object that can be null; the extra is set only when a value is
        // present.
        if (profile.isPending() != null) {
            intent.putExtra("EXTRA_REQUEST_PENDING", profile.isPending());
        }
        // REORDER_TO_FRONT brings an existing instance of the profile activity to the front
        // instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // The intent is recorded with the back stack manager before the activity is started.
        BackStackManager.getInstance().addToNavigationBackStack(intent);
        context.startActivity(intent);
    }

    @Override
    public GhostHeaderViewHolder onCreateGhostHeaderViewHolder(ViewGroup parent) {
        // The ghost header is an empty full-width view with no content of its own.
        View view = new View(parent.getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GhostHeaderViewHolder(view);
    }

    /**
     * The list is kept by reference and both fields point to it, so a previous search term is not
     * reapplied and the whole list shows until the filter runs again. Removals on a following
     * screen change the caller's list object.
     */
    public void setResultList(List<SocialSearchResultItem> items) {
        mResultList = items;
        mFilteredList = items;
        composeSections();
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType) {
        View v = AppHelpers.inflateView(parent, R.layout.social_search_result_header, parent, false);
        return new HeaderViewHolder(v);
    }

    @Override
    public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        View v = AppHelpers.inflateView(parent, R.layout.fragment_socialsearchresult_item, parent, false);
        return new ItemViewHolder(v);
    }

    /**
     * One letter group: its header character and its items in list order.
     */
    public class Section {
        String headerLetter;
        public ArrayList<SocialSearchResultItem> items = new ArrayList<>();
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        public final TextView mHeaderText;

        public HeaderViewHolder(View v) {
            super(v);
            mHeaderText = v.findViewById(R.id.header_text);
        }

    }

    public class ItemViewHolder extends SectioningAdapter.ItemViewHolder {
        public final TextView mContentDescription;
        public final ImageView mProfileIcon;
        public final ImageView mFollowUnfollowIcon;
        public final View mView;
        /**
         * Reset on every bind and read by the click listeners when a tap happens.
         */
        public SocialSearchResultItem mItem;

        public ItemViewHolder(View itemView) {
            super(itemView);
            mView = itemView;
            mContentDescription = itemView.findViewById(R.id.item_description);
            mProfileIcon = itemView.findViewById(R.id.profile_icon);
            mFollowUnfollowIcon = itemView.findViewById(R.id.follow_unfollow_icon);
        }
    }

    /**
     * Matches users by case-insensitive substring of their description; for example, the term "AN"
     * keeps every description that contains "an" anywhere.
     */
    private class UserFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence searchTerm) {

            FilterResults filterResults = new FilterResults();

            // A null or empty term returns the full list object itself, which is why the removal
            // code compares the two list fields by reference.
            if (searchTerm != null && searchTerm.length() > 0) {
                ArrayList<SocialSearchResultItem> filterList = new ArrayList<>();
                // Android's Filter runs performFiltering on a worker thread, and this loop reads
                // mResultList from there.
                for (SocialSearchResultItem user : mResultList) {
                    if (user.getDescription().toLowerCase().contains(searchTerm.toString().toLowerCase())) {
                        filterList.add(user);
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;

            } else {
                filterResults.count = mResultList.size();
                filterResults.values = mResultList;
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence searchTerm, FilterResults results) {
            // publishResults runs on the main thread, where the shown list is swapped and the
            // sections are rebuilt.
            mFilteredList = (ArrayList<SocialSearchResultItem>) results.values;
            composeSections();
        }
    }
}
