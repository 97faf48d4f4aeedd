/*
 * Shows the email-and-password sign-in screen with a toolbar, a welcome slideshow and a password
 * show/hide toggle. A single text watcher checks both fields again on each edit and enables the
 * sign-in button only for a valid email and a non-empty password; the button starts disabled. Taps
 * on sign-in and forgot-password go to the host activity through a listener that is set in
 * onAttach and cleared in onDetach. A keyboard visibility listener is registered in onCreate and
 * unregistered in onDestroy; it shows a touch-absorbing overlay while the keyboard is open.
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
import android.view.WindowManager;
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
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class LoginPageTwoFragment extends Fragment {
	private Toolbar toolbar;
	private Button signInButton;
    private TextView emailField;
    private TextView passwordField;
	private Button forgotPasswordButton;
    private View overlay;
    private Unregistrar keyboardUnregistrar;

	private LoginPageTwoFragmentListener listener;

    private boolean passwordVisible = false;
    private ImageView showHidePasswordIcon;
    /**
     * It reads both fields as they are on each call, so whichever field changed, the button state
     * matches the text in both fields at that moment.
     */
    static void updateSignInButtonState(LoginPageTwoFragment fragment){
        // To be enabled, an email should be valid, and a password should be non empty.
        if(FormatUtils.isValidEmail(fragment.emailField.getText().toString())
            && !"".equals(fragment.passwordField.getText().toString())) {
                fragment.signInButton.setEnabled(true);
            }
        else {
            fragment.signInButton.setEnabled(false);
        }
    }
    /**
     * One instance is attached to both fields, and only onTextChanged acts.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            updateSignInButtonState(LoginPageTwoFragment.this);
        }

        @Override
        public void afterTextChanged(Editable s) {}
    };

	/**
	 * Interface which is used to communicate between the fragment and the specific Activity.
	 */
	public interface LoginPageTwoFragmentListener {
		void onSignInButtonClicked(String email, String password);
		void onForgotPasswordClicked();
	}

	/**
	 * @param args Bundle of arguments.
	 * @return LoginPageTwoFragment instance created.
	 */
	public static LoginPageTwoFragment newInstance(Bundle args) {
		LoginPageTwoFragment loginPageFragment = new LoginPageTwoFragment();
		loginPageFragment.setArguments(args);
		return loginPageFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// A host that does not implement the interface leaves listener null; the cast
			// exception is swallowed, and the click handlers then do nothing.
			listener = (LoginPageTwoFragmentListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if(getActivity()!= null) {
            // Resize mode makes the window shrink when the keyboard opens instead of panning.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // The handle is kept so that onDestroy can remove the listener; a true (keyboard
            // shown) event makes the overlay visible and false hides it.
            keyboardUnregistrar = KeyboardVisibilityEvent.INSTANCE.registerEventListener(getActivity(), b -> overlay.setVisibility(b ? View.VISIBLE : View.GONE));
        }
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_login_page_two, container, false);

		toolbar = rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar().setHomeActionContentDescription(R.string.accessibility_back);
		((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("");

        // The toolbar's top padding equals the status bar height, which pushes its content below
        // that height.
        int statusBarHeight = OSUtils.getStatusBarHeight(getActivity());
        toolbar.setPadding(0,statusBarHeight,0,0);

		signInButton = rootView.findViewById(R.id.btnLogin);
		emailField = rootView.findViewById(R.id.txtEmail);
		passwordField = rootView.findViewById(R.id.txtPassword);
        showHidePasswordIcon = rootView.findViewById(R.id.showHidePassword);
		forgotPasswordButton = rootView.findViewById(R.id.forgotPassword);
        // The button starts disabled; the watcher enables it once the email is valid and the
        // password is non-empty.
        signInButton.setEnabled(false);

		signInButton.setOnClickListener(view -> {
			if (listener != null) {
				// Passes the raw field text; the only check is the button's enabled state.
				listener.onSignInButtonClicked(emailField.getText().toString(), passwordField.getText().toString());
			}
		});

		forgotPasswordButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.onForgotPasswordClicked();
			}
		});

        emailField.addTextChangedListener(textWatcher);
        passwordField.addTextChangedListener(textWatcher);

        showHidePasswordIcon.setOnClickListener(view -> {
            // While visible, masking is put back and the password_mode_shown drawable is set;
            // otherwise HideReturnsTransformationMethod shows the text and password_mode_hidden is
            // set; the flag flips afterwards.
            if (passwordVisible) {
                passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showHidePasswordIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.password_mode_shown));
            } else {
                passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                showHidePasswordIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.password_mode_hidden));
            }
            passwordVisible = !passwordVisible;
        });
        overlay = rootView.findViewById(R.id.overlay);
        // Returning true consumes every touch, so the views underneath get none while the overlay
        // is visible.
        overlay.setOnTouchListener( (v, event) -> true);
		ViewPager viewpager = rootView.findViewById(R.id.viewpager);
		CircleIndicator indicator = rootView.findViewById(R.id.circleIndicator);
		final List<SlideshowSlideItem> slideshowSlideItems = new ArrayList<>();
		// The default slide keeps the pager non-empty until the welcome response replaces it in
		// this same list.
		slideshowSlideItems.add(new SlideshowSlideItem());

		final SlideshowPagerAdapter adapter = new SlideshowPagerAdapter(rootView.getContext(), slideshowSlideItems);
		viewpager.setAdapter(adapter);
		if(indicator != null){
			indicator.setViewPager(viewpager);
		}
		PresentationLogic presentationLogic = new PresentationLogic();
		presentationLogic.getWelcome(new VolleyResponseListener() {
			@Override
			public void onResponseSuccess(String tag, String stringResponse) {
				ScreenPresentationResponse response = AppHelpers.fromJsonString(stringResponse, ScreenPresentationResponse.class);
				// The slides are replaced only for a non-empty list; error responses leave the
				// default slide.
				if( response.getList() != null && !response.getList().isEmpty()){
					slideshowSlideItems.clear();
					for(ScreenPresentationDTO screen : response.getList()){
						SlideshowSlideItem item = new SlideshowSlideItem(screen.getImageLink(), screen.getTitle(), screen.getDescription(), screen.getIconLink());
						slideshowSlideItems.add(item);
					}
					// The list was edited in place, so the adapter must be told to refresh its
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
	public void onDestroy() {
		if (keyboardUnregistrar != null) {
			// The handle is nulled after unregistering so that a second onDestroy call does not
			// unregister again.
			keyboardUnregistrar.unregister();
			keyboardUnregistrar = null;
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		listener = null;
		super.onDetach();
	}
}
