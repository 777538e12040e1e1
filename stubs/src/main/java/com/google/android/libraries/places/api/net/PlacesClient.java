// Stand-in for com.google.android.libraries.places.api.net.PlacesClient (Places SDK): searches the local list of
// places that Places holds. A place matches a query when every word of the query starts a word of its name or
// address (case and accents ignored), and it lies in one of the asked countries (if any). Hits come nearest to the
// origin first (with their distance) when an origin is given, else in list order; at most 5, as the real service.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.maps.android.SphericalUtil;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    private static final int MAX_RESULTS = 5;
    private final List<Place> places;

    public PlacesClient(List<Place> places) { this.places = places; }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = fold(request.getQuery() == null ? "" : request.getQuery()).trim();
        if (query.isEmpty()) return Tasks.forException(new IllegalArgumentException("Query must not be empty."));
        String[] words = query.split("[\\s,]+");
        List<AutocompletePrediction> hits = new ArrayList<>();
        List<Double> distances = new ArrayList<>();
        for (Place place : places) {
            if (!request.getCountries().isEmpty() && !containsIgnoreCase(request.getCountries(), place.getCountryCode())) continue;
            String fullText = place.getName() + ", " + place.getAddress();
            List<int[]> matches = match(fold(fullText), words);
            if (matches == null) continue;
            LatLng origin = request.getOrigin();
            Integer distance = origin == null || place.getLatLng() == null ? null
                    : (int) Math.round(SphericalUtil.computeDistanceBetween(origin, place.getLatLng()));
            hits.add(new AutocompletePrediction(place.getId(), fullText, matches, distance));
        }
        hits.sort(Comparator.comparing(p -> p.getDistanceMeters() == null ? Integer.MAX_VALUE : p.getDistanceMeters()));
        return Tasks.forResult(new FindAutocompletePredictionsResponse(new ArrayList<>(hits.subList(0, Math.min(MAX_RESULTS, hits.size())))));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Place place : places) {
            if (place.getId().equals(request.getPlaceId())) return Tasks.forResult(new FetchPlaceResponse(place));
        }
        return Tasks.forException(new IllegalArgumentException("NOT_FOUND: no place " + request.getPlaceId()));
    }

    /** Ranges of text where each query word starts a word, or null when one word matches nowhere. */
    private static List<int[]> match(String text, String[] words) {
        List<int[]> ranges = new ArrayList<>();
        for (String w : words) {
            int at = -1;
            for (int i = text.indexOf(w); i >= 0; i = text.indexOf(w, i + 1)) {
                if (i == 0 || !Character.isLetterOrDigit(text.charAt(i - 1))) { at = i; break; }
            }
            if (at < 0) return null;
            ranges.add(new int[]{at, at + w.length()});
        }
        return ranges;
    }

    /** Lower case without accents, same length as the input (one char per char). */
    private static String fold(String s) {
        StringBuilder out = new StringBuilder(s.length());
        for (char c : s.toCharArray()) {
            String base = Normalizer.normalize(String.valueOf(c), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
            out.append(base.length() == 1 ? base.toLowerCase(Locale.ROOT).charAt(0) : Character.toLowerCase(c));
        }
        return out.toString();
    }

    private static boolean containsIgnoreCase(List<String> list, String value) {
        for (String s : list) if (s.equalsIgnoreCase(value)) return true;
        return false;
    }
}
