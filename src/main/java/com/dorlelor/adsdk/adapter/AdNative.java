/*
 * Adapts the SDK's single native ad manager to the mediation layer's custom native contract.
 * loadNative validates the context and the publisher and slot ids, stores the publisher id, then
 * starts a SingleNativeAdManager for the slot that reports back to this object. The loaded ad is
 * stamped with a network name and forwarded, as are errors and clicks. View registration,
 * unregistration and destroy delegate to the manager and are skipped until a load has created it.
 */
package com.dorlelor.adsdk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorlelor.adsdk.constants.AdError;
import com.dorlelor.adsdk.inner.model.info.UserInfo;
import com.dorlelor.adsdk.listener.NativeListener;
import com.dorlelor.adsdk.manager.SingleNativeAdManager;
import com.dorlelor.adsdk.mediation.CustomEventNative;
import com.dorlelor.adsdk.model.BaseNativeAd;
import com.dorlelor.adsdk.util.LogUtils;
import com.dorlelor.adsdk.util.SdkInitializer;

import java.util.Map;

public class AdNative extends CustomEventNative implements NativeListener {
    private static final String TAG = LogUtils.makeLogTag(AdNative.class);
    private static final String PUBLISHER_ID = "publisher_id";
    private static final String SLOT_ID = "slot_id";

    private SingleNativeAdManager manager;
    private CustomEventNativeListener listener;

    @Override
    public void loadNative(Context context, Map<String, String> map, CustomEventNativeListener listener) {
        // Stored before validation so that the early failures are delivered to it.
        this.listener = listener;
        if (context == null) {
            this.listener.onNativeFailed(AdError.ERROR_INVALID_CONTEXT.getText());
            return;
        }

        if (!hasRequiredIds(map)) {
            this.listener.onNativeFailed(AdError.ERROR_ADAPTER_CONFIGURATION_ERROR.getText());
            return;
        }
        String slotId = map.get(SLOT_ID);
        // the ad request sends the publisher id of the placement config
        SdkInitializer.init(context);
        UserInfo.getInstance().putString(UserInfo.UserInfoKey.USER_INFO_PUBLISHER_ID.getKey(), map.get(PUBLISHER_ID));
        manager = new SingleNativeAdManager(context, slotId);
        // Registered before loadAd so no callback from the load is missed.
        manager.setListener(this);
        manager.loadAd(slotId);
    }

    @Override
    public void registerNativeView(View parentView) {
        if (manager != null) {
            manager.registerView(parentView);
        }
    }

    @Override
    public void unregisterNativeView() {
        if (manager != null) {
            manager.unregisterAdView();
        }
    }

    @Override
    public void destroy() {
        if (manager != null) {
            Log.i("PingStart", " pingstart native ad destroy");
            manager.destroy();
        }
    }

    @Override
    public void onAdLoaded(BaseNativeAd baseNativeAd) {
        // Logged under the class tag even when no listener is set, unlike the other callbacks.
        Log.i(TAG, "onAdLoaded native");
        if (listener != null) {
            Log.i("PingStart", " pingstart native ad load successfully");
            // Set before forwarding so the mediation side sees the network name on the ad it
            // receives.
            baseNativeAd.setNetworkName("PingStart");
            listener.onNativeLoaded(baseNativeAd);
        }
    }

    @Override
    public void onAdError(String error) {
        if (listener != null) {
            Log.i("PingStart", " pingstart native ad failed to load " + error);
            listener.onNativeFailed(error);
        }
    }

    @Override
    public void onAdClicked() {
        if (listener != null) {
            Log.i("PingStart", " pingstart native ad clicked");
            listener.onNativeClicked();
        }
    }

    /**
     * An id that is null or "" fails TextUtils.isEmpty, and both ids must pass.
     */
    private boolean hasRequiredIds(Map<String, String> serverExtras) {
        String publisherId = serverExtras.get(PUBLISHER_ID);
        String slotId = serverExtras.get(SLOT_ID);
        return !(TextUtils.isEmpty(publisherId) || TextUtils.isEmpty(slotId));
    }
}
