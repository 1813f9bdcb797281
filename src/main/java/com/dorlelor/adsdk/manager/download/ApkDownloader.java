/*
 * A BaseDownloadManager for APK files. configureRequest turns on the completion notification and
 * places the file under the SDK's APK paths in the app's external files directory. installApk
 * hands a finished file to the package installer. onResume and onStop add progress polling on top
 * of the base receiver handling, so the host's lifecycle starts and pauses tracking.
 */
package com.dorlelor.adsdk.manager.download;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.dorlelor.adsdk.constants.SdkConfig;
import com.dorlelor.adsdk.util.FileUtils;

import java.io.File;

public class ApkDownloader extends BaseDownloadManager {

    public ApkDownloader(Context context) {
        super(context);
    }

    @Override
    public void onFileDownloaded(String apkUrl, boolean isAlreadyInstalled) {

    }

    @Override
    public void configureRequest(DownloadManager.Request request, String fileName) {
        // startDownload sets VISIBILITY_HIDDEN before calling configureRequest, so this setting
        // replaces it for APK downloads.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setVisibleInDownloadsUi(true);
        String directoryPath = FileUtils.getApkDownloadPath(mContext);
        File directory = new File(directoryPath);
        // The directory is created when the path is missing or points at something that is not a
        // directory.
        if (!directory.exists() || (directory.exists() && !directory.isDirectory())) {
            directory.mkdirs();
        }
        // The file is stored under the app's external files dir.
        request.setDestinationInExternalFilesDir(mContext, SdkConfig.FILE_PATH_ROOT_APK_DOWNLOAD.getText(),
                SdkConfig.FILE_PATH_ACTUAL_APK_DOWNLOAD.getText() + fileName);
    }

    /**
     * The boolean from startInstall is dropped, so a missing, empty or failing file gives the
     * caller no signal.
     */
    public void installApk(String filePath) {
        startInstall(mContext, filePath);
    }

    private static boolean startInstall(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        File file = new File(filePath);
        try {
            // Only an existing, non-empty regular file opens the package installer; any exception
            // returns false. From Android 7 on a file URI throws, so the installer reads a content URI.
            if (file.exists() && file.isFile() && file.length() > 0) {
                Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                        ? ApkFileProvider.getUri(context, file) : Uri.parse("file://" + filePath);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content URI, and
                // FLAG_ACTIVITY_NEW_TASK allows starting from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling restarts only after the base has registered the completion receiver.
        resumeTracking();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Only the polling stops; the system DownloadManager keeps downloading in the background.
        pauseTracking();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
