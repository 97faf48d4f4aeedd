/*
 * Builds a wizard page that looks up the bike matching the Bluetooth name from its arguments as
 * soon as its view is created, with a blocking overlay shown while the lookup runs. A successful
 * lookup is parsed into bikeData and chained into a second request, the preview, whose first
 * bike's model name is matched against the lookup's model list to fill the model label and load an
 * image with Picasso. showPreview is the only place that enables the Next button. goOn copies the
 * arguments and the lookup result into a new bundle and hands it to the wizard once the bike
 * connects. onDestroyView clears the image and overlay fields, and showPreview checks the image
 * field to drop answers that arrive after the view is gone.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.gson.GsonBuilder;
import com.squareup.picasso.Picasso;
import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeConnectionLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeModelData;
import com.talnoria.esocialbike.mobileapp.model.dto.BikePreviewRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.BikePreviewResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;

import java.util.Collections;

import app.text.AppHelpers;

/**
 * Add-bike wizard page showing the bike picked by Bluetooth name: it is looked up on the server
 * (as the serial page does) and previewed with its own model. While the lookup runs an
 * overlay blocks the page. Next connects to the bike for its registration, then goes on with the
 * lookup result; a bike already registered skips ahead like on the serial page.
 */
public class AddBikeFragmentPage3 extends Fragment {

    /**
     * Package-private view fields; previewImage also works as the "view still alive" flag that
     * showPreview checks, since onDestroyView sets it to null.
     */
    ImageView previewImage;
    View previewOverlay;
    /**
     * Placeholder drawable used as the first image and as Picasso's placeholder and error image,
     * so a failed load leaves the same picture.
     */
    Drawable emptyPreviewDrawable;

    private TextView nameText;
    private TextView modelText;
    private Button nextButton;
    /**
     * Lookup result, set only by a successful findBike response; showPreview and goOn return early
     * while it is null.
     */
    private FindByBTNameDto bikeData;

    /**
     * Stores the given bundle as the arguments; it should carry BT_NAME_TO_CONNECT, because the
     * label, the lookup, the preview and the connection all use that name.
     */
    public static AddBikeFragmentPage3 newInstance(Bundle params) {
        AddBikeFragmentPage3 fragment = new AddBikeFragmentPage3();
        fragment.setArguments(params);
        return fragment;
    }

    /**
     * Returns null when there are no arguments or no name in them, and that null then reaches
     * every caller.
     */
    private String getBluetoothName() {
        return getArguments() != null ? getArguments().getString("BT_NAME_TO_CONNECT") : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onOptionsItemSelected receives the Up (home) item.
        setHasOptionsMenu(true);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Only the exit slides out to the right, as on the other pages.
        if (enter) {
            return null;
        }
        // Slides from 0 to the display width in pixels over 400 ms; for example, 0 to 1080 on a
        // 1080-pixel-wide screen. getActivity must not be null here.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        Animator animator = ObjectAnimator.ofFloat(this, "translationX", 0f, size.x);
        animator.setDuration(400L);
        return animator;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_bike_page_3, container, false);

        previewImage = view.findViewById(R.id.add_bike_preview_image);
        previewOverlay = view.findViewById(R.id.add_bike_preview_overlay);
        previewOverlay.setOnTouchListener(OverlayTouchListener.INSTANCE);
        emptyPreviewDrawable = ContextCompat.getDrawable(view.getContext(), R.drawable.esb_addbike_ph_photo);
        previewImage.setImageDrawable(emptyPreviewDrawable);

        nameText = view.findViewById(R.id.add_bike_preview_name);
        // The name label shows the raw Bluetooth name right away; only the model label waits for
        // the server.
        nameText.setText(getBluetoothName());
        modelText = view.findViewById(R.id.add_bike_preview_model);

        nextButton = view.findViewById(R.id.add_bike_preview_next);
        nextButton.setText(R.string.add_bike_preview_next);
        // A tap before the lookup has answered reaches goOn with bikeData null and does nothing.
        nextButton.setOnClickListener(v -> goOn());

