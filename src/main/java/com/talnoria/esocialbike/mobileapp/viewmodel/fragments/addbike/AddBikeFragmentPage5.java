/*
 * Shows the rider's gender label, taken from the code saved on this page or else from the profile
 * in UserSingleton, and opens a dialog to change it. A choice in the dialog is written to the
 * profile at once through PersonalPageLogic, and savedGenderCode and the label change only when
 * that request succeeds. insertBike gathers the bundle built by earlier pages (page 4's keys and
 * the lookup result) and the user singleton into one BikeInsertRequest. Both requests disable Next
 * while they run, and their callbacks enable it again only while the fragment still has an
 * activity.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.addbike;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.BikeListLogic;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.BikeInsertRequest;
import com.talnoria.esocialbike.mobileapp.model.dto.FindByBTNameDto;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeSelectGenderDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.text.AppHelpers;

/**
 * Add-bike wizard page about the rider: the gender used for the ride estimates (calories), picked
 * with AddBikeSelectGenderDialog and saved to the profile as M, F or D. The step can be passed
 * without a choice. Next sends the wizard's data to the server (bikeInsert) and goes on with it
 * unchanged.
 */
public class AddBikeFragmentPage5 extends Fragment implements AddBikeSelectGenderDialog.OnGenderSelectedListener {

    private TextView genderText;
    private Button nextButton;
    /** Code saved on this page, which wins over the one the profile was loaded with. */
    private String savedGenderCode;

    /**
     * The bundle must hold page 4's Bluetooth result map and the lookup result under
     * FIND_BIKE_BY_BT_NAME_RESPONSE, because insertBike dereferences both.
     */
    public static AddBikeFragmentPage5 newInstance(Bundle params) {
        AddBikeFragmentPage5 fragment = new AddBikeFragmentPage5();
        fragment.setArguments(params);
        return fragment;
    }

    /** The gender labels offered, in the order of the stored codes M, F, D. */
    private List<String> getGenderLabels() {
        return Arrays.asList(getString(R.string.editProfileMaleVerbose), getString(R.string.editProfileFemaleVerbose),
                getString(R.string.edit_p_diver));
    }

    /**
     * Index i here pairs with index i of getGenderLabels, so both lists must keep the same order
     * and length; for example, index 1 maps the female label to F.
     */
    private static final List<String> GENDER_CODES = Arrays.asList("M", "F", "D");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Only the exit slides out to the right, as on the other pages.
        if (enter) {
            return null;
        }
        // Slides from 0 to the display width in pixels over 400 ms; getActivity must not be null
        // here.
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
        View view = inflater.inflate(R.layout.fragment_add_bike_page_5, container, false);

        TextView description = view.findViewById(R.id.add_bike_rider_description);
        description.setText(R.string.add_bike_rider_description);

