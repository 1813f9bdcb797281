/*
 * Reads screen size, orientation and density from the context's current resources, and converts dp
 * to pixels with the display density.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE.
     */
    public static int getOrientation(Context context) {
        // Reflects the configuration at the time of the call, so it changes after a rotation.
        return context.getResources().getConfiguration().orientation;
    }

    public static int getDensityDpi(Context context) {
        // The density in dots per inch, with 160 as the baseline where density is 1.0.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    public static int dpToPx(int dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by density and rounds to the nearest pixel; for example, 3 dp at density 1.5 is
        // 4.5, which rounds to 5 px.
        return Math.round(dp * metrics.density);
    }
}
