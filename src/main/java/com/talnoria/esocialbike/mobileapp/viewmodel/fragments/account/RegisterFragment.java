/*
 * Shows the registration form: email, password and confirmation fields, each password field with
 * its own show/hide toggle, plus a toolbar and a welcome slideshow. A single text watcher on all
 * three fields enables the register button only when the email is valid and both passwords are
 * non-empty and equal. A register tap sends the email and password, but not the confirmation, to
 * the host activity through the listener set in onAttach. While the soft keyboard is shown, an
 * overlay that swallows touches is made visible.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PresentationLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationResponse;
import com.talnoria.esocialbike.mobileapp.util.FormatUtils;
import com.talnoria.esocialbike.mobileapp.util.OSUtils;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;

/**
 * fragment for the registration.
 */
public class RegisterFragment extends Fragment {

    /**
     * The comparison is exact and case-sensitive: with a valid email, "abc"/"abc" enables the
     * button, but "abc"/"abd" or "Abc"/"abc" disables it.
     */
    private static void updateRegisterButtonState(RegisterFragment fragment) {
        // To be enabled, an email should be valid, and both passwords should be equal, and also non empty.
        if(FormatUtils.isValidEmail(fragment.emailField.getText().toString())
            && !"".equals(fragment.passwordField.getText().toString())
            && !"".equals(fragment.confirmPasswordField.getText().toString())
            && fragment.passwordField.getText().toString().equals(fragment.confirmPasswordField.getText().toString())) {
                fragment.registerButton.setEnabled(true);
            }
        else {
            fragment.registerButton.setEnabled(false);
        }
    }

    public static RegisterFragment newInstance(Bundle args) {
        // The arguments are set before the fragment is returned, so the framework keeps them if it
        // re-creates the fragment.
        RegisterFragment registerFragment = new RegisterFragment();
        registerFragment.setArguments(args);
        return registerFragment;
    }

    /**
     * Set in onAttach when the host implements the interface; it is null otherwise and after
     * onDetach.
     */
    private RegisterFragmentListener listener;
    private Button registerButton;
    private TextView emailField, passwordField, confirmPasswordField;
    /**
     * Each flag starts false, meaning masked, and is flipped by its own toggle independently of
     * the other.
     */
    private boolean passwordVisible = false, confirmPasswordVisible = false;


    private ImageView showHidePasswordIcon, showHideConfirmPasswordIcon;
    /**
     * One watcher is shared by all three fields; any text change runs the full validity check.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateRegisterButtonState(RegisterFragment.this);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };
    public interface RegisterFragmentListener {
        /**
         * The click handler passes the email field's text as the first argument.
         */
        void onRegisterClicked(String name, String password);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host without the interface leaves listener null; the cast exception is swallowed,
            // and the register tap then does nothing.
            listener = (RegisterFragmentListener) activity;
        } catch (ClassCastException e) {
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        emailField = rootView.findViewById(R.id.registrationEmail);
        passwordField = rootView.findViewById(R.id.registrationPassword);
        confirmPasswordField = rootView.findViewById(R.id.registrationConfirmPassword);
        registerButton = rootView.findViewById(R.id.registerButton);

        // All three fields are watched, because changing the confirmation alone can make the
        // passwords match or differ.
        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);
        confirmPasswordField.addTextChangedListener(textWatcher);

        showHidePasswordIcon = rootView.findViewById(R.id.showHidePassword);
        showHideConfirmPasswordIcon = rootView.findViewById(R.id.showHidePasswordConfirmed);

        showHidePasswordIcon.setOnClickListener(view -> {
            // While visible, masking is put back and the password_mode_shown drawable is set;
            // otherwise the text is shown with password_mode_hidden; the flag flips afterwards.
            if (passwordVisible) {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showHidePasswordIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.password_mode_shown));
            }
            else {
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showHidePasswordIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.password_mode_hidden));
            }
            passwordVisible = !passwordVisible;
        });

        showHideConfirmPasswordIcon.setOnClickListener(view -> {
            // Same toggle for the confirmation field, with its own flag and icon, so the two
            // fields can be shown or masked separately.
            if (confirmPasswordVisible) {
                confirmPasswordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showHideConfirmPasswordIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.password_mode_shown));
            }
            else {
                confirmPasswordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showHideConfirmPasswordIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.password_mode_hidden));
            }
            confirmPasswordVisible = !confirmPasswordVisible;
        });

        registerButton.setOnClickListener(view -> {
            if (listener != null) {
                // Sends the email and password; the confirmation is used only to enable the
                // button.
                listener.onRegisterClicked(emailField.getText().toString(), passwordField.getText().toString());
            }
        });

        // The host must be an AppCompatActivity, since the toolbar becomes its action bar with an
        // up arrow, an empty title and a back description.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setTitle("");
        activity.getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);

        // The toolbar's top padding equals the status bar height, which pushes its content down by
        // that amount.
        int statusBarHeight = OSUtils.getStatusBarHeight(activity);
        toolbar.setPadding(0,statusBarHeight,0,0);

        ViewPager viewpager = rootView.findViewById(R.id.viewpager);
        View overlay = rootView.findViewById(R.id.overlay);
        // The overlay consumes every touch, so the form underneath gets none while the overlay is
        // visible.
        overlay.setOnTouchListener( (v, event) -> true);
        CircleIndicator indicator = rootView.findViewById(R.id.circleIndicator);
        List<SlideshowSlideItem> slideshowSlideItems = new ArrayList<>();

        // The adapter gets the list before the default slide is added; because it is the same list
        // object, the slide is in place when setAdapter runs.
        SlideshowPagerAdapter adapter = new SlideshowPagerAdapter(rootView.getContext(), slideshowSlideItems);
        slideshowSlideItems.add(new SlideshowSlideItem());
        viewpager.setAdapter(adapter);
        if(indicator != null){
            indicator.setViewPager(viewpager);
        }
        // The overlay is visible while the keyboard is shown and hidden when it closes.
        KeyboardVisibilityEvent.setEventListener(getActivity(), b -> overlay.setVisibility(b ? View.VISIBLE : View.GONE));
        PresentationLogic presentationLogic = new PresentationLogic();
        presentationLogic.getWelcome(new VolleyResponseListener() {
            @Override
            public void onResponseSuccess(String tag, String stringResponse) {
                ScreenPresentationResponse response = AppHelpers.fromJsonString(stringResponse, ScreenPresentationResponse.class);
                // The slides are replaced only for a non-empty list; an error response keeps the
                // single default slide.
                if( response.getList() != null && !response.getList().isEmpty()){
                    slideshowSlideItems.clear();
                    for(ScreenPresentationDTO screen : response.getList()){
                        SlideshowSlideItem item = new SlideshowSlideItem(screen.getImageLink(), screen.getTitle(), screen.getDescription(), screen.getIconLink());
                        slideshowSlideItems.add(item);
                    }
                    // The shared list changed in place, so the adapter is notified to rebuild its
                    // pages.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onResponseParsed(String s, Object o) {

            }

            @Override
            public void onResponseError(String s, int i) {

            }
        });

        return rootView;
    }

    @Override
    public void onDetach() {
        // Cleared so that no register tap is sent to an activity this fragment has left.
        listener = null;
        super.onDetach();
    }
}
