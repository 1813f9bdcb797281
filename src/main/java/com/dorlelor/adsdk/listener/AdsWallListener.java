package com.dorlelor.adsdk.listener;

/**
 * Callbacks for the ads wall; adds load and close events to the shared error and click callbacks.
 */
public interface AdsWallListener extends BaseListener {

    /**
     * this call back indicates the AdsWall has been loaded
     */
    void onAdLoaded();

    /**
     * this call back indicates the AdsWall's UI is closed
     */
    void onAdClosed();
}
