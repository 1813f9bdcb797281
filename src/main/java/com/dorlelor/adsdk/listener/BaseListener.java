package com.dorlelor.adsdk.listener;

/**
 * Callbacks shared by every ad listener, so managers can report errors and clicks without knowing
 * the ad type.
 */
public interface BaseListener {
    /**
     * this call back indicates that an error occurred while loading the ad.
     *
     * @param error the description of the error
     */
    void onAdError(String error);

    /**
     * this call back indicates the ad is clicked
     */
    void onAdClicked();

}
