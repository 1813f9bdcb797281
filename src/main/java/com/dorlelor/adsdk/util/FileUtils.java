package com.dorlelor.adsdk.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorlelor.adsdk.constants.SdkConfig;

import java.io.File;

public final class FileUtils {
    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    private FileUtils() {
    }

    /**
     * The folder ApkDownloader saves APKs into, inside the app's external files folder.
     */
    public static String getApkDownloadPath(Context context) {
        // A folder owned by this app under external storage; it is removed when the app is
        // uninstalled.
        File root = context.getExternalFilesDir(SdkConfig.FILE_PATH_ROOT_APK_DOWNLOAD.getText());
        return new File(root, SdkConfig.FILE_PATH_ACTUAL_APK_DOWNLOAD.getText()).getAbsolutePath();
    }

    /**
     * The download manager refuses requests while it is disabled: its settings page lets the user
     * enable it again.
     */
    public static void handleDownloadManagerError(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + DOWNLOADS_PACKAGE));
        // NEW_TASK lets this open from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtils.w("FileUtils", "cannot open the download manager settings");
        }
    }
}
