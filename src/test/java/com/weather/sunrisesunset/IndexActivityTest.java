/*
 * Robolectric tests that drive IndexActivity from launch through consent, GPS, place search,
 * server failures, the timing of the ad checks, the offline screen, the back press and the drawer.
 * One local WeatherServer is kept in a static field and restarted by any test that stops it.
 * AsyncTasks run inline, so only the paused main looper decides when results reach the screen.
 * Each test moves that looper forward by hand: idle runs what is due now, and advance also moves
 * the clock. Scripted helpers answer the permission request, deliver GPS fixes and return search
 * results.
 */
package com.weather.sunrisesunset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.navigation.NavigationView;
import com.sun.net.httpserver.HttpsServer;
import com.weather.sunrisesunset.utils.GlobalState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

import weather.WeatherServer;

/** Each use of the app from its start, with the weather stand-in listening, then their branches. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {
    /**
     * The order is coarse, then fine; every grantResults array below lines up with it, so index 1
     * is always the precise permission.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Static, so a server started by one test is reused by the next instead of binding again;
     * tests that stop it start a fresh one.
     */
    private static HttpsServer server;
    private ActivityController<IndexActivity> controller;
    private IndexActivity activity;

    @Before
    public void setUp() throws Exception {
        if (server == null) {
            server = WeatherServer.start();
        }
        // The lookup runs on the calling thread; its result arrives with the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A fixed UTC zone keeps the HH:mm sun times identical on every machine, which
        // assertResults depends on when it compares them.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        // GlobalState is static and outlives a test, so coordinates or the ready flag left by an
        // earlier test would otherwise leak into this one.
        GlobalState.setSunData(null);
        GlobalState.setReady(false);
    }

    @Test
    public void launchOutsideTheEeaHidesTheConsentEntryAndShowsTheMainScreen() {
        // Robolectric's default locale is en-US, and US is not in the consent stub's EEA list, so
        // no consent form is shown here.
        launch();
        assertEquals("Sunrise Sunset", activity.getSupportActionBar().getTitle());
        assertFalse(((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_consent).isVisible());
        assertEquals(ConsentStatus.PERSONALIZED, activity.consentStatus);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.locate).getVisibility());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void launchInTheEeaAsksForConsentOnceAndAppliesTheChoice() {
        // In the de-rDE locale the country is DE, which is in the EEA list; the screen stays
        // behind the progress layout until a choice is made.
        launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_progress).getVisibility());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ConsentStatus.NON_PERSONALIZED, activity.consentStatus);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());

        Dialog form = ShadowDialog.getLatestDialog();
        // A second launch must open no new dialog, which is why the latest dialog is still the one
        // captured before it.
        launch();
        assertEquals(form, ShadowDialog.getLatestDialog());
        assertEquals(ConsentStatus.PERSONALIZED, activity.consentStatus);
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletLoadsTheAdsFirstAndShowsTheScreenWhenTheChecksGiveUp() {
        // sw600dp gives a smallest width of 600, which meets the 600 dp tablet threshold in
        // UiUtils.
        launch();
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.ad_layout)).getChildCount());
        // Progress is still up at 6.9 s and gone by 7.1 s, which pins the moment the checks give
        // up between those two times.
        advance(6900);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.lyt_progress).getVisibility());
        advance(200);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals("Sunrise Sunset", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void locateShowsTheSunTimesOfTheGpsFix() {
        launch();
        activity.findViewById(R.id.locate).performClick();
        // 34 is the location request code the activity uses; grantLocation and Start answer with
        // the same code.
        assertEquals(34, shadowOf(activity).getLastRequestedPermission().requestCode);
        grantLocation();
        fix(59.91, 10.75);
        assertResults("59.91°N, 10.75°E");
        // Locating again replaces the GPS listener, and closing the screen removes it.
        activity.findViewById(R.id.locate).performClick();
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // After a second tap there is exactly one GPS request, so the new listener replaced the
        // old one instead of joining it.
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        controller.pause().stop().destroy();
        assertEquals(0, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
    }

    @Test
    public void approximateLocationOnlyReturnsToTheMainScreenAndAsksAgain() {
        launch();
        activity.findViewById(R.id.locate).performClick();
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // GPS needs the precise location; the user allows only the approximate one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED; lined up with LOCATION, this means
        // coarse is granted and fine is denied.
        activity.onRequestPermissionsResult(34, LOCATION, new int[]{0, -1});
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());
        activity.findViewById(R.id.locate).performClick();
        // A new request object shows that the tap asked for permission again instead of reusing
        // the earlier answer.
        assertNotSame(first, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void gpsOffShowsItsMessageAndGpsOnListensAgain() {
        launch();
        activity.findViewById(R.id.locate).performClick();
        grantLocation();
        LocationManager locationManager = activity.getSystemService(LocationManager.class);
        // Turning off the GPS provider should switch the loading text to the gpsdetect message;
        // turning it back on restores the normal loading text.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertEquals(activity.getString(R.string.gpsdetect), text(R.id.loading_text));
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        idle();
        assertEquals(activity.getString(R.string.loading), text(R.id.loading_text));
        fix(-33.92, 18.42);
        // A latitude of -33.92 must appear as 33.92°S, so the sign becomes the hemisphere letter.
        assertResults("33.92°S, 18.42°E");
    }

    @Test
    public void searchedPlaceShowsItsNameAndSunTimes() {
        launch();
        searchPlace("Oslo", 59.91, 10.75);
        assertEquals("Oslo", text(R.id.tv_depart));
        assertResults("59.91°N, 10.75°E");
    }

    @Test
    public void searchErrorShowsItsStatusInASnackbar() {
        launch();
        // Result code 2 is neither RESULT_OK (-1) nor RESULT_CANCELED (0), and the Status travels
        // under the "status" extra.
        activity.findViewById(R.id.tv_depart).performClick();
        Status status = new Status(13, "search failed");
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, 2,
                new Intent().putExtra("status", status));
        idle();
        assertEquals(status.toString(), ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void unreachableServerOrEmptyAnswerOffersTryAgainAndCancel() throws Exception {
        launch();
        // With the server stopped the lookup cannot connect, and the retry dialog is expected; the
        // finally block restarts the server even if the assertion fails.
        server.stop(0);
        try {
            searchPlace("Oslo", 59.91, 10.75);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
        } finally {
            server = WeatherServer.start();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertResults("59.91°N, 10.75°E");

        server.stop(0);
        try {
            searchPlace("Oslo", 59.91, 10.75);
        } finally {
            server = WeatherServer.start();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());

        server.removeContext("/api/weatherlocation");
        // A 200 response with length -1 has no body, so the lookup succeeds at HTTP level but gets
        // an empty answer.
        server.createContext("/api/weatherlocation", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        try {
            searchPlace("Oslo", 59.91, 10.75);
        } finally {
            // The server is stopped and started again to bring back the endpoint that was replaced
            // above.
            server.stop(0);
            server = WeatherServer.start();
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_show).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());
    }

    @Test
    public void thirdLookupWaitsForTheInterstitialChecks() {
        launch();
        searchPlace("Oslo", 59.91, 10.75);
        // Gaps of 500 ms between lookups; the first two show their results without any progress
        // wait.
        advance(500);
        searchPlace("Bergen", 60.39, 5.32);
        advance(500);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        searchPlace("Trondheim", 63.43, 10.4);
        // On the third lookup the address is already filled in while the progress layout stays up.
        assertEquals("63.43°N, 10.40°E", text(R.id.tv_addres));
        View progress = activity.findViewById(R.id.lyt_progress);
        advance(6900);
        assertEquals(View.VISIBLE, progress.getVisibility());
        // Alpha still exactly 1 at 6.9 s, so no fade has begun before the wait ends.
        assertEquals(1f, progress.getAlpha(), 0f);
        advance(200);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void offlineLaunchOpensTheScreenWithoutAdsAndTheOfflineScreenUntilOnline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network is kept and restored further down, because a null active network
        // makes ConnectionChecker report offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch();
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals("Sunrise Sunset", activity.getSupportActionBar().getTitle());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NoItemInternet.class.getName(), next.getComponent().getClassName());

        // The offline screen is built from the intent the main screen started, so it receives the
        // same extras.
        NoItemInternet offline = Robolectric.buildActivity(NoItemInternet.class, next).setup().get();
        offline.findViewById(R.id.bt_retry).performClick();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.progress_bar).getVisibility());
        // While still offline, one second after retry the no-connection layout is back and the
        // screen stays open.
        advance(1000);
        assertEquals(View.VISIBLE, offline.findViewById(R.id.lyt_no_connection).getVisibility());
        assertFalse(offline.isFinishing());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        offline.findViewById(R.id.bt_retry).performClick();
        advance(1000);
        // Once online, a retry closes the offline screen within one second.
        assertTrue(offline.isFinishing());
    }

    @Test
    public void secondBackWithinTwoSecondsOpensTheSupportDialog() {
        launch();
        // Robolectric's clock starts near 0, a phone's at the epoch: let the user look for 2 s first.
        advance(2100);
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        // 2.1 s is more than the 2 s window, so this press counts as a first press again: another
        // toast and no dialog.
        advance(2100);
        // Clearing the toasts makes the next check see a new toast rather than the earlier one.
        ShadowToast.reset();
        activity.onBackPressed();
        idle();
        assertEquals(activity.getString(R.string.quit_again), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());
        // 1 s is inside the 2 s window, so this press opens the support dialog, and its quit
        // button finishes the activity.
        advance(1000);
        activity.onBackPressed();
        idle();
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        support.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void drawerConsentEntryOpensTheFormAgain() {
        launch();
        Dialog first = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) first).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_consent, 0);
        idle();
        // A different dialog that is showing proves the drawer entry built and opened the form
        // again.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private void launch() {
        // setup() runs create, start, resume and makes the activity visible; idle() then delivers
        // what was posted during those steps.
        controller = Robolectric.buildActivity(IndexActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(LOCATION);
        // 0 and 0 mean both permissions are granted, so GPS listening can start.
        activity.onRequestPermissionsResult(34, LOCATION, new int[]{0, 0});
        idle();
    }

    private void fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
        idle();
    }

    private void searchPlace(String name, double latitude, double longitude) {
        activity.findViewById(R.id.tv_depart).performClick();
        ShadowActivity.IntentForResult search = shadowOf(activity).getNextStartedActivityForResult();
        // 500 is the request code the activity uses for place search.
        assertEquals(500, search.requestCode);
        shadowOf(activity).receiveResult(search.intent, Activity.RESULT_OK, new Intent()
                .putExtra("place_name", name).putExtra("place_lat_lng", new LatLng(latitude, longitude)));
        idle();
    }

    private void assertResults(String address) {
        // Moves the clock 400 ms so that delayed view changes after the lookup have run before
        // anything is checked.
        advance(400);
        assertEquals(View.GONE, activity.findViewById(R.id.lyt_progress).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_show).getVisibility());
        assertEquals(address, text(R.id.tv_addres));
        // Zero-padded HH:mm lets string order match time order, so "04:12 sunrise" sorts before
        // "20:45 sunset".
        String sunrise = text(R.id.tv_sunrise);
        String sunset = text(R.id.tv_sunset);
        assertTrue(sunrise, sunrise.matches("\\d\\d:\\d\\d sunrise"));
        assertTrue(sunset, sunset.matches("\\d\\d:\\d\\d sunset"));
        // In UTC the sun rises before it sets at these places.
        assertTrue(sunrise + " " + sunset, sunrise.compareTo(sunset) < 0);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void advance(long millis) {
        // Unlike idle(), this moves the fake clock, so tasks posted with a delay run once their
        // time comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
