/*
 * Shows either the terms and conditions or the privacy policy in a WebView, picking the source
 * from the use_privacy_result_as_url integer resource. When it is 1, a hosted page is loaded
 * straight by URL, chosen by the PRIVACY_PAGE argument. Otherwise the HTML is fetched from the
 * server through LoginLogic and rendered locally, after a connectivity check. The
 * LOAD_PRIVACY_ANCHOR argument makes that rendered page scroll to its privacy section once loading
 * finishes.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments.main;

import app.text.AppHelpers;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.interfaces.VolleyResponseListener;
import com.talnoria.esocialbike.mobileapp.lib.connection.ConnectionHelper;
import com.talnoria.esocialbike.mobileapp.model.businesslogic.LoginLogic;
import com.talnoria.esocialbike.mobileapp.model.entities.singletons.ApplicationSingleton;

/**
 * Fragment that displays the privacy policy or the terms and conditions in a WebView.
 */
public class PrivacyPolicyFragment extends Fragment
{
    public static final String TAG = PrivacyPolicyFragment.class.getSimpleName();
    /**
     * Used as the argument key; TERMS_PAGE is the value that selects the terms, and any other
     * value shows the privacy policy.
     */
    public static final String PRIVACY_PAGE = "privacy";
    public static final String TERMS_PAGE = "terms";

    /**
     * Boolean argument key, read only on the server-HTML path.
     */
    public static final String LOAD_PRIVACY_ANCHOR = "LOAD_PRIVACY_ANCHOR";

    public static PrivacyPolicyFragment newInstance(Bundle extra)
    {
        PrivacyPolicyFragment fragment = new PrivacyPolicyFragment();
        fragment.setArguments(extra);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_privacy_policy, container, false);

        final WebView webView = (WebView) rootView.findViewById(R.id.privacyWebView);
        final TextView logoText = (TextView) rootView.findViewById(R.id.logo_text_page);
        // JavaScript is needed for the scrollAnchor call made after the server HTML loads.
        webView.getSettings().setJavaScriptEnabled(true);

        if(getActivity().getResources().getInteger(R.integer.use_privacy_result_as_url) == 1) {
            // A missing PRIVACY_PAGE argument shows the privacy policy on this path.
            if(TERMS_PAGE.equals(getArguments().getString(PRIVACY_PAGE))){
                logoText.setText(R.string.terms_and_conditions);
                webView.loadUrl("https://www.iubenda.com/termini-e-condizioni/YOUR_POLICY_ID");
            }else{
                logoText.setText(R.string.privacy_policy);
                webView.loadUrl("https://www.iubenda.com/privacy-policy/YOUR_POLICY_ID");
            }
        }else {
            // When offline only a toast is shown and nothing is loaded, so the WebView stays
            // empty.
            if (ConnectionHelper.isConnected(ApplicationSingleton.getApplication())) {
                LoginLogic.get().getPrivacyPolicySettings(new VolleyResponseListener() {
                    @Override
                    public void onResponseParsed(String key, Object responseParsed)
                    {
                    }

                    @Override
                    public void onResponseSuccess(String key, String responseText)
                    {
                        // With the base URL set to the bundled assets/privacy folder, relative
                        // references in the returned HTML resolve to files shipped with the app.
                        webView.loadDataWithBaseURL("file:///android_asset/privacy/", responseText, "text/html", "utf-8", null);

                        if(getArguments().getBoolean(LOAD_PRIVACY_ANCHOR)){
                            // The client is set only when the anchor is requested; once the page
                            // finishes it runs the page's own scrollAnchor function.
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    webView.loadUrl("javascript:scrollAnchor(privacypolicy);");
                                }
                            });
                        }

                    }

                    @Override
                    public void onResponseError(String key, int error)
                    {
                        // On a server error the toast is the only feedback and the WebView stays
                        // empty.
                        AppHelpers.showToast(R.string.alert_server_error, Toast.LENGTH_SHORT);
                    }
                });
            } else {
                AppHelpers.showToast(R.string.alert_no_net, Toast.LENGTH_SHORT);
            }
        }

        return  rootView;
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }
}
