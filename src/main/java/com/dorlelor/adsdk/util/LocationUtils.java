/*
 * Reads the device language and the newest location fix the system already holds, without asking
 * for a new fix. Location needs fine or coarse permission and compares fixes from every enabled
 * provider by time.
 */
package com.dorlelor.adsdk.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

public final class LocationUtils {
    private LocationUtils() {
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        // Configuration.locale can be null, so the default locale is used instead; the result is a
        // language code such as "en".
        return locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage();
    }

    /**
     * The newest fix any provider holds; null without a location permission or a fix.
     */
    @SuppressLint("MissingPermission")
    public static Location getLastKnownLocation(Context context) {
        // Either permission is enough. The SuppressLint on this method silences the lint warning
        // because the check is done here.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location best = null;
        // Only enabled providers are asked, and the fix with the greatest time wins. A gps fix at
        // t=1000 and a network fix at t=5000 give the network fix, and on a tie the first
        // provider's fix is kept.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }
}
