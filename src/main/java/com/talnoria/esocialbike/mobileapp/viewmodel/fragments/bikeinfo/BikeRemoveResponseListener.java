/*
 * Reacts to the server's answer to a bike removal started from BikeDetailFragment. A 412 status
 * opens an info dialog about anti-theft, and other errors show a toast. On a parsed success it
 * shows a toast, lowers the user's owned-bike count by one, and forces the bike connection closed.
 * It then fetches the bike list again and opens MainPageActivity when fewer than two bikes remain,
 * or NewSelectBikeActivity with the list as JSON otherwise.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.bikeinfo;

import android.content.Intent;
import android.widget.Toast;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.BikeEntity;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.NewSelectBikeActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.MainPageActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;
import com.google.gson.Gson;

import java.util.List;

/**
 * A listener for the response of a bike remove request
 *
 * @see BikeDetailFragment#removeBike(BikeDetailFragment)
 */
class BikeRemoveResponseListener implements VolleyResponseListener {
    final BikeDetailFragment fragment;
    
    BikeRemoveResponseListener(final BikeDetailFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public void onResponseError(final String msg, final int statusCode) {
        // removing bike while in anti-theft - show info dialog
        if (statusCode == 412) {
            // The fragment may have been detached while the request ran; without a fragment
            // manager the dialog cannot be shown, so it is skipped.
            if (fragment.getFragmentManager() == null) return;
            ShowInfoDialog.newInstance(fragment.getString(R.string.remove_bike),
                fragment.getString(R.string.remove_bike_antitheft_is_on))
                .show(fragment.getFragmentManager(), ShowInfoDialog.TAG);
        } else {
            // Uses the context stored at attach time rather than getActivity.
            Toast.makeText(fragment.context,
                fragment.context.getString(R.string.alert_server_error),
                Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * The success work happens in onResponseParsed below, so the raw reply is ignored here.
     */
    @Override
    public void onResponseSuccess(final String requestTag, final String response) {
    
    }
    
    @Override
    public void onResponseParsed(final String requestTag, final Object parsedResponse) {
        Toast.makeText(fragment.context,
            fragment.context.getString(R.string.bike_removed_successfully),
            Toast.LENGTH_SHORT).show();
        
        // The count drops locally by one, e.g. from 3 to 2, before the list fetch below completes.
        UserSingleton.get().getUser()
            .setOwnedBikeNumber(UserSingleton.get().getUser().getOwnedBikeNumber() - 1);
        
        // Force close bike connection
        BikeConnectionLogic.getInstance().setmForceStopConnection(true);
        // The force-stop flag is set first, so it is already in place when the close runs.
        BikeConnectionLogic.getInstance().closeConnectionAndSendToServer(true);
        
        // Built now but only used once the new list arrives; CLEAR_TOP with SINGLE_TOP reuses an
        // existing NewSelectBikeActivity in the task and clears the activities above it, instead
        // of stacking a new one.
        final Intent newTaskIntent = new Intent(fragment.context,
            NewSelectBikeActivity.class);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        newTaskIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        
        BikeListLogic.getBikeList(new VolleyResponseListener() {
            @Override
            public void onResponseError(final String msg, int statusCode) {
                // The list request can outlive the fragment, and a detached fragment has no
                // activity to show a toast from.
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                Toast.makeText(fragment
                    .getActivity(), fragment.getString(R.string.alert_server_error),
                    Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onResponseSuccess(String requestTag, String response) {}
            
            @Override
            public void onResponseParsed(String requestTag, Object parsedResponse) {
                if (!fragment.isAdded() || fragment.getActivity() == null) return;
                // The parsed reply is cast unchecked to a list of BikeEntity.
                final List<BikeEntity> bikeList = (List<BikeEntity>) parsedResponse;
                
                // Serialized through an array type, so the extra is a plain JSON array string.
                final String bikeListGson = new Gson()
                    .toJson(bikeList.toArray(), BikeEntity[].class);
                newTaskIntent.putExtra("BIKE_LIST", bikeListGson);
                
                // fewer than two bikes left: go back to the main page
                if (bikeList.size() < 2) {
                    // e.g. one bike left gives size 1 < 2 and goes to the main page, while two or
                    // more open the selector with BIKE_LIST; code 111 is set both as the activity
                    // result and as an extra.
                    final Intent intent = new Intent(fragment
                        .getActivity(), MainPageActivity.class);
                    intent.putExtra("requestCode", 111);
                    fragment
                        .getActivity().setResult(111, intent);
                    
                    // Started from the fragment, while the result code stays set on the hosting
                    // activity for whoever launched it.
                    fragment.startActivity(intent);
                    
                    // otherwise we should show select bike activity
                } else {
                    fragment
                        .getActivity().startActivity(newTaskIntent);
                }
            }
        });
    }
}
