package com.dorlelor.adsdk.listener;

import android.view.View;

/**
 * Callbacks for banner ads.
 */
public interface BannerListener extends BaseListener {

    /**
     * this call back indicates the banner is loaded; the view is ready to be added to a layout
     */
    void onAdLoaded(View view);
}
