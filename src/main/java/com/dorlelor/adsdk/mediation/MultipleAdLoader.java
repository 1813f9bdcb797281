/*
 * Runs one mediation attempt at a time for ads that come back as a list. loadAd builds the adapter
 * named by the base class's current unit, arms the timeout, and asks that adapter for adCount ads,
 * with this object as its callback. On success the adapter's callbacks cancel the timeout and pass
 * the list to the MultipleListener. On failure they go to the base class's onLoadFailed. The
 * latest adapter is kept so the app can register views of the returned ads against it, and destroy
 * releases it along with the base class's state.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * Tries multiple-native adapters in order, with a 30 second timeout per attempt.
 */
final class MultipleAdLoader extends BaseAdLoader implements CustomEventMultiple.CustomEventMultipleListener {
    private static final String TAG = LogUtils.makeLogTag(MultipleAdLoader.class);

    private CustomEventMultiple customEventMultiple;
    private MultipleListener multipleListener;
    /**
     * Number of ads asked of every adapter; it is passed unchanged to loadMultipleAds.
     */
    private int adCount;

    MultipleAdLoader(Context context,
                     List<String> adUnitIds,
                     List<Integer> pPriorities,
                     Map<String, Map<String, String>> pAdParams,
                     int adCount,
                     MultipleListener listener) {
        super(context, adUnitIds, pPriorities, pAdParams);
        this.adCount = adCount;
        this.multipleListener = listener;
    }

    @Override
    protected void loadAd() {
        try {
            LogUtils.i(TAG, " start loading " + currentClassName());
            // the adapter of the previous load goes before the next one is created
            destroy();
            customEventMultiple = CustomEventFactory.createMultiple(currentClassName());
            // The timeout is posted before the adapter starts, so an adapter that answers
            // synchronously still finds it posted and onMultipleLoaded's cancelTimeout removes it.
            // 30 * 1000 = 30000 ms.
            handler.postDelayed(timeoutRunnable, 30 * 1000);
            customEventMultiple.loadMultipleAds(mContext, currentParams(), adCount, this);
        } catch (Exception e) {
            onLoadFailed(AdError.ERROR_CLASS_NOT_FOUND.getText());
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    @Override
    protected void onAdFailed(String pMessage) {
        if (multipleListener != null) {
            multipleListener.onAdError(pMessage);
        }
    }

    @Override
    public void onMultipleLoaded(List<BaseNativeAd> baseNativeAdList) {
        cancelTimeout();
        if (multipleListener != null) {
            multipleListener.onAdLoaded(baseNativeAdList);
        }
    }

    @Override
    public void onMultipleFailed(String pMessage) {
        LogUtils.i(TAG, " Load Multiple ads error " + pMessage);
        onLoadFailed(pMessage);
    }

    @Override
    public void onMultipleClicked() {
        if (multipleListener != null) {
            multipleListener.onAdClicked();
        }
    }

    /**
     * Does nothing until a load has created an adapter; views go to the adapter of the latest
     * attempt.
     */
    void registerNativeView(BaseNativeAd ad, View view) {
        if (customEventMultiple != null) {
            customEventMultiple.registerAdView(ad, view);
        }
    }

    void unregisterNativeView(BaseNativeAd ad, View view) {
        if (customEventMultiple != null) {
            customEventMultiple.unregisterAdView(ad, view);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (customEventMultiple != null) {
            customEventMultiple.destroy();
        }
    }
}
