/*
 * Builds the first login screen: a welcome slideshow, a terms-and-privacy line, and buttons for
 * login, registration, Facebook login and help. Button taps and Facebook login outcomes go to the
 * host activity through a listener that is set in onAttach and cleared in onDetach, so each
 * forward first checks it for null. The slideshow starts with one default slide, which is replaced
 * when the welcome presentation request returns a non-empty list. Facebook login runs through
 * FacebookManager with this fragment as its callback, and onActivityResult hands activity results
 * on to the callback manager held by the application singleton.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.account;

import app.text.AppHelpers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.PresentationLogic;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationDTO;
import com.talnoria.esocialbike.mobileapp.model.dto.ScreenPresentationResponse;
import com.talnoria.esocialbike.mobileapp.model.dto.account.LoginFacebookRequest;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;
import com.talnoria.esocialbike.mobileapp.model.helpers.ui.UserInterfaceHelper;
import com.talnoria.esocialbike.mobileapp.social.FacebookManager;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.ChooseTutorialActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.account.NewLoginActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.activities.main.NewPrivacyPolicyActivity;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowPagerAdapter;
import com.talnoria.esocialbike.mobileapp.viewmodel.adapter.SlideshowSlideItem;
import com.talnoria.esocialbike.mobileapp.viewmodel.widgets.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment for the log in.
 */
public class LoginPageOneFragment extends Fragment implements FacebookManager.FacebookManagerLoginListener {

	public static final String TAG = LoginPageOneFragment.class.getSimpleName();
	/**
	 * Host activity cast in onAttach; it stays null if the activity does not implement the
	 * interface, and it is reset in onDetach.
	 */
	private LoginPageOneFragmentListener listener;
	private TextView termsPrivacyText;

	private Button loginButton;
	private Button registerButton;

	/**
	 * interface which is used to communicate between the fragment and the Activity
	 */
	public interface LoginPageOneFragmentListener {
		void onLoginClicked();

		void onRegisterClicked();

		void onFacebookLoginSuccess(LoginFacebookRequest data);

		void onFacebookLoginError(String error);

		void onFacebookLoginCanceled();

		void onPrivacyPolicyClicked();
	}

	/**
	 * The color is inserted without quotes, so ("Terms", "#4688a6") gives <font
	 * color=#4688a6>Terms</font>, which Html.fromHtml renders later in onCreateView.
	 */
	private String wrapInColorFont(String text, String color) {
		return "<font color=" + color + ">" + text + "</font>";
	}

	/**
	 * @param args Bundle of arguments
	 * @return LoginPageOneFragment instance created
	 */
	public static LoginPageOneFragment newInstance(Bundle args) {
		LoginPageOneFragment loginPageOneFragment = new LoginPageOneFragment();
		// The arguments are attached before the fragment is returned so that the framework keeps
		// them if it re-creates the fragment.
		loginPageOneFragment.setArguments(args);
		return loginPageOneFragment;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Besides the normal handling, the same result goes to the shared Facebook callback
		// manager, so a login result delivered to this fragment reaches the SDK.
		ApplicationSingleton.getApplication().getCallbackManager().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, the cast exception is swallowed,
			// listener stays null, and every forward below becomes a no-op.
			listener = (LoginPageOneFragmentListener) activity;
		} catch (ClassCastException e) {
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_login_page_one, container, false);
		termsPrivacyText = rootView.findViewById(R.id.termsConditionPrivacyAlert);

		String privacyBaseString = getString(R.string.login_first_page_privacy);
		String baseString = getString(R.string.login_first_page_terms);

		// Both link words get the same color before they are joined into one HTML string further
		// down.
		privacyBaseString = wrapInColorFont(privacyBaseString, "#4688a6");
		baseString = wrapInColorFont(baseString, "#4688a6");

		// Taps on the privacy and terms words are handled by these separate views, not by the
		// styled text itself.
		View privacyHitBox = rootView.findViewById(R.id.privacy_hitbox);
		View termsHitBox = rootView.findViewById(R.id.terms_hitbox);

		privacyHitBox.setOnClickListener(view -> {
			// Both hit boxes open the same activity and differ only in the "privacy" extra, which
			// is "privacy" here and "terms" below; "caller" is the login activity's simple name.
			Intent openPrivacyPolicy = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
			openPrivacyPolicy.putExtra("privacy", "privacy");
			openPrivacyPolicy.putExtra("caller", NewLoginActivity.class.getSimpleName());
			startActivity(openPrivacyPolicy);
		});
		termsHitBox.setOnClickListener(view -> {
			Intent openPrivacyPolicy = new Intent(getActivity(), NewPrivacyPolicyActivity.class);
			openPrivacyPolicy.putExtra("privacy", "terms");
			openPrivacyPolicy.putExtra("caller", NewLoginActivity.class.getSimpleName());
			startActivity(openPrivacyPolicy);
		});


