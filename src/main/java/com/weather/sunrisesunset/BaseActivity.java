/*
 * Screens call these helpers rather than owning their own copies. The drawer wiring sends the
 * consent menu entry to the subclass's showConsentForm, so each screen decides how the form is
 * reopened. The progress layout is located by id on each call, so it needs no field. The launch
 * count persists across runs in its own preferences file. The toolbar field must be assigned
 * before setupNavigationDrawer runs, because that method attaches its click listener to it.
 */
package com.weather.sunrisesunset;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.weather.sunrisesunset.utils.ConnectionChecker;

/**
 * What the app's screens share: the progress view, the connection check, the drawer, the launch
 * count and the support dialog.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Coordinates sunData;
    /**
     * Read by setupNavigationDrawer; if it is still null there, that call throws a
     * NullPointerException.
     */
    protected Toolbar toolbar;
    protected ActionBar actionBar;

    /** Opens the consent form again from the drawer. */
    abstract void showConsentForm();

    /**
     * Both progress methods need a view with id lyt_progress in the current layout, because
     * findViewById returns null otherwise and the call then throws.
     */
    public void showProgress() {
        View progressLayout = findViewById(R.id.lyt_progress);
        // A fade-out leaves the view transparent, so the alpha is restored too.
        progressLayout.setAlpha(1f);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Only the visibility changes here, so a faded alpha stays as it is until showProgress resets
     * it.
     */
    public void hideProgress() {
        findViewById(R.id.lyt_progress).setVisibility(View.GONE);
    }

    /**
     * A new checker is built on each call, so the answer reflects the network at that moment and
     * is never cached.
     */
    public boolean isOnline() {
        return new ConnectionChecker(this).isConnected();
    }

    public void setupNavigationDrawer() {
        // Declared final so that the two anonymous listeners below can capture it.
        final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(GravityCompat.START);
            }
        });
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every selected item closes the drawer first; only nav_consent triggers anything
                // beyond that.
                drawerLayout.closeDrawers();
                if (item.getItemId() == R.id.nav_consent) {
                    showConsentForm();
                }
                // Returning true tells NavigationView that the item was handled and should show as
                // selected.
                return true;
            }
        });
    }

    public void trackLaunchCount() {
        SharedPreferences preferences = getSharedPreferences("launches", MODE_PRIVATE);
        // A missing key reads as 0, so the first launch stores 1; apply() writes the value in the
        // background.
        preferences.edit().putInt("launch_count", preferences.getInt("launch_count", 0) + 1).apply();
    }

    public void showSupportDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.support_title)
                .setMessage(R.string.support_message)
                .setPositiveButton(R.string.rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: URI is built from the running package name and asks the
                        // store app to open this app's listing.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                    }
                })
                .setNegativeButton(R.string.quit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Quit closes this activity; IndexActivityTest checks isFinishing after a
                        // second back press leads to this button.
                        finish();
                    }
                })
                .show();
    }
}
