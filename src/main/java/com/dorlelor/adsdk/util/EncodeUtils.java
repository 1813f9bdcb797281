/*
 * Holds URL encoding next to network-state checks. Both network methods go through
 * getActiveNetwork, which returns null without the ACCESS_NETWORK_STATE permission, so a missing
 * permission reads as no network. getNetworkType maps the active connection onto the four NETWORK_
 * constants.
 */
package com.dorlelor.adsdk.util;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class EncodeUtils {
    /**
     * Values returned by getNetworkType. NETWORK_NONE also covers a missing permission or a
     * network that is not connected.
     */
    public static final int NETWORK_NONE = 0;
    public static final int NETWORK_WIFI = 1;
    public static final int NETWORK_MOBILE = 2;
    public static final int NETWORK_OTHER = 3;

    private EncodeUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * URL-encodes the text as UTF-8; null gives "".
     */
    public static String encode(String text) {
        // Null gives "" so callers can concatenate the result without checks.
        if (text == null) {
            return "";
        }
        try {
            // Uses form encoding, so a space becomes "+": "a b&c" turns into "a+b%26c".
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this branch should not run; if it did, the unencoded
            // text would be returned.
            return text;
        }
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any type other than Wi-Fi or mobile, such as Ethernet or VPN, falls to NETWORK_OTHER.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return NETWORK_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                return NETWORK_MOBILE;
            default:
                return NETWORK_OTHER;
        }
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        // Checked first because getActiveNetworkInfo requires this permission and throws a
        // SecurityException without it.
        if (!PermissionUtils.hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
