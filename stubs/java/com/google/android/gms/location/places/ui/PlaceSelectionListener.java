// Stand-in for Google Play services' old Places API (com.google.android.gms.location.places),
// which isn't served by any registry. Written from the app's callers only.
package com.google.android.gms.location.places.ui;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public interface PlaceSelectionListener {
    void onPlaceSelected(Place place);

    void onError(Status status);
}
