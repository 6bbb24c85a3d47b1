// Stand-in for Google Play services' old Places API (com.google.android.gms.location.places),
// which isn't served by any registry. Written from the app's callers only.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * The intent form of the search: the built intent opens this activity, which shows a
 * PlaceAutocompleteFragment and returns the place (RESULT_OK) or RESULT_ERROR.
 */
public class PlaceAutocomplete extends Activity {
    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;

    public static class IntentBuilder {
        private LatLngBounds bounds;

        /**
         * The mode is ignored here, unlike Play services, where it chooses between the fullscreen
         * and overlay search.
         */
        public IntentBuilder(int mode) {
        }

        public IntentBuilder setBoundsBias(LatLngBounds bounds) {
            this.bounds = bounds;
            return this;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // This never throws and opens this local activity, whereas Play services throws the
            // declared exceptions when its services are missing or outdated.
            return new Intent(activity, PlaceAutocomplete.class).putExtra("bounds", bounds);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getCharSequenceExtra("name"), intent.getCharSequenceExtra("address"),
                (LatLng) intent.getParcelableExtra("latLng"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlaceAutocompleteFragment fragment = new PlaceAutocompleteFragment();
        fragment.setBoundsBias((LatLngBounds) getIntent().getParcelableExtra("bounds"));
        fragment.setOnPlaceSelectedListener(new PlaceSelectionListener() {
            @Override
            public void onPlaceSelected(Place place) {
                setResult(RESULT_OK, new Intent().putExtra("name", place.getName())
                        .putExtra("address", place.getAddress()).putExtra("latLng", place.getLatLng()));
                finish();
            }

            @Override
            public void onError(Status status) {
                setResult(RESULT_ERROR);
                finish();
            }
        });
        getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
}
