package com.dorlelor.adsdk.network.core;

import com.android.volley.DefaultRetryPolicy;

/**
 * Timeout in milliseconds, number of retries and backoff multiplier of one request.
 */
public class RetryPolicy extends DefaultRetryPolicy {

    /**
     * With Volley's rule each retry grows the timeout by timeoutMs * backoff: 2500 ms, backoff 1
     * gives 5000 ms on the first retry.
     */
    public RetryPolicy(int timeoutMs, int retries, float backoff) {
        super(timeoutMs, retries, backoff);
    }
}
