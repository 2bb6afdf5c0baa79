// Stand-in for play-services-analytics's Tracker, which no registry serves: it logs each screen.
package com.google.android.gms.analytics;

import android.util.Log;

public class Tracker {

    /**
     * Only logs the name, which the real Tracker keeps for later hits.
     */
    public void setScreenName(String screenName) {
        Log.i("Tracker", "screen: " + screenName);
    }
}
