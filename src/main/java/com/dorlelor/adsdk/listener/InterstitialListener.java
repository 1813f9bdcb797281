package com.dorlelor.adsdk.listener;

/**
 * Callbacks for interstitial ads.
 */
public interface InterstitialListener extends BaseListener {

    /**
     * this call back indicates the interstitial is loaded and can be shown
     */
    void onAdLoaded();

    /**
     * this call back indicates the interstitial screen is closed
     */
    void onAdClosed();
}
