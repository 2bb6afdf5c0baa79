// Stand-in for the Places SDK's entry point: Google's place search server is not rebuilt here.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    /**
     * Does nothing here, unlike the SDK, which sets itself up.
     */
    public static void initialize(Context context, String apiKey) {
    }

    public static void createClient(Context context) {
    }
}
