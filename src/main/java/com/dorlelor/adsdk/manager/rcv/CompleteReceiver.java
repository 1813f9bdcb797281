/*
 * Listens for the system DownloadManager's completion broadcast while registered and passes each
 * finished download's id to a BaseDownloadManager. A flag makes register and unregister no-ops
 * when repeated, and the listener lives only between the two, so a broadcast with no listener is
 * dropped.
 */
package com.dorlelor.adsdk.manager.rcv;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dorlelor.adsdk.manager.download.BaseDownloadManager;

public class CompleteReceiver extends BroadcastReceiver {
    private boolean registered = false;
    private BaseDownloadManager listener;

    public void register(Context context, BaseDownloadManager manager) {
        // A second register call with another manager keeps the first listener, since it returns
        // here.
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        context.registerReceiver(this, filter);
        listener = manager;
    }

    public void unregister(Context context) {
        if (!registered) {
            return;
        }
        registered = false;
        context.unregisterReceiver(this);
        // Cleared so that a late broadcast after unregistering reaches no manager.
        listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            // NO_DOWNLOAD_ID is passed through when the broadcast carries no download id.
            long downloadId = intent.getLongExtra(
                    DownloadManager.EXTRA_DOWNLOAD_ID, BaseDownloadManager.NO_DOWNLOAD_ID);
            listener.reportDownloadById(downloadId);
        }
    }
}
