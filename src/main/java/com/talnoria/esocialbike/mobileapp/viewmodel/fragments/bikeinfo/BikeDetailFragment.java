/*
 * Shows one bike's details from a BikeEntity passed in the fragment arguments and offers three
 * actions: a menu item that posts a ChangeCurrentBikeEvent, changing the battery through a model
 * picker, and removing the bike. onCreateView reads the bike, fills in badges, images and names,
 * and builds the remove confirmation dialog. That dialog's listener calls removeBike, which clears
 * the cached bike list and passes the server reply to BikeRemoveResponseListener. The battery
 * action fetches the brand's models and starts SelectBikeModelActivity for a result. A separate
 * Picasso instance for the brand logo is built per view and shut down in onDestroyView.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.bikeinfo;

import app.text.AppHelpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.eventbus.BusManager;
import com.talnoria.esocialbike.mobileapp.eventbus.events.ChangeCurrentBikeEvent;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.DateHelper;
import com.talnoria.esocialbike.mobileapp.lib.rest.VolleyRestHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeRemoveLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SelectBikeModelActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.OkCancelCustomDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SimpleShareDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BikeDetailFragment extends Fragment {
    /**
     * Keys for the Bundle given to newInstance; the entity stored under ARG_BIKE_ENTITY is what
     * drives the view.
     */
    public static final String ARG_BIKE_ENTITY = "ARG_BIKE_ENTITY";
    public static final String ARG_BIKE_BRAND_IMAGE = "ARG_BIKE_BRAND_IMAGE";
    public static final String ARG_BIKE_IMAGE_URL = "ARG_BIKE_IMAGE_URL";
    public static final String ARG_BIKE_BRAND_NAME = "ARG_BIKE_BRAND_NAME";
    public static final String ARG_BIKE_BIKE_NAME = "ARG_BIKE_BIKE_NAME";
    public static final String ARG_BIKE_LAST_USED_DATE = "ARG_BIKE_LAST_USED_DATE";
    public static final String ARG_BIKE_PURCHASE_DATE = "ARG_BIKE_PURCHASE_DATE";
    public static final String ARG_BIKE_IS_CURRENT = "ARG_BIKE_IS_CURRENT";
    public static final String ARG_BIKE_IS_PLUS = "ARG_BIKE_IS_PLUS";
    /**
     * Null until onCreateView reads it from the arguments; the menu check and the whole detail
     * fill-in are skipped while it is null.
     */
    private BikeEntity bike;
    /**
     * Stored by both onAttach overloads and used for Picasso, toasts and the cache reset; it is
     * package-visible so BikeRemoveResponseListener can read it.
     */
    Context context;
    /**
     * Built in onCreateView; both dialog buttons dismiss it before anything else happens.
     */
    private OkCancelCustomDialog removeDialog;
    /**
     * Kept so onDestroyView can shut it down; it stays null when no bike was given, and it is set
     * back to null after shutdown.
     */
    private Picasso brandPicasso;
    
    
    /**
     * The arguments should carry a Serializable BikeEntity under ARG_BIKE_ENTITY, or the details
     * stay empty.
     */
    public static BikeDetailFragment newInstance(final Bundle args) {
        final BikeDetailFragment fragment = new BikeDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }
    
    // Called when the fragment is first attached to its context.
    // onCreate(Bundle) will be called after this.
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(@NonNull final Activity activity) {
        // Both overloads store the context, so it is set no matter which one the framework calls.
        super.onAttach(activity);
        this.context = activity;
    }
    
    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        this.context = context;
    }
    
    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It's necessary in order to use the Options Menu in this fragment.
        setHasOptionsMenu(true);
    }
    
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.confirm_button, menu);
        
        // Confirm is disabled when the entity says it is already the current bike; with no bike,
        // the item keeps its inflated state.
        if (bike != null) {
            menu.findItem(R.id.action_confirm).setEnabled(!bike.isCurrentBike());
        }
    }
    
    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
        @Nullable final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_bike_detail, container, false);
        
        // A missing entity leaves bike null, and the texts and images below keep their layout
        // defaults.
        bike = (BikeEntity) getArguments()
            .getSerializable(ARG_BIKE_ENTITY);
        
        // Field initializers run at construction, so dialogListener already exists here; its
        // callbacks refer back to removeDialog, which is assigned on this line.
        removeDialog = OkCancelCustomDialog.newInstance(dialogListener,
            this.getResources().getString(R.string.alert_title),
            this.getResources().getString(R.string.confirm_remove_bike));
        
        final ImageView bikeImage = (ImageView) view.findViewById(R.id.bike_image);
        final ImageView plusBadge = (ImageView) view.findViewById(R.id.plus_badge);
        final ImageView currentBadge = (ImageView) view.findViewById(R.id.current_badge);
        final ImageView brandImage = (ImageView) view.findViewById(R.id.bike_brand_image);
        final TextView brandName = (TextView) view.findViewById(R.id.bike_brand_name);
        final TextView bikeName = (TextView) view.findViewById(R.id.bike_bike_name);
        final TextView bikePurchaseDate = (TextView) view.findViewById(R.id.bike_purchase_date);
        final TextView bikeLastUsedDate = (TextView) view.findViewById(R.id.bike_last_used_date);
        final LinearLayout changeBatteryAction = (LinearLayout) view
            .findViewById(R.id.change_battery_action);
        final LinearLayout removeBike = (LinearLayout) view.findViewById(R.id.remove_bike_action);
        
        if (bike != null) {
            // Dates are held as Unix timestamps and shown in the device's localized format.
            bikePurchaseDate
                .setText(DateHelper.fromUnixTimestampToLocalizedDate(bike.getPurchaseDate()));
            bikeLastUsedDate
                .setText(DateHelper.fromUnixTimestampToLocalizedDate(bike.getLastUsedDate()));
            
            // The current badge uses the user's state looked up by Bluetooth name, not the
            // entity's isCurrentBike flag that the menu uses.
            currentBadge.setVisibility(UserSingleton.get().isCurrentBike(bike.getBtName()) ?
                View.VISIBLE :
                View.GONE);
            plusBadge.setVisibility(bike.isPlus() ? View.VISIBLE : View.GONE);
            
            Picasso.with(context)
                .load(UserInterfaceHelper.getBikeImageUrl(bike.getImg()))
                .placeholder(R.drawable.esb_addbike_placeholder)
                .error(R.drawable.esb_addbike_placeholder)
                .into(bikeImage);
            // If the brand image fails to load, the listener hides the view with INVISIBLE, which
            // keeps its space in the layout.
            brandPicasso = new Picasso.Builder(context).listener(
                (p, uri, e) -> brandImage.setVisibility(View.INVISIBLE)).build();
            brandPicasso.load(UserInterfaceHelper.getBrandImageUrl(bike)).into(brandImage);
            
            // With a nickname, the nickname is the main name and the brand line joins brand and
            // model, e.g. brand Foo, model Bar, nickname Speedy shows "Foo Bar" above "Speedy";
            // without one, brand and model each fall back to a placeholder string when missing.
            if (bike.hasNickname()) {
                brandName.setText((bike
                    .getBrandEntity() != null) ? (bike.getBrandEntity().getName() + " " + bike
                    .getDisplayName()) : getString(R.string.select_bike_brand_name));
                bikeName.setText(bike.getNickname());
            } else {
                brandName.setText((bike
                    .getBrandEntity() != null) ? bike.getBrandEntity().getName() : getString(
                    R.string.select_bike_brand_name));
                bikeName.setText((bike
                    .getDisplayName() != null) ? bike.getDisplayName() : getString(
                    R.string.select_bike_bike_name));
            }
        }
        
        // SimpleShareDialog.TAG only serves as the tag under which the fragment manager holds this
        // dialog.
        removeBike.setOnClickListener((v) -> removeDialog
            .show(getFragmentManager(), SimpleShareDialog.TAG));
        
        changeBatteryAction.setOnClickListener((v) -> openBikeModelSelector());
        
        return view;
    }
    
    @Override
    public void onDestroyView() {
        // Shutting down releases the Picasso instance built for this view, and nulling it stops a
        // second shutdown on a later destroy that did not build a new one.
        if (brandPicasso != null) {
            brandPicasso.shutdown();
            brandPicasso = null;
        }
        super.onDestroyView();
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every selected item's id is posted as is, not only confirm, and the default handling
        // still runs afterwards.
        BusManager.getInstance().post(new ChangeCurrentBikeEvent(item.getItemId()));
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * Both buttons dismiss the dialog first, and only confirm goes on to removal.
     */
    OkCancelCustomDialog.OkCancelCustomDialogListener dialogListener = new OkCancelCustomDialog.OkCancelCustomDialogListener() {
        @Override
        public void onCancelPressed() {
            removeDialog.dismiss();
        }
        
        @Override
        public void onConfirmPressed() {
            removeDialog.dismiss();
            removeBike(BikeDetailFragment.this);
        }
    };
    
    private void openBikeModelSelector() {
        // With no network connection, only a toast is shown and no request is sent.
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            // The bike and its brand entity are dereferenced directly, so this action needs a
            // loaded bike with a brand.
            BikeListLogic.get()
                .getAllModelsByBrand(AppHelpers.getCurrentUserId(), bike.getBrandEntity().getId(),
                new VolleyResponseListener() {
                    @Override
                    public void onResponseError(final String msg, int statusCode) {
                        AppHelpers.showToast(R.string.alert_server_error,
                            Toast.LENGTH_SHORT);
                    }
                    
                    @Override
                    public void onResponseSuccess(final String requestTag,
                        final String response) {
                        // The reply is a JSON array of models, read with a TypeToken so Gson
                        // builds a typed ArrayList.
                        final List<BikeModelData> models = new Gson().fromJson(
                            response,
                            new TypeToken<ArrayList<BikeModelData>>() {
                            }.getType());
                        
                        // Let the user pick a model for this bike
                        final Intent intent = new Intent(getActivity(),
                            SelectBikeModelActivity.class);
                        // Gson was asked for an ArrayList, so the cast to Serializable holds for
                        // the list itself.
                        intent.putExtra("EXTRA_MODELS", (Serializable) models);
                        intent.putExtra("bikeId", bike.getId());
                        // The same request code, 4, goes in the extra and in the
                        // startActivityForResult call.
                        intent.putExtra("requestCode", 4);
                        
                        startActivityForResult(intent, 4);
                    }
                    
                    @Override
                    public void onResponseParsed(final String requestTag,
                        final Object parsedResponse) {
                    }
                });
        } else {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
        }
    }
    
    /**
     * Static and given the page so the dialog listener can call it; removal needs both a
     * connection and a loaded bike, otherwise only the no-network toast appears.
     */
    static void removeBike(final BikeDetailFragment page) {
        // The cache key is the bikeUserList path, then "_", then the user id, e.g. path P and user
        // 42 give "P_42".
        if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication()) &&
            page.bike != null) {
            // Reset the cached bike list of the user
            VolleyRestHelper.getInstance().resetCache(page.context,
                ApplicationSingleton.getApplication().getPath("bikeUserList") + "_" +
                    UserSingleton.get().getUser().getUserId());
            
            // The listener keeps the page so the reply can show dialogs and toasts and can
            // navigate from it.
            new BikeRemoveLogic().remove(AppHelpers.getCurrentUserId(), page.bike.getId(),
                new BikeRemoveResponseListener(page));
        } else {
            Toast.makeText(ApplicationSingleton.getApplication(),
                page.getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
        }
    }
}
