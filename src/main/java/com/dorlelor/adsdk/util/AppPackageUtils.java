/*
 * Asks PackageManager whether a package is installed, and reads the host app's own label and
 * version code.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class AppPackageUtils {
    private AppPackageUtils() {
    }

    /**
     * A package counts as installed when getPackageInfo succeeds. A null context or an empty name
     * returns false without querying.
     */
    public static boolean isInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context) {
        // loadLabel gives a CharSequence, which String.valueOf turns into a String. A null context
        // throws here, since there is no guard.
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    /**
     * 0 when the package cannot be read.
     */
    public static int getVersionCode(Context context) {
        // A null context throws rather than returning 0; only NameNotFoundException is mapped to
        // 0.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
