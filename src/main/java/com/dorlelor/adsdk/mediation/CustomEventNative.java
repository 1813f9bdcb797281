/*
 * Defines what a native ad adapter implements: loadNative gets the unit's params and a listener
 * that receives one BaseNativeAd, a failure or a click, and the ad's view is registered and
 * unregistered separately.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.model.BaseNativeAd;

import java.util.Map;

/**
 * Base class to wrap a native ad.
 */
public abstract class CustomEventNative {
    public interface CustomEventNativeListener { // NOSONAR

        void onNativeLoaded(BaseNativeAd baseNativeAd);

        void onNativeFailed(String pMessage);

        void onNativeClicked();
    }

    public abstract void loadNative(Context pContext,
                                    Map<String, String> pParams,
                                    CustomEventNativeListener pCustomEventNativeListener);

    public abstract void destroy();

    /**
     * Takes no ad argument, since an adapter of this kind holds a single loaded ad.
     */
    public abstract void registerNativeView(View pNativeView);

    public abstract void unregisterNativeView();
}
