/*
 * Loads a banner by walking the ad units of BaseAdLoader in order: loadAd builds the adapter for
 * the unit at currentIndex through CustomEventFactory, adds size and autoLoad entries to that
 * unit's params, arms a 30-second timeout and calls loadBanner with itself as listener. A loaded
 * banner cancels the timeout and goes to the BannerListener. A failure, timeout or exception goes
 * through onLoadFailed, which destroys the current adapter and tries the next unit, or reports
 * onAdFailed after the last one.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.view.View;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.errorreporting.ErrorReporterProvider;
import com.dorlelor.adsdk.listener.BannerListener;
import com.dorlelor.adsdk.util.LogUtils;

import java.util.List;
import java.util.Map;

final class BannerAdLoader extends BaseAdLoader implements CustomEventBanner.CustomEventBannerListener {
    private static final String TAG = LogUtils.makeLogTag(BannerAdLoader.class);

    private CustomEventBanner customEventBanner;
    private BannerListener bannerListener;
    /**
     * One size per ad unit, read at the same currentIndex as adUnitIds; a null entry is sent as
     * zero width and height.
     */
    private List<int[]> sizes;
    /**
     * Read at each load, so a change takes effect on the next unit tried or the next loadAd.
     */
    private boolean autoLoad;

    BannerAdLoader(Context context,
                   List<String> adUnitIds,
                   List<int[]> sizes,
                   List<Integer> pPriorities,
                   Map<String, Map<String, String>> pAdParams,
                   BannerListener listener) {
        super(context, adUnitIds, pPriorities, pAdParams);
        this.sizes = sizes;
        this.bannerListener = listener;
    }

    @Override
    protected void loadAd() {
        try {
            // An id without '#' lands in the catch.
            LogUtils.i(TAG, " start loading " + currentClassName());
            customEventBanner = CustomEventFactory.createBanner(currentClassName());
            Map<String, String> params = currentParams();
            putSizeParams(params);
            // Armed before loadBanner, so that an adapter answering at once cancels it.
            handler.postDelayed(timeoutRunnable, 30 * 1000);
            customEventBanner.loadBanner(mContext, params, this);
        } catch (Exception e) {
            // Any exception here, such as a missing params map or a sizes list shorter than the ad
            // unit list, counts as a failed unit; onLoadFailed also cancels a timeout already
            // armed.
            onLoadFailed(AdError.ERROR_CLASS_NOT_FOUND.getText());
            ErrorReporterProvider.getErrorReporter().onException(e);
        }
    }

    /**
     * Writes into the map held in adParams for this unit, so the entries stay there for later
     * loads.
     */
    private void putSizeParams(Map<String, String> params) {
        int[] size = sizes.get(currentIndex);
        if (size == null) {
            size = new int[2];
            size[0] = 0;
            size[1] = 0;
        }
        // For example a size of {320, 50} is sent as "320#50", and a null size as "0#0".
        params.put("size", String.valueOf(size[0] + "#" + size[1]));
        params.put("autoLoad", String.valueOf(autoLoad));
    }

    @Override
    protected void onAdFailed(String pMessage) {
        if (bannerListener != null) {
            bannerListener.onAdError(pMessage);
        }
    }

    @Override
    public void onBannerLoaded(View pView) {
        LogUtils.i(TAG, "Load Banner ads Successfully");
        // Without this the timeout would still fire and report a failure after a successful load.
        cancelTimeout();
        if (bannerListener != null) {
            bannerListener.onAdLoaded(pView);
        }
    }

    @Override
    public void onBannerFailed(String pMessage) {
        LogUtils.i(TAG, " Load Banner ads error " + pMessage);
        onLoadFailed(pMessage);
    }

    @Override
    public void onBannerClicked() {
        LogUtils.i(TAG, " Clicked Banner ads");
        if (bannerListener != null) {
            bannerListener.onAdClicked();
        }
    }

    @Override
    public void destroy() {
        // The base destroy cancels the timeout; onLoadFailed calls destroy before loading the next
        // unit, so the old adapter is released first.
        super.destroy();
        if (customEventBanner != null) {
            LogUtils.i(TAG, " Banner ads have been destroyed ");
            customEventBanner.destroy();
        }
    }

    public void setAutoLoadEnable(boolean autoLoadEnable) {
        this.autoLoad = autoLoadEnable;
    }
}