        genderText = view.findViewById(R.id.add_bike_rider_gender);
        // The dialog gets a title, the current label (possibly null) and all three labels, and
        // reports back to onGenderSelected; the host must be an AppCompatActivity.
        genderText.setOnClickListener(v -> AddBikeSelectGenderDialog.newInstance(getString(R.string.add_bike_rider_gender),
                        getCurrentGenderLabel(), getGenderLabels(), this)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), AddBikeSelectGenderDialog.class.getSimpleName()));
        // Fills the label before any choice, falling back to the prompt text when no gender is
        // known.
        showGender();

        nextButton = view.findViewById(R.id.add_bike_rider_next);
        nextButton.setText(R.string.add_bike_preview_next);
        nextButton.setOnClickListener(v -> insertBike());
        return view;
    }

    /**
     * Sends what the wizard holds about the bike (model, serial, board and battery data), its
     * purchase (shop, date) and the rider, then goes on to the e-mail confirmation.
     */
    @SuppressWarnings("unchecked")
    private void insertBike() {
        Bundle args = getArguments();
        // Values read from the bike over Bluetooth on page 4; a key missing from the map leaves
        // that field null in the request.
        Map<String, String> read = (Map<String, String>) args.getSerializable(AddBikeFragmentPage4.BLUETOOTH_RESULT_MAP);
        FindByBTNameDto found = (FindByBTNameDto) args.getSerializable("FIND_BIKE_BY_BT_NAME_RESPONSE");
        User user = UserSingleton.get().getUser();
        BikeInsertRequest request = new BikeInsertRequest();
        request.setBikemodel(args.getString(AddBikeFragmentPage4.SELECTED_BIKE_MODEL));
        request.setBluetoothname(args.getString("BT_NAME_TO_CONNECT"));
        // Prefers the serial typed on page 4. Bundle.getString falls back to ARG_BIKE_SERIAL only
        // when that key is absent or null, and page 3 may have set it from the lookup.
        request.setRealbikeserial(args.getString(AddBikeFragmentPage4.INSERTED_SERIAL_NUMBER,
                args.getString(AddBikeFragmentPageScanQR.ARG_BIKE_SERIAL)));
        // Same slots as the connection notice: BMS, controller, tracker, sensors, then six unused.
        request.setBoardServices(Arrays.asList(args.getBoolean(AddBikeFragmentPage4.BOARD_HAS_BMS) ? 1 : 0,
                args.getBoolean(AddBikeFragmentPage4.BOARD_HAS_CONTROLLER) ? 1 : 0,
                args.getBoolean(AddBikeFragmentPage4.BOARD_HAS_TRACKER) ? 1 : 0,
                args.getBoolean(AddBikeFragmentPage4.BOARD_HAS_MAT) ? 1 : 0, 0, 0, 0, 0, 0, 0));
        request.setFirmwareVersion(read.get(AddBikeFragmentPage4.FIRMWARE_VERSION));
        request.setBatterymanufacturer(read.get(AddBikeFragmentPage4.BATTERY_MANUFACTURER));
        request.setBatterymanufacturerdate(read.get(AddBikeFragmentPage4.MANUFACTURER_DATE));
        request.setBatterymodel(read.get(AddBikeFragmentPage4.BATTERY_MODEL));
        request.setChemistry(read.get(AddBikeFragmentPage4.DEVICE_CHEMISTRY));
        // Numeric strings go through toFloat, so a missing or unreadable value becomes null
        // instead of stopping the request.
        request.setDesigncapacity(toFloat(read.get(AddBikeFragmentPage4.DESIGN_CAPACITY)));
        request.setDesignvoltage(toFloat(read.get(AddBikeFragmentPage4.DESIGN_VOLTAGE)));
        request.setBatteryserial(read.get(AddBikeFragmentPage4.BATTERY_SERIAL));
        request.setDealer(args.getString(AddBikeFragmentPage4.SELECTED_SHOP));
        // The purchase date chosen on page 4 is converted by FormatUtils, with the activity as
        // context.
        request.setPurchasedate(FormatUtils.deserializeDateForProfile(args.getString(AddBikeFragmentPage4.SELECTED_PURCHASE_DATE), getActivity()));
        // Without network info, or without an id in it, the request carries network 0.
        Integer network = found.getNetworkInfo() != null ? found.getNetworkInfo().getNetworkId() : null;
        request.setNetwork(network != null ? network : 0);
        request.setUserid(user.getUserId());
        request.setCity(user.getCity());
        request.setName(user.getName());
        request.setSurname(user.getSurname());
        // The birthday is formatted for the server only when present; otherwise the field stays
        // null.
        request.setBirthdate(user.getBirthday() != null ? FormatUtils.formatServerDate(user.getBirthday()) : null);
        request.setPhone(user.getPhone());
        // May be null when no choice was saved and the profile has no gender, since the step can
        // be passed.
        request.setSex(savedGenderCode != null ? savedGenderCode : user.getGender());
        request.setEmail(user.getEmail());

        // Disabled so a second tap cannot send a second insert; each callback enables it again if
        // the activity still exists.
        nextButton.setEnabled(false);
        BikeListLogic.get().insertBike(request, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                // A detached fragment neither re-enables the button nor navigates.
                if (getActivity() != null) {
                    nextButton.setEnabled(true);
                    ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(getArguments());
                }
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                if (getActivity() != null) {
                    nextButton.setEnabled(true);
                    Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * For example, "36.5" gives 36.5, "n/a" gives null instead of an exception, and null stays
     * null.
     */
    private static Float toFloat(String value) {
        try {
            return value != null ? Float.valueOf(value) : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up steps the wizard back instead of finishing the activity.
        if (item.getItemId() == android.R.id.home) {
            if (getActivity() != null) {
                ((AddBikeWizardActivity) getActivity()).getWizard().navigatePrevious();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private String getCurrentGenderLabel() {
        User user = UserSingleton.get().getUser();
        String code = savedGenderCode != null ? savedGenderCode : user != null ? user.getGender() : null;
        // Codes are compared upper-cased, so a profile value "f" gives index 1 and the female
        // label; an unknown code gives -1 and a null label.
        int index = code != null ? GENDER_CODES.indexOf(code.toUpperCase()) : -1;
        return index >= 0 ? getGenderLabels().get(index) : null;
    }

    private void showGender() {
        String label = getCurrentGenderLabel();
        genderText.setText(label != null ? label : getString(R.string.add_bike_rider_gender));
    }

    @Override
    public void onGenderSelected(String gender) {
        // The dialog answers with a label, which is mapped back to its code by position; an
        // unknown label or a detached fragment is ignored.
        int index = getGenderLabels().indexOf(gender);
        if (index < 0 || getActivity() == null) {
            return;
        }
        // Without a network nothing is sent, and savedGenderCode keeps its old value.
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        final String code = GENDER_CODES.get(index);
        // The update carries the user id and token, the new code and the profile's fbId;
        // UserSingleton must hold a user here.
        UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getUserToken());
        updateUserDTO.setGender(code);
        updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
        // Next stays disabled until the profile update answers, so insertBike cannot run with the
        // old code mid-update.
        nextButton.setEnabled(false);
        new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
                // Both success callbacks record the same code; if both fire, the second just
                // repeats the assignment.
                onGenderSaved(code);
            }

            @Override
            public void onResponseParsed(String requestTag, Object obj) {
                onGenderSaved(code);
            }

            @Override
            public void onResponseError(String requestTag, int errorCode) {
                if (getActivity() != null) {
                    nextButton.setEnabled(true);
                    Toast.makeText(getActivity(), R.string.alert_server_error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void onGenderSaved(String code) {
        // Saved before the activity check, so the code is kept even when the view update is
        // skipped.
        savedGenderCode = code;
        if (getActivity() != null) {
            nextButton.setEnabled(true);
            showGender();
        }
    }
}
