/*
 * Connects one interstitial adapter at a time to the app's InterstitialListener. loadAd destroys
 * the previous adapter and creates the adapter for BaseAdLoader's current class name. It then arms
 * the timeout on the shared handler and starts the load with this loader as the adapter's
 * callback. A loaded callback cancels the timeout and tells the listener; failures return to
 * BaseAdLoader through onLoadFailed, and onAdFailed passes the final message on. showInterstitial
 * and isAdReady act on the adapter of the latest load.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * Tries interstitial adapters in order, with a 30 second timeout per attempt.
 */
final class InterstitialAdLoader extends BaseAdLoader
        implements CustomEventInterstitial.CustomEventInterstitialListener {
    private static final String TAG = LogUtils.makeLogTag(InterstitialAdLoader.class);

    /**
     * Adapter of the latest created attempt; null before the first one is created.
     */
    private CustomEventInterstitial customEventInterstitial;
    /**
     * May be null; every callback checks it before use.
     */
    private InterstitialListener interstitialListener;

    InterstitialAdLoader(Context context,
                         List<String> adUnitIds,
                         List<Integer> pPriorities,
                         Map<String, Map<String, String>> pAdParams,
                         InterstitialListener listener) {
        super(context, adUnitIds, pPriorities, pAdParams);
        this.interstitialListener = listener;
    }

    @Override
    protected void loadAd() {
        try {
            LogUtils.i(TAG, " start loading " + currentClassName());
            // the adapter of the previous load goes before the next one is created
            destroy();
            customEventInterstitial = CustomEventFactory.createInterstitial(currentClassName());
            // Armed before loadInterstitial, so an adapter that answers during the call can still
            // cancel it in onInterstitialLoaded.
            handler.postDelayed(timeoutRunnable, 30 * 1000);
            customEventInterstitial.loadInterstitial(mContext, currentParams(), this);
        } catch (Exception e) {
            onLoadFailed(AdError.ERROR_CLASS_NOT_FOUND.getText());
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    @Override
    protected void onAdFailed(String pMessage) {
        if (interstitialListener != null) {
            interstitialListener.onAdError(pMessage);
        }
    }

    void showInterstitial() {
        // Does nothing before any adapter exists.
        if (customEventInterstitial != null) {
            customEventInterstitial.showInterstitial();
        }
    }

    boolean isAdReady() {
        // false before any adapter exists; otherwise the adapter decides.
        return customEventInterstitial != null && customEventInterstitial.isAdReady();
    }

    @Override
    public void onInterstitialLoaded() {
        // Cancelled before the listener is told, so the timeout cannot fail a load that has
        // already succeeded.
        cancelTimeout();
        if (interstitialListener != null) {
            interstitialListener.onAdLoaded();
        }
    }

    @Override
    public void onInterstitialFailed(String pMessage) {
        LogUtils.i(TAG, " Load Interstitial ads error " + pMessage);
        onLoadFailed(pMessage);
    }

    @Override
    public void onInterstitialDisplayed() {
        // Only logged; InterstitialListener has no shown callback.
        LogUtils.i(TAG, " Interstitial ads displayed");
    }

    @Override
    public void onInterstitialClosed() {
        if (interstitialListener != null) {
            interstitialListener.onAdClosed();
        }
    }

    @Override
    public void onInterstitialClicked() {
        if (interstitialListener != null) {
            interstitialListener.onAdClicked();
        }
    }

    @Override
    public void destroy() {
        // Base cleanup runs first; the current adapter is destroyed after it.
        super.destroy();
        if (customEventInterstitial != null) {
            customEventInterstitial.destroy();
        }
    }
}
