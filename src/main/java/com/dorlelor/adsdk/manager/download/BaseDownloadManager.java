/*
 * Wraps Android's DownloadManager to enqueue downloads and report their state to an EventListener.
 * startDownload enqueues a request, reports 1% for the ad, and starts a polling loop. Every 2
 * seconds the handler delivers MSG_CHECK_PROGRESS, handleMessage calls reportActiveDownload, and
 * the next check is scheduled, until the paused flag stops it. Cursor column positions are read
 * once in the constructor and reused for every query. The CompleteReceiver is registered in
 * onResume and unregistered in onStop, and subclasses supply the file destination through
 * configureRequest.
 */
package com.dorlelor.adsdk.manager.download;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.callback.EventListener;
import com.dorlelor.adsdk.inner.callback.MessageListener;
import com.dorlelor.adsdk.manager.rcv.CompleteReceiver;
import com.dorlelor.adsdk.util.FileUtils;
import com.dorlelor.adsdk.util.HandlerUtils;

public abstract class BaseDownloadManager implements MessageListener {

    /**
     * Delay in milliseconds between progress polls.
     */
    private static final int CHECK_INTERVAL_MS = 2000;
    protected boolean active;
    private static final int MSG_CHECK_PROGRESS = 1001;
    private static final int STATUS_ACTIVE = 1;
    public static final int NO_DOWNLOAD_ID = -1;

    protected Context mContext;
    /**
     * While true, scheduleProgressCheck posts nothing and reportActiveDownload returns early;
     * startDownload and resumeTracking clear it.
     */
    private boolean paused = false;

    /**
     * Column indices from the download manager.
     */
    private int totalSizeIndex;
    private int uriIndex;
    private int statusIndex;
    private int idIndex;
    private int titleIndex;
    private int bytesSoFarIndex;

    /**
     * May be null, for example after onDestroy; both notify methods then do nothing.
     */
    private EventListener callback;

