/*
 * Shows a cancelable list of every country that Locale reports by ISO code, sorted by name, and
 * passes the tapped one to the OnCountrySelectedListener before closing. onCreateView builds the
 * countries list, sorts it and binds it through CountryListAdapter. It then installs a click
 * handler that indexes back into that same list, so the list order and the adapter order must stay
 * identical.
 */
package com.talnoria.esocialbike.mobileapp.viewmodel.widgets.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.talnoria.esocialbike.mobileapp.R;
import com.talnoria.esocialbike.mobileapp.model.Country;
import com.talnoria.esocialbike.mobileapp.model.CountryListAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SelectCountryDialog extends AppDialog<SelectCountryDialog.OnCountrySelectedListener> {
    public static final String TAG = SelectCountryDialog.class.getSimpleName();

    /**
     * Rebuilt on each onCreateView; click positions index straight into it.
     */
    private List<Country> countries;

    public SelectCountryDialog() {
        setCancelable(true);
    }

    public static SelectCountryDialog getInstance() {
        return new SelectCountryDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.country_picker, container, false);
        ListView countiesList = (ListView) view.findViewById(R.id.lvCountry);

        countries = new ArrayList<Country>();
        String[] isoCountryCodes = Locale.getISOCountries();
        Locale locale;
        String countryName;

        for (String countryCode : isoCountryCodes) {
            locale = new Locale("", countryCode);
            // Names are rendered in the default locale, e.g. code "DE" gives "Germany" under an
            // English default.
            countryName = locale.getDisplayCountry();
            Country country = new Country(countryCode, countryName);
            countries.add(country);
        }

        // Sorts by the name rendered in the default locale's language, using a PRIMARY-strength
        // collator so case and accents do not split the order, e.g. "Åland Islands" sorts among
        // the A names rather than after Z.
        Collections.sort(countries, new Comparator<Country>() {
            @Override
            public int compare(Country lhs, Country rhs) {
                Locale currentLocale = Locale.getDefault();
                Collator collator = Collator.getInstance(currentLocale);
                collator.setStrength(Collator.PRIMARY);
                return collator.compare(new Locale(currentLocale.getLanguage(), lhs.getIsoCode()).getDisplayCountry(), new Locale(currentLocale.getLanguage(), rhs.getIsoCode()).getDisplayCountry());
            }
        });

        CountryListAdapter adapter = new CountryListAdapter(getContext(), countries);
        countiesList.setAdapter(adapter);

        countiesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position is both the adapter row and the list index, because the adapter was
                // given this same sorted list.
                Country selectedCountry = countries.get(position);
                getListener().onSelected(selectedCountry);
                // Lets the dialog close even if the host has already saved its state.
                dismissAllowingStateLoss();
            }
        });
        return view;
    }

    /**
     * Tells AppDialog that a listener is required; the click handler calls getListener() without a
     * null check.
     */
    @Override
    protected boolean isListenerOptional() {
        return false;
    }

    public interface OnCountrySelectedListener {
        void onSelected(Country selectedCountry);
    }
}
