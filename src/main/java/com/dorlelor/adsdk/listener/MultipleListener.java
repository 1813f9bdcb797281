package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.List;

/**
 * Callbacks for multiple native ads.
 */
public interface MultipleListener extends BaseListener {

    /**
     * this call back carries the loaded ads, in the server's order
     */
    void onAdLoaded(List<BaseNativeAd> nativeAds);
}
