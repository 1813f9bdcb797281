package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.model.AdPlacementConfig;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.util.AdConfigs;
import com.dorlelor.adsdk.util.ConfigManager;
import com.dorlelor.adsdk.util.LogUtils;

/**
 * API for interstitial ads.
 */
public class PingStartInterstitial extends PingStartBase {
    private static final String TAG = LogUtils.makeLogTag(PingStartInterstitial.class);
    private ConfigManager configManager;
    private String placement;

    private Context mContext;
    private InterstitialListener interstitialListener;
    private InterstitialAdLoader interstitialAdLoader;

    /**
     * Requests the ad configuration for the given placement.
     *
     * @param context     context used for loading ads
     * @param placementId placement to load ads for
     */
    public PingStartInterstitial(Context context, String placementId) {
        mContext = context;
        // Kept for setSupportVideo, which keys its stored flag by placement.
        placement = placementId;
        configManager = ConfigManager.getInstance();
        // The config arrives asynchronously; loadAd before then only records that a load was
        // requested.
        configManager.requestConfig(context, this, placementId);
    }

    /**
     * set listener for interstitial ads.
     * The listener should be set before {@link #loadAd() loadAd} is first called,
     * because the loader keeps the listener it was created with.
     *
     * @param pListener listener to listener for interstitial ad changes
     */
    public void setAdListener(InterstitialListener pListener) {
        interstitialListener = pListener;
    }

    /**
     * Start to load ads for the placement passed to the constructor.
     */
    public void loadAd() {
        loadAds(true);
    }

    /**
     * Start the request of interstitial ads once the ad configuration has been received.
     *
     * @param loadRequested whether start loading or not
     */
    @Override
    void loadAds(boolean loadRequested) {
        try {
            this.loadRequested = loadRequested;

            // Both the config and a load request are needed; either can come first.
            if (requestSucceeded && this.loadRequested) {
                LogUtils.i(TAG, TAG + " loadAd");
                // Built once with the listener current at that moment; later setAdListener calls
                // do not reach it.
                if (interstitialAdLoader == null) {
                    interstitialAdLoader = new InterstitialAdLoader(mContext, adUnitIds, priorities, adParams, interstitialListener);
                }
                interstitialAdLoader.loadAd();
            }

        } catch (Exception e) {
            if (interstitialListener != null) {
                interstitialListener.onAdError(AdError.ERROR_ADAPTER_NOT_FOUND.getText());
            }
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * Display the interstitial ad.
     */
    public void showAd() {
        // Does nothing until a load has created the loader.
        if (interstitialAdLoader != null) {
            interstitialAdLoader.showInterstitial();
        }
    }

    /**
     * Destroys the interstitial ads
     */
    @Override
    public void destroy() {
        // Nulling the loader lets a later loadAd build a fresh one.
        if (interstitialAdLoader != null) {
            LogUtils.i(TAG, TAG + "  destroy ");
            interstitialAdLoader.destroy();
            interstitialAdLoader = null;
        }
        if (configManager != null) {
            configManager = null;
        }
    }

    /**
     * set whether to show video interstitial ad
     */
    public void setSupportVideo(boolean isSupportVideo) {
        // Stored per placement, so each placement keeps its own video flag.
        String key = AdConfigs.buildSupportVideoKey(placement);
        UserInfo.getInstance().putObject(key, Boolean.valueOf(isSupportVideo));
    }

    /**
     * Return whether the interstitial ad is ready to show
     *
     * @return true if the ad is ready, otherwise, false
     */
    public boolean isAdReady() {
        // False until the config has arrived and a load has started.
        return interstitialAdLoader != null && interstitialAdLoader.isAdReady();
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
        if (interstitialListener != null) {
            interstitialListener.onAdError(pMessage);
        }
    }
}
