package com.dorlelor.adsdk.inner.callback;

public interface ReportCallback {
    /**
     * Called for each reported url with its status; onFinished follows the batch.
     */
    void onReport(String url, String status);
    void onFinished();
}
