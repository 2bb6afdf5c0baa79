package com.weather.sunrisesunset.utils;

import android.app.Application;

import com.google.android.gms.analytics.Tracker;

/**
 * The application: creates the analytics tracker that the screens report to.
 */
public class App extends Application {
    public static Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so screens find tracker already set.
        tracker = new Tracker();
    }
}
