package com.dorlelor.adsdk.mediation;

import android.content.Context;
import android.os.Message;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.inner.callback.MessageListener;
import com.dorlelor.adsdk.util.HandlerUtils;
import com.dorlelor.adsdk.util.LogUtils;

import java.util.List;
import java.util.Map;

/**
 * Walks the ad units in list order; currentIndex is shared by adUnitIds, priorities and per-unit
 * data.
 */
abstract class BaseAdLoader implements MessageListener {
    private static final String TAG = LogUtils.makeLogTag(BaseAdLoader.class);
    protected Context mContext;
    /**
     * The weak handler keeps this loader alive only through its own references.
     */
    protected HandlerUtils.WeakHandler handler = new HandlerUtils.WeakHandler(this);
    protected List<String> adUnitIds;
    protected List<Integer> priorities;
    protected Map<String, Map<String, String>> adParams;
    protected int currentIndex = 0;

    /**
     * Each timeout is handled like a failure of the current unit.
     */
    protected final Runnable timeoutRunnable = new Runnable() {

        @Override
        public void run() {
            LogUtils.i(TAG, "Load ad TimeOut");
            onLoadFailed(AdError.ERROR_TIMEOUT.getText());
        }
    };

    BaseAdLoader(Context pContext,
                 List<String> pAdUnitIds,
                 List<Integer> pPriorities,
                 Map<String, Map<String, String>> pAdParams) {
        mContext = pContext;
        adUnitIds = pAdUnitIds;
        priorities = pPriorities;
        adParams = pAdParams;
    }

    protected abstract void loadAd();

    // The adapter class of the current unit: the part of its id after '#'.
    String currentClassName() {
        return adUnitIds.get(currentIndex).split("#")[1];
    }

    // The ids of the current unit, keyed by its priority followed by its class name: for example
    // 1 and a class name of X give the key "1X".
    Map<String, String> currentParams() {
        return adParams.get(priorities.get(currentIndex) + currentClassName());
    }

    protected abstract void onAdFailed(String pMessage);

    // True once every ad unit has been tried.
    private boolean hasMoreAdUnits() {
        return currentIndex >= adUnitIds.size();
    }

    // Moves on to the next ad unit, or reports the error once all have failed.
    void onLoadFailed(String error) {
        // Cancelled first, so the timeout cannot report this attempt a second time.
        cancelTimeout();
        // Advances the index before checking, so the failing unit is not tried again.
        currentIndex++;
        if (hasMoreAdUnits()) {
            // the next load starts again from the first unit
            currentIndex = 0;
            onAdFailed(error);
        } else {
            destroy();
            loadAd();
        }
    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Must run on every outcome, or a late timeout triggers a second failure for the same attempt.
     */
    void cancelTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    public void destroy() {
        cancelTimeout();
    }
}
