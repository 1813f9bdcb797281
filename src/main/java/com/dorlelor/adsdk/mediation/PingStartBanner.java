package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.model.AdPlacementConfig;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.util.ConfigManager;
import com.dorlelor.adsdk.util.LogUtils;

/**
 * API for banner ads.
 */
public class PingStartBanner extends PingStartBase {
    private static final String TAG = LogUtils.makeLogTag(PingStartBanner.class);
    private ConfigManager configManager;

    private Context mContext;
    private BannerListener bannerListener;
    private BannerAdLoader bannerAdLoader;

    private boolean autoLoadEnabled;

    /**
     * Requests the ad configuration for the given placement.
     *
     * @param context     context used for loading ads
     * @param placementId placement to load ads for
     */
    public PingStartBanner(Context context, String placementId) {
        mContext = context;
        configManager = ConfigManager.getInstance();
        // The config arrives asynchronously through onRequestSuccess or onRequestError on this
        // object.
        configManager.requestConfig(context, this, placementId);
    }

    /**
     * set listener for banner ads.
     * The listener should be set before {@link #loadBanner() loadBanner} is first called,
     * because the loader keeps the listener it was created with.
     *
     * @param pListener listener to listen for banner ad changes
     */
    public void setAdListener(BannerListener pListener) {
        bannerListener = pListener;
    }

    /**
     * Start to load ads for the placement passed to the constructor.
     */
    public void loadBanner() {
        loadAds(true);
    }

    /**
     * Destroys the banner ads
     */
    @Override
    public void destroy() {
        if (bannerAdLoader != null) {
            bannerAdLoader.destroy();
            bannerAdLoader = null;
        }
        // Only drops the reference; the config request already sent is not cancelled.
        if (configManager != null) {
            configManager = null;
        }
    }

    /**
     * Set the flag which indicates whether the ad auto loaded
     *
     * @param autoLoadEnabled true means the ad can auto load ads
     */
    public void setAutoLoadEnable(boolean autoLoadEnabled) {
        this.autoLoadEnabled = autoLoadEnabled;
    }

    /**
     * Start the request of banner ads once the ad configuration has been received.
     *
     * @param loadRequested whether start loading or not
     */
    @Override
    void loadAds(boolean loadRequested) {
        try {
            this.loadRequested = loadRequested;

            // A load requested before the config arrives only records loadRequested; nothing is
            // fetched yet.
            if (requestSucceeded && this.loadRequested) {
                LogUtils.i(TAG, "Start Load Banner");
                // The loader is built once, so a later listener or auto-load setting does not
                // reach it.
                if (bannerAdLoader == null) {
                    bannerAdLoader = new BannerAdLoader(mContext, adUnitIds, sizes, priorities, adParams, bannerListener);
                    bannerAdLoader.setAutoLoadEnable(autoLoadEnabled);
                }
                bannerAdLoader.loadAd();
            }

        } catch (Exception e) {
            if (bannerListener != null) {
                bannerListener.onAdError(AdError.ERROR_ADAPTER_NOT_FOUND.getText());
            }
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * Called when the ad configuration was received.
     *
     * @param pAdPlacementConfig the received configuration
     */
    @Override
    public void onRequestSuccess(AdPlacementConfig pAdPlacementConfig) {
        super.onRequestSuccess(pAdPlacementConfig);
    }

    /**
     * trigger callback if an error occurs
     *
     * @param pMessage error message
     */
    @Override
    public void onRequestError(String pMessage) {
        // With no listener set, config errors are silently dropped.
        if (bannerListener != null) {
            bannerListener.onAdError(pMessage);
        }
    }
}
