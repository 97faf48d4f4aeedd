package com.talnoria.esocialbike.mobileapp.viewmodel.activities.account;

import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.EditProfileActivityListener;
import com.talnoria.esocialbike.mobileapp.model.Country;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.SingleFragmentActivityNoFullScreen;
import com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account.EditProfileFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SelectCountryDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SexEditProfileDialog;

/**
 * Edits the user's profile (EditProfileFragment). The country and sex pickers report to this
 * screen, which passes the choice on to the form; a saved profile closes the screen with
 * RESULT_OK.
 */
public class NewEditProfileActivity extends SingleFragmentActivityNoFullScreen implements EditProfileActivityListener,
        SelectCountryDialog.OnCountrySelectedListener, SexEditProfileDialog.SelectSexDialogListener {

    /**
     * Implemented by the form, which registers itself with attachFragmentListener.
     */
    public interface EditProfileListener {
        void onCountrySelected(Country country);
    }

    private EditProfileListener editProfileListener;

    @Override
    protected Fragment createFragment(int index) {
        return EditProfileFragment.newInstance(new Bundle());
    }

    @Override
    protected String getFragmentTag(int index) {
        return EditProfileFragment.TAG;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(getString(R.string.edit_profile_title));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
        }
    }

    @Override
    protected OnDispatchActivityEventListener getOnDispatchActivityEventListener() {
        return null;
    }

    public void attachFragmentListener(EditProfileListener listener) {
        this.editProfileListener = listener;
    }

    //region EditProfileActivityListener

    @Override
    public void onOpenSexDialog(String sex) {
        SexEditProfileDialog dialog = SexEditProfileDialog.getInstance();
        Bundle args = new Bundle();
        args.putString("sex", sex);
        dialog.setArguments(args);
        dialog.show(getSupportFragmentManager(), SexEditProfileDialog.TAG);
    }

    @Override
    public void onUpdateProfile() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * After a Facebook sync the stored user changed, so the form is built again from it.
     */
    @Override
    public void updateProfileAfterFBSync() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content_frame, createFragment(0), getFragmentTag(0))
                .commitAllowingStateLoss();
    }
    //endregion

    @Override
    public void onSelected(Country selectedCountry) {
        if (editProfileListener != null) {
            editProfileListener.onCountrySelected(selectedCountry);
        }
    }

    /**
     * Writes the chosen sex, as the form's label, into the form's gender field; the form maps the
     * label back to M, F or D when saving.
     */
    @Override
    public void onSelected(SexEditProfileDialog dialog) {
        String sex = dialog.getSexSelected();
        EditText genderEdit = findViewById(R.id.editGender);
        if (sex == null || genderEdit == null) {
            return;
        }
        if (sex.equalsIgnoreCase(getString(R.string.editProfileMale))) {
            genderEdit.setText(R.string.editProfileMaleVerbose);
        } else if (sex.equalsIgnoreCase(getString(R.string.editProfileFemale))) {
            genderEdit.setText(R.string.editProfileFemaleVerbose);
        } else if (sex.equalsIgnoreCase("D")) {
            genderEdit.setText(R.string.edit_p_diver);
        }
    }

    @Override
    public void onCancel(SexEditProfileDialog dialog) {
    }
}
