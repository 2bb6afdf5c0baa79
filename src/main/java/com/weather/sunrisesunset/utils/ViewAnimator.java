/*
 * fadeIn starts the view at alpha 0 and shows it, while fadeOut only animates the alpha down and
 * leaves the view visible.
 */
package com.weather.sunrisesunset.utils;

import android.view.View;

public class ViewAnimator {

    public static void fadeIn(View view) {
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        view.animate().alpha(1f);
    }

    public static void fadeOut(View view) {
        view.animate().alpha(0f);
    }
}
