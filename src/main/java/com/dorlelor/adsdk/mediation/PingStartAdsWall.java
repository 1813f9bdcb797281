/*
 * Wraps an AdsWallManager for one placement: the constructor creates the manager and makes this
 * object its listener, loadAd asks it for AD_COUNT ads, and its callbacks are passed on to the
 * app's AdsWallListener. A successful load copies the manager's ad list, which isAdReady and show
 * check. The error and loaded callbacks throw when no listener is set, so setAdListener has to
 * come before loadAd.
 */
package com.dorlelor.adsdk.mediation;

import android.content.Context;

import com.dorlelor.adsdk.inner.model.NewAdResponse;
import com.dorlelor.adsdk.listener.AdsWallListener;
import com.dorlelor.adsdk.manager.AdsWallManager;
import com.dorlelor.adsdk.util.CollectionUtils;

import java.util.List;

public class PingStartAdsWall extends PingStartBase implements AdsWallListener {
    /**
     * Number of ads asked of the manager on each load.
     */
    private static final int AD_COUNT = 10;

    private String placement;
    private AdsWallManager manager;

    private AdsWallListener adListener;
    private List<NewAdResponse.AdsBean> ads;

    private static final String LISTENER_NOT_SET_MESSAGE =
            "AdsWall listener not instantiated. Please Set listener and Load AdsWall again.";

    public PingStartAdsWall(Context context, String placement) {
        this.placement = placement;
        manager = new AdsWallManager(context);
        manager.setListener(this);
    }

    public void setAdListener(AdsWallListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        loadAds(true);
    }

    public void show() {
        if (isAdReady()) {
            manager.showWall();
        }
    }

    public boolean isAdReady() {
        // True only after onAdLoaded stored a non-empty list; null or empty gives false.
        return !CollectionUtils.isListEmpty(ads);
    }

    @Override
    public void destroy() {
        placement = null;
        adListener = null;
        // An empty list is left in place; only a non-empty one is cleared and dropped.
        if (!CollectionUtils.isListEmpty(ads)) {
            ads.clear();
            ads = null;
        }
        if (manager != null) {
            manager.destroy();
            // The manager is not recreated, so this object cannot load again after destroy.
            manager = null;
        }
    }

    @Override
    void loadAds(boolean loadNow) {
        manager.loadAdInternal(placement, AD_COUNT, false, false);
    }

    @Override
    public void onAdError(String message) {
        if (adListener != null) {
            adListener.onAdError(message);
        } else {
            throw new IllegalArgumentException(LISTENER_NOT_SET_MESSAGE);
        }
    }

    @Override
    public void onAdClicked() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    @Override
    public void onAdClosed() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    @Override
    public void onAdLoaded() {
        if (adListener != null) {
            // Taken before the listener is told, so isAdReady already reflects the new list inside
            // the listener's onAdLoaded.
            ads = manager.getAds();
            adListener.onAdLoaded();
        } else {
            throw new IllegalArgumentException(LISTENER_NOT_SET_MESSAGE);
        }
    }
}
