/*
 * Defines what a banner adapter implements: loadBanner gets the unit's params and a listener
 * through which it reports a loaded view, a failure or a click, and destroy releases the adapter.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import java.util.Map;

/**
 * Base class to wrap a banner ad.
 */
public abstract class CustomEventBanner {
    /**
     * BannerAdLoader passes itself here, so onBannerFailed moves its loading on to the next ad
     * unit.
     */
    public interface CustomEventBannerListener { // NOSONAR

        void onBannerLoaded(View pView);

        void onBannerFailed(String pMessage);

        void onBannerClicked();
    }

    public abstract void loadBanner(Context pContext,
                                    Map<String, String> pParams,
                                    CustomEventBannerListener pCustomEventBannerListener);

    public abstract void destroy();
}
