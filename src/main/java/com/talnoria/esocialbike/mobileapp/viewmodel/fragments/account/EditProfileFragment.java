/*
 * Lets the signed-in user edit their profile. onCreateView copies the user held by UserSingleton
 * into the form fields. Pickers and dialogs then change the form and the fragment's height,
 * weight, country and unit state, and saveProfile validates the form, builds an UpdateUserDTO and
 * sends it through PersonalPageLogic. One ProgressDialog and one Handler serve both the save
 * request and the Facebook picture upload, each with a 10-second timeout that the matching
 * callback cancels. A picked birthday under 16 years ago sets ageIssue, which blocks saving. The
 * host activity receives the chosen country through attachFragmentListener in onAttach, and the
 * gender dialog and save completion through the EditProfileActivityListener taken in onResume.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.text.AppHelpers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.EditProfileActivityListener;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.conversions.UnitHelper;
import com.talnoria.esocialbike.mobileapp.model.Country;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PersonalPageLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.UpdateUserDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.account.user.User;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.UserSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.preferences.SharedPreferenceManager;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.BaseActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewEditProfileActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.DatePickerFragment;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ErrorDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.FbSyncConfirmDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.HeightPickerDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ProgressDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.SelectCountryDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.ShowInfoDialog;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs.WeightPickerDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * Implements OnDateSetListener so the DatePickerFragment opened in onBirthdayClick reports back to
 * onDateSet, and EditProfileListener so the host activity can hand a chosen country to
 * onCountrySelected.
 */
