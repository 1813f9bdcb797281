/*
 * Runs one mediation attempt at a time for a single native ad. loadAd releases the previous
 * adapter, creates the one named by the current unit, posts the timeout and starts the load with
 * this object as callback. Success cancels the timeout and hands the ad to the NativeListener,
 * while adapter failures go to the base class's onLoadFailed. The adapter is kept so the app's ad
 * view can be registered with, and unregistered from, the network that served it.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * Tries native adapters in order, with a 30 second timeout per attempt.
 */
final class NativeAdLoader extends BaseAdLoader implements CustomEventNative.CustomEventNativeListener {
    private static final String TAG = LogUtils.makeLogTag(NativeAdLoader.class);

    private CustomEventNative customEventNative;
    private NativeListener nativeListener;

    NativeAdLoader(Context context,
                   List<String> adUnitIds,
                   List<Integer> pPriorities,
                   Map<String, Map<String, String>> pAdParams,
                   NativeListener listener) {
        super(context, adUnitIds, pPriorities, pAdParams);
        this.nativeListener = listener;
    }

    @Override
    protected void loadAd() {
        try {
            LogUtils.i(TAG, " start loading " + currentClassName());
            // the adapter of the previous load goes before the next one is created
            destroy();
            customEventNative = CustomEventFactory.createNative(currentClassName());
            // Posted before loadNative so that a synchronous onNativeLoaded can still cancel it;
            // 30 * 1000 = 30000 ms per attempt.
            handler.postDelayed(timeoutRunnable, 30 * 1000);
            customEventNative.loadNative(mContext, currentParams(), this);
        } catch (Exception e) {
            onLoadFailed(AdError.ERROR_CLASS_NOT_FOUND.getText());
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    @Override
    protected void onAdFailed(String pMessage) {
        if (nativeListener != null) {
            nativeListener.onAdError(pMessage);
        }
    }

    @Override
    public void onNativeLoaded(BaseNativeAd baseNativeAd) {
        // The timeout is cancelled first so it cannot fire during or after the listener's handling
        // of the ad.
        cancelTimeout();
        if (nativeListener != null) {
            nativeListener.onAdLoaded(baseNativeAd);
        }
    }

    @Override
    public void onNativeFailed(String pMessage) {
        LogUtils.i(TAG, " Load Native ads error " + pMessage);
        onLoadFailed(pMessage);
    }

    @Override
    public void onNativeClicked() {
        if (nativeListener != null) {
            nativeListener.onAdClicked();
        }
    }

    /**
     * No effect before the first adapter has been created.
     */
    void registerNativeView(View view) {
        if (customEventNative != null) {
            customEventNative.registerNativeView(view);
        }
    }

    void unregisterNativeView() {
        if (customEventNative != null) {
            customEventNative.unregisterNativeView();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (customEventNative != null) {
            customEventNative.destroy();
        }
    }
}
