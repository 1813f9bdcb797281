package com.dorlelor.adsdk.mediation;

import com.dorlelor.adsdk.inner.callback.RequestListener;
import com.dorlelor.adsdk.inner.model.AdPlacementConfig;

import java.util.List;
import java.util.Map;

/**
 * Base of the public ad facades: keeps the placement config's ad units and starts a load once
 * both the config and a load request are there, in whichever order they come.
 */
public abstract class PingStartBase implements RequestListener {
    // "platform#adapter class" of each unit, highest weight first
    protected List<String> adUnitIds;
    // the weight of each unit
    protected List<Integer> priorities;
    // the ids of each unit, keyed by weight + adapter class
    protected Map<String, Map<String, String>> adParams;
    // {width, height} of each unit
    protected List<int[]> sizes;
    /**
     * Set only by onRequestSuccess; an error leaves it false and every config field null.
     */
    protected boolean requestSucceeded;
    /**
     * Set by the facade when the caller asks to load before the config has come.
     */
    protected boolean loadRequested;

    @Override
    public void onRequestSuccess(AdPlacementConfig adPlacementConfig) {
        adUnitIds = adPlacementConfig.getKeys();
        priorities = adPlacementConfig.getWeights();
        adParams = adPlacementConfig.getPlacementMap();
        sizes = adPlacementConfig.getSizes();
        requestSucceeded = true;
        // The subclass is told whether a load was asked for already; if not, it can wait for the
        // later request.
        loadAds(loadRequested);
    }

    @Override
    public void onRequestError(String error) {
    }

    abstract void loadAds(boolean loadRequested);

    public abstract void destroy();
}
