package com.dorlelor.adsdk.inner.callback;

public interface StatusListener {
    /**
     * Delivers a result code with a message and an equipment string.
     */
    public void onStatus(int result, String msg, String equipment);
}
