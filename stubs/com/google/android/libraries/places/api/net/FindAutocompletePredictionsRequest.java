// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places), which
// is not served. An autocomplete query, optionally restricted to a box.
package com.google.android.libraries.places.api.net;

import androidx.annotation.Nullable;

import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.RectangularBounds;

public final class FindAutocompletePredictionsRequest {

    private final String query;
    private final RectangularBounds locationRestriction;
    private final AutocompleteSessionToken sessionToken;

    private FindAutocompletePredictionsRequest(Builder builder) {
        query = builder.query;
        locationRestriction = builder.locationRestriction;
        sessionToken = builder.sessionToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    @Nullable
    public String getQuery() {
        return query;
    }

    @Nullable
    public RectangularBounds getLocationRestriction() {
        return locationRestriction;
    }

    @Nullable
    public AutocompleteSessionToken getSessionToken() {
        return sessionToken;
    }

    /**
     * The SDK's builder also sets a location bias, countries, type filters and an origin; this one
     * keeps only the query, the restriction box and the session token.
     */
    public static final class Builder {

        private String query;
        private RectangularBounds locationRestriction;
        private AutocompleteSessionToken sessionToken;

        private Builder() {
        }

        public Builder setQuery(@Nullable String value) {
            query = value;
            return this;
        }

        public Builder setLocationRestriction(@Nullable RectangularBounds value) {
            locationRestriction = value;
            return this;
        }

        public Builder setSessionToken(@Nullable AutocompleteSessionToken value) {
            sessionToken = value;
            return this;
        }

        public FindAutocompletePredictionsRequest build() {
            return new FindAutocompletePredictionsRequest(this);
        }
    }
}
