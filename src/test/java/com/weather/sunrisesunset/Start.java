/*
 * The launcher class comes from the manifest's launch intent instead of being named in code. The
 * screen is built and the main looper is run for ten simulated seconds. If both system properties
 * are set, the location permission is answered the way a user would answer it and a GPS fix is
 * delivered, followed by another ten seconds. The output always has the title and place lines. It
 * adds the progress text, the sun times or a dialog's message only when that view is showing, so
 * the number of lines depends on the state the screen settled in.
 */
package com.weather.sunrisesunset;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;

import weather.WeatherServer;

/**
 * The app's start (README): runs it in Robolectric as a phone does, App from the manifest, then its
 * launcher activity, with the weather stand-in listening, and prints the settled screen. Given
 * -Dlat and -Dlng it also plays the device: allows location when asked, taps locate and delivers
 * that GPS fix.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        WeatherServer.start();
        // The network call runs on the calling thread, so the screen settles with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // asSubclass throws a ClassCastException if the launcher is not an IndexActivity, so the
        // code below can rely on that screen's views.
        Class<? extends IndexActivity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(IndexActivity.class);
        IndexActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();
        String lat = System.getProperty("lat");
        String lng = System.getProperty("lng");
        // Both properties must be set; with only one, the location steps are skipped. An example
        // is -Dlat=59.91 -Dlng=10.75.
        if (lat != null && lng != null) {
            activity.findViewById(R.id.locate).performClick();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
            // 34 is the location request code; 0 and 0 mark both permissions as granted, in the
            // order they are listed.
            activity.onRequestPermissionsResult(34, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0, 0});
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // parseDouble throws a NumberFormatException if a property is not a number.
            fix.setLatitude(Double.parseDouble(lat));
            fix.setLongitude(Double.parseDouble(lng));
            shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(fix);
            settle();
        }
        System.out.println("Toolbar:  " + activity.getSupportActionBar().getTitle());
        System.out.println("Place:    " + text(activity, R.id.tv_depart));
        if (activity.findViewById(R.id.lyt_progress).getVisibility() == View.VISIBLE) {
            System.out.println("Progress: " + text(activity, R.id.loading_text));
        }
        if (activity.findViewById(R.id.layout_show).getVisibility() == View.VISIBLE) {
            System.out.println("Address:  " + text(activity, R.id.tv_addres));
            System.out.println("          " + text(activity, R.id.tv_sunrise));
            System.out.println("          " + text(activity, R.id.tv_sunset));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:   " + ((TextView) dialog.findViewById(android.R.id.message)).getText());
        }
    }

    private static String text(IndexActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void settle() {
        // Ten seconds of looper time is more than the 7.1 s by which IndexActivityTest sees the
        // progress layout gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    }
}
