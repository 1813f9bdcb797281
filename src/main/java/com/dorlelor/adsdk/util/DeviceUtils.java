package com.dorlelor.adsdk.util;

import android.os.Build;

import java.io.File;

public final class DeviceUtils {
    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su",
            "/system/app/Superuser.apk"};

    private DeviceUtils() {
    }

    /**
     * True for a build signed with test keys or a device that has an su binary.
     */
    public static boolean isJailbroken() {
        // Build.TAGS can be null, so it is checked first.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return true;
        }
        // One existing path is enough. Only existence is checked, not whether the file can run.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }
}
