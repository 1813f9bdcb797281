package com.dorlelor.adsdk.inner.callback;

public interface ReportCallback {
    /**
     * Called for each package with its referrer; onFinished follows the batch.
     */
    void onReport(String pkg, String referrer);
    void onFinished();
}
