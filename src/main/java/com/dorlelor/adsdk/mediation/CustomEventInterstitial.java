/*
 * Defines what an interstitial adapter implements: loadInterstitial gets the unit's params and a
 * listener for load, failure, display, close and click, while showInterstitial, isAdReady and
 * destroy drive the loaded ad afterwards.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;

import java.util.Map;

/**
 * Base class to wrap an interstitial ad.
 */
public abstract class CustomEventInterstitial {

    public interface CustomEventInterstitialListener { // NOSONAR
        void onInterstitialLoaded();

        void onInterstitialFailed(String pMessage);

        void onInterstitialDisplayed();

        void onInterstitialClosed();

        void onInterstitialClicked();
    }

    public abstract void loadInterstitial(Context pContext,
                                          Map<String, String> pParams,
                                          CustomEventInterstitialListener pCustomEventInterstitialListener);


    /**
     * Meant to be called after the listener has reported a load, which isAdReady can check.
     */
    public abstract void showInterstitial();

    public abstract void destroy();

    public abstract boolean isAdReady();
}
