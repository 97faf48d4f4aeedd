// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places), which
// is not served. One autocomplete result: the place id, its name (primary text), its address
// (secondary text) and its types.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

import androidx.annotation.Nullable;

import java.util.Collections;
import java.util.List;

public final class AutocompletePrediction {

    private final String placeId;
    private final String primaryText;
    private final String secondaryText;
    private final List<Place.Type> placeTypes;
    private final int matchStart;
    private final int matchLength;

    /**
     * @param matchStart  where the query matched inside primaryText
     * @param matchLength how many characters matched (0 for none)
     */
    public AutocompletePrediction(String placeId, String primaryText, @Nullable String secondaryText,
                                  List<Place.Type> placeTypes, int matchStart, int matchLength) {
        this.placeId = placeId;
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
        this.placeTypes = Collections.unmodifiableList(placeTypes);
        this.matchStart = matchStart;
        this.matchLength = matchLength;
    }

    public String getPlaceId() {
        return placeId;
    }

    /**
     * The place name, with the given style (if any) on the part that matched the query.
     */
    public SpannableString getPrimaryText(@Nullable CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(primaryText);
        if (matchStyle != null && matchLength > 0) {
            text.setSpan(CharacterStyle.wrap(matchStyle), matchStart, matchStart + matchLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    /**
     * The address, or null when the place has none. The query is matched against names only, so the
     * style is never applied here.
     */
    @Nullable
    public SpannableString getSecondaryText(@Nullable CharacterStyle matchStyle) {
        return secondaryText == null ? null : new SpannableString(secondaryText);
    }

    public List<Place.Type> getPlaceTypes() {
        return placeTypes;
    }
}
