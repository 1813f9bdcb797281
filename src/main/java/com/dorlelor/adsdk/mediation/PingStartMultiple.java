package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.dorlelor.adsdk.inner.model.AdPlacementConfig;
import com.dorlelor.adsdk.listener.MultipleListener;
import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.ConfigManager;
import com.dorlelor.adsdk.util.LogUtils;

/**
 * API for multiple native ads.
 */
public class PingStartMultiple extends PingStartBase {
    private static final String TAG = PingStartMultiple.class.getSimpleName();
    private ConfigManager configManager;

    private Context mContext;
    private MultipleListener multipleListener;
    private MultipleAdLoader multipleAdLoader;
    private int adCount;


    /**
     * Requests the ad configuration for the given placement.
     *
     * @param context     context used for loading ads
     * @param placementId placement to load ads for
     * @param adCount Specifies the number of ad returned by multi native ad request.
     */
    public PingStartMultiple(Context context, String placementId, int adCount) {
        mContext = context;
        // Passed to the loader when it is created; there is no setter to change it later.
        this.adCount = adCount;
        configManager = ConfigManager.getInstance();
        // The config comes back asynchronously through onRequestSuccess or onRequestError.
        configManager.requestConfig(context, this, placementId);
    }

    @Override
    public void onRequestSuccess(AdPlacementConfig pAdPlacementConfig) {
        super.onRequestSuccess(pAdPlacementConfig);
    }

    @Override
    public void onRequestError(String pMessage) {
        if (multipleListener != null) {
            multipleListener.onAdError(pMessage);
        } else {
            // Without a listener, the error is only logged.
            Log.d("PingStart","MultipleNatives listener not instantiated. Please load MultipleNatives again.");
        }
    }

    /**
     * set listener for multi native ads.
     * The listener should be set before {@link #loadAd() loadAd} is first called,
     * because the loader keeps the listener it was created with.
     *
     * @param pListener listener to listener for multi native ad changes
     */
    public void setListener(MultipleListener pListener) {
        this.multipleListener = pListener;
    }

    /**
     * Start to load ads for the placement passed to the constructor.
     */
    public void loadAd() {
        loadAds(true);
    }

    /**
     * Start the request of multi ads once the ad configuration has been received.
     *
     * @param loadRequested whether start loading or not
     */
    @Override
    void loadAds(boolean loadRequested) {
        try {
            this.loadRequested = loadRequested;

            // Loading starts only once the config has arrived and a load has been requested.
            if (requestSucceeded && this.loadRequested) {
                LogUtils.i(TAG, "start loadAd ");
                // Created once with the current listener and count; later changes do not apply.
                if (multipleAdLoader == null) {
                    multipleAdLoader = new MultipleAdLoader(mContext, adUnitIds, priorities, adParams, adCount, multipleListener);
                }
                multipleAdLoader.loadAd();
            }
        } catch (Exception e) {
            if (multipleListener != null) {
                multipleListener.onAdError(AdError.ERROR_ADAPTER_NOT_FOUND.getText());
            } else {
                Log.d("PingStart","MultipleNatives listener not instantiated. Please load MultipleNatives again.");
            }
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * Registers the view of the given ad with the loader.
     */
    public void registerNativeView(BaseNativeAd ad, View view) {
        // Before a load has created the loader, registration is ignored.
        if (multipleAdLoader != null) {
            multipleAdLoader.registerNativeView(ad, view);
        }
    }

    /**
     * Unregisters the view of the given ad.
     */
    public void unregisterNativeView(BaseNativeAd ad, View view) {
        if (multipleAdLoader != null) {
            multipleAdLoader.unregisterNativeView(ad,view);
        }
    }

    /**
     * Destroys the native ads
     */
    @Override
    public void destroy() {
        // Nulling the loader lets a later loadAd build a fresh one.
        if (multipleAdLoader != null) {
            multipleAdLoader.destroy();
            multipleAdLoader = null;
        }
        if (configManager != null) {
            configManager = null;
        }
    }
}
