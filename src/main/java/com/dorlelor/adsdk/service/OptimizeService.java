/*
 * Runs APK downloads started by intents. Each intent with the download action records a target
 * file path under its URL and asks ApkDownloader to start; if the download does not start, the
 * record is dropped. The downloader reports back through the EventListener methods. A successful
 * report for a recorded URL sends that file to installApk, and the service stops itself once no
 * record is left. onCreate sets up the SDK and downloader, and onDestroy stops and destroys the
 * downloader.
 */
package com.dorlelor.adsdk.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorlelor.adsdk.inner.callback.EventListener;
import com.dorlelor.adsdk.manager.download.ApkDownloader;
import com.dorlelor.adsdk.util.FileUtils;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.SdkInitializer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the APK of an ad ("action_start_apk" with the extras pkg, title and url) through the
 * download manager and opens the package installer once the file is there.
 */
public class OptimizeService extends Service implements EventListener {
    private static final String TAG = "OptimizeService";
    private static final String ACTION_START_APK = "action_start_apk";

    private ApkDownloader downloader;
    // the file each APK URL is saved to
    private final Map<String, String> pendingFiles = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        SdkInitializer.init(this);
        downloader = new ApkDownloader(this);
        downloader.setCallback(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_START_APK.equals(intent.getAction())) {
            String url = intent.getStringExtra("url");
            // The file is named after the package extra: pkg "a.b" gives "a.b.apk".
            String fileName = intent.getStringExtra("pkg") + ".apk";
            // Recorded before startDownload, so a report arriving meanwhile finds the path. A
            // second intent for the same URL overwrites the path.
            pendingFiles.put(url, FileUtils.getApkDownloadPath(this) + File.separator + fileName);
            downloader.onResume();
            if (!downloader.startDownload(startId, url, intent.getStringExtra("title"), fileName)) {
                pendingFiles.remove(url);
            }
        }
        // The system does not restart the service after killing it, and the map lives only in
        // memory.
        return START_NOT_STICKY;
    }

    @Override
    public void reportEvent(String url, int status, int percent, String title) {
        LogUtils.d(TAG, title + ": " + percent + "%");
        // Only successful reports for URLs this service recorded lead to installation. remove both
        // returns the path and makes a repeated report do nothing.
        if (status == DownloadManager.STATUS_SUCCESSFUL && pendingFiles.containsKey(url)) {
            downloader.installApk(pendingFiles.remove(url));
            // Stops only when no recorded download remains.
            if (pendingFiles.isEmpty()) {
                stopSelf();
            }
        }
    }

    @Override
    public void reportProgress(int adId, int status, int percent) {
        LogUtils.d(TAG, "download " + adId + " started");
    }

    @Override
    public void onDestroy() {
        downloader.onStop();
        downloader.onDestroy();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