public class EditProfileFragment extends Fragment implements DatePickerDialog.OnDateSetListener,
        NewEditProfileActivity.EditProfileListener {

    /**
     * Five address slots filled in onCreateView by splitting the stored city string on commas, in
     * the order street, house number, postal code, city, country; a slot with no stored part stays
     * an empty string.
     */
    private String[] addressParts;
    private AppCompatActivity activity;
    EditText nameEdit;
    EditText surnameEdit;
    EditText birthEdit;
    EditText genderEdit;
    View dateBar;
    View dateRootLayout;
    private TextView heightText;
    private TextView weightText;
    private View heightIcon;
    private View weightIcon;
    private EditText streetAddressEdit;
    private EditText houseNumberEdit;
    private EditText postalCodeEdit;
    private EditText cityEdit;
    private EditText countryEdit;
    private EditText phoneEdit;
    private TextView fbSyncText;
    private TextView nameTitle;
    private TextView surnameTitle;
    private TextView locationTitle;
    private TextView houseNumberTitle;
    private TextView postalCodeTitle;
    private TextView cityTitle;
    private TextView countryTitle;
    private TextView phoneTitle;
    private ImageView nameIcon;
    private ImageView surnameIcon;
    private ImageView locationIcon;
    private ImageView houseNumberIcon;
    private ImageView postalCodeIcon;
    private ImageView cityIcon;
    private ImageView countryIcon;
    private ImageView phoneIcon;
    private TextView birthTitle;
    private TextView genderTitle;
    private ImageView birthIcon;
    private ImageView genderIcon;
    /**
     * Height as the user's stored value; -1 marks it as not set, and saveProfile then leaves it
     * out of the update. onCreateView and the height picker overwrite it.
     */
    private Double height = -1.0;
    /**
     * Weight with the same -1 "not set" rule as height, filled by onCreateView and the weight
     * picker.
     */
    private Double weight = -1.0;
    private User user;
    /**
     * Unit system used for display and sent on save as 1 or 2; it starts from the user's setting
     * in onCreate and then follows the unit of the last height or weight pick.
     */
    private boolean useMetric;
    /**
     * Country chosen through the host activity; while it is still null, saveProfile sends no
     * country code.
     */
    private Country country;
    /**
     * Set in onResume from the host activity; openSexDialog calls it with no null check, so the
     * gender field relies on onResume having run.
     */
    private EditProfileActivityListener listener;
    /**
     * True while the last picked birthday is less than 16 years ago; in that state saveProfile
     * shows the age error instead of sending.
     */
    boolean ageIssue;

    /**
     * A single dialog instance shared by the save request and the picture upload; each dismissal
     * first checks getFragmentManager, so a dialog that is not attached is skipped.
     */
    private ProgressDialog progressDialog = ProgressDialog.newInstance(R.string.please_wait);
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, and
     * runs both 10-second timeouts.
     */
    private Handler handler = new Handler();
    /**
     * Kept in a field so that removeCallbacks in refreshProfileImage cancels the very instance
     * showImageProgress posted.
     */
    private final Runnable imageProgressTimeout = this::refreshProfileImage;

    public static final String TAG = EditProfileFragment.class.getSimpleName();
    public static final String FACEBOOK_SYNC_DIALOG = "FACEBOOK_SYNC_DIALOG";
    /**
     * Activity results carrying this request code are forwarded by onActivityResult to the
     * application's callback manager.
     */
    public static final int REQUEST_CODE_FB = 64206;
    /**
     * Placeholder values: a stored surname or name equal to one of these, ignoring case, counts as
     * unset and leaves the field blank.
     */
    public static final String SURNAME = "surname";
    public static final String NAME = "name";


    /**
     * Updates the facebook sync text to display the last sync date or a standard message
     */
    final void updateFbSyncText() {
        // The default of -1 for a missing key and a stored -1 both mean no sync date is recorded,
        // so the connected message is shown instead.
        if (SharedPreferenceManager.get().getLong("FB_SYNC_DONE_DATE", -1) != -1) {
            long lastDate = SharedPreferenceManager.get().getLong("FB_SYNC_DONE_DATE", -1);
            // Formatting needs a context; when the fragment is detached, the text is left as it
            // was.
            if (getActivity() != null) {
                fbSyncText.setText(FormatUtils.formatDate(new Date(lastDate), getActivity()));
            }
        } else {
            fbSyncText.setText(getString(R.string.header_user_connected_with_facebook));
        }
    }

    private void setWeightText(boolean metric, String text) {
        // Format the value with the unit of the chosen measurement system
        final String weightText = String.format(Locale.getDefault(), getString(metric ? R.string.social_info_weight_unit_kg : R.string.social_info_weight_unit_lbs), text);
        // Callers pass the number already formatted by UnitHelper; the metric flag picks only the
        // kg or lbs format resource, which takes that number as its one argument.
        this.weightText.setText(weightText);
    }


    /**
     * Requests facebook user
     */
    static void requestFacebookMe(EditProfileFragment fragment) {
        // The profile answer goes to an EditProfileFacebookProfileListener bound to this fragment;
        // a null fragment throws NullPointerException before any request starts.
        if (fragment != null) {
            FacebookManager.doMeRequest(new EditProfileFacebookProfileListener(fragment));
        } else {
            throw new NullPointerException();
        }
    }


    /**
     * Shows the wait dialog while the Facebook picture is stored on the server. It closes in
     * refreshProfileImage, or after 10 seconds when no answer comes.
     */
    void showImageProgress() {
        progressDialog.show(requireFragmentManager(), progressDialog.getTag());
        // The timeout runs the same refreshProfileImage, so the dialog closes the same way whether
        // the answer or the 10000 ms timeout comes first.
        handler.postDelayed(imageProgressTimeout, 10000L);
    }

    /**
     * The form shows no picture of its own, so once the user's picture URL is updated this only
     * closes the wait dialog.
     */
    void refreshProfileImage() {
        // Cancels the pending timeout first so it cannot run again after an answer has already
        // closed the dialog.
        handler.removeCallbacks(imageProgressTimeout);
        // getFragmentManager is null when the dialog is not attached, for example when the timeout
        // already closed it.
        if (progressDialog.getFragmentManager() != null) {
            progressDialog.dismissAllowingStateLoss();
        }
    }

    private void openSexDialog() {
        // Only a stored gender equal, ignoring case, to the male or female string resource or to
        // "D" is passed on to the host's dialog; any other value, null included, opens the dialog
        // with an empty selection.
        String sex = user.getGender();
        if (sex != null && (sex.equalsIgnoreCase(getString(R.string.editProfileMale)) || sex.equalsIgnoreCase(getString(R.string.editProfileFemale)) || sex.equalsIgnoreCase("D"))) {
            listener.onOpenSexDialog(sex);
        } else {
            listener.onOpenSexDialog("");
        }
    }

    /**
     * Validates one text field containing alphanumeric characters
     * or spaces and display or not an error message
     */
    private Boolean validateAlphanumeric(TextView textView) {
        // Returns true when the field fails, after setting an error on it, so callers stop on
        // true. Whitespace is removed before matching, which leaves letters, marks, digits,
        // apostrophes and hyphens as the only allowed characters: "Anne-Marie 2" is checked as
        // "Anne-Marie2" and passes, while "12/B" fails on the slash.
        final Pattern alphanumericInput = Pattern.compile("[\\p{L}\\p{M}0-9'’-]+");
        // A blank or whitespace-only field gets the empty-field error and not the format error.
        if (textView.getText().toString().trim().isEmpty()) {
            textView.setError(getString(R.string.empty_field));
            return true;
        } else {
            final Matcher matcher = alphanumericInput.matcher(textView.getText().toString().trim().replaceAll("\\s+", ""));
            if (!matcher.matches()) {
                textView.setError(getString(R.string.incorrect_field));
                return true;
            }
        }
        return false;
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them; arguments
     * go through newInstance instead.
     */
    public EditProfileFragment() {
        // just Keep default constructor
    }


    public static EditProfileFragment newInstance(Bundle args) {
        // Arguments are attached with setArguments so they are kept when the system recreates the
        // fragment.
        final EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private Boolean validateAlphaOnly(TextView textView) {
        // Same checks and true-on-failure convention as validateAlphanumeric, but the pattern has
        // no digits: "Anne Marie" passes as "AnneMarie", while "Route 66" fails.
        final Pattern alphaInput = Pattern.compile("[\\p{L}\\p{M}'’-]+");
        if (textView.getText().toString().trim().isEmpty()) {
            textView.setError(getString(R.string.empty_field));
            return true;
        } else {
            final Matcher matcher = alphaInput.matcher(textView.getText().toString().trim().replaceAll("\\s+", ""));
            if (!matcher.matches()) {
                textView.setError(getString(R.string.incorrect_field));
                return true;
            }
        }
        return false;
    }

    final void saveProfile() {
        // Demo accounts get an alert and nothing is validated or sent. Otherwise validation stops
        // at the first failing field, in the order name, surname, weight, height, street, house
        // number, postal code, city, country, phone, and only that field shows an error.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().isDemoAccount() && getActivity() != null) {
            ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity)getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);
        } else {
            // ageIssue is set only by onDateSet and the Facebook sync, so a stored birthday that
            // was never re-picked is not checked here.
            if (!ageIssue) {
                // Clears any age warning left on the birthday row by an earlier attempt.
                dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
                dateBar.setVisibility(View.GONE);

                if (validateAlphaOnly(nameEdit))
                   return;
                if (validateAlphaOnly(surnameEdit))
                   return;

                // Weight and height are checked on the text shown in the form, not on the stored
                // numbers.
                if (validateAlphanumeric(weightText))
                    return;
                if (validateAlphanumeric(heightText))
                    return;

                // The DTO is built before the address and phone checks, so a failure further down
                // drops it without sending anything.
                final UpdateUserDTO newUser = new UpdateUserDTO(AppHelpers.getCurrentUserId(), AppHelpers.getCurrentUserApiKey());
                newUser.setFirstname(nameEdit.getText().toString().trim());
                newUser.setSurname(surnameEdit.getText().toString().trim());
                // The birthday is parsed back from the text in birthEdit, which onCreateView or
                // onDateSet wrote with FormatUtils.
                newUser.setBirthday(FormatUtils.deserializeDateForProfile(birthEdit.getText().toString(), getContext()));

                // Maps the localized label back to the one-letter code that onCreateView read; an
                // empty or unknown label leaves the gender unset in the DTO.
                if (!genderEdit.getText().toString().isEmpty()) {
                    if (genderEdit.getText().toString().equalsIgnoreCase(getString(R.string.editProfileMaleVerbose))) {
                        newUser.setGender("M");
                    } else if (genderEdit.getText().toString().equalsIgnoreCase(getString(R.string.editProfileFemaleVerbose))) {
                        newUser.setGender("F");
                    }else if (genderEdit.getText().toString().equalsIgnoreCase(getString(R.string.edit_p_diver))) {
                        newUser.setGender("D");
                    }
                }
                if (validateAlphanumeric(streetAddressEdit))
                    return;
                if (validateAlphanumeric(houseNumberEdit))
                    return;
                if (validateAlphanumeric(postalCodeEdit))
                    return;
                if (validateAlphaOnly(cityEdit))
                    return;
                if (validateAlphaOnly(countryEdit))
                    return;
                // An empty phone field gets the empty-field error and the save stops.
                if (phoneEdit.getText().toString().isEmpty()) {
                    if (phoneEdit.getText().toString().trim().isEmpty()) {
                        phoneEdit.setError(getString(R.string.empty_field));
                    }
                    return;
                }

                // The five address fields are trimmed and joined with commas, in the same order
                // onCreateView splits them back into addressParts.
                newUser.setCity(streetAddressEdit.getText().toString().trim().concat(",").concat(houseNumberEdit.getText().toString().trim()).concat(",")
                        .concat(postalCodeEdit.getText().toString().trim()).concat(",").concat(cityEdit.getText().toString().trim()).concat(",")
                        .concat(countryEdit.getText().toString().trim()));
                // Without a pick from the country dialog, no country code is set and only the
                // country text inside the joined address is sent.
                if (country != null) {
                    newUser.setCountryCode(country.getIsoCode());
                }
                newUser.setPhone(phoneEdit.getText().toString());
                // -1 is the not-set marker; the Double is unboxed for the comparison with the int
                // literal, so it compares by value and not by reference.
                if (height != -1) {
                    newUser.setHeight(height);
                }
                if (weight != -1) {
                    newUser.setWeight(weight);
                }
                // 1 = metric, 2 = imperial
                newUser.setSystemOfMeasurement(useMetric ? 1 : 2);
                // The Facebook id comes from the user in UserSingleton, not from the form.
                newUser.setFbId(UserSingleton.get().getUser().getFbId());

                // From here on the dialog stays up until one of the three callbacks or the timeout
                // closes it.
                progressDialog.show(getActivity().getSupportFragmentManager(), progressDialog.getTag());

                // If no callback arrives within 10 seconds, the dialog closes and a server-error
                // toast appears, though the toast shows only while the fragment is still added.
                final Runnable saveTimeout = () -> {
                    if (progressDialog.getFragmentManager() != null) {
                        progressDialog.dismissAllowingStateLoss();
                    }

                    if (isAdded())
                        Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                };

                handler.postDelayed(saveTimeout, 10000L);

                final PersonalPageLogic profileLogic = new PersonalPageLogic();
                profileLogic.updateProfile(newUser, false, new VolleyResponseListener() {
                    @Override
                    public void onResponseSuccess(String requestName, String response) {
                        // Each callback cancels the timeout first, so the server-error toast never
                        // follows a real answer.
                        handler.removeCallbacks(saveTimeout);
                        if (progressDialog.getFragmentManager() != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }
                    }

                    @Override
                    public void onResponseError(String requestName, int error) {
                        handler.removeCallbacks(saveTimeout);
                        if (progressDialog.getFragmentManager() != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }

                        // The fragment may be detached by the time the answer arrives, and the
                        // toasts need the activity.
                        if (getActivity() == null) {
                            return;
                        }

                        // 503 shows the no-network toast and 2 shows the server-error toast; any
                        // other code only closes the dialog.
                        switch (error) {
                            case 503:
                                Toast.makeText(getActivity(), getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(getActivity(), getString(R.string.alert_server_error), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                //Do nothing
                                break;
                        }
                    }

                    @Override
                    public void onResponseParsed(String requestName, Object response) {
                        // Only the parsed answer to the update_user request moves on, by calling
                        // the host's onUpdateProfile; another request name or a null listener just
                        // closes the dialog.
                        handler.removeCallbacks(saveTimeout);
                        if (progressDialog.getFragmentManager() != null) {
                            progressDialog.dismissAllowingStateLoss();
                        }

                        //The user was updated so now show the profile
                        if (ApplicationSingleton.getApplication().getPath("update_user").equals(requestName) && listener != null) {
                            listener.onUpdateProfile();
                        }
                    }
                });
                //Save changes and go to detail if it is OK
            } else {
                // The error dialog opens only if none tagged ErrorDialog.TAG is already present,
                // so repeated taps do not stack dialogs; the birthday row is then tinted red and
                // its bar shown.
                if(requireFragmentManager().findFragmentByTag(ErrorDialog.TAG)  == null) {
                    ErrorDialog.newInstance(R.string.age_issue).show(requireFragmentManager(), ErrorDialog.TAG);
                }
                dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
                dateBar.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Listener of fb sync button
     *
     * @param v The fragment's root view, used to hide the keyboard
     */
    public void onFbSyncClick(View v, View view1) {

        //Hide the keyboard if it is shown
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        // Demo accounts see only the alert. For other users a click does nothing at all unless the
        // user is connected with Facebook.
        if (UserSingleton.get().getUser() != null && UserSingleton.get().getUser().isDemoAccount() && getActivity() != null) {
            ErrorDialog.newInstance(R.string.demo_account_alert).show(((BaseActivity)getActivity()).getSupportFragmentManager(), ErrorDialog.TAG);

        } else {
            if (FacebookManager.getInstance().userIsConnectedWithFacebook()) {

                // With a live Facebook login, the confirm dialog opens only when the session's
                // Facebook id equals the profile's fbId, ignoring case; with any other id the
                // click does nothing. Without a login, login starts and
                // EditProfileFacebookSessionListener handles the outcome.
                if (FacebookManager.getInstance().userIsLoggedWithFacebook()) {
                    if (FacebookManager.getSessionFBUserId() != null && UserSingleton.get().getUser().getFbId().equalsIgnoreCase(FacebookManager.getSessionFBUserId())) {
                        FbSyncConfirmDialog.newInstance(new EditProfileSyncDialogListener(this)).show(requireFragmentManager(), FACEBOOK_SYNC_DIALOG);
                    }
                } else {
                    FacebookManager.getInstance().login(getActivity(), new EditProfileFacebookSessionListener(this));
                }
            }
        }
    }


    /**
     * Listener for date picker dialog
     *
     * @param v The fragment's root view, used to hide the keyboard
     */
    public void onBirthdayClick(View v, View view1) {
        // With no stored birthday, the picker opens on today's date.
        final Date birth =  UserSingleton.get().getUser().getBirthday() != null ? UserSingleton.get().getUser().getBirthday() : new Date();
        final DatePickerFragment fragment = DatePickerFragment.newInstance(this, getString(R.string.edit_profile_birthday), birth);
        // Shown through the activity cached in onAttach; the picker reports the chosen date back
        // to onDateSet on this fragment.
        fragment.show(activity.getSupportFragmentManager(), DatePickerFragment.TAG);

        //Hide the keyboard if it is shown
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with REQUEST_CODE_FB reach the Facebook callback manager; all others end
        // after the super call.
        if (requestCode == REQUEST_CODE_FB) {
            ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Cached for onBirthdayClick, which shows the date picker on this activity's fragment
        // manager.
        activity = (AppCompatActivity) requireActivity();
        // Only a NewEditProfileActivity host registers this fragment as its listener, and that
        // registration is the only way onCountrySelected is reached.
        if (requireActivity() instanceof NewEditProfileActivity) {
            ((NewEditProfileActivity) requireActivity()).attachFragmentListener(this);
        }
    }


    @Override
    public void onCountrySelected(Country country) {
        // The Country object is kept for its ISO code, sent on save, while the field shows only
        // the country name.
        this.country = country;
        countryEdit.setText(country.getCountryName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on onCreateOptionsMenu, which adds the confirm item handled in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        // The user is read once, when the fragment is created; onCreateView fills the form from
        // this snapshot.
        user = UserSingleton.get().getUser();
        useMetric = user.isMetric();
    }

    @Override
    public void onCreateOptionsMenu(@NotNull Menu menu, @NotNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_profile_menu, menu);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The prefill and all the listeners below rely on every one of these ids being present in
        // fragment_edit_profile.
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        dateBar = view.findViewById(R.id.dateBar);
        dateRootLayout = view.findViewById(R.id.dateRootLayout);
        nameEdit = view.findViewById(R.id.editName);
        nameTitle = view.findViewById(R.id.editNameTitle);
        nameIcon = view.findViewById(R.id.editNameImg);
        surnameEdit = view.findViewById(R.id.editSurname);
        surnameTitle = view.findViewById(R.id.editSurnameTitle);
        surnameIcon = view.findViewById(R.id.editSurnameImg);
        birthEdit = view.findViewById(R.id.editBirth);
        birthTitle = view.findViewById(R.id.editBirthTitle);
        birthIcon = view.findViewById(R.id.editBirthImg);
        genderEdit = view.findViewById(R.id.editGender);
        genderTitle = view.findViewById(R.id.editGenderTitle);
        genderIcon = view.findViewById(R.id.editGenderImg);
        fbSyncText = view.findViewById(R.id.editFbSyncText);
        heightText = view.findViewById(R.id.editHeight);
        weightText = view.findViewById(R.id.editWeight);
        heightIcon = view.findViewById(R.id.editHeightImg);
        weightIcon = view.findViewById(R.id.editWeightImg);
        streetAddressEdit = view.findViewById(R.id.editStreetAddress);
        locationTitle = view.findViewById(R.id.editLocationTitle);
        locationIcon = view.findViewById(R.id.editLocationImg);
        houseNumberEdit = view.findViewById(R.id.editHouseNumber);
        houseNumberTitle = view.findViewById(R.id.editHouseNumberTitle);
        houseNumberIcon = view.findViewById(R.id.editHouseNumberImg);
        postalCodeEdit = view.findViewById(R.id.editPostalCode);
        postalCodeTitle = view.findViewById(R.id.editPostalCodeTitle);
        postalCodeIcon = view.findViewById(R.id.editPostalCodeImg);
        cityEdit = view.findViewById(R.id.editCity);
        cityTitle = view.findViewById(R.id.editCityTitle);
        cityIcon = view.findViewById(R.id.editCityImg);
        countryEdit = view.findViewById(R.id.editCountry);
        countryTitle = view.findViewById(R.id.editCountryTitle);
        countryIcon = view.findViewById(R.id.editCountryImg);
        phoneEdit = view.findViewById(R.id.editPhone);
        phoneTitle = view.findViewById(R.id.editPhoneTitle);
        phoneIcon = view.findViewById(R.id.editPhoneImg);

        // The birthday, height and weight info icons each open a ShowInfoDialog; height and weight
        // share the same hint text.
        birthIcon.setOnClickListener(v -> ShowInfoDialog.newInstance(getString(R.string.birthday), getString(R.string.birthday_description))
                .show(requireFragmentManager(), ShowInfoDialog.TAG));

        heightIcon.setOnClickListener(heightIconListener -> ShowInfoDialog.newInstance(getString(R.string.edit_profile_height), getString(R.string.complete_signin_hint))
                .show(requireFragmentManager(), ShowInfoDialog.TAG));

        weightIcon.setOnClickListener(weightIconListener -> ShowInfoDialog.newInstance(getString(R.string.edit_profile_weight), getString(R.string.complete_signin_hint))
                .show(requireFragmentManager(), ShowInfoDialog.TAG));

        //Name
        if (user.getName() != null && !user.getName().isEmpty() && !user.getName().equalsIgnoreCase(NAME)) {
            // A name equal to the NAME placeholder stays blank, so the user enters a real one.
            nameEdit.setText(user.getName());
            if (nameEdit.getText().length() > 0) {
                nameEdit.setSelection(nameEdit.getText().length());//Move the cursor to the end of the name
            }
        }
        //Surname
        if (user.getSurname() != null && !user.getSurname().isEmpty() && !user.getSurname().equalsIgnoreCase(SURNAME))
            surnameEdit.setText(user.getSurname());
        //Birthday
        if (user.getBirthday() != null) {
            birthEdit.setText(FormatUtils.formatDate(user.getBirthday(), getActivity()));
        }
        //Phone number
        if (user.getPhone() != null) {
            // A missing phone leaves the field empty, and saveProfile then stops with the
            // empty-field error.
            phoneEdit.setText(user.getPhone());
        }
        //Gender
        if (user.getGender() != null && !user.getGender().isEmpty()) {
            // The stored codes M, F and D map to the verbose labels that saveProfile maps back;
            // any other code leaves the field empty.
            if (user.getGender().equalsIgnoreCase("M")) {
                genderEdit.setText(getString(R.string.editProfileMaleVerbose));
            } else if (user.getGender().equalsIgnoreCase("F")) {
                genderEdit.setText(getString(R.string.editProfileFemaleVerbose));
            }else if (user.getGender().equalsIgnoreCase("D")) {
                genderEdit.setText(getString(R.string.edit_p_diver));
            }
        }
        //Location
        addressParts = new String[]{"", "", "", "", ""};
        // Example: a stored "a,b" fills slots 0 and 1 and leaves the other three empty, and parts
        // past the fifth are ignored. String.split drops trailing empty strings, so "a,,,," gives
        // only one part.
        if (user.getCity() != null && !user.getCity().isEmpty()) {
            final String[] array = user.getCity().split(",");
            for (int index = 0; index < array.length && index < addressParts.length; index++) {
                addressParts[index] = array[index];
            }
        }
        streetAddressEdit.setText(addressParts[0]);
        houseNumberEdit.setText(addressParts[1]);
        postalCodeEdit.setText(addressParts[2]);
        cityEdit.setText(addressParts[3]);
        countryEdit.setText(addressParts[4]);
        // Facebook sync
        if (FacebookManager.getInstance().userIsConnectedWithFacebook()) {
            // Only users connected with Facebook see the last sync date or the connected message;
            // others see the not-connected text.
            updateFbSyncText();
        } else {
            fbSyncText.setText(getString(R.string.header_user_not_connected_with_facebook));
        }
        //Height
        if (user.getHeight() != null) {
            // The stored height is formatted in the user's own unit system, and also becomes the
            // value the height picker starts from and the value sent on save unless it is changed.
            final String heightStr = UnitHelper.getHeightUserRelated(user.getHeight(), user.isMetric());
            heightText.setText(heightStr);
            height = user.getHeight();
        }
        //Weight
        if (user.getWeight() != null) {
            final String weightStr = UnitHelper.getWeightUserRelated(user.getWeight(), user.isMetric());
            setWeightText(AppHelpers.isMetricUnits(), weightStr);
            // The stored weight becomes the weight picker's starting value and the value sent on
            // save unless it is changed.
            weight = user.getWeight();
        }

        // Each focus listener shows its field as active on focus (red title, active icon, white
        // background) and restores the black title, normal icon and transparent background when
        // focus leaves.
        nameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                nameTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                nameIcon.setImageResource(R.drawable.esb_edit_name_active);
                nameEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                nameTitle.setTextColor(getResources().getColor(R.color.color_black));
                nameIcon.setImageResource(R.drawable.esb_edit_name);
                nameEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        surnameEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                surnameTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                surnameIcon.setImageResource(R.drawable.esb_edit_surname_active);
                surnameEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                surnameTitle.setTextColor(getResources().getColor(R.color.color_black));
                surnameIcon.setImageResource(R.drawable.esb_edit_surname);
                surnameEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        // Tapping the birthday field opens the date picker; the root view is passed so
        // onBirthdayClick can hide the keyboard.
        birthEdit.setOnClickListener(birthEditListener -> onBirthdayClick(view, birthEditListener));

        genderEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                genderTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                genderIcon.setImageResource(R.drawable.esb_edit_gender_active);
                genderEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
                // Gaining focus opens the gender dialog too, not only a click.
                openSexDialog();
            } else {
                genderTitle.setTextColor(getResources().getColor(R.color.color_black));
                genderIcon.setImageResource(R.drawable.esb_edit_gender);
                genderEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        // A click opens the gender dialog again while the field already has focus, and hides the
        // keyboard.
        genderEdit.setOnClickListener(genderListener -> {
            openSexDialog();
            //Hide the keyboard if it is shown
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        streetAddressEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                locationTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                locationIcon.setImageResource(R.drawable.esb_edit_location_active);
                streetAddressEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                locationTitle.setTextColor(getResources().getColor(R.color.color_black));
                locationIcon.setImageResource(R.drawable.esb_edit_location);
                streetAddressEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        houseNumberEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                houseNumberTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                houseNumberIcon.setImageResource(R.drawable.esb_edit_location_active);
                houseNumberEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                houseNumberTitle.setTextColor(getResources().getColor(R.color.color_black));
                houseNumberIcon.setImageResource(R.drawable.esb_edit_location);
                houseNumberEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        // The phone field uses the location icon pair for its active and normal states.
        phoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                phoneTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                phoneIcon.setImageResource(R.drawable.esb_edit_location_active);
                phoneEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                phoneTitle.setTextColor(getResources().getColor(R.color.color_black));
                phoneIcon.setImageResource(R.drawable.esb_edit_location);
                phoneEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        postalCodeEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                postalCodeTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                postalCodeIcon.setImageResource(R.drawable.esb_edit_location_active);
                postalCodeEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                postalCodeTitle.setTextColor(getResources().getColor(R.color.color_black));
                postalCodeIcon.setImageResource(R.drawable.esb_edit_location);
                postalCodeEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        cityEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                cityTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                cityIcon.setImageResource(R.drawable.esb_edit_location_active);
                cityEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                cityTitle.setTextColor(getResources().getColor(R.color.color_black));
                cityIcon.setImageResource(R.drawable.esb_edit_location);
                cityEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });

        countryEdit.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                countryTitle.setTextColor(getResources().getColor(R.color.color_esb_red));
                countryIcon.setImageResource(R.drawable.esb_edit_location_active);
                countryEdit.setBackgroundColor(getResources().getColor(R.color.solid_white));
            } else {
                countryTitle.setTextColor(getResources().getColor(R.color.color_black));
                countryIcon.setImageResource(R.drawable.esb_edit_location);
                countryEdit.setBackgroundColor(getResources().getColor(R.color.transparent));
            }
        });


        countryEdit.setOnClickListener(countryListener -> {
            // Opens the shared SelectCountryDialog instance; a choice that reaches
            // onCountrySelected fills this field and the stored country.
            SelectCountryDialog.getInstance().show(requireFragmentManager(), SelectCountryDialog.TAG);
            //Hide the keyboard if it is shown
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });

        // The height picker starts from the current height (-1 when none) and unit. Its result
        // sets both height and useMetric, and if a weight is set, the weight text is redrawn in
        // the new unit so both values show the same system.
        heightText.setOnClickListener(heightListener -> HeightPickerDialog.newInstance(getString(R.string.edit_profile_height), (height, unit) -> {
            useMetric = unit;
            this.height = height;
            final String heightStr = UnitHelper.getHeightUserRelated(height, unit);
            heightText.setText(heightStr);

            if (this.weight != -1) {
                // Show the weight in the newly chosen measurement system
                final String weightStr = UnitHelper.getWeightUserRelated(this.weight, useMetric);
                setWeightText(useMetric, weightStr);
            }
        }, height, useMetric).show(requireFragmentManager(), HeightPickerDialog.TAG));

        // Mirrors the height picker with the roles swapped: the pick sets weight and useMetric and
        // redraws any set height in the new unit, and it also hides the keyboard.
        weightText.setOnClickListener(weightListener -> WeightPickerDialog.newInstance(getString(R.string.edit_profile_weight), (weight, unit) -> {
            //Hide the keyboard if it is shown
            InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            useMetric = unit;
            this.weight = weight;
            final String weightStr = UnitHelper.getWeightUserRelated(weight, unit);
            setWeightText(useMetric, weightStr);

            if (this.height != -1) {
                // Show the height in the newly chosen measurement system
                final String heightStr = UnitHelper.getHeightUserRelated(this.height, useMetric);
                heightText.setText(heightStr);
            }
        }, weight, useMetric).show(requireFragmentManager(), WeightPickerDialog.TAG));

        // The sync text doubles as the Facebook sync button; the root view is passed for hiding
        // the keyboard.
        fbSyncText.setOnClickListener(fbSyncTextListener -> onFbSyncClick(view, fbSyncTextListener));
        return view;
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {

        // Calendar.getInstance starts at the current instant, so chosen keeps today's time of day;
        // month is zero-based, as DatePicker reports it.
        Calendar chosen = Calendar.getInstance();
        chosen.set(year, month, day);

        // A date later than the picker's maximum is replaced by that maximum before it is written
        // into birthEdit.
        if (chosen.getTimeInMillis() > datePicker.getMaxDate()) {
            final Calendar maxDate = Calendar.getInstance();
            maxDate.setTimeInMillis(datePicker.getMaxDate());
            year = maxDate.get(Calendar.YEAR);
            month = maxDate.get(Calendar.MONTH);
            day = maxDate.get(Calendar.DAY_OF_MONTH);
        }
        final String date = FormatUtils.serializeDate(year, month, day, getActivity());
        birthEdit.setText(date);
        // Users must be at least 16 years old
        Calendar limit = Calendar.getInstance();
        // The limit is the current instant moved back 16 years. Example: a birthday 15 years ago
        // lies after it and sets ageIssue, while one 17 years ago clears it.
        limit.set(Calendar.YEAR, limit.get(Calendar.YEAR) - 16);
        if (chosen.after(limit)) {
            // Same guard as in saveProfile against stacking age error dialogs.
            if(requireFragmentManager().findFragmentByTag(ErrorDialog.TAG)  == null) {
                ErrorDialog.newInstance(R.string.age_issue).show(requireFragmentManager(), ErrorDialog.TAG);
            }
            ageIssue = true;
            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.color_esb_red_20_alarm));
            dateBar.setVisibility(View.VISIBLE);
        } else {
            // A valid date clears the flag and the warning styling, which lets the next
            // saveProfile pass the age check.
            ageIssue = false;
            dateRootLayout.setBackgroundColor(getResources().getColor(R.color.solid_white));
            dateBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The confirm item from edit_profile_menu triggers the save; other items go to the default
        // handling.
        if (item.getItemId() == R.id.confirm_edit) {
            saveProfile();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume; the cast throws ClassCastException if the host activity does
        // not implement EditProfileActivityListener.
        listener = (EditProfileActivityListener) getActivity();
    }
}