    /**
     * Posts the delayed MSG_CHECK_PROGRESS messages that come back to handleMessage.
     */
    private HandlerUtils.WeakHandler handler;
    private CompleteReceiver completeReceiver;
    private DownloadManager downloadManager;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CHECK_PROGRESS:
                handleProgressMessage();
                break;
            default:
                break;
        }
    }


    BaseDownloadManager(Context context) {
        mContext = context;
        // getSystemService may return null; every query method returns early in that case.
        downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        completeReceiver = new CompleteReceiver();
        handler = new HandlerUtils.WeakHandler(this);
        // If the service or its cursor is unavailable, every index stays 0.
        queryColumnIndices();
    }

    public void onResume() {
        if (completeReceiver != null) {
            completeReceiver.register(mContext, this);
        }
    }

    public void onStop() {
        if (completeReceiver != null) {
            completeReceiver.unregister(mContext);
        }

    }

    public void onDestroy() {
        setCallback(null);
        completeReceiver = null;
    }

    public void setCallback(EventListener callback) {
        this.callback = callback;
    }

    /**
     * Runs an unfiltered query only to learn the column positions; getColumnIndexOrThrow throws if
     * a column is missing.
     */
    private void queryColumnIndices() {
        if (downloadManager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return;
        }
        statusIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        idIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID);
        uriIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI);
        titleIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TITLE);
        bytesSoFarIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
        totalSizeIndex = cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
        cursor.close();
    }

    public abstract void configureRequest(DownloadManager.Request request, String fileName);

    public abstract void onFileDownloaded(String apkUrl, boolean isAlreadyInstalled);

    /**
     * Each failing step returns false before anything is enqueued; adId is used only for the first
     * progress report.
     */
    public boolean startDownload(int adId, String apkUrl, String adTitle, String fileName) {
        if (downloadManager == null) {
            return false;
        }
        Uri uri = Uri.parse(apkUrl);
        DownloadManager.Request request;
        try {
            // The Request constructor throws IllegalArgumentException for URIs that are not http
            // or https.
            request = new DownloadManager.Request(uri);
        } catch (IllegalArgumentException ce) {
            return false;
        }
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                | DownloadManager.Request.NETWORK_MOBILE);
        request.setAllowedOverRoaming(false);

        // The MIME type comes from the URL's extension, so ".../app.apk" gives the APK package
        // type; an unknown extension gives a null type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(apkUrl);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                extension);

        request.setMimeType(mimeType);
        // Hidden by default; configureRequest runs afterwards and may override this, as
        // ApkDownloader does.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(true);

        // Requests fail unless external storage is mounted, because configureRequest places the
        // file there.
        if (Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED)) {
            try {
                configureRequest(request, fileName);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
        request.setTitle(adTitle);
        try {
            downloadManager.enqueue(request);
        } catch (IllegalArgumentException ie) {
            FileUtils.handleDownloadManagerError(mContext);
            return false;
        }

        // Reporting 1% at once lets the listener show the download as started before the first
        // poll, which comes 2 seconds later.
        notifyProgress(adId, DownloadManager.STATUS_RUNNING, 1);
        paused = false;
        scheduleProgressCheck();

        return true;
    }

    /**
     * Reports the state of every known download once, then restarts polling.
     */
    void resumeTracking() {
        reportAllProgress();
        paused = false;
        scheduleProgressCheck();
    }

    /**
     * Each tick reports and then schedules the next one, so the loop ends only when paused is set.
     */
    private void handleProgressMessage() {
        reportActiveDownload();
        scheduleProgressCheck();
    }

    /**
     * Every row with this id is reported as successful at 100; the status column is not read.
     */
    public void reportDownloadById(long id) {
        if (downloadManager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(new long[]{id});
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            notifyStatus(cursor.getString(uriIndex),
                    DownloadManager.STATUS_SUCCESSFUL, 100, cursor.getString(titleIndex));
        }
        cursor.close();
    }

    public void pauseTracking() {
        paused = true;
    }

    /**
     * The percentage is bytes done times 100 over the total, so 30 of 120 bytes gives 25. A total
     * of zero or below leaves it at 0. Paused and failed downloads report -1, and a running
     * download at 0 reports 1.
     */
    private void reportAllProgress() {
        if (downloadManager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            String uri = cursor.getString(uriIndex);
            String title = cursor.getString(titleIndex);
            long downloaded = cursor.getLong(bytesSoFarIndex);
            long contentLength = cursor.getLong(totalSizeIndex);
            int status = cursor.getInt(statusIndex);

            int percent = 0;
            if (contentLength > 0) {
                percent = (int) ((downloaded * 100) / contentLength);
            }
            if (status == DownloadManager.STATUS_PAUSED
                    || status == DownloadManager.STATUS_FAILED) {
                percent = -1;
            } else if (status == DownloadManager.STATUS_RUNNING) {
                percent = (percent == 0 ? 1 : percent);
            }

            notifyStatus(uri, status, percent, title);
        }
        cursor.close();
    }


    /**
     * Synchronized together with scheduleProgressCheck, so a poll and a reschedule do not
     * interleave on this instance.
     */
    private synchronized void reportActiveDownload() {
        if (paused || downloadManager == null) {
            return;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return;
        }
        // With nothing running, the final states of all downloads are reported once and tracking
        // pauses. The scheduleProgressCheck that follows then posts nothing until startDownload or
        // resumeTracking.
        if (cursor.getCount() == 0) {
            reportAllProgress();
            pauseTracking();
        }
        // Only the first running download is reported.
        if (cursor.moveToNext()) {
            String uri = cursor.getString(uriIndex);
            String title = cursor.getString(titleIndex);
            long downloaded = cursor.getLong(bytesSoFarIndex);
            long contentLength = cursor.getLong(totalSizeIndex);

            int percent = 0;
            if (contentLength > 0) {
                percent = (int) ((downloaded * 100) / contentLength);
            }

            // A running download never reports 0; for example, 0 bytes of an unknown length
            // reports 1.
            percent = (percent == 0) ? 1 : percent;

            notifyStatus(uri, DownloadManager.STATUS_RUNNING, percent, title);
        }
        cursor.close();
    }


    /**
     * The message is posted only when tracking is not paused.
     */
    public synchronized void scheduleProgressCheck() {
        if (paused) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_CHECK_PROGRESS, CHECK_INTERVAL_MS);
    }


    /**
     * Finds the first download whose stored URI string equals apkUrl and removes it. It then calls
     * onFileDownloaded and reports STATUS_PENDING at 0 under that URL. It returns true only when
     * the removal succeeded; an exception goes to the error reporter instead.
     */
    public boolean cancelDownload(String apkUrl, String adTitle) {
        boolean downloadCancelled = false;
        if (downloadManager == null) {
            return false;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        Cursor cursor = downloadManager.query(query);
        if (cursor == null) {
            return false;
        }

        while (cursor.moveToNext()) {
            final String uri = cursor.getString(uriIndex);
            if (!TextUtils.isEmpty(uri)) {
                if (uri.equals(apkUrl)) {
                    try {
                        downloadManager.remove(cursor.getLong(idIndex));
                        onFileDownloaded(apkUrl, false);
                        notifyStatus(apkUrl, DownloadManager.STATUS_PENDING, 0, adTitle);
                        downloadCancelled = true;
                    } catch (Exception e) {
                        ErrorReporterProvider.getErrorReporter().onException(e);
                    }
                    // The search stops at the first match, even when its removal threw.
                    break;
                }
            }
        }
        cursor.close();
        return downloadCancelled;
    }

    /**
     * Passes the calculated download state on to the callback.
     */
    private void notifyStatus(String uri, int status, int percent, String adTitle) {
        if (callback != null) {
            callback.reportEvent(uri, status, percent, adTitle);
        }
    }


    /**
     * Reports keyed by ad id, unlike notifyStatus, which reports by download URI.
     */
    private void notifyProgress(int adId, int status, int percent) {
        if (callback != null) {
            callback.reportProgress(adId, status, percent);
        }
    }
}
