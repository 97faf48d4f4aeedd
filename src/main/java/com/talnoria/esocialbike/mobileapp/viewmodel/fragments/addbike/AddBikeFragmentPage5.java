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
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.bikes.addbike.AddBikeWizardActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.AddBikeSelectGenderDialog;

import java.util.Arrays;
import java.util.List;

import app.text.AppHelpers;

/**
 * Add-bike wizard page about the rider: the gender used for the ride estimates (calories), picked
 * with AddBikeSelectGenderDialog and saved to the profile as M, F or D. The step can be passed
 * without a choice; the wizard's data goes on unchanged.
 */
public class AddBikeFragmentPage5 extends Fragment implements AddBikeSelectGenderDialog.OnGenderSelectedListener {

    private TextView genderText;
    private Button nextButton;
    /** Code saved on this page, which wins over the one the profile was loaded with. */
    private String savedGenderCode;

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
        genderText.setOnClickListener(v -> AddBikeSelectGenderDialog.newInstance(getString(R.string.add_bike_rider_gender),
                        getCurrentGenderLabel(), getGenderLabels(), this)
                .show(((AppCompatActivity) getActivity()).getSupportFragmentManager(), AddBikeSelectGenderDialog.class.getSimpleName()));
        showGender();

        nextButton = view.findViewById(R.id.add_bike_rider_next);
        nextButton.setText(R.string.add_bike_preview_next);
        nextButton.setOnClickListener(v -> {
            if (getActivity() != null) {
                ((AddBikeWizardActivity) getActivity()).getWizard().navigateNext(getArguments());
            }
        });
        return view;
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
        int index = code != null ? GENDER_CODES.indexOf(code.toUpperCase()) : -1;
        return index >= 0 ? getGenderLabels().get(index) : null;
    }

    private void showGender() {
        String label = getCurrentGenderLabel();
        genderText.setText(label != null ? label : getString(R.string.add_bike_rider_gender));
    }

    @Override
    public void onGenderSelected(String gender) {
        int index = getGenderLabels().indexOf(gender);
        if (index < 0 || getActivity() == null) {
            return;
        }
        if (!ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
            Toast.makeText(getActivity(), R.string.alert_no_net, Toast.LENGTH_SHORT).show();
            return;
        }
        final String code = GENDER_CODES.get(index);
        UpdateUserDTO updateUserDTO = new UpdateUserDTO(AppHelpers.getUserId(), AppHelpers.getUserToken());
        updateUserDTO.setGender(code);
        updateUserDTO.setFbId(UserSingleton.get().getUser().getFbId());
        nextButton.setEnabled(false);
        new PersonalPageLogic().updateProfile(updateUserDTO, false, new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String requestTag, String responseString) {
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
        savedGenderCode = code;
        if (getActivity() != null) {
            nextButton.setEnabled(true);
            showGender();
        }
    }
}
