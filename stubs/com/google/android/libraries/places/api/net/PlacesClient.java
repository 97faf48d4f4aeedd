// Stand-in for the Google Places SDK for Android (com.google.android.libraries.places:places), which
// is not served. Places.createClient gives the implementation.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

public interface PlacesClient {

    /**
     * Completes with the places whose name contains the query.
     */
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);

    /**
     * Completes with the place of the given id, or fails with an ApiException when there is none.
     */
    Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request);
}