		Button buttonFacebook = rootView.findViewById(R.id.login_button_facebook);


		// The button label joins two strings: the "continue with" text plus a space in the light
		// font and the Facebook text in the medium font, both at size 16.
		UserInterfaceHelper.combineMultipleStringWithSize(getActivity(), getString(R.string.continue_with) + " ", getString(R.string.facebook),
				R.string.font_path_light, R.string.font_path_medium, 16, 16, buttonFacebook);
		buttonFacebook.setOnClickListener(view -> {
			// Login starts only when there is a connection; otherwise a short toast is shown and
			// no callback reaches the host.
			if (ConnectionHelper.isConnected(getActivity())) {
				FacebookManager.getInstance().login(getActivity(), this);
			}
			else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.alert_no_net), Toast.LENGTH_SHORT).show();
			}
		});

		// This builds "<privacy> <and> <terms>", where only the first and last parts carry the
		// font color, and the result is parsed as HTML.
		StringBuilder builder = AppHelpers.stringBuilderOf(privacyBaseString, " ");
		builder.append(getString(R.string.login_first_page_and));
		builder.append(" ");
		builder.append(baseString);

		termsPrivacyText.setText(Html.fromHtml(builder.toString()));

		loginButton = rootView.findViewById(R.id.loginButton);
		loginButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.onLoginClicked();
			}
		});

		registerButton = rootView.findViewById(R.id.goToRegister);
        registerButton.setOnClickListener(view -> {
			if (listener != null) {
				listener.onRegisterClicked();
			}
		});

		ViewPager viewpager = rootView.findViewById(R.id.viewpager);
		CircleIndicator indicator = rootView.findViewById(R.id.circleIndicator);
		// One default slide keeps the pager non-empty until the welcome data arrives; the adapter
		// shares this list, and the callback edits it in place.
		final List<SlideshowSlideItem> slideshowSlideItems = new ArrayList<>();
		slideshowSlideItems.add(new SlideshowSlideItem());

		final SlideshowPagerAdapter adapter = new SlideshowPagerAdapter(rootView.getContext(), slideshowSlideItems);
		viewpager.setAdapter(adapter);
		if (indicator != null) {
			indicator.setViewPager(viewpager);
		}
		PresentationLogic presentationLogic = new PresentationLogic();
		presentationLogic.getWelcome(new VolleyResponseListener() {
			@Override
			public void onResponseSuccess(String tag, String stringResponse) {
				ScreenPresentationResponse response = AppHelpers.fromJsonString(stringResponse, ScreenPresentationResponse.class);
				// The default slide is replaced only when the list has items; a null or empty
				// list, or an error response, leaves it as it is.
				if (response.getList() != null && !response.getList().isEmpty()) {
					slideshowSlideItems.clear();
					for (ScreenPresentationDTO screen : response.getList()) {
						SlideshowSlideItem item = new SlideshowSlideItem(screen.getImageLink(), screen.getTitle(), screen.getDescription(), screen.getIconLink());
						slideshowSlideItems.add(item);
					}
					// The list was changed in place, so the adapter must be told, or the pager
					// keeps showing the old page count.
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

		ImageView help = rootView.findViewById(R.id.help);
		help.setOnClickListener(view -> {
			// This checks the connection against the application object and shows its toast
			// through AppHelpers, unlike the Facebook button, which uses the activity.
			if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
				Intent intent = new Intent(getActivity(), ChooseTutorialActivity.class);
				startActivity(intent);
			}
			else {
				AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
			}
		});
		return rootView;
	}

	@Override
	public void onDetach() {
		// Cleared so that callbacks arriving after detach, such as a late Facebook result, are not
		// sent to the old activity.
		listener = null;
		super.onDetach();
	}

	@Override
	public void onFacebookLoginCanceled() {
		if (listener != null) {
			listener.onFacebookLoginCanceled();
		}
	}

	@Override
	public void onFacebookLoginError(String error) {
		if (listener != null) {
			// The host is told first and then the Facebook session is logged out; both happen only
			// while a listener is attached.
			listener.onFacebookLoginError(error);
			FacebookManager.getInstance().logOut();
		}
	}

	@Override
	public void onFacebookLoginSuccess(LoginFacebookRequest data) {
		if (listener != null) {
			listener.onFacebookLoginSuccess(data);
		}
	}

}
