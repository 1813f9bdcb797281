package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.inner.model.AdPlacementConfig;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.util.AdConfigs;
import com.dorlelor.adsdk.util.ConfigManager;
import com.dorlelor.adsdk.util.LogUtils;

/**
 * API for native ads.
 */
public class PingStartNative extends PingStartBase {
    private static final String TAG = LogUtils.makeLogTag(PingStartNative.class);

    private String placement;
    private ConfigManager configManager;
    private Context mContext;
    private NativeListener nativeListener;
    private NativeAdLoader nativeAdLoader;

    /**
     * Requests the ad configuration for the given placement.
     *
     * @param context     context used for loading ads
     * @param placementId placement to load ads for
     */
    public PingStartNative(Context context, String placementId) {
        mContext = context;
        // Kept so setSupportVideo can build its per-placement key.
        placement = placementId;
        configManager = ConfigManager.getInstance();
        // The config arrives asynchronously; onRequestSuccess is expected to start a pending load.
        configManager.requestConfig(context, this, placementId);
    }

    /**
     * set listener for native ads.
     * The listener should be set before {@link #loadAd() loadAd} is first called,
     * because the loader keeps the listener it was created with.
     *
     * @param pListener listener to listener for native ad changes
     */
    public void setAdListener(NativeListener pListener) {
        nativeListener = pListener;
    }

    /**
     * Start to load ads for the placement passed to the constructor.
     */
    public void loadAd() {
        loadAds(true);
    }

    /**
     * Start the request of native ads once the ad configuration has been received.
     *
     * @param loadRequested whether start loading or not
     */
    @Override
    void loadAds(boolean loadRequested) {
        try {
            this.loadRequested = loadRequested;
            // A load requested before the config arrives waits for it.
            if (requestSucceeded && this.loadRequested) {
                LogUtils.i(TAG, "start loadAd ");
                // Reused across loads; the listener captured here stays fixed.
                if (nativeAdLoader == null) {
                    nativeAdLoader = new NativeAdLoader(mContext, adUnitIds, priorities, adParams, nativeListener);
                }
                nativeAdLoader.loadAd();
            }
        } catch (Exception e) {
            if (nativeListener != null) {
                nativeListener.onAdError(AdError.ERROR_ADAPTER_NOT_FOUND.getText());
            }
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * set whether to show video native ad
     */
    public void setSupportVideo(boolean isSupportVideo) {
        // The flag is stored under a placement-based key.
        String key = AdConfigs.buildSupportVideoKey(placement);
        UserInfo.getInstance().putObject(key, Boolean.valueOf(isSupportVideo));
    }

    /**
     * Registers the native ad view with the loader.
     */
    public void registerNativeView(View view) {
        // Ignored when no loader exists yet.
        if (nativeAdLoader != null) {
            nativeAdLoader.registerNativeView(view);
        }
    }

    /**
     * Unregisters the native ad view.
     */
    public void unregisterNativeView() {
        if (nativeAdLoader != null) {
            nativeAdLoader.unregisterNativeView();
        }
    }

    /**
     * Destroys the native ads
     */
    @Override
    public void destroy() {
        if (nativeAdLoader != null) {
            nativeAdLoader.destroy();
            nativeAdLoader = null;
        }
        // Only the reference is cleared; the config request is not cancelled.
        if (configManager != null) {
            configManager = null;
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
        if (nativeListener != null) {
            nativeListener.onAdError(pMessage);
        }
    }
}
