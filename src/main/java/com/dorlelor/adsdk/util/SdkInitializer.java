package com.dorlelor.adsdk.util;

import android.content.Context;

import com.dorlelor.adsdk.inner.model.info.OptimizeInfo;
import com.dorlelor.adsdk.inner.model.info.PkgReferrerInfo;
import com.dorlelor.adsdk.inner.model.info.SharedPrefsInfo;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.inner.model.info.VideoInfo;

/**
 * Opens the info stores and starts fetching the advertising id; every public entry of the SDK
 * runs it first, and only the first run does the work.
 */
public final class SdkInitializer {
    private static boolean started;

    private SdkInitializer() {
    }

    /**
     * Synchronized so that concurrent first calls do the work once. The flag is set only after
     * every step; if one throws, the next call runs them all again.
     */
    public static synchronized void init(Context context) {
        if (started) {
            return;
        }
        UserInfo.getInstance().init(context);
        OptimizeInfo.getInstance().init(context);
        PkgReferrerInfo.getInstance().init(context);
        SharedPrefsInfo.getInstance().init(context);
        VideoInfo.getInstance().init(context);
        AdvertisingIdHelper.fetchAdvertisingIdAsync(context);
        started = true;
    }
}
