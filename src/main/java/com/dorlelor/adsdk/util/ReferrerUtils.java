package com.dorlelor.adsdk.util;

import android.net.Uri;
import android.text.TextUtils;

import com.dorlelor.adsdk.inner.callback.ReportCallback;

public final class ReferrerUtils {
    private static final String KEY_PACKAGE = "id";
    private static final String KEY_REFERRER = "referrer";

    private ReferrerUtils() {
    }

    /**
     * Reads a store URL's query, e.g. "id=com.app&referrer=utm_source%3Dad": each package (id)
     * with the decoded referrer that follows it is reported, then onFinished. A package without a
     * referrer is not reported.
     */
    public static void parseReferrer(String query, ReportCallback callback) {
        if (!TextUtils.isEmpty(query)) {
            String pkg = null;
            // Pairs without "=" or with an empty key are skipped. Only the value is decoded, not
            // the key.
            for (String pair : query.split("&")) {
                int split = pair.indexOf('=');
                if (split <= 0) {
                    continue;
                }
                String key = pair.substring(0, split);
                String value = Uri.decode(pair.substring(split + 1));
                if (KEY_PACKAGE.equals(key)) {
                    pkg = value;
                } else if (KEY_REFERRER.equals(key) && !TextUtils.isEmpty(pkg)) {
                    callback.onReport(pkg, value);
                    pkg = null;
                }
            }
        }
        // Always called, even for an empty or null query.
        callback.onFinished();
    }
}
