/*
 * Adapts the SDK's interstitial manager to the mediation layer's custom interstitial contract.
 * loadInterstitial checks the context and the required ids, stores the publisher id and starts an
 * InterstitialAdManager for the slot, with this object as its listener. The InterstitialListener
 * callbacks forward loaded, closed, clicked and failed events to the mediation listener kept from
 * that call. showInterstitial, isAdReady and destroy all delegate to the manager, so they need a
 * prior load that got past validation.
 */
package com.dorlelor.adsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.InterstitialListener;
import com.dorlelor.adsdk.manager.InterstitialAdManager;
import com.dorlelor.adsdk.mediation.CustomEventInterstitial;
import com.dorlelor.adsdk.util.SdkInitializer;

import java.util.Map;

public class AdInterstitial extends CustomEventInterstitial implements InterstitialListener {


    private static final String PUBLISHER_ID = "publisher_id";
    private static final String SLOT_ID = "slot_id";
    private InterstitialAdManager manager;
    private CustomEventInterstitialListener listener;

    @Override
    public void loadInterstitial(Context context, Map<String, String> map, CustomEventInterstitialListener listener) {
        // Kept first so the validation failures below can be reported through it.
        this.listener = listener;
        if (context == null) {
            this.listener.onInterstitialFailed(AdError.ERROR_INVALID_CONTEXT.getText());
            return;
        }
        if (!hasRequiredIds(map)) {
            this.listener.onInterstitialFailed(AdError.ERROR_ADAPTER_CONFIGURATION_ERROR.getText());
            return;
        }
        String slotId = map.get(SLOT_ID);
        // the ad request sends the publisher id of the placement config
        SdkInitializer.init(context);
        UserInfo.getInstance().putString(UserInfo.UserInfoKey.USER_INFO_PUBLISHER_ID.getKey(), map.get(PUBLISHER_ID));
        // The slot id is passed both to the constructor and to loadAd.
        manager = new InterstitialAdManager(context, slotId);
        manager.setListener(this);
        manager.loadAd(slotId);
    }

    @Override
    public void showInterstitial() {
        // The manager exists only once loadInterstitial has passed its checks, so showing before
        // that is reported to the mediation listener as an unspecified failure through onAdError.
        if (manager != null) {
            manager.showInterstitial();
        } else {
            if (listener != null){
                Log.d("PingStart", "Tried to show a PingStart interstitial ad before it finished loading. Please try again.");
                onAdError(AdError.ERROR_UNSPECIFIED.getText());
            }else {
                Log.d("PingStart", "Interstitial listener not instantiated. Please load interstitial again.");
            }

        }
    }

    @Override
    public void destroy() {
        if (manager != null) {
            Log.d("PingStart", "PingStart Interstitial ad has destroyed");
            manager.destroy();
        }
    }

    @Override
    public boolean isAdReady() {
        // Without a manager no ad can have been requested, so the answer is false rather than a
        // delegated check.
        if (manager != null) {
            Log.d("PingStart", " AdInterstital isAdReady ");
            return manager.isAdReady();
        } else {
            return false;
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            Log.d("PingStart", "PingStart interstitial ad close");
            listener.onInterstitialClosed();
        }
    }

    @Override
    public void onAdLoaded() {
        if (listener != null) {
            Log.d("PingStart", "PingStart interstitial ad loaded successfully.");
            listener.onInterstitialLoaded();
        }
    }

    /**
     * Also reached from showInterstitial in the show-before-load case, so a failure reported here
     * is not always a load failure.
     */
    @Override
    public void onAdError(String error) {
        if (listener != null) {
            Log.d("PingStart", "PingStart interstitial ad failed to load: " + error);
            listener.onInterstitialFailed(error);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            Log.d("PingStart", "PingStart interstitial ad clicked.");
            listener.onInterstitialClicked();
        }
    }


    /**
     * Null and "" both count as missing, and either id missing rejects the load.
     */
    private boolean hasRequiredIds(Map<String, String> serverExtras) {
        String publisherId = serverExtras.get(PUBLISHER_ID);
        String slotId = serverExtras.get(SLOT_ID);
        return !(TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(slotId));
    }


}
