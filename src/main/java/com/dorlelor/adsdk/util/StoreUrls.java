package com.dorlelor.adsdk.util;

import android.net.Uri;
import android.text.TextUtils;

public class StoreUrls {
    private static final String PLAY_HOST = "play.google.com";
    private static final String MARKET_HOST = "market.android.com";
    private static final String MARKET_SCHEME = "market";
    private static final String DETAILS_HOST = "details";
    private static final String ITUNES_HOST = "itunes.apple.com";
    private static final String PLAY_DETAILS_URL = "https://play.google.com/store/apps/details";
    private static final String MARKET_DETAILS_URL = "market://details";

    /**
     * True for the Play host or the market scheme only; narrower than isPlayStoreLink.
     */
    public static boolean isMarketUrl(String url) {
        return !TextUtils.isEmpty(url) && (hasPlayHost(url) || hasMarketScheme(url));
    }

    private static boolean hasPlayHost(String url) {
        return TextUtils.equals(Uri.parse(url).getHost(), PLAY_HOST);
    }

    private static boolean hasMarketScheme(String url) {
        return TextUtils.equals(Uri.parse(url).getScheme(), MARKET_SCHEME);
    }

    public static boolean isPlayStoreLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            return PLAY_HOST.equals(host) ||
                    MARKET_HOST.equals(host) ||
                    DETAILS_HOST.equals(host) ||
                    MARKET_SCHEME.equals(scheme);
        }
        return false;
    }

    public static boolean isItunesLink(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            return ITUNES_HOST.equals(host);
        }
        return false;
    }

    public static String toMarketUrl(String url) {
        return url.replace(PLAY_DETAILS_URL + "?id=", MARKET_DETAILS_URL + "?id=");
    }

    static String toWebUrl(String url) {
        return hasMarketScheme(url) ? url.replace(MARKET_DETAILS_URL, PLAY_DETAILS_URL) : url;
    }

    /**
     * appId is appended as is, with no encoding.
     */
    public static String buildMarketDetailsUrl(String appId) {
        return MARKET_DETAILS_URL + "?id=" + appId;
    }
}
