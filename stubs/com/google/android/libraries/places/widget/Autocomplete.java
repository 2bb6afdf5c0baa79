// Stand-in for the Places SDK's place search: the Intent that opens Google's search screen (not
// rebuilt here), and the place or error status that the search hands back in its result Intent:
// extras "place_name" and "place_lat_lng" (a LatLng), or "status" (a Status).
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public class Autocomplete {

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        /**
         * Context is ignored here, while the SDK aims the Intent at its own search screen.
         */
        public Intent build(Context context) {
            return new Intent("com.google.android.libraries.places.widget.AUTOCOMPLETE")
                    .putExtra("mode", mode.name())
                    .putExtra("fields", fields.toString());
        }
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra("place_name"), intent.getParcelableExtra("place_lat_lng"));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return intent.getParcelableExtra("status");
    }
}
