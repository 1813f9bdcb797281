/*
 * Defines what an adapter implements to load several native ads in one request: loadMultipleAds
 * gets params, a requested count and a listener that receives the loaded list, a failure or a
 * click.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.List;
import java.util.Map;

public abstract class CustomEventMultiple {

    public interface CustomEventMultipleListener { // NOSONAR

        void onMultipleLoaded(List<BaseNativeAd> baseNativeAdList);

        void onMultipleFailed(String pMessage);

        void onMultipleClicked();
    }

    /**
     * pAdCount is the number of ads asked for; the listener gets a list of BaseNativeAd.
     */
    public abstract void loadMultipleAds(Context pContext,
                                       Map<String, String> pParams,
                                       int pAdCount,
                                       CustomEventMultipleListener pCustomEventMultipleListener);

    public abstract void destroy();

    /**
     * Views are registered and unregistered per ad, since one request yields several ads, each
     * paired with its own view.
     */
    public abstract void registerAdView(BaseNativeAd pBaseNativeAd, View pAdView);

    public abstract void unregisterAdView(BaseNativeAd pBaseNativeAd, View pAdView);
}
