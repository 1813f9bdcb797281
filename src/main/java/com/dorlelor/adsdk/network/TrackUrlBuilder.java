/*
 * Assembles the GET URLs the SDK sends to its ad server. getBuildUrl appends a fixed query to
 * AdConstants.URL_CONFIG carrying publisher and slot ids, a root flag from isRoot, device and app
 * details, and the advertising id. getTrackUrl appends a shorter query to a URL the caller passes
 * in. Both read the advertising id from AdvertisingIdUtils, so it is sent empty until
 * prepareAdvertisingId has stored one.
 */
package com.dorlelor.adsdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.dorlelor.adsdk.util.AdConstants;
import com.dorlelor.adsdk.util.AdvertisingIdUtils;
import com.dorlelor.adsdk.util.DeviceUtils;
import com.dorlelor.adsdk.util.LogUtils;

import java.io.File;

public class TrackUrlBuilder {

    /**
     * The query begins with "?" and is appended directly to URL_CONFIG. app_id is always sent
     * empty, and the last pair, app_version_code, has no trailing "&".
     */
    public static String getBuildUrl(Context context, int fanInstalled, int publisherId, int slotId) {
        StringBuilder QueryString = new StringBuilder(AdConstants.URL_CONFIG);
        StringBuilder params = new StringBuilder();
        params.append("?facebook=" + Integer.valueOf(fanInstalled));


        // The literal ",1" lands right after the facebook value, so fanInstalled 1 yields
        // "?facebook=1,1&publisherid=...".
        params.append(",1&");
        params.append("publisherid=" + publisherId + "&");
        params.append("slotid=" + slotId + "&");
        params.append("root=" + isRoot() + "&");
        params.append("app_id=&");
        params.append("os_platform=android&");
        params.append("aid=" + DeviceUtils.getAndroidId(context) + "&");
        params.append("gaid=" + AdvertisingIdUtils.getAdvertisingId() + "&");
        params.append("language=" + DeviceUtils.getLocaleLanguage(context) + "&");
        params.append("version_code=" + AdConstants.VERSION_CODE + "&");
        params.append("osv=" + DeviceUtils.getOSVersion() + "&");
        params.append("app_name=" + context.getPackageName() + "&");
        params.append("app_version_code=" + DeviceUtils.getVersionCode(context));

        QueryString.append(params.toString());

        return QueryString.toString();
    }

    /**
     * Returns an empty string when url is null or empty, so no query is built. Otherwise platform
     * 1 adds platform=facebook, 2 adds platform=pingstart, and any other value leaves the platform
     * pair out. adsId is appended as given, so a null becomes the text "null".
     */
    public static String getTrackUrl(String url, Context context, int platform, int publisherId, int slotId, String adsId) {
        StringBuilder QueryString = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            QueryString.append(url);
            QueryString.append("?");

            if (platform == 1) {
                QueryString.append("platform=facebook&");
            } else if(platform == 2) {
                QueryString.append("platform=pingstart&");
            }

            QueryString.append("publisherid=" + publisherId);
            QueryString.append("&");
            QueryString.append("slotid=" + slotId);
            QueryString.append("&");
            QueryString.append("adsid=" + adsId);
            QueryString.append("&aid=" + DeviceUtils.getAndroidId(context));
            QueryString.append("&gaid=" + AdvertisingIdUtils.getAdvertisingId());
            QueryString.append("&versioncode=" + AdConstants.VERSION_CODE);
        }
        LogUtils.i("AdManager", "   " + QueryString.toString());

        return QueryString.toString();

    }
    /**
     * Returns 1 when an su binary exists at /system/bin/su or /system/xbin/su, and 0 otherwise.
     * Any exception thrown while checking, such as a SecurityException, is treated as 0.
     */
    public static int isRoot() {
        int root = 0;
        try {
            if (!new File("/system/bin/su").exists() && !new File("/system/xbin/su").exists()) {
                root = 0;
            } else {
                root = 1;
            }
        } catch (Exception e) {
            root = 0;
        }
        return root;
    }

}