        // The lookup runs on every view creation, so each recreated view sends a new request.
        findBike();
        return view;
    }

    @Override
    public void onDestroyView() {
        // The lookup may answer after the views are gone.
        previewImage = null;
        // showPreview tests previewImage and then uses previewOverlay, so both are cleared
        // together.
        previewOverlay = null;
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up steps the wizard back instead of finishing the activity.
        if (item.getItemId() == android.R.id.home) {
            // The cast assumes the host is AddBikeWizardActivity; true is returned, so the item is
            // consumed even when the activity is gone.
            if (getActivity() != null) {
                ((AddBikeWizardActivity) getActivity()).getWizard().navigatePrevious();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void findBike() {
        // Without a network nothing is sent: the overlay is not shown, and Next is never enabled
        // because showPreview is not reached.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            return;
        }
        previewOverlay.setVisibility(View.VISIBLE);
        // The serial is optional; a missing argument becomes the empty string, not null.
        String bikeSerial = getArguments() != null ? getArguments().getString(AddBikeFragmentPageScanQR.ARG_BIKE_SERIAL, "") : "";
        BikeListLogic.get().findByBluetoothName(AppHelpers.getCurrentUserId(), getBluetoothName(), bikeSerial, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String response) {
                // An answer after the fragment has left its activity is dropped, so bikeData stays
                // unset.
                if (getActivity() == null) {
                    return;
                }
                // Dates in the response use the yyyy-MM-dd form, as for the serial page.
                bikeData = new GsonBuilder().setDateFormat("yyyy-MM-dd").create().fromJson(response, FindByBTNameDto.class);
                // The preview request is chained here so that bikeData is already set when
                // showPreview reads it.
                findModel();
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // ClearPreviewRunnable runs synchronously and before the activity check, so it
                // runs even for a detached fragment; Next stays disabled after a lookup error.
                new ClearPreviewRunnable(AddBikeFragmentPage3.this).run();
                if (getActivity() == null) {
                    return;
                }
                // 412: the server does not accept this bike with that serial.
                AppHelpers.showToast(errorCode == 412 ? R.string.bikeserial_precondition_failed_error : R.string.alert_server_error,
                        Toast.LENGTH_SHORT);
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
            }
        });
    }

    /**
     * The bike's own model comes from the server's preview of its Bluetooth name; the lookup's
     * list holds every model of the brand, to choose from on the next page.
     */
    private void findModel() {
        // Asks the preview service about exactly one Bluetooth name, so the reply's first bike is
        // taken as this bike.
        BikePreviewRequest request = new BikePreviewRequest();
        request.setBtNames(Collections.singletonList(getBluetoothName()));
        request.setRequestUserId(AppHelpers.getCurrentUserId());
        BikeListLogic.get().getBikesPreview(request, new VolleyResponseListener() {
            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                // Only the parsed callback carries the preview; an empty or missing bike list
                // gives a null model name.
                BikePreviewResponse preview = (BikePreviewResponse) obj;
                showPreview(preview != null && preview.getBikes() != null && !preview.getBikes().isEmpty()
                        ? preview.getBikes().get(0).getBikeModel() : null);
            }

            @Override
            public void onResponseSuccess(String requestTag, String response) {
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                // A failed preview still calls showPreview with null, which hides the overlay and
                // enables Next without a model image.
                showPreview(null);
            }
        });
    }

    private void showPreview(String bikeModel) {
        // Drops the answer when the view is gone or no lookup result exists; for example, a
        // preview reply after onDestroyView sees previewImage null and returns.
        if (previewImage == null || bikeData == null) {
            return;
        }
        previewOverlay.setVisibility(View.GONE);
        BikeModelData model = null;
        // With no model name, no network info or no model list, only the raw preview name is
        // shown.
        if (bikeModel != null && bikeData.getNetworkInfo() != null && bikeData.getNetworkInfo().getBikeModels() != null) {
            // The loop does not stop at the first match, so if several models match by model name
            // or display name, the last one wins.
            for (BikeModelData candidate : bikeData.getNetworkInfo().getBikeModels()) {
                if (bikeModel.equals(candidate.getModelName()) || bikeModel.equals(candidate.getDisplayName())) {
                    model = candidate;
                }
            }
        }
        // The raw name is set first (null clears the text) and is overwritten below when a model
        // matched, preferring its display name.
        modelText.setText(bikeModel);
        if (model != null) {
            modelText.setText(model.getDisplayName() != null ? model.getDisplayName() : model.getModelName());
            // Image URL is the server path, then the bikeGetImage path, then the model image as
            // the image query parameter.
            String url = ApplicationSingleton.getApplication().getServerPath()
                    + ApplicationSingleton.getApplication().getPath("bikeGetImage") + "?image=" + model.getModelImage();
            Picasso.with(getActivity()).load(Uri.parse(url)).placeholder(emptyPreviewDrawable).error(emptyPreviewDrawable)
                    .into(previewImage);
        }
        // Reached both with and without a matched model, so Next is enabled even when no image
        // could be loaded.
        nextButton.setEnabled(true);
    }

    private void goOn() {
        if (getActivity() == null || bikeData == null) {
            return;
        }
        // A fresh bundle leaves the page's own arguments untouched; keys put after putAll
        // overwrite the copied ones.
        Bundle extras = new Bundle();
        if (getArguments() != null) {
            extras.putAll(getArguments());
        }
        extras.putString(AddBikeFragmentPageScanQR.ARG_BLUETOOTH_NAME, getBluetoothName());
        extras.putString("BT_NAME_TO_CONNECT", getBluetoothName());
        // This page always passes BIKE_IS_PLUS as false; the isBikePlus value from the connection
        // callback is not used.
        extras.putBoolean("BIKE_IS_PLUS", false);
        // The whole lookup result travels on as a serializable extra; page 5 reads it under the
        // same key to get the network id.
        extras.putSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE", bikeData);
        if (bikeData.getNetworkInfo() != null && bikeData.getNetworkInfo().getBikeSerial() != null) {
            // The server's serial replaces any serial in the arguments, but only when the lookup
            // returned one.
            extras.putString(AddBikeFragmentPageScanQR.ARG_BIKE_SERIAL, bikeData.getNetworkInfo().getBikeSerial());
        }
        // Same steps as a bike found by serial, once the bike is connected for its registration
        // (the next page reads it over Bluetooth).
        BikeConnectionLogic.getInstance().connectToBikeForRegister(new BikeConnectionLogic.BikeConnectionHandler() {
            @Override
            public void onBikeConnected(String deviceBtName, boolean isBikePlus) {
                super.onBikeConnected(deviceBtName, isBikePlus);
                // The connection may finish after the fragment is detached, and then nothing
                // navigates.
                if (getActivity() == null) {
                    return;
                }
                // A new bike goes to the next page; a bike already registered jumps ahead through
                // navigateForward with 3 as its step argument.
                if (!bikeData.isAlreadyRegistered()) {
                    ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(extras);
                } else {
                    ((AddBikeWizardActivity) getActivity()).getWizard().navigateForward(extras, 3);
                }
            }
        }, getBluetoothName(), false);
    }
}
