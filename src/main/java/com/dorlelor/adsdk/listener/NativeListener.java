package com.dorlelor.adsdk.listener;

import com.dorlelor.adsdk.model.BaseNativeAd;

/**
 * Callbacks for native ads.
 */
public interface NativeListener extends BaseListener {

    /**
     * this call back carries the loaded native ad
     */
    void onAdLoaded(BaseNativeAd nativeAd);
}
