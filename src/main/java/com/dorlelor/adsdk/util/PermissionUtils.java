/*
 * Checks whether the calling process or this app holds a permission; a null context counts as not
 * granted.
 */
package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {
    private PermissionUtils() {
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
