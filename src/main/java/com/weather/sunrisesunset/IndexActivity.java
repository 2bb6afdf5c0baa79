/*
 * Runs the main screen: it finds a position by GPS or from a place the user picks, then shows that
 * spot's address and its sunrise and sunset times, fetched from a web service. onCreate builds the
 * views and asks for ad consent. The consent result decides whether tablets first wait for an
 * interstitial and a banner, and these start-up paths end in showContent, which sets up the
 * toolbar, the drawer and the locate button. The locate button runs startLocating, which asks for
 * permission or starts GPS updates. The first fix, or each place chosen in autocomplete, stores
 * coordinates in sunData and starts a WeatherTask, which downloads off the main thread and then
 * fills the views, shows an interstitial after more than two lookups, or opens a retry dialog on
 * failure. The isStarted, adLoadFailed, requestCount and sunData fields carry state between these
 * callbacks.
 */
package com.weather.sunrisesunset;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.weather.sunrisesunset.utils.App;
import com.weather.sunrisesunset.utils.GlobalState;
import com.weather.sunrisesunset.utils.NetworkUtils;
import com.weather.sunrisesunset.utils.TimeFormatApplication;
import com.weather.sunrisesunset.utils.UiUtils;
import com.weather.sunrisesunset.utils.ViewAnimator;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IndexActivity extends BaseActivity {
    /**
     * The activity's content view, used as the anchor for Snackbar messages.
     */
    private View rootView;
    /**
     * Coordinates of the place last picked in autocomplete; they are copied into sunData before a
     * lookup.
     */
    LatLng placeLatLng;
    private static final String TAG = IndexActivity.class.getSimpleName();
    private TimeFormatApplication timeFormatter;
    private TextView addressText;
    private TextView loadingText;
    /**
     * Recreated by each loadInterstitial or loadInterstitialForOther call; the scheduled checks
     * read whichever instance is current when they fire.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set by the ad listener when loading fails. It is reset to false at the start of each load,
     * so an earlier failure does not cut short the checks for a new ad.
     */
    private boolean adLoadFailed;
    protected ConsentForm consentForm;
    /**
     * Last consent status applied, kept so a later WeatherTask can request its interstitial with
     * the same personalization choice. If consent was never applied it stays null, and the ad
     * loaders treat null as non-personalized.
     */
    protected ConsentStatus consentStatus;
    /**
     * True between onStart and onStop, and cleared on a back press. Interstitials are shown and
     * the banner is added only while it is true; otherwise the content or results appear without
     * them.
     */
    protected boolean isStarted;
    /**
     * Counts lookups started from a GPS fix or from a picked place; once it is above 2, results go
     * through the interstitial path. Example: the first fix makes it 1, and two place picks make
     * it 2 and then 3, so the third lookup loads an ad.
     */
    protected int requestCount = 0;
    /**
     * Time of the last back press that showed the exit hint; starting at 0 makes the first press
     * always show it.
     */
    private long lastBackPressTime = 0;
    /**
     * Kept so the current GPS listener can be removed before a new one is registered and when the
     * activity is destroyed.
     */
    private LocationListener locationListener;

    /**
     * Opens the Places autocomplete overlay and asks for the id, name and coordinates. The result
     * returns to onActivityResult under the given request code, and any exception here becomes a
     * short Snackbar instead of a crash.
     */
    private void startPlaceSearch(int requestCode) {
        try {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG);
            startActivityForResult(new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields).build(this), requestCode);
        } catch (Exception e) {
            Snackbar.make(this.rootView, "Google Play Services is not available: " + e.getMessage(), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Records the status. On tablets it then loads an interstitial and a banner, and the
     * interstitial's timed checks call showContent later. On other devices it shows the content at
     * once and loads no ads.
     */
    private void applyConsent(ConsentStatus status) {
        this.consentStatus = status;
        if (UiUtils.isTablet(this)) {
            loadInterstitial(status);
            loadBannerAd(status);
            return;
        }
        showContent();
    }

    /**
     * Asks the consent SDK for this publisher's status. Outside the EEA, the consent menu item is
     * hidden and ads are treated as personalized. Inside it, or when the location is unknown, an
     * UNKNOWN status opens the form and any other status is applied as it is. If the update fails,
     * the content is shown and no ads are loaded.
     */
    private void initConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        consentInformation.addTestDevice("C2D6A469196558A1959134313D082A18");
        consentInformation.requestConsentInfoUpdate(new String[]{getString(R.string.publisher_id)}, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                if (!ConsentInformation.getInstance(IndexActivity.this.getApplicationContext()).isRequestLocationInEeaOrUnknown()) {
                    ((NavigationView) IndexActivity.this.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_consent).setVisible(false);
                    IndexActivity.this.applyConsent(ConsentStatus.PERSONALIZED);
                } else if (consentStatus == ConsentStatus.UNKNOWN) {
                    IndexActivity.this.showConsentForm();
                } else {
                    IndexActivity.this.applyConsent(consentStatus);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String reason) {
                IndexActivity.this.showContent();
            }
        });
    }

    /**
     * Listens to GPS once a second with no minimum distance, so fixes keep arriving after the
     * first one. A new request replaces the earlier listener, and onDestroy removes it.
     */
    private void requestLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (this.locationListener != null) {
            locationManager.removeUpdates(this.locationListener);
        }
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0.0f, this.locationListener = new LocationListener() {
            @Override
            public void onProviderDisabled(String provider) {
                // The GPS hint is shown only while no coordinates are known yet.
                if (IndexActivity.this.sunData == null) {
                    IndexActivity.this.loadingText.setText(R.string.gpsdetect);
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
                IndexActivity.this.loadingText.setText(R.string.loading);
                // Re-enabling the provider registers a new listener in place of this one.
                IndexActivity.this.requestLocation();
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onLocationChanged(Location location) {
                Coordinates coordinates = new Coordinates(location.getLongitude(), location.getLatitude());
                // Every fix is stored globally, including those that start no lookup.
                GlobalState.setSunData(coordinates);
                // Only the first fix starts a lookup
                if (IndexActivity.this.sunData == null) {
                    IndexActivity.this.sunData = coordinates;
                    // This counter, together with each picked place, decides when WeatherTask
                    // shows an interstitial.
                    IndexActivity.this.requestCount++;
                    new WeatherTask(IndexActivity.this.sunData, IndexActivity.this).execute();
                }
            }
        });
    }

    /**
     * Initializes Places with the API key before any autocomplete intent can be built. It wires
     * the departure field to the place search under request code 500, which onActivityResult
     * matches, and caches the text views and formatter that the lookups use.
     */
    private void initViews() {
        Places.initialize(getApplicationContext(), getString(R.string.maps_api));
        Places.createClient(this);
        ((TextView) findViewById(R.id.tv_depart)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IndexActivity.this.startPlaceSearch(500);
            }
        });
        this.timeFormatter = new TimeFormatApplication();
        this.addressText = (TextView) findViewById(R.id.tv_addres);
        this.loadingText = (TextView) findViewById(R.id.loading_text);
    }

    /**
     * Last step of the start-up paths: it sets up the toolbar and drawer, hides progress, calls
     * trackLaunchCount and wires the locate button. It can run more than once, for example after
     * an interstitial closes.
     */
    private void showContent() {
        setupToolbar();
        setupNavigationDrawer();
        hideProgress();
        trackLaunchCount();
        findViewById(R.id.locate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing sunData lets the next GPS fix start a new lookup, because
                // onLocationChanged looks up only when sunData is null.
                IndexActivity.this.sunData = null;
                IndexActivity.this.startLocating();
            }
        });
    }

    /**
     * Stores both the toolbar and the action bar it produces in fields, then sets up the home
     * button and the title.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        setSupportActionBar(toolbar);
        this.actionBar = getSupportActionBar();
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setTitle(getResources().getString(R.string.app_name));
    }

    /**
     * Called once the interstitial has loaded. It shows the ad only while the activity is started,
     * and showContent then follows from onAdClosed; otherwise the content appears without the ad.
     */
    private void showInterstitialOrContent() {
        if (this.isStarted) {
            this.interstitialAd.show();
        } else {
            showContent();
        }
    }

    /**
     * The same choice for the interstitial after a lookup: a closed ad or a stopped activity both
     * end in hideProgress.
     */
    private void showInterstitialOrOther() {
        if (this.isStarted) {
            this.interstitialAd.show();
        } else {
            hideProgress();
        }
    }

    // Checks up to three times whether the interstitial has loaded before giving up on it
    private void scheduleContentCheck() {
        // The checks run at about 3, 5 and 7 seconds after the load starts, and a failure flag
        // seen at any check shows the content at once. Example: an ad that loads after 4 seconds
        // is missed at 3, found at 5 and shown then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (IndexActivity.this.adLoadFailed) {
                    IndexActivity.this.showContent();
                } else if (IndexActivity.this.interstitialAd == null || !IndexActivity.this.interstitialAd.isLoaded()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (IndexActivity.this.adLoadFailed) {
                                IndexActivity.this.showContent();
                            } else if (IndexActivity.this.interstitialAd == null || !IndexActivity.this.interstitialAd.isLoaded()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On the last check, anything other than a loaded ad shows
                                        // the content, so nothing waits for the ad after this.
                                        if (IndexActivity.this.adLoadFailed || IndexActivity.this.interstitialAd == null || !IndexActivity.this.interstitialAd.isLoaded()) {
                                            IndexActivity.this.showContent();
                                        } else {
                                            IndexActivity.this.showInterstitialOrContent();
                                        }
                                    }
                                }, 2000);
                            } else {
                                IndexActivity.this.showInterstitialOrContent();
                            }
                        }
                    }, 2000);
                } else {
                    IndexActivity.this.showInterstitialOrContent();
                }
            }
        }, 3000);
    }

    /**
     * Uses the same three checks at about 3, 5 and 7 seconds as scheduleContentCheck, but a
     * missing or failed ad ends in hideProgress instead of showContent. It serves lookups rather
     * than start-up.
     */
    private void scheduleOtherCheck() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (IndexActivity.this.adLoadFailed) {
                    IndexActivity.this.hideProgress();
                } else if (IndexActivity.this.interstitialAd == null || !IndexActivity.this.interstitialAd.isLoaded()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (IndexActivity.this.adLoadFailed) {
                                IndexActivity.this.hideProgress();
                            } else if (IndexActivity.this.interstitialAd == null || !IndexActivity.this.interstitialAd.isLoaded()) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (IndexActivity.this.adLoadFailed || IndexActivity.this.interstitialAd == null || !IndexActivity.this.interstitialAd.isLoaded()) {
                                            IndexActivity.this.hideProgress();
                                        } else {
                                            IndexActivity.this.showInterstitialOrOther();
                                        }
                                    }
                                }, 2000);
                            } else {
                                IndexActivity.this.showInterstitialOrOther();
                            }
                        }
                    }, 2000);
                } else {
                    IndexActivity.this.showInterstitialOrOther();
                }
            }
        }, 3000);
    }

    /**
     * Asks for coarse and fine location together; 34 is the request code that
     * onRequestPermissionsResult checks.
     */
    private void requestLocationPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}, 34);
    }

    /**
     * Starts loading the start-up interstitial and its timed checks. The listener is attached
     * after loadAd. A failure sets adLoadFailed for the checks to read, and closing a shown ad
     * leads to showContent.
     */
    public void loadInterstitial(ConsentStatus consentStatus) {
        MobileAds.initialize(this, getString(R.string.app_id));
        this.interstitialAd = new InterstitialAd(this);
        this.adLoadFailed = false;
        this.interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        // Any status other than PERSONALIZED, null included, adds the non-personalized extra.
        if (consentStatus != ConsentStatus.PERSONALIZED) {
            // Ask for non-personalized ads
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        this.interstitialAd.loadAd(requestBuilder.build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                IndexActivity.this.adLoadFailed = true;
            }

            @Override
            public void onAdClosed() {
                IndexActivity.this.showContent();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        scheduleContentCheck();
    }

    /**
     * Twin of loadInterstitial, used for lookups after the second. Consent is handled the same
     * way, but closing the ad or giving up on it calls hideProgress, and the timed checks come
     * from scheduleOtherCheck.
     */
    public void loadInterstitialForOther(ConsentStatus consentStatus) {
        MobileAds.initialize(this, getString(R.string.app_id));
        this.interstitialAd = new InterstitialAd(this);
        this.adLoadFailed = false;
        this.interstitialAd.setAdUnitId(getString(R.string.ad_interstitial));
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        if (consentStatus != ConsentStatus.PERSONALIZED) {
            Bundle bundle = new Bundle();
            bundle.putString("npa", "1");
            requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
        }
        this.interstitialAd.loadAd(requestBuilder.build());
        this.interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                IndexActivity.this.adLoadFailed = true;
            }

            @Override
            public void onAdClosed() {
                IndexActivity.this.hideProgress();
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });
        scheduleOtherCheck();
    }

    /**
     * Adds a single smart banner to the ad container only while the activity is started and the
     * container is still empty, so repeated calls do not stack banners. A stopped activity gets no
     * banner from this call.
     */
    public void loadBannerAd(ConsentStatus consentStatus) {
        if (this.isStarted) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.ad_layout);
            if (linearLayout.getChildCount() == 0) {
                MobileAds.initialize(this, getString(R.string.app_id));
                AdView adView = new AdView(this);
                adView.setVisibility(View.VISIBLE);
                adView.setAdSize(AdSize.SMART_BANNER);
                adView.setAdUnitId(getString(R.string.ad_banner));
                linearLayout.addView(adView);
                AdRequest.Builder requestBuilder = new AdRequest.Builder();
                if (consentStatus != ConsentStatus.PERSONALIZED) {
                    Bundle bundle = new Bundle();
                    bundle.putString("npa", "1");
                    requestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, bundle);
                }
                adView.loadAd(requestBuilder.build());
            }
        }
    }

    /**
     * Shows progress first. If GlobalState is not ready and permission is missing, it asks for
     * permission and marks GlobalState ready so the request is not repeated; with permission, it
     * starts GPS. If GlobalState is ready and permission is still missing, only the progress
     * message appears. onRequestPermissionsResult sets ready back to false after a denial, so the
     * next tap asks again.
     */
    public void startLocating() {
        showProgress();
        this.loadingText.setText(R.string.findinglocation);
        if (!GlobalState.isReady() && !hasLocationPermission()) {
            requestPermissionsWithRationale();
            GlobalState.setReady(true);
        } else if (hasLocationPermission()) {
            requestLocation();
        }
    }

    protected boolean hasLocationPermission() {
        int coarseResult = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION");
        int fineResult = ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION");
        // Both coarse and fine location must be granted.
        if (coarseResult == PackageManager.PERMISSION_GRANTED && fineResult == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * Builds a consent form that offers personalized and non-personalized ads and links to a
     * privacy-policy address; if that address fails to parse, the builder gets null. The form is
     * stored in consentForm before load() so that onConsentFormLoaded can show it. Closing the
     * form applies NON_PERSONALIZED, and an error shows the content.
     */
    void showConsentForm() {
        URL url;
        try {
            url = new URL("http://appmaker.example/privacy_policy?app=" + getString(R.string.app_name));
        } catch (MalformedURLException e) {
            e.printStackTrace();
            url = null;
        }
        ConsentForm.Builder builder = new ConsentForm.Builder(this, url);
        builder.withListener(new ConsentFormListener() {
            @Override
            public void onConsentFormOpened() {
            }

            @Override
            public void onConsentFormLoaded() {
                IndexActivity.this.consentForm.show();
            }

            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                IndexActivity.this.applyConsent(ConsentStatus.NON_PERSONALIZED);
            }

            @Override
            public void onConsentFormError(String reason) {
                IndexActivity.this.showContent();
            }
        });
        builder.withPersonalizedAdsOption();
        builder.withNonPersonalizedAdsOption();
        this.consentForm = builder.build();
        this.consentForm.load();
    }

    /**
     * A back press more than 2 seconds after the last hint shows the hint and records the time; a
     * second press within 2 seconds calls showSupportDialog. Example: presses at 10.0 s and 11.5 s
     * are 1.5 s apart, so the second one opens the dialog.
     */
    public void exitOnDoubleBack() {
        if (System.currentTimeMillis() - this.lastBackPressTime > 2000) {
            Toast.makeText(this, getResources().getString(R.string.quit_again), Toast.LENGTH_SHORT).show();
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }
        showSupportDialog();
    }

    /**
     * Both branches only log and then request the permissions; the rationale check changes the log
     * line, not the flow.
     */
    protected void requestPermissionsWithRationale() {
        boolean showCoarseRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_COARSE_LOCATION");
        boolean showFineRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION");
        if (showCoarseRationale && showFineRationale) {
            Log.i(TAG, "Displaying permission rationale to provide additional context.");
        } else {
            Log.i(TAG, "Requesting permission");
        }
        requestLocationPermissions();
    }

    /**
     * Opens the no-connection screen, which finishes itself once a retry finds a connection.
     */
    public void openNoInternet() {
        startActivity(new Intent(this, NoItemInternet.class));
    }

    /**
     * Handles the autocomplete result for request code 500. On success it counts a lookup, shows
     * the place name, writes the place's coordinates into sunData (creating sunData if it is null)
     * and starts a WeatherTask. On an error result it shows and logs the status. Any other result
     * code, such as a cancel, does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 500) {
            // 2 is the autocomplete error result.
            if (resultCode == RESULT_OK) {
                this.requestCount++;
                Place placeFromIntent = Autocomplete.getPlaceFromIntent(intent);
                ((TextView) findViewById(R.id.tv_depart)).setText(placeFromIntent.getName());
                this.placeLatLng = placeFromIntent.getLatLng();
                if (this.sunData == null) {
                    // The zeros are replaced right away by the place's latitude and longitude
                    // below.
                    this.sunData = new Coordinates(0.0d, 0.0d);
                }
                // This writes into the existing object, so anything else holding this Coordinates
                // sees the new place too.
                this.sunData.setLatitude(this.placeLatLng.latitude);
                this.sunData.setLongitude(this.placeLatLng.longitude);
                new WeatherTask(this.sunData, this).execute();
                showProgress();
            } else if (resultCode == 2) {
                Status statusFromIntent = Autocomplete.getStatusFromIntent(intent);
                Snackbar.make(this.rootView, statusFromIntent.toString(), Snackbar.LENGTH_SHORT).show();
                Log.i(TAG, statusFromIntent.getStatusMessage());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Clearing isStarted makes any pending ad check skip showing the interstitial.
        this.isStarted = false;
        exitOnDoubleBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If GlobalState holds an earlier fix, sunData starts non-null, so GPS fixes start no
        // lookup until the locate button clears it.
        this.sunData = GlobalState.getSunData();
        setContentView(R.layout.activity_index);
        App.tracker.setScreenName("Index");
        this.rootView = findViewById(android.R.id.content);
        UiUtils.setStatusBarColor(this, R.color.grey_1000);
        showProgress();
        initViews();
        initConsent();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "onRequestPermissionResult");
        if (requestCode == 34) {
            if (grantResults.length <= 0) {
                Log.i(TAG, "User interaction was cancelled.");
                GlobalState.setReady(false);
            } else if (hasLocationPermission()) {
                requestLocation();
            } else {
                Log.i(TAG, "User interaction was cancelled.");
                LinearLayout showLayout = (LinearLayout) findViewById(R.id.layout_show);
                LinearLayout progressLayout = (LinearLayout) findViewById(R.id.lyt_progress);
                LinearLayout mainLayout = (LinearLayout) findViewById(R.id.activity_main);
                progressLayout.setVisibility(View.GONE);
                showLayout.setVisibility(View.GONE);
                mainLayout.setVisibility(View.VISIBLE);
                GlobalState.setReady(false);
            }
        }
    }

    /**
     * Sends the user to the no-connection screen whenever the activity resumes offline; when that
     * screen finishes, this check runs again on the next resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!isOnline()) {
            openNoInternet();
        } else if (hasLocationPermission()) {
            hasLocationPermission();
        }
    }

    @Override
    protected void onStart() {
        this.isStarted = true;
        super.onStart();
    }

    @Override
    protected void onStop() {
        this.isStarted = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops GPS updates so the anonymous listener, which refers to this activity, is not kept
        // after the activity is destroyed.
        if (this.locationListener != null) {
            ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this.locationListener);
        }
        super.onDestroy();
    }

    /**
     * Fetches the address and sun times for one Coordinates off the main thread and shows them on
     * the main thread. It keeps the coordinates and the activity so the retry button can start an
     * identical task.
     */
    public class WeatherTask extends AsyncTask<String, String, String> {
        Activity activity;
        Coordinates coordinates;

        public WeatherTask(Coordinates coordinates, Activity activity) {
            this.coordinates = coordinates;
            this.activity = activity;
        }

        /**
         * Returns the raw response body, or null if the download throws; onPostExecute turns null
         * into the network dialog.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                // With no coordinates the result is "", which fails JSON parsing and so shows
                // the network dialog.
                if (this.coordinates == null) {
                    return "";
                }
                // Latitude and longitude go into the query in Double's default text form.
                return NetworkUtils.download("https://api.appmaker.example/api/weatherlocation?coordla="
                        + this.coordinates.getLatitude() + "&coordlo=" + this.coordinates.getLongitude());
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Reads the response's content object for address, humidity, sunset and sunrise. On
         * success it fills the views and either reveals the results or, once requestCount is above
         * 2, loads the interstitial for lookups. A null result shows a dialog: retry runs the same
         * coordinates again, and cancel hides progress and results and shows the main layout.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (result != null) {
                    try {
                        JSONObject content = new JSONObject(result).getJSONObject("content");
                        String rawAddress = content.getString("address");
                        // Reading humidity makes a response without that field fail here, before
                        // anything is shown, and the network dialog appears.
                        content.getDouble("humidity");
                        // The address arrives as Latin-1 decoded UTF-8 bytes
                        String address = new String(rawAddress.getBytes(Charset.forName("ISO_8859_1")), Charset.forName("UTF-8"));
                        // A value that cannot be read as a number throws JSONException here, which
                        // leads to the dialog.
                        Long sunset = Long.valueOf(content.getLong("sunset"));
                        Long sunrise = Long.valueOf(content.getLong("sunrise"));
                        IndexActivity.this.addressText.setText(address);
                        ((TextView) IndexActivity.this.findViewById(R.id.tv_sunset)).setText(IndexActivity.this.timeFormatter.formatTime(sunset) + " sunset");
                        ((TextView) IndexActivity.this.findViewById(R.id.tv_sunrise)).setText(IndexActivity.this.timeFormatter.formatTime(sunrise) + " sunrise");
                        // Example: the third lookup has requestCount 3, so it loads an
                        // interstitial instead of calling showResults.
                        if (IndexActivity.this.requestCount > 2) {
                            IndexActivity.this.loadInterstitialForOther(IndexActivity.this.consentStatus);
                        } else {
                            showResults();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A missing or malformed field re-enters this method with null, so the
                        // same retry dialog appears.
                        onPostExecute(null);
                    }
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setTitle("Network problem");
                    builder.setMessage("Our servers are unreachable. Please check your connection and try again.");
                    builder.setPositiveButton(R.string.trygain, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry starts a fresh task because an AsyncTask instance can run only
                            // once.
                            new WeatherTask(WeatherTask.this.coordinates, WeatherTask.this.activity).execute();
                        }
                    });
                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LinearLayout showLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.layout_show);
                            LinearLayout progressLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.lyt_progress);
                            LinearLayout mainLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.activity_main);
                            progressLayout.setVisibility(View.GONE);
                            showLayout.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.show();
                }
            } catch (Exception e) {
                // Any other exception thrown while filling the views gets the same dialog as a
                // null response.
                AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                builder.setTitle("Network problem");
                builder.setMessage("Our servers are unreachable. Please check your connection and try again.");
                builder.setPositiveButton(R.string.trygain, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new WeatherTask(WeatherTask.this.coordinates, WeatherTask.this.activity).execute();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LinearLayout showLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.layout_show);
                        LinearLayout progressLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.lyt_progress);
                        LinearLayout mainLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.activity_main);
                        progressLayout.setVisibility(View.GONE);
                        showLayout.setVisibility(View.GONE);
                        mainLayout.setVisibility(View.VISIBLE);
                    }
                });
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.show();
            }
        }

        /**
         * Fades out the progress layout; 400 ms later it hides that layout and fades in the result
         * and main layouts.
         */
        public void showResults() {
            final LinearLayout showLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.layout_show);
            final LinearLayout progressLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.lyt_progress);
            final LinearLayout mainLayout = (LinearLayout) IndexActivity.this.findViewById(R.id.activity_main);
            ViewAnimator.fadeOut(progressLayout);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressLayout.setVisibility(View.GONE);
                    ViewAnimator.fadeIn(showLayout);
                    ViewAnimator.fadeIn(mainLayout);
                }
            }, 400);
        }
    }
}
