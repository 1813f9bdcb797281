/*
 * Opens ad links by sending ACTION_VIEW intents in a new task. openBrowser and openUrl let the
 * system choose the handling app, while openMarket pins the store package when it is installed.
 * Each entry returns false for a null context or an empty URL, and start turns any launch failure
 * into false after reporting it.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.dorlelor.adsdk.constants.ExternalPackages;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;

/**
 * Opens ad links in the app that handles them.
 */
public final class ApkInstaller {
    private ApkInstaller() {
    }

    public static boolean openBrowser(Context context, String url) {
        return openUrl(context, url);
    }

    /**
     * Opens a store link in the store app when it is installed.
     */
    public static boolean openMarket(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String storePackage = ExternalPackages.NBT_ADS_SDK_GP_PKG.getText();
        Intent intent = buildIntent(url);
        // When the store app is missing, the intent stays unpinned, so any app that handles the
        // URL, such as a browser, can open it.
        if (AppPackageUtils.isInstalled(context, storePackage)) {
            intent.setPackage(storePackage);
        }
        return start(context, intent);
    }

    public static boolean openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return start(context, buildIntent(url));
    }

    private static Intent buildIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private static boolean start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            ErrorReporterProvider.getErrorReporter().onException(e);
            return false;
        }
    }
}
