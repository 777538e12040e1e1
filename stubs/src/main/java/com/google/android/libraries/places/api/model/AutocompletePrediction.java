// Stand-in for com.google.android.libraries.places.api.model.AutocompletePrediction (Places SDK): one hit of the
// local search; getFullText gives "name, address" with the matched parts in the given style.
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import java.util.List;

public final class AutocompletePrediction {
    private final String placeId;
    private final String fullText;
    private final List<int[]> matches;
    private final Integer distanceMeters;

    /** matches: [start, end) ranges of fullText that the query matched. */
    public AutocompletePrediction(String placeId, String fullText, List<int[]> matches, Integer distanceMeters) {
        this.placeId = placeId;
        this.fullText = fullText;
        this.matches = matches;
        this.distanceMeters = distanceMeters;
    }

    public String getPlaceId() { return placeId; }

    public Integer getDistanceMeters() { return distanceMeters; }

    public SpannableString getFullText(CharacterStyle matchStyle) {
        SpannableString text = new SpannableString(fullText);
        if (matchStyle != null) {
            for (int[] m : matches) text.setSpan(CharacterStyle.wrap(matchStyle), m[0], m[1], Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    @Override
    public String toString() { return placeId + ": " + fullText; }
}
