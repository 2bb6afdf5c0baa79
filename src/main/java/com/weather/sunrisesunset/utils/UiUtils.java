/*
 * Two static helpers for an activity: one treats a smallest width of 600 dp or more as a large
 * screen, the other colours the status bar from a colour resource.
 */
package com.weather.sunrisesunset.utils;

import android.app.Activity;

import androidx.core.content.ContextCompat;

public class UiUtils {

    /** A large screen: smallest width of 600 dp or more. */
    public static boolean isTablet(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }
}
