// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places), which
// is not served. A PlacesClient that answers from a fixed table of a dozen places (around Milan, Rome
// and Bari) through completed Tasks; it makes no network calls.
package com.google.android.libraries.places.api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

final class PlaceTableClient implements PlacesClient {

    private static final class Entry {
        final String id;
        final String name;
        final String address;
        final LatLng latLng;
        final Place.Type type;

        Entry(String id, String name, String address, double latitude, double longitude, Place.Type type) {
            this.id = id;
            this.name = name;
            this.address = address;
            this.latLng = new LatLng(latitude, longitude);
            this.type = type;
        }
    }

    private static final List<Entry> TABLE = Collections.unmodifiableList(Arrays.asList(
            new Entry("milano-centrale", "Milano Centrale", "Piazza Duca d'Aosta 1, 20124 Milano MI, Italia", 45.4862, 9.2046, Place.Type.TRAIN_STATION),
            new Entry("duomo-milano", "Duomo di Milano", "Piazza del Duomo, 20122 Milano MI, Italia", 45.4641, 9.1919, Place.Type.POINT_OF_INTEREST),
            new Entry("aeroporto-linate", "Aeroporto di Milano Linate", "Viale Enrico Forlanini, 20054 Segrate MI, Italia", 45.4497, 9.2783, Place.Type.AIRPORT),
            new Entry("ospedale-niguarda", "Ospedale Niguarda", "Piazza dell'Ospedale Maggiore 3, 20162 Milano MI, Italia", 45.5100, 9.1860, Place.Type.HOSPITAL),
            new Entry("parco-sempione", "Parco Sempione", "Piazza Sempione, 20154 Milano MI, Italia", 45.4724, 9.1774, Place.Type.PARK),
            new Entry("roma-termini", "Roma Termini", "Piazza dei Cinquecento, 00185 Roma RM, Italia", 41.9010, 12.5016, Place.Type.TRAIN_STATION),
            new Entry("colosseo", "Colosseo", "Piazza del Colosseo, 00184 Roma RM, Italia", 41.8902, 12.4922, Place.Type.POINT_OF_INTEREST),
            new Entry("aeroporto-fiumicino", "Aeroporto di Roma Fiumicino", "Via dell'Aeroporto di Fiumicino, 00054 Fiumicino RM, Italia", 41.8003, 12.2389, Place.Type.AIRPORT),
            new Entry("bari-centrale", "Bari Centrale", "Piazza Aldo Moro, 70122 Bari BA, Italia", 41.1176, 16.8698, Place.Type.TRAIN_STATION),
            new Entry("basilica-san-nicola", "Basilica di San Nicola", "Largo Abate Elia 13, 70122 Bari BA, Italia", 41.1306, 16.8703, Place.Type.POINT_OF_INTEREST),
            new Entry("aeroporto-bari", "Aeroporto di Bari", "Viale Enzo Ferrari, 70128 Bari BA, Italia", 41.1389, 16.7606, Place.Type.AIRPORT),
            new Entry("policlinico-bari", "Policlinico di Bari", "Piazza Giulio Cesare 11, 70124 Bari BA, Italia", 41.1122, 16.8612, Place.Type.HOSPITAL)));

    /**
     * Every place whose name contains the query, ignoring case, in table order. With a location
     * restriction only places inside the box are kept. An empty query matches nothing.
     */
    @Override
    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        List<AutocompletePrediction> predictions = new ArrayList<>();
        String query = request.getQuery() == null ? "" : request.getQuery().trim().toLowerCase(Locale.ROOT);
        // The request's session token is never read; the Places SDK uses it to group a user's
        // autocomplete requests and the fetch that follows into one billed session.
        RectangularBounds bounds = request.getLocationRestriction();
        if (!query.isEmpty()) {
            for (Entry entry : TABLE) {
                // Only the lower-cased name is searched, for the query anywhere inside it; the
                // SDK's service also matches addresses and orders results by its own ranking.
                int matchStart = entry.name.toLowerCase(Locale.ROOT).indexOf(query);
                if (matchStart >= 0 && (bounds == null || bounds.contains(entry.latLng))) {
                    predictions.add(new AutocompletePrediction(entry.id, entry.name, entry.address,
                            Collections.singletonList(entry.type), matchStart, query.length()));
                }
            }
        }
        // Tasks.forResult gives a task that is already complete when returned, whereas the SDK's
        // task completes only after the Places service answers over the network.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    /**
     * The place with the request's id, holding only the requested fields.
     */
    @Override
    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (Entry entry : TABLE) {
            if (entry.id.equals(request.getPlaceId())) {
                List<Place.Field> fields = request.getPlaceFields();
                Place place = new Place(
                        fields.contains(Place.Field.ID) ? entry.id : null,
                        fields.contains(Place.Field.ADDRESS) ? entry.address : null,
                        fields.contains(Place.Field.LAT_LNG) ? entry.latLng : null);
                return Tasks.forResult(new FetchPlaceResponse(place));
            }
        }
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR,
                "NOT_FOUND: no place with id " + request.getPlaceId())));
    }
}
