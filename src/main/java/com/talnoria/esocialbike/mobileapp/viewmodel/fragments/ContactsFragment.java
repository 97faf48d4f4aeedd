/*
 * Loads a contact page into a WebView with JavaScript and zoom enabled, reusing the contacts
 * activity layout. The page is chosen by the device language.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;

import java.util.Locale;

public class ContactsFragment extends Fragment {

    public static final String TAG = ContactsFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.activity_contacts, container, false);
        final WebView contactsText = rootView.findViewById(R.id.contacts_text);

        WebSettings webSettings = contactsText.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Built-in zoom controls depend on the zoom support turned on just above.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);

        String urlToLangDependantCopyright;
        // Only the default locale's language code decides the page: any code containing "de" gets
        // the German page, and all others get the English one. It is read at each view creation,
        // so a language change shows after the view is rebuilt.
        String language = Locale.getDefault().getLanguage();
        if (language.contains("de")) {
            urlToLangDependantCopyright = "https://assets.example/public/prod/vendor/impressum/Impressum_DE.html";
        } else {
            urlToLangDependantCopyright = "https://assets.example/public/prod/vendor/impressum/Impressum_EN.html";
        }

        contactsText.loadUrl(urlToLangDependantCopyright);
        return rootView;
    }
} // end of the fragment
