// Stand-in for Google Play services' old Places API (com.google.android.gms.location.places),
// which isn't served by any registry. Written from the app's callers only.
package com.google.android.gms.location.places.ui;

import android.app.Fragment;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import hk.com.pelrivio.fastcare_user.model.LocalDatabase;

/**
 * An address box with a search button. The typed text is resolved against the local district
 * table: the longest district name contained in it gives the place's LatLng, districts inside the
 * bias bounds first.
 */
public class PlaceAutocompleteFragment extends Fragment {
    private EditText input;
    private CharSequence text;
    private LatLngBounds bounds;
    private PlaceSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        input = new EditText(getActivity());
        input.setHint("輸入地址");
        input.setText(text);
        layout.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button search = new Button(getActivity());
        search.setText("搜尋");
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(input.getText().toString().trim());
            }
        });
        layout.addView(search);
        return layout;
    }

    public void setText(CharSequence text) {
        this.text = text;
        if (input != null) {
            input.setText(text);
        }
    }

    public void setBoundsBias(LatLngBounds bounds) {
        this.bounds = bounds;
    }

    public void setOnPlaceSelectedListener(PlaceSelectionListener listener) {
        this.listener = listener;
    }

    /**
     * This resolves the typed text against the app's local district table and returns that text as
     * both the name and the address, whereas Play services queries Google's Places service for
     * predictions and returns the picked place's own name and address.
     */
    void search(String query) {
        LatLng found = null;
        int bestScore = -1;
        LocalDatabase mydb = new LocalDatabase(getActivity());
        Cursor result = mydb.getSpecificItem("district", "type", "sub");
        while (result.moveToNext()) {
            String name = result.getString(3);
            if (name == null || name.isEmpty() || !query.contains(name)) {
                continue;
            }
            LatLng latLng = new LatLng(result.getDouble(4), result.getDouble(5));
            int score = name.length() + (bounds == null || bounds.contains(latLng) ? 1000 : 0);
            if (score > bestScore) {
                bestScore = score;
                found = latLng;
            }
        }
        result.close();
        mydb.close();
        Log.w("PlaceAutocomplete", query + " -> " + found);
        if (listener == null) {
            return;
        }
        if (found == null) {
            listener.onError(new Status(CommonStatusCodes.ERROR, "找不到地區: " + query));
        } else {
            listener.onPlaceSelected(new Place(query, query, found));
        }
    }
}
