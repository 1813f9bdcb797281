package com.dorlelor.adsdk.inner.callback;

public interface StatusListener {
    /**
     * Delivers a redirect's status code with the URL it reached and an error message.
     */
    public void onStatus(int status, String url, String message);
}
