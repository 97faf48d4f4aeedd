/*
 * Collects a user's name, surname, email, birth date, height, weight and profile privacy, either
 * to register a new account or to update an existing one, and hands the values to the host
 * activity through OnFragmentInteractionListener. The arguments bundle seeds the fields in
 * onCreate and onCreateView. The date, weight and height pickers then rewrite the shared fields
 * ageError, height, weight and isMetric along with their text views. Choosing the confirm menu
 * item runs submitForm, which reads those fields. When isFacebook is set, submitForm verifies the
 * email with the server and opens a confirm-code dialog on success instead of calling the
 * listener. The host must implement the listener and extend BaseActivity, since every dialog is
 * shown through a cast to it.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.UserLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ConfirmCodeDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HeightPickerDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.WeightPickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

public class CompleteInformationActivityFragment extends Fragment {

    public static final String TAG = CompleteInformationActivityFragment.class.getSimpleName();

    /**
     * Argument keys for newInstance. ARG_IS_FB counts only by its presence and its value is never
     * read. The presence of ARG_EMAIL decides whether the email field is prefilled, and its value
     * is also passed to onRegister.
     */
    public static final String ARG_NAME = "ARG_NAME";
    public static final String ARG_SURNAME = "ARG_SURNAME";
    public static final String ARG_EMAIL = "ARG_EMAIL";
    public static final String ARG_DATE_OF_BIRTH = "ARG_DATE_OF_BIRTH";
    public static final String ARG_HEIGHT = "ARG_HEIGHT";
    public static final String ARG_WEIGHT = "ARG_WEIGHT";
    public static final String ARG_IS_UPDATING_INFO = "ARG_IS_UPDATING_INFO";
    public static final String ARG_IS_FB = "ARG_IS_FB";
    public static final String ARG_IS_METRIC = "ARG_IS_METRIC";

    private EditText nameInput;
    private EditText surnameInput;
    TextView emailInput;
    private TextView weightText;
    private TextView heightText;
    private TextView birthDateText;

    private View profileLayout;
    private View dateRootLayout;
    private View dateBar;
    private View emailRootLayout;
    private View emailBar;
    /**
     * True when the last checked birth date is less than 16 years ago, or when the date field was
     * empty at submit. While it is set, submitForm stops after showing the age error.
     */
    private boolean ageError;
    private SwitchCompat privateSwitch;

    private OnFragmentInteractionListener listener;
    private boolean isMetric;
    /**
     * Stored in the units the pickers report (their callbacks name them cm and kg) and converted
     * for display by UnitHelper according to isMetric. A value of -1 makes the other picker skip
     * re-rendering this one.
     */
    private Double height;
    private Double weight;
    private String dateOfBirthArg;
    /**
     * Set when the ARG_IS_FB key is present or when the user edits the email field, and never
     * cleared. While it is true, submitForm asks the server to verify the email instead of
     * completing the form.
     */
    boolean isFacebook;

    /**
     * The bundle becomes the arguments; it must not be null because onCreate and onCreateView read
     * getArguments() without a null check.
     */
    public static CompleteInformationActivityFragment newInstance(Bundle extras) {

        CompleteInformationActivityFragment completeInformationActivityFragment = new CompleteInformationActivityFragment();
        completeInformationActivityFragment.setArguments(extras);
        return completeInformationActivityFragment;
    }

    /**
     * Throws RuntimeException unless the host implements the listener, so submitForm can always
     * call listener without a null check.
     */
    private void attachListener(Context context) {

        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Both onAttach overloads route to attachListener, so the listener is set whichever overload
     * the platform invokes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this the confirm menu item is never inflated, and submitForm has no way to run.
        setHasOptionsMenu(true);

        // Defaults when the keys are absent are metric units, a height of 175 and a weight of 70.
        isMetric = getArguments().getBoolean(ARG_IS_METRIC, true);
        height = getArguments().getDouble(ARG_HEIGHT, 175);
        weight = getArguments().getDouble(ARG_WEIGHT, 70);
        dateOfBirthArg = getArguments().getString(ARG_DATE_OF_BIRTH);

        // Only the key's presence is checked, so even a stored false turns the email verification
        // path on.
        if (getArguments().containsKey(ARG_IS_FB)) {
            isFacebook = true;
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_complete_information, menu);
    }

    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_complete_information, container, false);

        nameInput = view.findViewById(R.id.editName);

        emailInput = view.findViewById(R.id.editEmail);

        dateBar = view.findViewById(R.id.dateBar);

        emailBar = view.findViewById(R.id.emailBar);

        dateRootLayout = view.findViewById(R.id.dateRootLayout);

        emailRootLayout = view.findViewById(R.id.emailRootLayout);

        surnameInput = view.findViewById(R.id.editSurname);

        weightText = view.findViewById(R.id.editWeight);

        heightText = view.findViewById(R.id.editHeight);

        profileLayout = view.findViewById(R.id.rel_layout_profile);

        // INVISIBLE hides the privacy row but keeps its space in the layout. The switch is still
        // forced on below, so a hidden row always submits isPrivate as true.
        if (getResources().getBoolean(R.bool.complete_information_private_account)) {

            profileLayout.setVisibility(View.INVISIBLE);
        }

        final TextView privateProfileText = view.findViewById(R.id.private_profile_setting);

        birthDateText = view.findViewById(R.id.editDateOfBirth);

        privateSwitch = view.findViewById(R.id.switch_private);

        // The listener is registered before setChecked(true), so the label is set to the on text
        // right away.
        privateSwitch.setOnCheckedChangeListener(
                (buttonView, isChecked) -> privateProfileText.setText(isChecked ? R.string.on : R.string.off));

        privateSwitch.setChecked(true);

        view.findViewById(R.id.dateLayout).setOnClickListener(

                clicked -> {

                    // Hides the soft keyboard so it does not cover the picker dialog.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                    DatePickerFragment.newInstance(

                            (datePicker, year, month, day) -> {

                                Calendar selectedDate = Calendar.getInstance();

                                // Keeps the current time of day with the picked date; the month is
                                // zero-based, as DatePicker reports it.
                                selectedDate.set(year, month, day);

                                // Only the year, month and day used for the displayed text are
                                // clamped to the picker's maximum. selectedDate keeps the picked
                                // value, and that value is what the age check below compares.
                                if (selectedDate.getTimeInMillis() > datePicker.getMaxDate()) {

                                    Calendar maxDate = Calendar.getInstance();

                                    maxDate.setTimeInMillis(datePicker.getMaxDate());

                                    year = maxDate.get(Calendar.YEAR);

                                    month = maxDate.get(Calendar.MONTH);

                                    day = maxDate.get(Calendar.DAY_OF_MONTH);
                                }

                                String birthDateString = FormatUtils.serializeDate(year, month, day, getActivity());

                                birthDateText.setText(birthDateString);

                                birthDateText.setError(null);

                                // Users must be at least 16 years old
                                Calendar max = Calendar.getInstance();

                                // The cutoff is today minus 16 years, at the current time. For
                                // someone whose 16th birthday is tomorrow, selectedDate is one day
                                // after the cutoff, so the error shows. For someone turning 16
                                // today, selectedDate was created a few milliseconds before max,
                                // so it is not after it and the date is accepted.
                                max.set(Calendar.YEAR, max.get(Calendar.YEAR) - 16);

                                if (selectedDate.after(max)) {

                                    ErrorDialog.newInstance(R.string.age_issue)

                                            .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);

                                    // The flag and the red background persist until a valid date
                                    // is picked, and submitForm refuses to proceed while the flag
                                    // is set.
                                    ageError = true;

                                    dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));

                                    dateBar.setVisibility(View.VISIBLE);

                                } else {

                                    ageError = false;

                                    dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));

                                    dateBar.setVisibility(View.GONE);
                                }

                            }, getString(R.string.edit_profile_birthday), FormatUtils.deserializeDate(birthDateText.getText().toString(), getActivity()))

                            .show(((BaseActivity) getActivity()).getSupportFragmentManager(), DatePickerFragment.TAG);

                });

        view.findViewById(R.id.editEmailImg).setOnClickListener(

                clicked -> ShowInfoDialog.newInstance(getString(R.string.email), getString(R.string.email_description))

                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG));

        view.findViewById(R.id.editDateOfBirthImage).setOnClickListener(

                clicked -> ShowInfoDialog.newInstance(getString(R.string.birthday), getString(R.string.birthday_description))

                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG));

        view.findViewById(R.id.editWeightImg).setOnClickListener(

                clicked -> ShowInfoDialog.newInstance(getString(R.string.edit_profile_weight), getString(R.string.complete_signin_hint))

                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG));

        view.findViewById(R.id.editHeightImg).setOnClickListener(

                clicked -> ShowInfoDialog.newInstance(getString(R.string.edit_profile_height), getString(R.string.complete_signin_hint))

                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG));

        // The app label is substituted into the info text through String.format.
        view.findViewById(R.id.editPrivateProfileImg).setOnClickListener(
                clicked -> ShowInfoDialog.newInstance(
                        getString(R.string.private_profile),
                        String.format(getString(R.string.info_private_profile), getString(R.string.app_label)))
                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ShowInfoDialog.TAG));

        final ImageView nameImage = view.findViewById(R.id.editNameImg);

        final ImageView surnameImage = view.findViewById(R.id.editSurnameImg);

        // The email is prefilled before the TextWatcher is attached, so the prefilled text does
        // not set isFacebook.
        if (getArguments().containsKey(ARG_EMAIL)) {

            emailInput.setText(getArguments().getString(ARG_EMAIL));
        }

        emailInput.addTextChangedListener(

                new TextWatcher() {

                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        // Any change sets the flag, including deleting characters or retyping the
                        // same address.
                        isFacebook = true;
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

        // Weight is shown with a unit suffix added by updateWeightText, while height below is
        // shown as UnitHelper returns it.
        String userWeight = UnitHelper.getWeightUserRelated(weight, isMetric);

        updateWeightText(isMetric, userWeight);

        // Repeats the picker's age rule for a prefilled birth date, so an under-16 date shows the
        // error dialog and red state as soon as the view is built.
        if (getArguments().containsKey(ARG_DATE_OF_BIRTH)) {

            birthDateText.setText(dateOfBirthArg);

            Date birthDate = FormatUtils.deserializeDate(birthDateText.getText().toString(), getActivity());

            Calendar calendarBirth = Calendar.getInstance();

            calendarBirth.setTime(birthDate);

            Calendar max = Calendar.getInstance();

            max.set(Calendar.YEAR, max.get(Calendar.YEAR) - 16);

            if (calendarBirth.after(max)) {

                ErrorDialog.newInstance(R.string.age_issue)

                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);

                ageError = true;

                dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));

                dateBar.setVisibility(View.VISIBLE);

            } else {

                ageError = false;

                dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));

                dateBar.setVisibility(View.GONE);
            }
        }

        String userHeight = UnitHelper.getHeightUserRelated(height, isMetric);

        heightText.setText(userHeight);

        nameInput.setText(getArguments().getString(ARG_NAME, ""));

        surnameInput.setText(getArguments().getString(ARG_SURNAME, ""));

        // Each field's icon is activated only while that field has focus.
        nameInput.setOnFocusChangeListener((field, isFocused) -> nameImage.setActivated(isFocused));

        surnameInput.setOnFocusChangeListener((field, isFocused) -> surnameImage.setActivated(isFocused));

        // The dialog is built on each click, so it opens with the weight and isMetric current at
        // that moment.
        weightText.setOnClickListener(

                clicked -> WeightPickerDialog.newInstance(

                        getString(R.string.complete_information_weight),

                        (kg, pickedMetric) -> {

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            // Inside a lambda, this is the fragment, so this.isMetric below reads
                            // the value just assigned. A unit choice made in the weight picker
                            // also switches the units of the height text.
                            CompleteInformationActivityFragment.this.isMetric = pickedMetric;

                            weight = kg;

                            String pickedWeight = UnitHelper.getWeightUserRelated(kg, pickedMetric);

                            updateWeightText(this.isMetric, pickedWeight);

                            // Re-renders height in the possibly new unit system unless height
                            // holds -1.
                            if (height != -1) {

                                String pickedHeight = UnitHelper.getHeightUserRelated(height, this.isMetric);

                                heightText.setText(pickedHeight);
                            }

                        }, weight, isMetric)

                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), WeightPickerDialog.TAG));

        heightText.setOnClickListener(

                clicked -> HeightPickerDialog.newInstance(

                        getString(R.string.complete_information_height),

                        (cm, pickedMetric) -> {

                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                            // As in the weight picker, a unit change here also re-renders the
                            // weight text in the new units.
                            isMetric = pickedMetric;

                            height = cm;

                            String pickedHeight = UnitHelper.getHeightUserRelated(cm, pickedMetric);

                            heightText.setText(pickedHeight);

                            if (weight != -1) {

                                updateWeightText(isMetric, UnitHelper.getWeightUserRelated(weight, isMetric));
                            }

                        }, height, isMetric)

                        .show(((BaseActivity) getActivity()).getSupportFragmentManager(), HeightPickerDialog.TAG));

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        // The confirm item is the only menu action this fragment handles; other items fall through
        // to the default handling.
        if (id == R.id.action_confirm) {

            submitForm();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The age check runs first and returns early, so only the age error shows in that case. After
     * it, the email, name, surname, weight and height checks all run, so every field error appears
     * in one pass. The listener is called only if all of them pass.
     */
    final void submitForm() {

        // Returns when the fragment is detached, since the dialogs and resources used below need
        // the activity.
        if (getActivity() == null) {
            return;
        }

        boolean valid = true;

        // An empty birth date is handled as an age error, which makes the date required.
        if (birthDateText.getText().toString().trim().length() == 0) {

            ageError = true;
        }

        if (ageError) {

            ErrorDialog.newInstance(R.string.age_issue)

                    .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);

            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));

            dateBar.setVisibility(View.VISIBLE);

            return;

        } else {

            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));

            dateBar.setVisibility(View.GONE);
        }

        // The email is trimmed before both the emptiness check and FormatUtils.isValidEmail.
        if (!(emailInput.getText().toString().trim().length() == 0)

                && FormatUtils.isValidEmail(emailInput.getText().toString().trim())) {

            emailBar.setVisibility(View.GONE);

            emailRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));

            // On this path valid is forced to false even when the request is sent, so the listener
            // is never called here. A successful verification opens the confirm-code dialog
            // instead.
            if (isFacebook) {

                if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {

                    new UserLogic().verify(emailInput.getText().toString().trim(),

                            UserLogic.RegistrationType.EMAIL,

                            true,

                            new VolleyResponseListener() {

                                @Override
                                public void onResponseParsed(String tag, Object errorUser) {
                                }

                                @Override
                                public void onResponseError(String cause, int statusCode) {

                                    // Status 412 is shown as the user-exists error; any other
                                    // error status shows a generic server-error toast.
                                    if (statusCode == 412) {

                                        ErrorDialog.newInstance(R.string.register_error_user_exists, getString(R.string.alert_title_error))

                                                .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);

                                    } else {

                                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                                    }
                                }

                                @Override
                                public void onResponseSuccess(String cause, String message) {

                                    // The fragment is passed explicitly because this anonymous
                                    // listener's own this is not the fragment.
                                    showConfirmCodeDialog(CompleteInformationActivityFragment.this);
                                }
                            });

                } else {

                    AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
                }

                valid = false;
            }

        } else {

            ErrorDialog.newInstance(R.string.email_issue)

                    .show(((BaseActivity) getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);

            emailBar.setVisibility(View.VISIBLE);

            emailRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));

            valid = false;
        }

        // Letters, hyphens and apostrophes are allowed. Whitespace is removed before matching, so
        // multi-word names pass, but digits fail.
        Pattern pattern = Pattern.compile("[\\p{L}\\p{M}'’-]+");

        // The whitespace-free text is matched, so "Anne-Marie O’Neil" becomes "Anne-MarieO’Neil"
        // and passes, while "R2D2" fails and gets the incorrect-field error. An empty field gets
        // the empty-field error instead.
        if (nameInput.getText().toString().trim().length() == 0 || !pattern.matcher(nameInput.getText().toString().trim().replaceAll("\\s+", "")).matches()) {

            if (nameInput.getText().toString().trim().length() == 0) {

                nameInput.setError(getString(R.string.empty_field));

            } else {

                nameInput.setError(getString(R.string.incorrect_field));
            }

            valid = false;
        }

        // Same rule as the name field, applied to the surname.
        if (surnameInput.getText().toString().trim().length() == 0 || !pattern.matcher(surnameInput.getText().toString().trim().replaceAll("\\s+", "")).matches()) {

            if (surnameInput.getText().toString().trim().length() == 0) {

                surnameInput.setError(getString(R.string.empty_field));

            } else {

                surnameInput.setError(getString(R.string.incorrect_field));
            }

            valid = false;
        }

        // The weight and height fields are set from the stored values in onCreateView, so these
        // checks only fail if a field somehow ends up blank.
        if (weightText.getText().toString().trim().length() == 0) {

            weightText.setError(getString(R.string.empty_field));

            valid = false;

        } else {

            weightText.setError(null);
        }

        if (heightText.getText().toString().trim().length() == 0) {

            heightText.setError(getString(R.string.empty_field));

            valid = false;

        } else {

            heightText.setError(null);
        }


        if (valid) {

            // Updating an existing user passes no birth date; the activity reads it from the date
            // field. Registering sends it converted by deserializeDateForProfile.
            if (getArguments().getBoolean(ARG_IS_UPDATING_INFO, false)) {

                // Height and weight are passed as stored, not as the displayed text; isMetric
                // tells the host which unit system the user last chose.
                listener.onUpdateUserInfo(
                        nameInput.getText().toString().trim(),
                        surnameInput.getText().toString().trim(),
                        height,
                        weight,
                        isMetric,
                        privateSwitch.isChecked(),
                        emailInput.getText().toString().trim());

            } else {

                // The original ARG_EMAIL argument, passed as typePass, and the current email text
                // are sent separately. The birth date goes through deserializeDateForProfile
                // rather than as the displayed string.
                listener.onRegister(
                        nameInput.getText().toString().trim(),
                        surnameInput.getText().toString().trim(),
                        height,

                        weight,
                        isMetric,
                        FormatUtils.deserializeDateForProfile(birthDateText.getText().toString(), getActivity()),
                        privateSwitch.isChecked(),
                        getArguments().getString(ARG_EMAIL),
                        emailInput.getText().toString().trim());
            }
        }
    }

    /**
     * Static and given the fragment explicitly, so it can be called from the anonymous
     * VolleyResponseListener. The fragment must still be attached, because its activity is cast to
     * BaseActivity.
     */
    static void showConfirmCodeDialog(CompleteInformationActivityFragment fragment) {

        ConfirmCodeDialog.newInstance(

                new CompleteInformationConfirmListener(fragment))

                .show(((BaseActivity) fragment.getActivity()).getSupportFragmentManager(), ConfirmCodeDialog.TAG);
    }

    /**
     * The parameters shadow the fields of the same names. The weight string is inserted into the
     * kg or lbs format resource; for example, isMetric true with "70" fills the kg resource with
     * "70".
     */
    private void updateWeightText(boolean isMetric, String weight) {

        weight = String.format(Locale.getDefault(), getString(isMetric

                ? R.string.social_info_weight_unit_kg
                : R.string.social_info_weight_unit_lbs), weight);

        weightText.setText(weight);
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        attachListener(activity);
    }

    /**
     * Implemented by the host activity. onRegister also takes a birth date and the original email
     * argument (typePass); onUpdateUserInfo takes neither.
     */
    public interface OnFragmentInteractionListener {

        void onRegister(String name,
                        String surname,
                        Double height,
                        Double weight,
                        boolean isMetric,
                        String dateOfBirth,
                        boolean isPrivate,
                        String typePass,
                        String email);

        void onUpdateUserInfo(String name,
                              String surname,
                              Double height,
                              Double weight,
                              boolean isMetric,
                              boolean isPrivate,
                              String email);
    }
}
